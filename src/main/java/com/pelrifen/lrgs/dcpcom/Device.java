package com.pelrifen.lrgs.dcpcom;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.EventListener;

public interface Device {
	/**
	 * Sets or clears the break flag.
	 * 
	 * @throws DeviceFailure
	 */
	public void setbreak(boolean b) throws DeviceFailure;

	/**
	 * @return true if the devices is currently in an open state, false
	 *         otherwise.
	 */
	public boolean isOpen();

	/**
	 * Open the device.
	 * 
	 * @param session
	 *            The current operating context
	 * @throws DeviceFailure
	 */
	public void open(PlatformSession session) throws DeviceFailure;

	/**
	 * Closes the device. Do nothing if the device is already closed.
	 */
	public void close();

	/**
	 * Use to send data to this device.
	 */
	public void send(byte[] msg) throws DeviceFailure;

	/**
	 * Use to receive bytes from this device.
	 * 
	 * @throws DeviceFailure
	 */
	public int recv(byte[] b, int len) throws DeviceFailure;

	/**
	 * Returns an input stream that can be used to read from this Device.
	 * 
	 * @throws DeviceFailure
	 */
	public InputStream getInputStream() throws DeviceFailure;

	/**
	 * Returns an output stream that can be used to write to this Device.
	 * 
	 * @throws DeviceFailure
	 */
	public OutputStream getOutputStream() throws DeviceFailure;

	/**
	 * Set the device event listener
	 */
	public void setEventListener(EventListener eventListener) throws DeviceFailure;

	/**
	 * @return the name of the device
	 */
	public String getName();

	/**
	 * @return the type of the device
	 */
	public String getDeviceTypeName();

	/**
	 * @return an array of valid properties get/set on the device.
	 */
	public String[] listValidProperties();

	/**
	 * This should describe the format of each property listed in the
	 * listValidProperties method.
	 */
	public String getHelpText();

}
