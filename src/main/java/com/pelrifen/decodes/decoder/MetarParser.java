package com.pelrifen.decodes.decoder;

import com.belvarel.clients.ecan.EcanParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decodes a WMO FM-15 METAR or FM-16 SPECI report:
 * METAR|SPECI (COR) CCCC YYGGggZ (AUTO) dddff(Gfmfm)KT|MPS|KMH (dddVddd) visibility, weather and
 * cloud groups T'T'/T'dT'd QPHPHPHPH|APHPHPHPH; the trend (BECMG, TEMPO, NOSIG) and remarks (RMK)
 * that may follow are not observations and end it.
 */
public class MetarParser extends BulletinParser
{
	private static final Pattern WIND = Pattern.compile("(\\d{3}|VRB)(\\d{2,3})(?:G(\\d{2,3}))?(KT|MPS|KMH)");
	private static final Pattern TEMP = Pattern.compile("(M?\\d{2})/(M?\\d{2})?");

	/** True where the report must begin with METAR or SPECI and give a location indicator and time. */
	protected boolean headed()
	{
		return true;
	}

	@Override
	protected void parseGroups(String g[])
	{
		int i = 0;
		if (g[0].equals("METAR") || g[0].equals("SPECI"))
			i++;
		if (i < g.length && g[i].equals("COR"))
			i++;
		if (headed() && (i == 0 || i + 1 >= g.length || !g[i].matches("[A-Z][A-Z0-9]{3}") || !g[i + 1].matches("\\d{6}Z")))
		{
			error = "not a METAR/SPECI report (METAR|SPECI CCCC YYGGggZ)";
			return;
		}
		if (i >= g.length)
		{
			error = "no station given";
			return;
		}
		station = g[i++];
		if (i < g.length && g[i].matches("\\d{6}Z"))
		{
			obsTime = "day " + g[i].substring(0, 2) + " " + g[i].substring(2, 4) + ":" + g[i].substring(4, 6) + " UTC";
			i++;
		}
		if (i < g.length && g[i].equals("NIL"))
		{
			error = "NIL report";
			return;
		}
		for (; i < g.length && !g[i].matches("RMK|BECMG|TEMPO|NOSIG"); i++)
		{
			Matcher m;
			if ((m = WIND.matcher(g[i])).matches())
			{
				double factor = m.group(4).equals("KT") ? KNOT : m.group(4).equals("KMH") ? 1 / 3.6 : 1.0;
				if (!m.group(1).equals("VRB"))
					put(EcanParams.WindDirection, Integer.parseInt(m.group(1)));
				put(EcanParams.WindSpeed, Integer.parseInt(m.group(2)) * factor);
				if (m.group(3) != null)
					put(EcanParams.WindGust, Integer.parseInt(m.group(3)) * factor);
			}
			else if ((m = TEMP.matcher(g[i])).matches())
			{
				put(EcanParams.Temperature, Integer.parseInt(m.group(1).replace('M', '-')));
				if (m.group(2) != null)
					put(EcanParams.DewPoint, Integer.parseInt(m.group(2).replace('M', '-')));
			}
			else if (g[i].matches("Q\\d{4}"))
				put(EcanParams.AirPressure, Integer.parseInt(g[i].substring(1)));
			else if (g[i].matches("A\\d{4}"))
				put(EcanParams.AirPressure, Integer.parseInt(g[i].substring(1)) * 0.338639);
		}
	}
}
