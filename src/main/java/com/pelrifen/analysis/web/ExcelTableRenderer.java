/*
 * Writes a string table to a one-sheet .xls workbook in a temporary file and prints a download
 * link to it. render treats row 0 of dataTable as the header and writes every cell through
 * createStringCell with one shared centred style. It saves through writeWorkBook and only then
 * prints the link; a null or empty table produces nothing.
 */
package com.pelrifen.analysis.web;

import ilex.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelTableRenderer extends TableRenderer {

	@Override
	public void render(PrintWriter out, UserContext userContext, TsPlotParms plotTsParms, String[][] dataTable) {
		if (dataTable == null || dataTable.length == 0) {
			return;
		}

		try {
			File outputFile = userContext.makeTmpFile("table", ".xls");

			HSSFWorkbook wb = createWorkBook(plotTsParms.getTitle());

			// write dataTable to workbook
			HSSFSheet sheet = wb.getSheetAt(0);
			HSSFCellStyle centerStyle = wb.createCellStyle();
			centerStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);

			String[] headerArr = dataTable[0];
			// The header length sets the column count: each later row needs at least that many
			// entries or an ArrayIndexOutOfBoundsException escapes, and extra entries are dropped.
			// Indices cast to short wrap above 32767.
			int colLength = headerArr.length;
			for (int i = 0; i < colLength; i++) {
				createStringCell(sheet, (short) 0, (short) (i), centerStyle, headerArr[i]);
			}

			// write data elements
			for (int i = 1; i < dataTable.length; i++) {
				for (int j = 0; j < colLength; j++) {
					String value = dataTable[i][j];
					if (value == null) {
						value = "-";
					}

					createStringCell(sheet, (short) (i), (short) (j), centerStyle, value);
				}
			}

			writeWorkBook(wb, outputFile);

			out.println("<p/>Click ");
			out.println("<a href=\"tmp/" + outputFile.getName() + "\">here</a>");
			out.println(" to download the Excel file.");

		} catch (IOException ex) {
			String msg = "Cannot create temporary file for excel data: " + ex;
			Logger.instance().warning(msg);
			out.println(msg);
		}

	}

	private HSSFWorkbook createWorkBook(String tableName) {
		HSSFWorkbook wb = new HSSFWorkbook();
		wb.createSheet(tableName);

		return wb;
	}

	private void writeWorkBook(HSSFWorkbook wb, File outputFile) throws IOException {
		FileOutputStream fileOut = new FileOutputStream(outputFile);
		try {
			wb.write(fileOut);
		} finally {
			// finally closes the file even when write fails, while the IOException still reaches
			// render.
			fileOut.close();
		}
	}

	private void createStringCell(HSSFSheet sheet, short rowIndex, short colIndex, HSSFCellStyle cellStyle,
			String value) {
		if (value != null) {
			value = value.trim();
		}

		// reuse an existing row so earlier cells in it are kept
		HSSFRow row = sheet.getRow(rowIndex);
		if (row == null) {
			row = sheet.createRow(rowIndex);
		}
		// createCell replaces any cell already in this column.
		HSSFCell cell = row.createCell(colIndex);
		cell.setCellValue(new HSSFRichTextString(value));

		cell.setCellStyle(cellStyle);
	}

}
