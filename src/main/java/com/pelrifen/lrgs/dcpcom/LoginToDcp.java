/*
 * Authenticates on an outbound call, and it needs a device that is a TcpCallOutSocket, or the cast
 * fails and authentication fails. It first sets a 60-second read timeout on the socket. When the
 * session property loginType equals "tidal" (in any case), it runs a scripted exchange: read, send
 * the login name, read, send a carriage return, read, send the password. Any other loginType does
 * nothing beyond setting the timeout. The streams and config are kept in fields so that
 * loginToTidalStation can use them, so authenticate must set them first.
 */
package com.pelrifen.lrgs.dcpcom;

import com.pelrifen.util.SocketReader;

import ilex.util.AsciiUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class LoginToDcp implements AuthenticationManager {

	BufferedReader br;
	BufferedWriter bw;
	InputStream is;
	OutputStream os;
	PlatformSessionConfig sescfg;

	private String login = "";
	private String password = "";
	private boolean echo = false;
	String name = "LoginToDcp";

	public void LoginToDcp() {
	}

	public void authenticate(PlatformSession sess) throws AuthenticationFailure {
		System.out.println("authenticating......");
		try {
			is = sess.getDevice().getInputStream();
			os = sess.getDevice().getOutputStream();
			bw = new BufferedWriter(new OutputStreamWriter(os));
			br = new BufferedReader(new InputStreamReader(is));
			sescfg = sess.getPlatformSessionConfig();
			Socket socket = ((TcpCallOutSocket) sess.getDevice()).getSocket();
			
			// Reads that block longer than 60000 ms throw SocketTimeoutException, which the catch
			// below turns into AuthenticationFailure.
			socket.setSoTimeout(60000);

			String dtype = sescfg.getProperty("loginType");
			if (dtype != null  && dtype.equalsIgnoreCase("tidal"))
				loginToTidalStation();

		} catch (Exception e) {
			e.printStackTrace();
			String msg = "Error during authentication: " + e;
			sess.failure(msg);
			e.printStackTrace();
			throw new AuthenticationFailure(msg);

		}

	}

	public String getName() {
		return name;
	}

	// Login sequence for tidal stations
	private void loginToTidalStation() {
		

		try {
			
			char[] cb = new char[1024];
			char[] rsp = SocketReader.readData(is, cb);
			
			// If the first read yields null, nothing is sent and authenticate returns without
			// error.
			if(rsp !=null)
			{
				String loginName = sescfg.getPlatformRef().getLoginName2Dcp();
				
				bw.write(loginName);
				bw.flush();
				
				// The replies are read into cb and ignored; they only pace the exchange.
				SocketReader.readData(is, cb);
	
				bw.write("\r");
				bw.flush();
				
				SocketReader.readData(is, cb);
				
				
				String sprop = sescfg.getPlatformRef().getPassword2Dcp();
				
				// With no configured password, the field keeps its earlier value, which starts as
				// "".
				if (sprop != null)
					password = new String(AsciiUtil.ascii2bin(sprop));
				
				bw.write(password);
				bw.flush();
			}

		} catch (IOException e) {
			
			e.printStackTrace();
			// authenticate's catch turns this IllegalStateException into AuthenticationFailure.
			throw new IllegalStateException("Tidal station login failed: " + e, e);
		}
		
	}
}
