/*
 * Declares the native serial-port entry points. A static block, run when the class is first
 * initialized, picks the Linux library path that NativeUtils extracts from the jar.
 */
package com.rentevan.serialport;

public class SerialPortNative {

	public native static int OpenPort(String Dev);
	
	public native static int WriteData(byte[] outdata, int len);
	
	public native static int ReadData(byte[] indata, int len);
	
	public native static void ClosePort();
	
	static {
		try {

			// check OS bits
			String bits = System.getProperty("os.arch").toLowerCase();

			// Determine OS
			String OS = System.getProperty("os.name").toLowerCase();
			if (OS != null) {
				OS = OS.toLowerCase();
			}
			if (OS.indexOf("linux") >= 0) {
				// Any arch containing 64 other than aarch64, such as amd64, maps to x86_64; any
				// other arch, such as i386, uses x86.
				if (bits.indexOf("64") >= 0) {
					String arch = bits.equals("aarch64") ? "aarch64" : "x86_64";
					NativeUtils.ExtractLibraryFromLinuxJar("/linux/" + arch + "/libSerial_Port_Api.so", "libSerial_Port_Api.so", arch, true, false);

				} else {
					NativeUtils.ExtractLibraryFromLinuxJar("/linux/x86/libSerial_Port_Api.so", "libSerial_Port_Api.so", "x86", true, false);				
				}
			} else {
				System.out.println("OS does not support");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
