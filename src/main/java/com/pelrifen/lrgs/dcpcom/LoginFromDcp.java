/*
 * Authenticates a platform that calls in. It prompts over the session device's streams for a login
 * and a password, looks the login up as a medium id in the DCP communications database, and
 * compares the password with the entry's stored DCP password. On success it attaches the platform
 * reference and its stats to the session config. Each rejection writes "Login incorrect" to the
 * peer and throws AuthenticationFailure. Prompt text and echo can be overridden by session
 * properties, and those overrides stay in the fields for later calls on the same instance.
 */
package com.pelrifen.lrgs.dcpcom;

import com.pelrifen.lrgs.dcpcom.db.DasDcpComDbInterface;
import com.pelrifen.lrgs.dcpcom.db.PlatformRef;
import com.pelrifen.lrgs.dcpcom.db.PlatformStats;

import ilex.util.AsciiUtil;
import ilex.util.TextUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class LoginFromDcp implements AuthenticationManager {
	
	// Defaults; may be overridden by session properties
	private String loginPrompt = "\r\nLogin: ";
	private String passwordPrompt = "\r\nPassword: ";
	private boolean echo = false;
	
	private static final String loginRejected = "Login incorrect";
	
	String name = "LoginFromDCP";
	
	public void LoginFromDcp ()
	{
	}
	public void authenticate(PlatformSession sess) throws AuthenticationFailure
	{
		try {
			// These wrap the device streams with the platform default charset. Nothing reaches the
			// peer until the writer is flushed.
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(sess.getDevice().getOutputStream()));
			BufferedReader br = new BufferedReader(new InputStreamReader(sess.getDevice().getInputStream()));
			PlatformSessionConfig sescfg = sess.getPlatformSessionConfig();
			
			String sprop = sescfg.getProperty("echo");
			if (sprop != null)
				echo = TextUtil.str2boolean(sprop);

			sprop = sescfg.getProperty("loginPrompt");
			if (sprop != null)
				loginPrompt = new String(AsciiUtil.ascii2bin(sprop));
			bw.write(loginPrompt);
			// The flush must come before the blocking readLine, or the peer never sees the prompt
			// and both sides wait.
			bw.flush();
			String login = br.readLine();
			if (echo)
				bw.write("\r\n" + login);

			sprop = sescfg.getProperty("passwordPrompt");
			if (sprop != null)
				passwordPrompt = new String(AsciiUtil.ascii2bin(sprop));
			bw.write(passwordPrompt);
			bw.flush();
			String password = br.readLine();
			// The password is never echoed, so this line break ends the password line on the
			// peer's screen.
			bw.write("\r\n");
			bw.flush();

			// Now verify with the database that this is a valid login.
			DasDcpComDbInterface dcpComDb = sess.getSessionManager().getDcpComDb();
			// A null result means no entry has this login as its medium id.
			PlatformRef pf = dcpComDb.getByMediumId(login);
			if (pf == null)
			{
				String md = "No such DCP '" + login + "'";
				bw.write(loginRejected + "\r\n");
				bw.flush();
				throw new AuthenticationFailure(md);
			}

			// If the entry's passwordFromDcp is null, then login direct from DCP
			// is not allowed for this entry.
			if (pf.getPasswordFromDcp() == null)
				{
					String md = "Login not allowed for DCP '" + login + "'";
					bw.write(loginRejected + "\r\n");
					bw.flush();
					throw new AuthenticationFailure(md);
				}

			// A null password means the stream ended before a line arrived, and it is rejected
			// without comparing.
			if (password == null || !passwordMatches(password, pf.getPasswordFromDcp()))
			{
				String s = "Invalid password";
				bw.write(loginRejected + "\r\n");
				bw.flush();
				throw new AuthenticationFailure(s);
			}


			PlatformStats stats = dcpComDb.getStats(pf);
			// A platform with no stored stats gets a fresh PlatformStats, so the session config
			// always receives a non-null stats object.
			if (stats == null)
				stats = new PlatformStats(pf);
			System.out.println("associating here");
			sescfg.setPlatformRef(pf, stats);
			
		} catch (Exception e) {
			String msg = "Error during authentication: " + e;
			// The session is told of the failure before the exception is rethrown.
			sess.failure(msg);
			e.printStackTrace();
			throw new AuthenticationFailure(msg);
			
		}
		
			
	}
	/**
	 * Compares the UTF-8 bytes with MessageDigest.isEqual, which returns false for arrays of
	 * different length.
	 */
	private static boolean passwordMatches(String given, String expected)
		throws UnsupportedEncodingException
	{
		return MessageDigest.isEqual(given.getBytes("UTF-8"),
			expected.getBytes("UTF-8"));
	}
	public String getName() {
		return name;
	}
	public void setLoginPrompt(String loginPrompt) {
		this.loginPrompt = loginPrompt;
	}
	public void setPasswordPrompt(String passwordPrompt) {
		this.passwordPrompt = passwordPrompt;
	}
	public boolean isEcho() {
		return echo;
	}
	public void setEcho(boolean echo) {
		this.echo = echo;
	}

}
