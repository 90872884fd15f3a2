package com.pelrifen.decodes.decoder;

import com.belvarel.clients.ecan.EcanParams;

/**
 * Decodes a land-station report in WMO FM-12 SYNOP:
 * AAXX YYGGiw IIiii iRixhVV Nddff (00fff) 1snTTT 2snTdTdTd|29UUU 3PoPoPoPo 4PPPP 5appp 6RRRtR
 * 7wwW1W2 8NhCLCMCH 9GGgg 222.. 333 1snTxTxTx 2snTnTnTn 3Ejjj 4E'sss 5.... 6RRRtR 7R24R24R24R24
 * 8NsChshs 910ff|911ff (444 and 555 end it). Groups of sections 1 and 3 come in rising order of
 * their first figure; one out of order (a supplementary group) is passed over. The mean sea level
 * pressure is the AirPressure, or the station pressure when that is missing.
 */
public class SynopParser extends BulletinParser
{
	private double windFactor;

	@Override
	protected void parseGroups(String g[])
	{
		if (g.length < 3 || !g[0].equals("AAXX") || !g[1].matches("\\d{4}[0134/]") || !g[2].matches("\\d{5}"))
		{
			error = "not an FM-12 SYNOP report (AAXX YYGGiw IIiii)";
			return;
		}
		obsTime = "day " + g[1].substring(0, 2) + " " + g[1].substring(2, 4) + ":00 UTC";
		char iw = g[1].charAt(4);
		windFactor = iw == '/' ? -1 : iw >= '3' ? KNOT : 1.0;
		station = g[2];
		if (g.length < 5 || !g[4].matches("[\\d/]{5}"))
		{
			error = g.length > 3 && g[3].equals("NIL") ? "NIL report" : "section 1 missing";
			return;
		}
		String dd = g[4].substring(1, 3);
		if (dd.matches("\\d\\d") && !dd.equals("99"))
			put(EcanParams.WindDirection, Integer.parseInt(dd) * 10);
		int i = wind(g, 4, 3, EcanParams.WindSpeed) + 1;

		Double stationPressure = null;
		int section = 1;
		int last = 0;
		for (; i < g.length; i++)
		{
			String s = g[i];
			if (s.equals("333"))
			{
				section = 3;
				last = 0;
				continue;
			}
			if (s.startsWith("222") && section == 1)
				section = 2;
			if (s.equals("444") || s.equals("555"))
				break;
			if (section == 2 || !s.matches("\\d[\\d/]{4}") || s.charAt(0) - '0' < last)
				continue;
			last = s.charAt(0) - '0';
			if (s.matches("6\\d{3}[145]"))
				precip(Integer.parseInt(s.substring(1, 4)), s.charAt(4));
			else if (section == 1)
			{
				if (s.matches("1[01]\\d{3}"))
					put(EcanParams.Temperature, signedTenths(s.substring(1)));
				else if (s.matches("2[01]\\d{3}"))
					put(EcanParams.DewPoint, signedTenths(s.substring(1)));
				else if (s.matches("29\\d{3}"))
					put(EcanParams.RelativeHumidity, Integer.parseInt(s.substring(2)));
				else if (s.matches("3\\d{3}[\\d/]"))
					stationPressure = pressure(s);
				else if (s.matches("4[09]\\d\\d[\\d/]"))
					put(EcanParams.AirPressure, pressure(s));
			}
			else if (s.matches("1[01]\\d{3}"))
				put(EcanParams.Hr24MaxTemp, signedTenths(s.substring(1)));
			else if (s.matches("2[01]\\d{3}"))
				put(EcanParams.Hr24MinTemp, signedTenths(s.substring(1)));
			else if (s.matches("3\\d[\\d/]{3}"))
				put(EcanParams.GroundState, s.charAt(1) - '0');
			else if (s.matches("4[\\d/]\\d{3}"))
			{
				if (s.charAt(1) != '/' && !values.containsKey(EcanParams.GroundState))
					put(EcanParams.GroundState, s.charAt(1) - '0');
				int sss = Integer.parseInt(s.substring(2));
				if (sss > 0 && sss <= 997)
					put(EcanParams.GroundSnow, sss == 997 ? 0 : sss);
			}
			else if (s.matches("7\\d{4}"))
			{
				int r = Integer.parseInt(s.substring(1));
				put(EcanParams.Hr24Precip, r == 9999 ? 0 : r / 10.0);
			}
			else if (s.matches("91[01]\\d\\d"))
				i = wind(g, i, 3, EcanParams.WindGust);
		}
		if (stationPressure != null && !values.containsKey(EcanParams.AirPressure))
			put(EcanParams.AirPressure, stationPressure);
	}

	/**
	 * Stores the speed "ff" at position pos of group g[i] (99: the next group 00fff holds it) and
	 * returns the index of the last group read.
	 */
	private int wind(String g[], int i, int pos, EcanParams param)
	{
		String ff = g[i].substring(pos, pos + 2);
		if (ff.equals("99") && i + 1 < g.length && g[i + 1].matches("00\\d{3}"))
			ff = g[++i].substring(2);
		if (windFactor > 0 && ff.matches("\\d+"))
			put(param, Integer.parseInt(ff) * windFactor);
		return i;
	}

	/** Pressure of a group "3PPPP" or "4PPPP" in tenths of hPa, thousands left out. */
	private static double pressure(String s)
	{
		double p = Integer.parseInt(s.substring(1).replace('/', '0')) / 10.0;
		return p < 500 ? p + 1000 : p;
	}

	/** Precipitation RRR (990 trace, 991-999 tenths) over the period tR: 1 6 h, 4 24 h, 5 1 h. */
	private void precip(int rrr, char tr)
	{
		double mm = rrr < 990 ? rrr : (rrr - 990) / 10.0;
		put(tr == '1' ? EcanParams.Hr6Precip : tr == '4' ? EcanParams.Hr24Precip : EcanParams.HourlyPrecip, mm);
	}
}
