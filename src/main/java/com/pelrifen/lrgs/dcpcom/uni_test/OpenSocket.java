/*
 * Starts a UI server on port 16003 and calls its listen method on a separate thread, so main can
 * return while listening continues. If the server cannot be created, a fatal message is logged and
 * the process exits.
 */
package com.pelrifen.lrgs.dcpcom.uni_test;

import ilex.util.Logger;

import java.io.IOException;

import lritdcs.UIServer;

public class OpenSocket {

	private static UIServer uiServer;

	/**
	 * Main method used for testing.
	 *
	 * @param args the arguments
	 */
	public static void main(String[] args) {
		System.out.println("mainnnnnnnnnnnnnnnnnnnn");
		OpenSocket.open();

	}

	private static void open() {
		try {
            uiServer = new UIServer(16003);
			new Thread() {

				@Override
				public void run() {
					try {
						uiServer.listen();
						// Runs only after listen returns without an exception.
						System.out.println(uiServer.getPort());
					} catch (IOException e) {
						e.printStackTrace();
						Logger.instance().failure("LRIT:15- User Interface Listening Socket Error: " + e);
					}
				}
			}.start();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.instance().fatal("LRIT:15- Cannot create User Interface server: " + e);
			System.exit(0);
		}
		
	}

}
