/* Stand-in for OpenDCS ilex.util.UserAuthFile: written from this project's callers. */
package ilex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * A user name and password kept in a file readable only by its owner (Properties keys
 * "username" and "password").
 */
public class UserAuthFile
{
	private File file;
	private String username = null;
	private String password = null;

	public UserAuthFile(String path)
	{
		file = new File(path);
	}

	public void read()
		throws IOException
	{
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(file);
		try { p.load(in); }
		finally { in.close(); }
		username = p.getProperty("username");
		password = p.getProperty("password");
	}

	public void write(String username, String password)
		throws IOException
	{
		this.username = username;
		this.password = password;
		Properties p = new Properties();
		p.setProperty("username", username == null ? "" : username);
		p.setProperty("password", password == null ? "" : password);
		FileOutputStream out = new FileOutputStream(file);
		try { p.store(out, null); }
		finally { out.close(); }
		file.setReadable(false, false);
		file.setReadable(true, true);
		file.setWritable(false, false);
		file.setWritable(true, true);
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}
}
