/*
 * An enum that maps each numbered siren command (0 to 45) to the siren ids it affects and the
 * SirenThreadEvent to apply to them. Callers turn a command name or number into a constant with
 * getcmdnumfromCmd or fromCommand_Value, then read getSiteList and getSirenThreadCmd to act on
 * each listed siren. The numbers equal the declaration order, so the table at the top and the
 * constants must stay in step.
 */
package com.belvarel.clients.bhutan;

import java.util.ArrayList;
import java.util.Arrays;

/*
 * List of per-siren Siren Commands and the corresponding Siren Thread commands:
 * SirenID_ON/OFF (SirenID from S_1 to S_17)
 * 0 	: 	S_1 ON          	: 	RING         
 * 1 	: 	S_1 OFF          	: 	STOP           
 * 2 	: 	S_2 ON          	: 	RING
 * 3 	: 	S_2 OFF          	: 	STOP   
 * 4 	: 	S_3 ON          	: 	RING
 * 5 	: 	S_3 OFF          	: 	STOP   
 * 6 	: 	S_4 ON          	: 	RING
 * 7 	: 	S_4 OFF          	: 	STOP   
 * 8 	: 	S_5 ON          	: 	RING
 * 9 	: 	S_5 OFF          	: 	STOP   
 *10 	: 	S_6 ON          	: 	RING
 *11 	: 	S_6 OFF          	: 	STOP
 *12 	: 	S_7 ON          	: 	RING
 *13 	: 	S_7 OFF          	: 	STOP
 *14 	: 	S_8 ON          	: 	RING
 *15 	: 	S_8 OFF          	: 	STOP
 *16 	: 	S_9 ON          	: 	RING
 *17 	: 	S_9 OFF          	: 	STOP
 *18 	: 	S_10 ON          	: 	RING
 *19 	: 	S_10 OFF          	: 	STOP
 *20 	: 	S_11 ON          	: 	RING
 *21 	: 	S_11 OFF          	: 	STOP
 *22 	: 	S_12 ON          	: 	RING
 *23 	: 	S_12 OFF          	: 	STOP
 *24 	: 	S_13 ON         	: 	RING
 *25 	: 	S_13 OFF          	: 	STOP
 *26 	: 	S_14 ON          	: 	RING
 *27 	: 	S_14 OFF          	: 	STOP
 *28 	: 	S_15 ON          	: 	RING
 *29 	: 	S_15 OFF          	: 	STOP
 *30 	: 	S_16 ON         	: 	RING
 *31 	: 	S_16 OFF          	: 	STOP
 *32 	: 	S_17 ON          	: 	RING
 *33 	: 	S_17 OFF          	: 	STOP
 */

public enum SirenCommands 
{
	/**
	 * Each siren n has two entries: number 2(n-1) maps to RING and number 2(n-1)+1 maps to STOP.
	 * For example, S5 gives 8 for ON and 9 for OFF.
	 */
	S1_ON(0, new ArrayList<String>( Arrays.asList("S-1")), SirenThreadEvent.RING),
	S1_OFF(1, new ArrayList<String>( Arrays.asList("S-1")), SirenThreadEvent.STOP),
	S2_ON(2, new ArrayList<String>( Arrays.asList("S-2")), SirenThreadEvent.RING),
	S2_OFF(3, new ArrayList<String>( Arrays.asList("S-2")), SirenThreadEvent.STOP),
	S3_ON(4, new ArrayList<String>( Arrays.asList("S-3")), SirenThreadEvent.RING),
	S3_OFF(5, new ArrayList<String>( Arrays.asList("S-3")), SirenThreadEvent.STOP),
	S4_ON(6, new ArrayList<String>( Arrays.asList("S-4")), SirenThreadEvent.RING),
	S4_OFF(7, new ArrayList<String>( Arrays.asList("S-4")), SirenThreadEvent.STOP),
	S5_ON(8, new ArrayList<String>( Arrays.asList("S-5")), SirenThreadEvent.RING),
	S5_OFF(9, new ArrayList<String>( Arrays.asList("S-5")), SirenThreadEvent.STOP),
	S6_ON(10, new ArrayList<String>( Arrays.asList("S-6")), SirenThreadEvent.RING),
	S6_OFF(11, new ArrayList<String>( Arrays.asList("S-6")), SirenThreadEvent.STOP),	
	S7_ON(12, new ArrayList<String>( Arrays.asList("S-7")), SirenThreadEvent.RING),
	S7_OFF(13, new ArrayList<String>( Arrays.asList("S-7")), SirenThreadEvent.STOP),
	S8_ON(14, new ArrayList<String>( Arrays.asList("S-8")), SirenThreadEvent.RING),
	S8_OFF(15, new ArrayList<String>( Arrays.asList("S-8")), SirenThreadEvent.STOP),
	S9_ON(16, new ArrayList<String>( Arrays.asList("S-9")), SirenThreadEvent.RING),
	S9_OFF(17, new ArrayList<String>( Arrays.asList("S-9")), SirenThreadEvent.STOP),	
	S10_ON(18, new ArrayList<String>( Arrays.asList("S-10")), SirenThreadEvent.RING),
	S10_OFF(19, new ArrayList<String>( Arrays.asList("S-10")), SirenThreadEvent.STOP),
	S11_ON(20, new ArrayList<String>( Arrays.asList("S-11")), SirenThreadEvent.RING),
	S11_OFF(21, new ArrayList<String>( Arrays.asList("S-11")), SirenThreadEvent.STOP),
	S12_ON(22, new ArrayList<String>( Arrays.asList("S-12")), SirenThreadEvent.RING),
	S12_OFF(23, new ArrayList<String>( Arrays.asList("S-12")), SirenThreadEvent.STOP),
	S13_ON(24, new ArrayList<String>( Arrays.asList("S-13")), SirenThreadEvent.RING),
	S13_OFF(25, new ArrayList<String>( Arrays.asList("S-13")), SirenThreadEvent.STOP),
	S14_ON(26, new ArrayList<String>( Arrays.asList("S-14")), SirenThreadEvent.RING),
	S14_OFF(27, new ArrayList<String>( Arrays.asList("S-14")), SirenThreadEvent.STOP),
	S15_ON(28, new ArrayList<String>( Arrays.asList("S-15")), SirenThreadEvent.RING),
	S15_OFF(29, new ArrayList<String>( Arrays.asList("S-15")), SirenThreadEvent.STOP),
	S16_ON(30, new ArrayList<String>( Arrays.asList("S-16")), SirenThreadEvent.RING),
	S16_OFF(31, new ArrayList<String>( Arrays.asList("S-16")), SirenThreadEvent.STOP),
	S17_ON(32, new ArrayList<String>( Arrays.asList("S-17")), SirenThreadEvent.RING),
	S17_OFF(33, new ArrayList<String>( Arrays.asList("S-17")), SirenThreadEvent.STOP),
	/**
	 * The HIGH group covers S-15 to S-17 and the LOW group covers S-1 to S-14. ALL lists the high
	 * sirens first and then the low ones.
	 */
	HIGH_ON(34, new ArrayList<String>( Arrays.asList("S-15", "S-16", "S-17")), SirenThreadEvent.RING),
	HIGH_OFF(35, new ArrayList<String>( Arrays.asList("S-15", "S-16", "S-17")), SirenThreadEvent.STOP),
	LOW_ON(36, new ArrayList<String>( Arrays.asList("S-1", "S-2", "S-3", "S-4", "S-5", "S-6", "S-7", "S-8", "S-9", "S-10","S-11","S-12","S-13","S-14")), SirenThreadEvent.RING),
	LOW_OFF(37, new ArrayList<String>( Arrays.asList("S-1", "S-2", "S-3", "S-4", "S-5", "S-6", "S-7", "S-8", "S-9", "S-10","S-11","S-12","S-13","S-14")), SirenThreadEvent.STOP),
	ALL_ON(38, new ArrayList<String>( Arrays.asList("S-15", "S-16", "S-17", "S-1", "S-2", "S-3", "S-4", "S-5", "S-6", "S-7", "S-8", "S-9", "S-10","S-11","S-12","S-13","S-14")), SirenThreadEvent.RING),
	ALL_OFF(39, new ArrayList<String>( Arrays.asList("S-15", "S-16", "S-17", "S-1", "S-2", "S-3", "S-4", "S-5", "S-6", "S-7", "S-8", "S-9", "S-10","S-11","S-12","S-13","S-14")), SirenThreadEvent.STOP),
	/**
	 * ALARM and ALARM_LOW have the same sirens and event and differ only in number. The same holds
	 * for ALARM_CANCEL and ALARM_LOW_CANCEL.
	 */
	ALARM(40, new ArrayList<String>( Arrays.asList("S-1", "S-2", "S-3", "S-4", "S-5", "S-6", "S-7", "S-8", "S-9", "S-10","S-11","S-12","S-13","S-14")), SirenThreadEvent.ALARM),
	ALARM_CANCEL(41, new ArrayList<String>( Arrays.asList("S-1", "S-2", "S-3", "S-4", "S-5", "S-6", "S-7", "S-8", "S-9", "S-10","S-11","S-12","S-13","S-14")), SirenThreadEvent.ALARM_CANCEL),
	ALARM_LOW(42, new ArrayList<String>( Arrays.asList("S-1", "S-2", "S-3", "S-4", "S-5", "S-6", "S-7", "S-8", "S-9", "S-10","S-11","S-12","S-13","S-14")), SirenThreadEvent.ALARM),
	ALARM_HIGH(43, new ArrayList<String>( Arrays.asList("S-15", "S-16", "S-17")), SirenThreadEvent.ALARM),
	ALARM_LOW_CANCEL(44, new ArrayList<String>( Arrays.asList("S-1", "S-2", "S-3", "S-4", "S-5", "S-6", "S-7", "S-8", "S-9", "S-10","S-11","S-12","S-13","S-14")), SirenThreadEvent.ALARM_CANCEL),
	ALARM_HIGH_CANCEL(45, new ArrayList<String>( Arrays.asList("S-15", "S-16", "S-17")), SirenThreadEvent.ALARM_CANCEL);
	
	
	
	private String siteName;
	/**
	 * This is the number that lookups match against. It must be unique, or fromCommand_Value
	 * returns only the first constant that has it.
	 */
	private int cmd_value;
	/**
	 * This list is set once per constant, and its order is the order in which callers meet the
	 * sirens.
	 */
	private ArrayList<String> sitelist;
	private SirenThreadEvent stc;
	SirenCommands(int cmd, ArrayList<String> list, SirenThreadEvent sirencmd )
	{
		this.cmd_value = cmd;
		this.sitelist = list;
		this.stc = sirencmd;
	}
	
	public String getSiteName()
	{
		return this.siteName;
	}
	public int getcmdValue()
	{
		return cmd_value;
	}
	public SirenThreadEvent getSirenThreadCmd()
	{
		return this.stc;
	}
	
	/**
	 * Returns the constant's own list rather than a copy, so any change a caller makes to it is
	 * seen by every later user of that constant.
	 */
	public ArrayList<String> getSiteList()
	{
		return this.sitelist;
	}
	/**
	 * Matches the constant name exactly and case-sensitively. For example, "HIGH_ON" gives 34,
	 * while "high_on" and "HIGH ON" give -1. A null argument throws NullPointerException from
	 * compareTo.
	 */
	public static int getcmdnumfromCmd(String cmdval)
	{
		for (SirenCommands sc: SirenCommands.values()) 
		{
			if((sc.toString().compareTo(cmdval)) ==0 )
				return sc.getcmdValue();					//if matches, give the command number
		}
		// -1 means no constant has that name. No constant uses it, so callers can test for it.
		return -1;
	}
	
	/**
	 * Does a linear search over the constants. For example, 45 gives ALARM_HIGH_CANCEL.
	 */
	public static SirenCommands fromCommand_Value(int value) {
        for(SirenCommands sc: SirenCommands.values())
        {
        	if(value == sc.cmd_value)
        		return sc;
        }
        // A number outside 0 to 45 gives null, and the caller must check for it before calling any
        // getter.
        return null;
    }
	
	/**
	 * Quick check of a lookup. Command 45 prints ALARM_CANCEL and then [S-15, S-16, S-17].
	 */
	public static void main(String args[])
	{
		SirenCommands s = SirenCommands.fromCommand_Value(45);
		System.out.println(s.getSirenThreadCmd().toString());
		System.out.println(s.getSiteList().toString());
	}
}
