package com.elneza.comm.usb.config;

import monitor1.WindowsUSB;

/**
 * On macOS the native USB library is initialised on a thread of its own, which it keeps for its
 * event loop; UsbUtils starts this thread once and waits for it.
 */
public class MacUsbInitThread extends Thread {

	public MacUsbInitThread() {
		super("MacUsbInitThread");
		setDaemon(true);
	}

	@Override
	public void run() {
		WindowsUSB.getInstance().Init();
	}
}
