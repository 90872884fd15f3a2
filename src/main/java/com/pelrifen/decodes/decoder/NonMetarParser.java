package com.pelrifen.decodes.decoder;

/**
 * Decodes a report of a station outside the METAR network that uses the METAR groups: the
 * METAR or SPECI word, a four-letter location indicator and the time group may all be left out,
 * and the first group that is not the word is the station's identifier.
 */
public class NonMetarParser extends MetarParser
{
	@Override
	protected boolean headed()
	{
		return false;
	}
}
