/*
 * Checks how Seasons order themselves: four seasons with month-day-time starts, one of them with a
 * null start, are sorted with Collections.sort.
 */
package com.pelrifen.analysis.web;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

public class SeasonTest
{
	private static Season season(String name, String start)
	{
		// Builds a season from only a name and its start text.
		Season s = new Season(name);
		s.setStartDate(start);
		return s;
	}

	/** Seasons sort by their start in the year; one without a readable start comes last. */
	@Test
	public void seasonsSortByStartInTheYear()
	{
		ArrayList<Season> list = new ArrayList<Season>();
		list.add(season("Winter", "Nov 15 00:00:00"));
		list.add(season("Odd", null));
		list.add(season("Spring", "Mar 01 00:00:00"));
		list.add(season("Summer", "Jun 01 06:00:00"));
		// The expected order follows the start within the year, not insertion: March, June,
		// November, and the season without a start last.
		Collections.sort(list);
		assertEquals("Spring", list.get(0).getSeasonName());
		assertEquals("Summer", list.get(1).getSeasonName());
		assertEquals("Winter", list.get(2).getSeasonName());
		assertEquals("Odd", list.get(3).getSeasonName());
	}
}
