/*
 * Backs a ten-slot season editing form for one group: getSeasons reads the group's stored seasons
 * into the numbered name, start and end fields, and save checks those fields and writes the
 * differences back. Both methods use the tsdb and group that init takes from the UserContext. save
 * uses the seasons list left by the last getSeasons call as the stored state. It matches slots to
 * stored seasons by name, ignoring case. A season found only in the stored list is deleted, one
 * found only in the slots is added, and one found in both is updated, with errors for the page
 * gathered in message.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.TempestTsdb;

import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

public class SeasonsList
{
	/**
	 * Shared by every instance; setTimezoneList sorts this array in place before copying it.
	 */
	public static String ids[] = TimeZone.getAvailableIDs();
	public String season1 = "";
	public String season2 = "";
	public String season3 = "";
	public String season4 = "";
	public String season5 = "";
	public String season6 = "";
	public String season7 = "";
	public String season8 = "";
	public String season9 = "";
	public String season10 = "";
	public String startDate1 = "";
	public String startDate2 = "";
	public String startDate3 = "";
	public String startDate4 = "";
	public String startDate5 = "";
	public String startDate6 = "";
	public String startDate7 = "";
	public String startDate8 = "";
	public String startDate9 = "";
	public String startDate10 = "";
	public String endDate1 = "";
	public String endDate2 = "";
	public String endDate3 = "";
	public String endDate4 = "";
	public String endDate5 = "";
	public String endDate6 = "";
	public String endDate7 = "";
	public String endDate8 = "";
	public String endDate9 = "";
	public String endDate10 = "";
	private String seasonTz = "UTC";

	private ArrayList<String> timezoneList = new ArrayList<String>();
	/**
	 * Group name from the UserContext property "group"; season names are prefixed as group + "-" +
	 * name when slots become Seasons, when limits are checked and when properties are deleted.
	 */
	private String group = null;
	
	private TempestTsdb tsdb = null;
	/**
	 * Seasons built from the non-blank slots during the current save, with prefixed names and in
	 * slot order; each one is checked for overlap against those before it.
	 */
	ArrayList<Season> newSeasons = new ArrayList<Season>();
	/**
	 * Stored seasons from the last getSeasons call, with unprefixed names; if getSeasons has not
	 * run on this instance, save counts every filled slot as new.
	 */
	ArrayList<Season> seasons = new ArrayList<Season>();
	/**
	 * The three lists below are rebuilt on each save by updateSeasonsLists: slots not stored yet,
	 * stored seasons still present in the slots (holding the slot's values), and stored seasons
	 * blanked out and not used in limits.
	 */
	ArrayList<Season> newSeasonList = new ArrayList<Season>();
	ArrayList<Season> updateSeasonList = new ArrayList<Season>();
	ArrayList<Season> deleteSeasonList = new ArrayList<Season>();
	
	/**
	 * Holds validation and removal errors from the last save; getMessage returns this same
	 * builder, not a copy.
	 */
	private StringBuilder message = new StringBuilder();

	
	public SeasonsList()
	{

	}
	
	public SeasonsList(UserContext uc)
	{
		init(uc);
	}

	/**
	 * When uc is null, tsdb and group keep their values; if either call throws, the exception is
	 * printed and any field already set stays set.
	 */
	public void init(UserContext uc)
	{
		if(uc != null)
		{
			try 
			{
				tsdb = uc.getTsdb();
				group = uc.getProperty("group");
				
			} 
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	public ArrayList<String> getTimezoneList()
	{
		return timezoneList;
	}
	
	/**
	 * Clears the list first so repeated calls do not duplicate entries.
	 */
	public void setTimezoneList()
	{
		timezoneList.clear();
		Arrays.sort(ids);
		for(int i = 0; i < ids.length; i++)
		{
			timezoneList.add(ids[i]);
		}
	}
	
	public String getSeason1()
	{
		return season1;
	}
	public void setSeason1(String season1)
	{
		this.season1 = season1;
	}
	public String getSeason2()
	{
		return season2;
	}
	public void setSeason2(String season2)
	{
		this.season2 = season2;
	}
	public String getSeason3()
	{
		return season3;
	}
	public void setSeason3(String season3)
	{
		this.season3 = season3;
	}
	public String getSeason4()
	{
		return season4;
	}
	public void setSeason4(String season4)
	{
		this.season4 = season4;
	}
	public String getSeason5()
	{
		return season5;
	}
	public void setSeason5(String season5)
	{
		this.season5 = season5;
	}
	public String getSeason6()
	{
		return season6;
	}
	public void setSeason6(String season6)
	{
		this.season6 = season6;
	}
	public String getSeason7()
	{
		return season7;
	}
	public void setSeason7(String season7)
	{
		this.season7 = season7;
	}
	public String getSeason8()
	{
		return season8;
	}
	public void setSeason8(String season8)
	{
		this.season8 = season8;
	}
	public String getSeason9()
	{
		return season9;
	}
	public void setSeason9(String season9)
	{
		this.season9 = season9;
	}
	public String getSeason10()
	{
		return season10;
	}
	public void setSeason10(String season10)
	{
		this.season10 = season10;
	}
	public String getStartDate1()
	{
		return startDate1;
	}
	public void setStartDate1(String startDate1)
	{
		this.startDate1 = startDate1;
	}
	public String getStartDate2()
	{
		return startDate2;
	}
	public void setStartDate2(String startDate2)
	{
		this.startDate2 = startDate2;
	}
	public String getStartDate3()
	{
		return startDate3;
	}
	public void setStartDate3(String startDate3)
	{
		this.startDate3 = startDate3;
	}
	public String getStartDate4()
	{
		return startDate4;
	}
	public void setStartDate4(String startDate4)
	{
		this.startDate4 = startDate4;
	}
	public String getStartDate5()
	{
		return startDate5;
	}
	public void setStartDate5(String startDate5)
	{
		this.startDate5 = startDate5;
	}
	public String getStartDate6()
	{
		return startDate6;
	}
	public void setStartDate6(String startDate6)
	{
		this.startDate6 = startDate6;
	}
	public String getStartDate7()
	{
		return startDate7;
	}
	public void setStartDate7(String startDate7)
	{
		this.startDate7 = startDate7;
	}
	public String getStartDate8()
	{
		return startDate8;
	}
	public void setStartDate8(String startDate8)
	{
		this.startDate8 = startDate8;
	}
	public String getStartDate9()
	{
		return startDate9;
	}
	public void setStartDate9(String startDate9)
	{
		this.startDate9 = startDate9;
	}
	public String getStartDate10()
	{
		return startDate10;
	}
	public void setStartDate10(String startDate10)
	{
		this.startDate10 = startDate10;
	}
	public String getEndDate1()
	{
		return endDate1;
	}
	public void setEndDate1(String endDate1)
	{
		this.endDate1 = endDate1;
	}
	public String getEndDate2()
	{
		return endDate2;
	}
	public void setEndDate2(String endDate2)
	{
		this.endDate2 = endDate2;
	}
	public String getEndDate3()
	{
		return endDate3;
	}
	public void setEndDate3(String endDate3)
	{
		this.endDate3 = endDate3;
	}
	public String getEndDate4()
	{
		return endDate4;
	}
	public void setEndDate4(String endDate4)
	{
		this.endDate4 = endDate4;
	}
	public String getEndDate5()
	{
		return endDate5;
	}
	public void setEndDate5(String endDate5)
	{
		this.endDate5 = endDate5;
	}
	public String getEndDate6()
	{
		return endDate6;
	}
	public void setEndDate6(String endDate6)
	{
		this.endDate6 = endDate6;
	}
	public String getEndDate7()
	{
		return endDate7;
	}
	public void setEndDate7(String endDate7)
	{
		this.endDate7 = endDate7;
	}
	public String getEndDate8()
	{
		return endDate8;
	}
	public void setEndDate8(String endDate8)
	{
		this.endDate8 = endDate8;
	}
	public String getEndDate9()
	{
		return endDate9;
	}
	public void setEndDate9(String endDate9)
	{
		this.endDate9 = endDate9;
	}
	public String getEndDate10()
	{
		return endDate10;
	}
	public void setEndDate10(String endDate10)
	{
		this.endDate10 = endDate10;
	}
	
	public String getSeasonTz()
	{
		return seasonTz;
	}
	public void setSeasonTz(String seasonTz)
	{
		this.seasonTz = seasonTz;
	}
	
	public TempestTsdb getTsdb()
	{
		return tsdb;
	}
	public void setTsdb(TempestTsdb tsdb)
	{
		this.tsdb = tsdb;
	}

	
	/**
	 * Blanks every slot, reloads the timezone list, then reads and sorts the stored seasons. The
	 * sorted seasons fill slots 1 to 10 in order; any past the tenth stay in seasons without a
	 * slot, so a later save counts them as blanked out. On a DbIoException the slots stay blank,
	 * seasons stays empty and the failure is logged.
	 */
	public void getSeasons() 
	{
		clear();
		setTimezoneList();
		try
		{
			// read the seasons from the database
			seasons = tsdb.readSeasons(group);
			Collections.sort(seasons);
			// Slot counter, starting at 1 to match the field suffixes.
			int i =1;
			for (Season s : seasons)
			{
				
				
				switch(i)
				{
					case 1:
						this.season1 = s.getSeasonName();
						this.startDate1 = s.getStartDate();
						this.endDate1 = s.getEndDate();
						break;
					case 2:
						this.season2 = s.getSeasonName();
						this.startDate2 = s.getStartDate();
						this.endDate2 = s.getEndDate();				
						break;
					case 3:
						this.season3 = s.getSeasonName();
						this.startDate3 = s.getStartDate();
						this.endDate3 = s.getEndDate();
						break;
					case 4:
						this.season4 = s.getSeasonName();
						this.startDate4 = s.getStartDate();
						this.endDate4 = s.getEndDate();
						break;
					case 5:
						this.season5 = s.getSeasonName();
						this.startDate5 = s.getStartDate();
						this.endDate5 = s.getEndDate();
						break;
					case 6:
						this.season6 = s.getSeasonName();
						this.startDate6 = s.getStartDate();
						this.endDate6 = s.getEndDate();
						break;
					case 7:
						this.season7 = s.getSeasonName();
						this.startDate7 = s.getStartDate();
						this.endDate7 = s.getEndDate();
						break;
					case 8:
						this.season8 = s.getSeasonName();
						this.startDate8 = s.getStartDate();
						this.endDate8 = s.getEndDate();					
						break;
					case 9:
						this.season9 = s.getSeasonName();
						this.startDate9 = s.getStartDate();
						this.endDate9 = s.getEndDate();
						break;
					case 10:
						this.season10 = s.getSeasonName();
						this.startDate10 = s.getStartDate();
						this.endDate10 = s.getEndDate();
						break;
				}
				i++;
			}
		}
		catch(DbIoException ex)
		{
			Logger.instance().failure("Can not read Seasons. " + ex.getMessage());
		}
	}
	
	/**
	 * Slots are checked in order 1 to 10, and the first invalid one returns false with its reason
	 * in message. Nothing is written if a removed season is still used in limits. A DbIoException
	 * during writing, or a failed removal, is logged and false is returned.
	 */
	public boolean save()
	{
		// Both are cleared so seasons and errors from an earlier save do not carry over.
		newSeasons.clear();
		message.delete(0, message.length());
		
		// add to the new seasons array if the name is not empty
		// save each season separately
		for(int i = 1; i <= 10; i++)
		{
			switch(i)
			{
				case 1:
					if(!saveSeasons(season1 ,startDate1 , endDate1))
						return false;
					break;
				case 2:
					if(!saveSeasons(season2 ,startDate2 , endDate2))
						return false;
					break;
				case 3:
					if(!saveSeasons(season3 ,startDate3 , endDate3))
						return false;
					break;
				case 4:
					if(!saveSeasons(season4 ,startDate4 , endDate4))
						return false;
					break;
				case 5:
					if(!saveSeasons(season5 ,startDate5 , endDate5))
						return false;
					break;
				case 6:
					if(!saveSeasons(season6 ,startDate6 , endDate6))
						return false;
					break;
				case 7:
					if(!saveSeasons(season7 ,startDate7 , endDate7))
						return false;
					break;
				case 8:
					if(!saveSeasons(season8 ,startDate8 , endDate8))
						return false;
					break;
				case 9:
					if(!saveSeasons(season9 ,startDate9 , endDate9))
						return false;
					break;
				case 10:
					if(!saveSeasons(season10 ,startDate10 , endDate10))
						return false;
					break;
			}
			
		}
		try
		{
			updateSeasonsLists();
			
			if(message.length() > 0)
			{
				// Wraps the comma-separated names from updateSeasonsLists into one sentence, e.g.
				// Could not remove 'Wet', 'Dry'. Please clear limits to remove the seasons.
				message.insert(0, "Could not remove ");
				message.append(". Please clear limits to remove the seasons.");
				return false;
			}
			
			// New seasons are written first, then updates, then deletions; if a write throws, the
			// later writes are skipped and the earlier ones stay in place.
			if(newSeasonList.size() > 0)
			{
				tsdb.saveNewSeasons(newSeasonList);
			}
			
			if(updateSeasonList.size() > 0)
			{
				tsdb.updateExistingSeasons(updateSeasonList);
			}
			if(deleteSeasonList.size() > 0)
			{
				removeSeasons(deleteSeasonList);
				// message was empty before removeSeasons ran, and removeSeasons adds text only
				// when a deletion fails, so any text here means at least one removal failed.
				if(message.length() > 0)
					return false;
			}
		}
		catch (DbIoException ex) 
		{
			Logger.instance().failure(ex.getMessage());		
			message.append("Could not save the seasons.");
			return false;
		}
		
		return true;
	}
	/**
	 * Property keys are group + "-" + name. Each deletion is tried on its own, and a failure is
	 * logged and noted in message.
	 */
	public void removeSeasons(ArrayList<Season> seasons)
	{
		for(Season s : seasons)
		{
			try 
			{
				tsdb.deleteTsdbProprety(this.group+"-"+s.getSeasonName());
			} 
			catch (DbIoException ex)
			{
				Logger.instance().failure(ex.getMessage());
				message.append("Could not remove season '"+s.getSeasonName()+"'. ");
			}
		}
	}
	/**
	 * Resets all thirty slot fields and empties the stored-season list.
	 */
	private void clear()
	{
		this.season1 = "";
		this.season2 = "";
		this.season3 = "";
		this.season4 = "";
		this.season5 = "";
		this.season6 = "";
		this.season7 = "";
		this.season8 = "";
		this.season9 = "";
		this.season10 = "";
		this.startDate1 = "";
		this.startDate2 = "";
		this.startDate3 = "";
		this.startDate4 = "";
		this.startDate5 = "";
		this.startDate6 = "";
		this.startDate7 = "";
		this.startDate8 = "";
		this.startDate9 = "";
		this.startDate10 = "";
		this.endDate1 = "";
		this.endDate2 = "";
		this.endDate3 = "";
		this.endDate4 = "";
		this.endDate5 = "";
		this.endDate6 = "";
		this.endDate7 = "";
		this.endDate8 = "";
		this.endDate9 = "";
		this.endDate10 = "";
		
		seasons.clear();
	}
	
	/**
	 * A null or blank name is skipped and counts as valid, so an empty slot never stops a save.
	 * The name and dates are trimmed, and the name gets the group prefix: group Basin and name '
	 * Wet ' give 'Basin-Wet'.
	 */
	private boolean saveSeasons(String seasonName, String sDate, String eDate)
	{
		if(seasonName != null && seasonName.trim().length() > 0)
		{
			Season season = new Season( this.group+"-"+seasonName.trim());
			season.setStartDate(sDate.trim());
			season.setEndDate(eDate.trim());
				
			// Must run before validateSeason, which checks the parsed Date values rather than the
			// strings.
			convertStringToDate(season);
			
			if(!validateSeason(season))
				return false;
			newSeasons.add(season);
		}
		return true;
		
	}
	
	/**
	 * The checks run in this order: both dates present, start not after end, then no overlap with
	 * any season accepted earlier in this save. The first check that fails writes one sentence to
	 * message. If an exception is thrown inside the checks, it is printed and the season is
	 * accepted.
	 */
	private boolean validateSeason(Season season)
	{
		try 
		{
			if(season.getStart() == null || season.getEnd() == null)
			{
				message.append("'"+season.getSeasonName() + "' has either of or both of dates as null.");
				return false;
			}
			if(season.getStart().compareTo(season.getEnd()) > 0)
			{
				message.append("'"+season.getSeasonName() + "' has a start date later than end date.");

				return false;
			}
			if(newSeasons != null)
			{
				for(Season s : newSeasons)
				{
					// Passes only when the season, also taken one year earlier or later, lies wholly
					// before or wholly after the other.
					// The comparisons are strict, so a season ending at the exact instant another
					// starts counts as an overlap.
					if(!overlaps(season, s, 0) && !overlaps(season, s, 1) && !overlaps(season, s, -1))
						continue;
					else
					{
						message.append("Season '"+season.getSeasonName() + "' overlaps with season '"+s.getSeasonName()+"'.");

						return false;
					}
				}
				
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * Shifts only the first season by the given number of years and returns true unless the
	 * shifted range lies wholly before or wholly after s. Example: with s from Jan 10 to Mar 01 of
	 * year Y and season from Nov 12 Y to Feb 05 Y+1, shift 0 finds no overlap. At shift -1 the
	 * season runs from Nov 12 Y-1 to Feb 05 Y, which ends after Jan 10 Y, so it overlaps.
	 */
	private static boolean overlaps(Season season, Season s, int years)
	{
		Calendar start = Calendar.getInstance();
		start.setTime(season.getStart());
		start.add(Calendar.YEAR, years);
		Calendar end = Calendar.getInstance();
		end.setTime(season.getEnd());
		end.add(Calendar.YEAR, years);
		return !((start.getTime().before(s.getStart()) && end.getTime().before(s.getStart())) ||
				(start.getTime().after(s.getEnd()) && end.getTime().after(s.getEnd())));
	}
	
	/**
	 * The pattern has no year, so the parsed dates carry the formatter's default year until it is
	 * replaced below from the current year. On a ParseException the error is printed and the
	 * Season's Date fields keep their earlier values.
	 */
	private void convertStringToDate(Season season)
	{
		try
		{
			if(season.getStartDate() != null && season.getEndDate() != null)
			{
				String sDate = season.getStartDate();
				String eDate = season.getEndDate();

				SimpleDateFormat df = new SimpleDateFormat("MMM dd HH:mm:ss");
				Calendar start = Calendar.getInstance();
				start.setTime(df.parse(sDate));
				start.setTimeZone(TimeZone.getDefault());
				Calendar end = Calendar.getInstance();
				end.setTime(df.parse(eDate));
				end.setTimeZone(TimeZone.getDefault());
				
				// this is for, start date = Nov 12 and end date = Feb 05
				// we are setting the current year to the start date and next year to the end date
				if(start.get(Calendar.MONTH) <= end.get(Calendar.MONTH))
				{
					// Only months are compared, so a same-month range such as Mar 20 to Mar 10
					// stays in one year and then fails the start-after-end check.
					start.set(Calendar.YEAR, ((Calendar.getInstance())).get(Calendar.YEAR));
					end.set(Calendar.YEAR, ((Calendar.getInstance())).get(Calendar.YEAR));
					
				}
				else
				{
					start.set(Calendar.YEAR, ((Calendar.getInstance())).get(Calendar.YEAR));
					end.set(Calendar.YEAR, ((Calendar.getInstance())).get(Calendar.YEAR) + 1);
					
				}
				season.setStart(start.getTime());
				season.setEnd(end.getTime());
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

	}
	private void updateSeasonsLists()
	{
		newSeasonList.clear();
		updateSeasonList.clear();
		deleteSeasonList.clear();
		
		// for the seasons that are in the DB, check if:
		// a) they are still on the screen -> add to update list
		// b) they are deleted (present in the DB, but blanked out in the screen);
		//			if the season is used in limits
		//				set error message
		//			else
		//				add to delete list
		
		for(Season s : seasons)
		{
			// The update list gets the slot's Season, with its prefixed name and new dates, not
			// the stored one; if two slots share a name, the first one wins.
			if(doesOldSeasonExists(s) != null)
				updateSeasonList.add(doesOldSeasonExists(s));
			else 
			{
				try
				{
					// Limits are checked under the group-prefixed name, while stored season names
					// have no prefix. If this check throws, the season is not deleted and is
					// reported with those that could not be removed.
					if(!tsdb.isSeasonUsedInLimits(group + "-"+s.getSeasonName()))
						deleteSeasonList.add(s);
					else
					{
						// Names are joined with ", " so save can wrap them into a single sentence.
						if(message.length() > 0) 
							message.append(", ");
						message.append("'"+s.getSeasonName()+"'");
					}
				}
				catch (DbIoException ex)
				{
					ex.printStackTrace();
					if(message.length() > 0) 
						message.append(", ");
					message.append("'"+s.getSeasonName()+"'");
				}
			}
		}
		// Slots with no stored season of the same name go to the new list.
		for(Season s : newSeasons)
		{
			if(!doesNewSeasonAlreadyExists(s))
				newSeasonList.add(s);
		}
	}
	private boolean doesNewSeasonAlreadyExists(Season newSeason)
	{

		for(Season s : seasons)
		{
			// Strips the prefix added in saveSeasons so the name can be compared with the
			// unprefixed stored names: 'Basin-Wet' becomes 'Wet'.
			String name = newSeason.getSeasonName().substring((this.group+"-").length());
			if(s.getSeasonName().equalsIgnoreCase(name))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the slot Season whose unprefixed name matches the stored season's name, ignoring
	 * case, or null when the stored season has been blanked out.
	 */
	private Season doesOldSeasonExists(Season oldSeason)
	{
		for(Season s : newSeasons)
		{
			String name = s.getSeasonName().substring((this.group+"-").length());
			if(oldSeason.getSeasonName().equalsIgnoreCase(name))
				return s;
		}
		return null;
	}

	public StringBuilder getMessage()
	{
		return message;
	}

	public void setMessage(StringBuilder message)
	{
		this.message = message;
	}
}
