package com.alnenex.common;

import decodes.tsdb.VarFlags;

/**
 * Class to contain public constants for quality flags.
 * There are two categories displayed, Warning-level, and Revision level.
 *
 * The Warning level is shown as a limit code (e.g. VRH, VYL, RCH).
 *
 * Revision level is shown as a single letter.
 * <ul>
 * <li>P for RL_PROVISIONAL</li>
 * <li>R for RL_REVIEWED</li>
 * <li>A for RL_APPROVED</li>
 * <li>J for RL_REJECTED</li>
 * </ul>
 * @see decodes.tsdb.VarFlags
 */
public class DataFlag extends VarFlags
{
	/** Low bits reserved for computations. */
	public static final int RESERVED_4_COMP = 0x0f;

	/** Green color indicates no limit warning. */
	public static final int VWL_GREEN = 0;
	/** Yellow color (high) for High Warning from limit check. */
	public static final int VWL_YELLOW_HIGH = 1 << 4;
	/** Red color (high) for High Critical (red) warning. */
	public static final int VWL_RED_HIGH = 1 << 5;
	/** Red color (low) for Low Critical (red) warning. */
	public static final int VWL_RED_LOW = 2 << 5;
	/** Color used for values that should be rejected (e.g. out of range) */
	public static final int VWL_REJECT_HIGH = 3 << 5;
	/** Color used for values that should be rejected (e.g. out of range) */
	public static final int VWL_REJECT_LOW = 5 << 4;
	/** Color (low) for Low Warning from limit check. */
	public static final int VWL_YELLOW_LOW = VWL_YELLOW_HIGH | VWL_RED_HIGH;
	/** Unused non-reported status. */
	public static final int VWL_UNUSED3 = VWL_YELLOW_HIGH | VWL_RED_HIGH | VWL_RED_LOW;

	/** Mask to get out the value color. */
	public static final int VALUE_COLOR_MASK = VWL_UNUSED3;

	/* end limit check codes */

	/**
	 * Rate-of-Change High Warning (yellow)
	 */
	public static final int ROC_HIGH_WARNING = 1 << 7;

	/**
	 * Rate-of-Change Low Warning (yellow).
	 */
	public static final int ROC_LOW_WARNING = 2 << 7;

	/** Unused non-reported status. */
	public static final int ROC_UNUSED = ROC_LOW_WARNING | ROC_HIGH_WARNING;

	/** Mask to isolate the rate-of-change bits */
	public static final int ROC_WARNING_MASK = ROC_LOW_WARNING | ROC_HIGH_WARNING;
	/** Mask to get unused bits */
	public static final int UNUSED_MASK_3 = 0x0fff0000;
	/** Top bits reserved for ILEX internal flags */
	public static final int RSRVED_ILEX_IFLAGS = 0xf0000000;
	/**
	 * Bits: 0-3 reserved, 4-6 value limit code, 7-8 rate-of-change, 9-11 CL_ code, 12-13 revision,
	 * 14 corrected, 15 annotation, 16-27 unused, 28-31 reserved.
	 */
	public static final int HAS_ANNOTATION = 1 << 15;
	/** If this is set, then the data has been corrected */
	public static final int DATA_CORRECTED = 1 << 14;
	/** Mask to isolate the revision level bits */
	public static final int REV_LEVEL_MASK = (1 << 12) | (1 << 13);
	/**
	 * The four revision values cover every state of the two-bit field.
	 */
	public static final int RL_PROVISIONAL = 0;
	public static final int RL_REVIEWED = 1 << 12;
	public static final int RL_APPROVED = 1 << 13;
	public static final int RL_REJECTED = (1 << 12) | (1 << 13);

	/**
	 * CL_ codes use bits 9-11; codes 0-4 match the VWL_ codes five bits higher.
	 */
	public static final int CL_GREEN = 0;
	/** Yellow color (high) for High Warning from limit check. */
	public static final int CL_YELLOW_HIGH = 1 << 9;
	/** Red color (high) for High Critical (red) warning. */
	public static final int CL_RED_HIGH = 1 << 10;
	/** Red color (low) for Low Critical (red) warning. */
	public static final int CL_RED_LOW = 2 << 10;
	public static final int CL_CHECK_FAILED = 5 << 9;
	/** Color (low) for Low Warning from limit check. */
	public static final int CL_YELLOW_LOW = CL_YELLOW_HIGH | CL_RED_HIGH;
	/** Unused non-reported status. */
	public static final int CL_UNUSED2 = CL_RED_HIGH | CL_RED_LOW;
	/** Unused non-reported status. */
	public static final int CL_UNUSED3 = CL_CHECK_FAILED | CL_UNUSED2;

	/** Mask to isolate the limit bits */
	public static final int CL_WARNING_MASK = CL_CHECK_FAILED | CL_UNUSED3;

	/**
	 * Returns the severity of the flags: 0 for none, 1 for a yellow value
	 * warning, 2 for a red value or rate-of-change warning.
	 */
	public static int getSeverityColor(int flags)
	{
		// Red value warnings and either single rate-of-change warning outrank yellow.
		if (flags == 0)
			return 0;
		int t = flags & VALUE_COLOR_MASK;
		if (t == VWL_RED_LOW || t == VWL_RED_HIGH)
			return 2;
		// Both rate-of-change bits set together match neither constant and add no severity.
		int r = flags & ROC_WARNING_MASK;
		if (r == ROC_LOW_WARNING || r == ROC_HIGH_WARNING)
			return 2;
		if (t == DataFlag.VWL_YELLOW_LOW || t == DataFlag.VWL_YELLOW_HIGH)
			return 1;
		return 0;
	}

	/**
	 * True for either reject limit code or RL_REJECTED; the two fields are checked independently.
	 */
	public static boolean isRejected(int flags)
	{
		int t = flags & DataFlag.VALUE_COLOR_MASK;
		if (t == DataFlag.VWL_REJECT_LOW || t == DataFlag.VWL_REJECT_HIGH)
			return true;
		t = flags & DataFlag.REV_LEVEL_MASK;
		if (t == RL_REJECTED)
			return true;
		return false;
	}

	/**
	 * Sets the limit level to one of (Warn, Critical, Reject) * (Low, High)
	 *
	 * @param flags
	 *            the original flags
	 * @param level
	 *            the 3-bit level code
	 * @return the modified value flags
	 */
	public static int setLimitLevel(int flags, int level)
	{
		// level must be a pre-shifted VWL_ constant, not a raw 0-7 code, since it is ORed
		// unmasked. E.g. 0x1035 with VWL_RED_HIGH gives 0x1025.
		return (flags & ~VALUE_COLOR_MASK) | level;
	}

	public static int setROCLimitLevel(int flags, int level)
	{
		return (flags & ~ROC_WARNING_MASK) | level;
	}



	/**
	 * Sets the revision level
	 *
	 * @param flags
	 *            the original flags
	 * @param level
	 *            the revision level
	 * @return the modified value flags
	 */
	public static int setRevisionLevel(int flags, int level)
	{
		// level must be an RL_ constant; RL_PROVISIONAL clears the field.
		return (flags & ~REV_LEVEL_MASK) | level;
	}


	/**
	 * Utility Static Method to get a printable string for the limit severity
	 * codes.
	 *
	 * @param flags
	 *            the binary value flags
	 * @return A string indicating the warning level.
	 */
	public static String getLimitToDisplay(int flags)
	{
		// E.g. VWL_RED_HIGH | ROC_HIGH_WARNING (0xA0) gives "VRH/RCH"; green with no rate warning
		// gives "".
		StringBuilder sb = new StringBuilder("");

		int t = flags & VALUE_COLOR_MASK;
		if (t == VWL_RED_HIGH)
			sb.append("VRH");
		else if (t == VWL_RED_LOW)
			sb.append("VRL");
		else if (t == VWL_YELLOW_HIGH)
			sb.append("VYH");
		else if (t == VWL_YELLOW_LOW)
			sb.append("VYL");
		else if (t == VWL_REJECT_HIGH)
			sb.append("VJH");
		else if (t == VWL_REJECT_LOW)
			sb.append("VJL");
		else if (t == VWL_GREEN)
			sb.append("");

		t = flags & ROC_WARNING_MASK;
		if (t == ROC_HIGH_WARNING)
		{
			// The separator is written only after a value code; green and code 0x70 write nothing.
			if (sb.length() > 0)
				sb.append("/");
			sb.append("RCH");
		}
		else if (t == ROC_LOW_WARNING)
		{
			if (sb.length() > 0)
				sb.append("/");
			sb.append("RCL");
		}
		return sb.toString();

	}

	public static String getRevisionToDisplay(int flags)
	{
		int t = flags & REV_LEVEL_MASK;
		if (t == RL_PROVISIONAL)
			return "P";
		else if (t == RL_REVIEWED)
			return "R";
		else if (t == RL_APPROVED)
			return "A";
		else if (t == RL_REJECTED)
			return "J";
		else
			return " ";
	}


}
