/*
 * Turns each line of a text file into an SQL INSERT for enum 21 and writes the statements to a
 * second file, also echoing them to standard output. Tokens that contain '@' supply the
 * description, and the remaining tokens, joined by single spaces, form the value. The sort number
 * is the 1-based line number.
 */
package com.belvarel.clients.bhutan.test;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.StringTokenizer;

public class WriteFile {
	
	
	
	/**
	 * Doubles single quotes for SQL literals, so O'Neil becomes O''Neil; null passes through, so a
	 * line with no '@' token gets the literal 'null'.
	 */
	private static String esc(String s){
		return s == null ? null : s.replace("'", "''");
	}
	
	public static void main(String[] args){
		try{
			File f1 = new File(args[0]);
			File f2 = new File(args[1]);
			FileReader fr = new FileReader(f1);
			FileWriter fw = new FileWriter(f2);
			
			BufferedReader br = new BufferedReader(fr);
			BufferedWriter bw = new BufferedWriter(fw);

			int i = 1;
			String s;
			while((s = br.readLine()) != null){
				StringTokenizer st = new StringTokenizer(s);
				StringBuilder name = new StringBuilder();
				String district = null;
				while(st.hasMoreTokens()){
					String temp = st.nextToken();
					if(temp.contains("@")){
						int index = temp.indexOf("@");
						// Only the text after the first '@' of the token is kept, and a later '@'
						// token on the same line replaces an earlier one.
						district = temp.substring(index + 1);
					}else{
						if(name.length() > 0){
							name.append(" "+temp);
						}else{
							name.append(temp);
						}
					}
				}
				
				String line = "INSERT INTO enumvalue(enumid,enumvalue,description,sortnumber) values(21,'"+esc(name.toString())+"','"+esc(district)+"',"+i+");\n";
				System.out.println(line);
				bw.write(line);
				i++;
			}
			
			br.close();
			bw.close();
		
		}catch(Exception e){
			e.printStackTrace();
		}
	
		
	}
	
}
