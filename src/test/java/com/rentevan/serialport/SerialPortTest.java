/*
 * Integration tests run the native serial calls and the application's main against a port opened
 * by a Python stub, which is started once per class and shared through static fields.
 */
package com.rentevan.serialport;

import static org.junit.Assert.*;

import java.io.*;
import java.util.*;
import java.util.regex.*;
import org.junit.*;

public class SerialPortTest {

	static Process hopper;
	static String port;

	@BeforeClass
	public static void startHopper() throws IOException {
		hopper = new ProcessBuilder("python3", "stubs/hopper.py").start();
		// Blocks until the stub prints its first line, which is taken as the device path.
		port = new BufferedReader(new InputStreamReader(hopper.getInputStream())).readLine();
	}

	@AfterClass
	public static void stopHopper() {
		hopper.destroy();
	}

	static String runMain(String dev) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			SerialPortApplication.main(new String[] { dev });
		} finally {
			// Restored in finally so a throwing main cannot leave stdout redirected for later
			// tests.
			System.setOut(out);
		}
		// Collapsing whitespace lets the test patterns match text that is broken across lines.
		return printed.toString().replaceAll("\\s+", " ");
	}

	@Test
	public void serialPortCallsReadEchoAndAck() {
		assertNotEquals(0, SerialPortNative.OpenPort("/no/such/port"));
		assertEquals(0, SerialPortNative.OpenPort(port));
		byte[] poll = { 3, 0, 1, (byte) 0xFE, (byte) 0xFE }, buf = new byte[64];
		assertEquals(0, SerialPortNative.WriteData(poll, poll.length));
		int read = SerialPortNative.ReadData(buf, buf.length);
		SerialPortNative.ClosePort();
		// The read returns the five echoed poll bytes followed by the reply.
		assertArrayEquals(new byte[] { 3, 0, 1, -2, -2, 1, 0, 3, 0, (byte) 0xFC }, Arrays.copyOf(buf, read));
	}

	@Test
	public void hopperSequenceDispensesCoins() {
		Matcher m = Pattern.compile("Resp: ((?:[0-9A-F]{2} )*)").matcher(runMain(port));
		List<String> replies = new ArrayList<>();
		while (m.find()) {
			replies.add(m.group(1).trim());
		}
		// Each count string is completed by concatenation, so count + "0 00 00 F9" gives 01 03 03
		// 00 00 00 00 F9.
		String ack = "01 00 03 00 FC", count = "01 03 03 00 0";
		assertEquals(Arrays.asList("03", ack, ack, ack, count + "0 00 00 F9", ack, count + "1 00 00 F8", ack,
				count + "2 00 00 F7"), replies);
	}

	@Test
	public void unopenablePortSendsNothing() {
		String printed = runMain("/no/such/port");
		assertTrue(printed, printed.contains("Port open failed"));
		assertFalse(printed, printed.contains("Starting"));
	}
}
