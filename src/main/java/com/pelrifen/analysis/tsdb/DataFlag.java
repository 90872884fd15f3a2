package com.pelrifen.analysis.tsdb;

import decodes.tsdb.VarFlags;

/**
Bit flags stored with time-series data values: value limits, rate-of-change
limits, revision level and related markers.
*/
public class DataFlag extends VarFlags
{
	/**
	 * Bits 4-6 hold one 3-bit code, not independent bits. For example, YELLOW_LOW (0x30) has the
	 * same bits as YELLOW_HIGH and RED_HIGH combined, so always compare after masking with
	 * VALUE_COLOR_MASK.
	 */
	public static final int VWL_GREEN = 0x00;
	public static final int VWL_YELLOW_HIGH = 0x10;
	public static final int VWL_RED_HIGH = 0x20;
	public static final int VWL_RED_LOW = 0x40;
	public static final int VWL_YELLOW_LOW = 0x30;
	public static final int VWL_REJECT_HIGH = 0x60;
	public static final int VWL_REJECT_LOW = 0x50;
	public static final int VWL_UNUSED3 = 0x70;

	public static final int VALUE_COLOR_MASK = 0x70;
	
	/**
	 * Bits 7-8 form the rate-of-change field and are compared after masking with ROC_WARNING_MASK.
	 */
	public static final int ROC_GREEN = 0x000;
	public static final int ROC_HIGH_WARNING = 0x080;
	public static final int ROC_LOW_WARNING = 0x100;
	public static final int ROC_UNUSED = 0x180;

	public static final int ROC_WARNING_MASK = 0x180;
	
	/**
	 * Bits 9-11 form a coded field like the value limits. The CL codes are not read by any method
	 * in this class.
	 */
	public static final int CL_GREEN = 0x000;
	public static final int CL_YELLOW_HIGH = 0x200;
	public static final int CL_RED_HIGH = 0x400;
	public static final int CL_RED_LOW = 0x800;
	public static final int CL_YELLOW_LOW = 0x600;
	public static final int CL_CHECK_FAILED = 0xA00;
	public static final int CL_UNUSED2 = 0xC00;
	public static final int CL_UNUSED3 = 0xE00;


	public static final int CL_WARNING_MASK = 0xE00;



	/**
	 * Bits 12-13 hold the revision level as one of four codes.
	 */
	public static final int RL_PROVISIONAL = 0x0000;			// Data not reviewed
	public static final int RL_REVIEWED = 0x01000;				// Data reviewed
	public static final int RL_APPROVED = 0x02000;				// Data approved for use.
	public static final int RL_REJECTED = 0x03000;				// Data should be rejected
	public static final int REV_LEVEL_MASK = 0x03000;

	public static final int DATA_CORRECTED = 0x04000;		// Data has been corrected
	public static final int HAS_ANNOTATION = 0x08000;		// TS Has Annotations

	/**
	 * The low four bits and the top four bits are set aside and are not touched by the methods
	 * here.
	 */
	public static final int RESERVED_4_COMP = 0x0000000F;
	
	public static final int RSRVED_ILEX_IFLAGS = 0xF0000000;
	public static final int UNUSED_MASK_3 = 0x0FFF0000;
	
	/**
	 * Returns a textual description of the limits and ROC that are used for
	 * display.
	 * Information about the approval level may be obtained by a different call.
	 *
	 * The value displayed will be one or more of the following:
	 *
	 * <UL type=circle>
	 * <LI><B>VYH</b> Value is yellow high
	 * <LI><B>VYL</b> Value is yellow low
	 * <LI><B>VRH</b> Value is red high
	 * <LI><B>VRL</b> Value is red low
	 * <LI><B>VJH</b> Value is at the reject high limit
	 * <LI><B>VJL</b> Value is at the reject low limit
	 * <LI><B>RCH</b> Rate-Of-Change value exceeds the high rate of change limit
	 * <LI><B>RCL</b> Rate-Of-Change value exceeds the low rate of change limit
	 * </UL>
	 *
	 */
	static public String getLimitToDisplay(int dataFlags) 
	{
		StringBuilder retStr = new StringBuilder("");
		
		int limitFlags = dataFlags & DataFlag.VALUE_COLOR_MASK;
		if (limitFlags == DataFlag.VWL_RED_HIGH)
			retStr.append("VRH");
		else if (limitFlags == DataFlag.VWL_RED_LOW)
			retStr.append("VRL");
		else if (limitFlags == DataFlag.VWL_YELLOW_HIGH)
			retStr.append("VYH");
		else if (limitFlags == DataFlag.VWL_YELLOW_LOW)
			retStr.append("VYL");
		else if (limitFlags == DataFlag.VWL_REJECT_HIGH)
			retStr.append("VJH");
		else if (limitFlags == DataFlag.VWL_REJECT_LOW)
			retStr.append("VJL");
		else if (limitFlags == DataFlag.VWL_GREEN)
			retStr.append("");
		
		// A value code and a rate-of-change code are joined by "/". For example, 0x20|0x100 gives
		// "VRH/RCL".
		limitFlags = dataFlags & DataFlag.ROC_WARNING_MASK;
		if (limitFlags == DataFlag.ROC_HIGH_WARNING)
		{
			if (retStr.length() > 0)
				retStr.append("/");
			retStr.append("RCH");
		}
		else if (limitFlags == DataFlag.ROC_LOW_WARNING)
		{
			if (retStr.length() > 0)
				retStr.append("/");
			retStr.append("RCL");
		}
			
		return retStr.toString();
	}

	/**
	 * Returns the revision status to display to the user.
	 * Information about the limit flags may be obtained by a different call.
	 */
	static public String getRevisionToDisplay(int dataFlags) 
	{
		int revFlag = (dataFlags & DataFlag.REV_LEVEL_MASK);
		
		if (revFlag == DataFlag.RL_PROVISIONAL)
			return "P";
		else if (revFlag == DataFlag.RL_REVIEWED)
			return "R";
		else if (revFlag == DataFlag.RL_APPROVED)
			return "A";
		else if (revFlag == DataFlag.RL_REJECTED)
			return "J";

		return " ";
	}
	
	/**
	 * Returns the severity of the highest severity failure:
	 * 0 for none, 1 for a yellow limit, 2 for a red or rate-of-change limit.
	 * Information about the revision level may be obtained by a different call.
	 */
	static public int getSeverityColor(int dataFlags) 
	{
		// Zero means no limits are set and provisional revision, so severity is 0.
		if(dataFlags == 0) return 0;
		
		// Red limits and rate-of-change limits are checked before yellow so the highest severity
		// wins. For example, 0x30|0x080 gives 2. The reject codes fall through to 0 here.
		int limitFlags = dataFlags & DataFlag.VALUE_COLOR_MASK;
		if (limitFlags == DataFlag.VWL_RED_HIGH || limitFlags == DataFlag.VWL_RED_LOW)
			return 2;
		
		limitFlags = dataFlags & DataFlag.ROC_WARNING_MASK;
		if (limitFlags == DataFlag.ROC_HIGH_WARNING || limitFlags == DataFlag.ROC_LOW_WARNING)
			return 2;
		
		limitFlags = dataFlags & DataFlag.VALUE_COLOR_MASK;
		if (limitFlags == DataFlag.VWL_YELLOW_HIGH || limitFlags == DataFlag.VWL_YELLOW_LOW)
			return 1;

		return 0;
	}
	
	static public boolean isRejected(int dataFlags) 
	{
		// A value is rejected by either a reject limit code or the rejected revision level.
		int limitFlags = dataFlags & DataFlag.VALUE_COLOR_MASK;
		if (limitFlags == DataFlag.VWL_REJECT_HIGH || limitFlags == DataFlag.VWL_REJECT_LOW)
			return true;
		
		int revLevel = (dataFlags & DataFlag.REV_LEVEL_MASK);
		if(revLevel == DataFlag.RL_REJECTED)
			return true;
		
		return false;
	}
	
	/**
	 * Sets the limit level.
	 * @param dataFlags - The current flags set
	 * @param limitColor - the limit level to set
	 * @return - the new dataFlag with the limit level set.
	 */
	static public int setLimitLevel(int dataFlags, int limitColor) 
	{
		// The whole field is cleared before the new code is ORed in. limitColor must lie within
		// VALUE_COLOR_MASK, or it will alter other fields. For example, setLimitLevel(0x1020,
		// 0x40) gives 0x1040.
		int limitFlags = dataFlags & (~DataFlag.VALUE_COLOR_MASK);
		dataFlags = limitFlags | limitColor;
		
		return dataFlags;
	}
	
	static public int setROCLimitLevel(int dataFlags, int limitColor) 
	{
		int limitFlags = dataFlags & (~DataFlag.ROC_WARNING_MASK);
		dataFlags = limitFlags | limitColor;
		
		return dataFlags;
	}
	
	static public int setRevisionLevel(int dataFlags, int rlLevel) 
	{
		
		// As with the limit setters, rlLevel must be one of the RL_ codes, or bits outside
		// REV_LEVEL_MASK get set.
		int rlFlags = dataFlags & (~DataFlag.REV_LEVEL_MASK);
		dataFlags = rlFlags | rlLevel;
		
		return dataFlags;
	}

}
