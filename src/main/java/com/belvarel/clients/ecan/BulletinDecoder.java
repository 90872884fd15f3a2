/*
 * Command-line entry that decodes one weather bulletin. main reads a numeric report type and the
 * raw report text, checks that the type lies in 0 to 2 and turns newlines into spaces. It then
 * asks getParser for a parser and calls parseReport before displayReport. getParser looks the type
 * up in the static parserMap and builds the parser through its public no-argument constructor by
 * reflection, so each call returns a fresh instance. A reflection failure is printed as a stack
 * trace and main returns.
 */
package com.belvarel.clients.ecan;

import com.pelrifen.decodes.decoder.BulletinParser;
import com.pelrifen.decodes.decoder.MetarParser;
import com.pelrifen.decodes.decoder.NonMetarParser;
import com.pelrifen.decodes.decoder.SynopParser;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class BulletinDecoder {

	/**
	 * Shared, mutable registry read by getParser. An entry added here becomes a valid type for
	 * getParser, though main still rejects anything outside 0 to 2.
	 */
	public static HashMap<Integer, Class<? extends BulletinParser>> parserMap = new HashMap<Integer, Class<? extends BulletinParser>>();
	static{
		parserMap.put(0, SynopParser.class);
		parserMap.put(1, MetarParser.class);
		parserMap.put(2, NonMetarParser.class);
	}
	/**
	 * Throws IllegalArgumentException for a type with no entry, null included; for example, 5
	 * gives "Not Found: 5". Reflection errors from a parser class without a public no-argument
	 * constructor go to the caller.
	 */
	public static BulletinParser getParser(Integer reportType) throws IllegalArgumentException, SecurityException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException{
		BulletinParser parser=null;
		if(parserMap.containsKey(reportType)){
			parser = parserMap.get(reportType).getConstructor().newInstance();
		}else{
			throw new IllegalArgumentException("Not Found: "+reportType);
		}
		return parser;
	}
	
	public static void main(String[] args) {
		String report_type = null ;
		String rawMessage = null;
		// With fewer than two arguments only the usage text is printed. Arguments after the second
		// are ignored, so the two checks below always take args[0] and args[1].
		if(args.length<2){
			System.out.println("Usage: BulletinDecoder <Report Type> <Lines in the report containing the data>");
			System.out.println("Report Type 0 = Synop");
			System.out.println("Report Type 1 = METAR");
			System.out.println("Report Type 2 = NONMETAR");
			return;
		}if (args.length >= 1 ) {
			report_type = args[0];
		}if (args.length >= 2 ) {
			rawMessage = args[1];
		}
		Integer reportType=null;
		try{
			reportType = Integer.parseInt(report_type);
		}catch (NumberFormatException e) {
			System.out.println("Illegal argument for Report Type \""+report_type+"\". Only Integers from 0 to 2 are accepted");
			return;
		}
		// Example: "7" parses to 7 and fails here, while "x" has already failed parseInt above;
		// neither reaches getParser.
		if(reportType>=3||reportType<0){
			System.out.println("Illegal Range for Report Type \""+report_type+"\". Only Integers from 0 to 2 are accepted");
			return;
		}
		// The regex \\n matches a newline, so a report passed as several lines becomes one
		// space-separated line before parsing.
		rawMessage = rawMessage.replaceAll("\\n", " ");
		System.out.println("Decoding for :\nReport type = "+report_type+"\nRaw Message = "+rawMessage+"\n");
		try{
			BulletinParser parser = getParser(reportType);
			parser.parseReport(rawMessage);
			parser.displayReport();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

	}

}
