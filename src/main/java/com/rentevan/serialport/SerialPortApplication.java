/*
 * Drives a fixed command sequence over a serial port through SerialPortNative. main opens the
 * device, sends each byte array through send_rcv_comd with one-second pauses, and then closes the
 * port. send_rcv_comd writes a command, does one read and hex-prints only the bytes after the
 * echoed command.
 */
package com.rentevan.serialport;

public class SerialPortApplication {
	
	/**
	 * Sends cmd, then does one read. Returns -1 when the write reports nonzero or no response
	 * follows the echo, 0 otherwise.
	 */
	static int send_rcv_comd(String func_name, byte[] cmd, int sent_cmd_size){
		
		System.out.println("\n************************************* Starting " + func_name + " *********************************************\n");
		// Only one ReadData call is made, and it fills at most these 2048 bytes.
		final byte[] buffer = new byte[2048];
		final int buffer_size = buffer.length;
		if( 0 != SerialPortNative.WriteData(cmd, sent_cmd_size) ){
			System.out.println("*******ERROR**** sending failed\n");
			return -1;
		}
		
		// the read buffer starts with the echo of the sent command
		final int rcvd_size = SerialPortNative.ReadData(buffer, buffer_size);
		// A count equal to the command length means only the echo came back: with a 5-byte
		// command, reading 5 bytes returns -1, while reading 9 prints 4 reply bytes. A negative
		// count also lands here.
		if( rcvd_size <= sent_cmd_size ){
			System.out.println("*******ERROR**** receiving failed\n");
			return -1;
		}
		
		System.out.println( "Actual response is of size :" + (rcvd_size - sent_cmd_size) + "\nResp:  ");
		
		// Starts at sent_cmd_size to skip the echo, and prints each byte on its own line as two
		// hex digits.
		for (int i = sent_cmd_size; i < rcvd_size; i++) {
			System.out.println(String.format("%02X ", buffer[i]));
		}
		System.out.println("\n");
		System.out.println("\n***** Completed " + func_name + " *****\n");
		return 0;
	}
	public static void main(String[] args) {
		try {
			// The device path comes from the first argument and defaults to /dev/ttyUSB0; any
			// nonzero result ends the program before anything is sent.
			int  ret = SerialPortNative.OpenPort(args.length > 0 ? args[0] : "/dev/ttyUSB0");
			System.out.println("Return Value : "+ret);
			if(ret != 0)
			{
				System.out.println("Port open failed");
				return;
			}
			byte HOPPER_ADDRESS[] = {0x03, 0x04, 0x05, 0x06};
			byte ack[]= {0x01, 0x00, 0x03, 0x00,(byte) 0xfc};
			byte poll[] = {0x03, 0x00, 0x01, (byte) 0xfe, (byte) 0xfe};
			byte en_hopper[] = {0x03, 0x01, 0x01, (byte)0xA4, (byte)0xA5, (byte)0xB2};
			byte dispense[] = {(byte) 0x03, (byte) 0x09, (byte) 0x01, (byte) 0xA7, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
							 (byte) 0x01, (byte) 0x4B};
			byte dispense_count[] = {0x03, 0x00, 0x01, (byte) 0xA8, 0x54};
			byte polladrr[]= {0x00, 0x00, 0x01, (byte) 0xFD, 0x02};
			byte myByteArray[] = { (byte) 0x03, (byte) 0x09, (byte) 0x01, (byte) 0xA7, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
					 (byte) 0x01, (byte) 0x4B};
			
			// Return values are not checked, so every command below is sent in this order even
			// after a failed exchange.
			send_rcv_comd ("polladrr", polladrr,polladrr.length);
			Thread.sleep(1000);
			send_rcv_comd ("Poll", poll,poll.length);
			Thread.sleep(1000);
			send_rcv_comd ("en_hopper", en_hopper,en_hopper.length);
			Thread.sleep(1000);
			send_rcv_comd ("Poll", poll,poll.length);
			Thread.sleep(1000);
			send_rcv_comd ("dispense_count", dispense_count,dispense_count.length);
			Thread.sleep(1000);
			send_rcv_comd ("dispense", dispense,dispense.length);
			Thread.sleep(1000);
			send_rcv_comd ("dispense_count", dispense_count,dispense_count.length);		
			Thread.sleep(1000);
			send_rcv_comd ("dispense", dispense,dispense.length);
			Thread.sleep(1000);
			send_rcv_comd ("dispense_count", dispense_count,dispense_count.length);
			

			SerialPortNative.ClosePort();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

}
