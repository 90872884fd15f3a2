package com.pelrifen.dcstool.exec;

import com.pelrifen.dcstool.DcsToolConfig;
import com.pelrifen.li.Sn;
import com.pelrifen.li.ck;

import java.io.File;
import java.io.FileReader;
import java.util.Date;

/**
Checks the license file in the procs directory.
*/
public class DtkL
{
	private static boolean debug = false;
	public static String ks = null;
	
	public static void main(String[] args)
	{
		debug = true;
		System.out.println("check returned " + check());
	}
	
	public static String mkfn()
	{
		return DcsToolConfig.instance().getDcsToolHome() + File.separator 
				+ "procs" + File.separator + "license";
	}
	
	/**
	 * Returns the cached result if one is present, otherwise reads the key
	 * from the license file and returns the result of checking it.
	 * Returns -3 if the file is missing or cannot be read.
	 */
	public static int check()
	{
		// A non-negative Sn.mysn counts as a cached result and is returned without touching the
		// file. Negative results such as -3 are never cached, so a failed check reads the file
		// again next time.
		if (Sn.mysn >= 0)
			return Sn.mysn;
		
		String fn = mkfn();
		File f = new File(fn);
		if (debug) System.out.println("fn='" + fn + "', path='" + f.getPath() + "'");
		try
		{
			if (!f.exists())
			{
				if (debug) System.out.println("doesn't exist");
				return -3;
			}

			// Read the 12-character license key from the file.
			FileReader fr = new FileReader(f);
			char buf[] = new char[12];
			int nc = fr.read(buf);
			// Fewer than 12 characters, or -1 from an empty file, is treated like a missing file.
			if (nc != 12)
			{
				if (debug) System.out.println("read returned " + nc + " bytes.");
				return -3;
			}
			ks = new String(buf);

			// Now check the license key
			return ck.ck(ks);
		}
		catch(Exception ex)
		{
			if (debug)
			{
				System.out.println("Exception: " + ex);
				ex.printStackTrace();
			}
		}

		return -3;
	}
	
	public static void forceNextCheck()
	{
		// Any negative value disables the cache at the top of check().
		Sn.mysn = -1;
	}

	public static Date getExpiration()
	{
		return ck.exptime;
	}
}
