/*
 * Reads and writes the color settings workbook with the jxl library and keeps registration state
 * in the Windows registry. getColorSettingsModel reads the first sheet of the file from
 * getColorSettingsExcelFile into a ColorSettingModel, which createColorSettingsWorkbook copies
 * into a new workbook. The registry methods read and write values under Software\TQ through
 * WinRegistry, encrypting or decrypting them with LicenseKeyUtil. Caught exceptions are printed as
 * stack traces rather than passed to callers.
 */
package tissue.quant.utility;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import license.key.util.LicenseKeyUtil;
import license.key.util.WinRegistry;

public class TissueQuantUtility {

	private LicenseKeyUtil licenseKeyUtil = new LicenseKeyUtil();

	// Returns a ColorSettingModel object created from a workbook
	public ColorSettingModel getColorSettingsModel() {
		ColorSettingModel color = new ColorSettingModel();

		File file = getColorSettingsExcelFile();
		Workbook wb = null;

		try {
			wb = Workbook.getWorkbook(file);
			Sheet sheet = wb.getSheet(0);
			// Row 0 of the sheet holds the headers and rows 1 onward hold the data, copied into
			// data from index 0; for a sheet of 4 rows and 8 columns, data[0] to data[2] are
			// filled and setRows receives 4.
			int noOfRows = sheet.getRows();
			int noOfColumns = sheet.getColumns();
			color.setColumns(noOfColumns);
			color.setRows(noOfRows);

			List<String> columnHeaders = new LinkedList<String>();

			String data[][] = new String[noOfRows][noOfColumns];

			for (int columnNo = 0; columnNo < noOfColumns; columnNo++) {//headers
				Cell cell = sheet.getCell(columnNo, 0);
				columnHeaders.add(cell.getContents());
			}
			
			color.setColumnHeaders(columnHeaders);

			int i, j;
			i = 0;
			j = 0;

			for (int rowNo = 1; rowNo < noOfRows; rowNo++) {
				for (int columnNo = 0; columnNo < noOfColumns; columnNo++) {
					Cell cell = sheet.getCell(columnNo, rowNo);
					data[i][j] = cell.getContents();
					j++;
				}
				j = 0;
				i++;
			}

			color.setData(data);

		} catch (BiffException e) {
			// On a read failure the model keeps only the fields already set and is still returned.
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the workbook whether reading succeeded or not; wb stays
			// null when getWorkbook itself fails.
			if (wb != null) {
				wb.close();
			}
		}

		return color;
	}

	/**
	 * Returns the settings file at its relative path, resolved against the working directory; if
	 * it does not exist a message is shown and the JVM exits with status 0, so callers only ever
	 * get an existing file.
	 */
	public File getColorSettingsExcelFile() {

		File file = new File(TissueQuantProperties.COLOR_SETTINGS_EXCEL_PATH);
		if (!file.exists()) {
			JOptionPane.showMessageDialog(null, "The color settings file is not found or is corrupted. Please reinstall the tool.",
					"ERROR", JOptionPane.ERROR_MESSAGE);
			System.exit(0);

		}

		return file;
	}

	/**
	 * Returns number given the string representation of a month
	 * 
	 * @param month
	 * @return
	 */
	public static int getMonth(String month) {
		// Matching is exact and case sensitive, so "Mar" gives 3 while "mar", "March" or null give
		// 0.
		int monInt = 0;
		Map<String, Integer> monthInt = new LinkedHashMap<String, Integer>();
		monthInt.put("Jan", 1);
		monthInt.put("Feb", 2);
		monthInt.put("Mar", 3);
		monthInt.put("Apr", 4);
		monthInt.put("May", 5);
		monthInt.put("Jun", 6);
		monthInt.put("Jul", 7);
		monthInt.put("Aug", 8);
		monthInt.put("Sep", 9);
		monthInt.put("Oct", 10);
		monthInt.put("Nov", 11);
		monthInt.put("Dec", 12);

		for (Map.Entry<String, Integer> entry : monthInt.entrySet()) {
			if (entry.getKey().equals(month)) {
				monInt = entry.getValue();
				break;
			}

		}
		return monInt;
	}

	// Return the default color settings that should not be deleted
	public List<String> getSettingsNotToBeDeleted() {
		List<String> settings = new ArrayList<String>();
		settings.add("Default");
		settings.add("ScoreDemo");
		settings.add("SizeDemo");
		return settings;
	}

	// Save color settings in a new excel book
	public void createColorSettingsWorkbook(String excelName, int rows) {
		int i;
		int j;
		String ext = "xls";
		// Normalizes the name to end in .xls, comparing the last dot with the last separator so a
		// dot inside a directory name is not taken as an extension.
		int extIndex = excelName.lastIndexOf(".");

		StringBuffer str = new StringBuffer(excelName);
		// no extension in the file's name: append extension to string
		if (extIndex <= excelName.lastIndexOf(File.separator)) {
			str.append(".");
			str.append(ext);
		}

		// only "." in the string: append extension to string
		else if (extIndex == (excelName.length() - 1)) {
			str.append(ext);

		}

		// something.ext in the name: check that the extension is .xls
		else if (!excelName.substring(extIndex, excelName.length()).equals("." + ext)) {
			JOptionPane.showMessageDialog(null, "The file format entered is incorrect. The file is saved in the format of the original file.",
					"Incorrect file format", JOptionPane.INFORMATION_MESSAGE);
			str.replace(extIndex, excelName.length(), "." + ext);

		}

		File createdFile = new File(str.toString());

		try {

			// The new workbook is filled from a fresh read of the current settings file.
			ColorSettingModel color = getColorSettingsModel();

			WritableWorkbook wb = Workbook.createWorkbook(createdFile);
			WritableSheet sheet = wb.createSheet("First Sheet", 0);

			j = 0;
			WritableFont arial10Bold = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
			WritableCellFormat cellFormat = new WritableCellFormat();
			cellFormat.setBackground(Colour.YELLOW);
			cellFormat.setFont(arial10Bold);
			List<String> columnHeaders = color.getColumnHeaders();
			// Row 0 gets the headers in bold black Arial 10 on a yellow background; data goes
			// below.
			for (i = 0; i < columnHeaders.size(); i++) {
				Label label = new Label(i, j, columnHeaders.get(i));
				sheet.addCell(label);
				label.setCellFormat(cellFormat);
			}

			// now create 'rows' row. i.e. copy 'rows' values to the excel
			String data[][] = color.getData();
			// Copies the first rows entries of data to sheet rows 1 through rows, so rows must not
			// exceed the length of data.
			for (j = 0; j < rows; j++) {
				for (i = 0; i < columnHeaders.size(); i++) {
					Label column = new Label(i, j + 1, data[j][i]);
					sheet.addCell(column);
				}
			}

			// Nothing reaches the file until write; close then finishes and releases it.
			wb.write();
			wb.close();

		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (WriteException e) {

			e.printStackTrace();
		}

	}

	/** Checks if registration key is sent in (registry root -2147483647 is HKEY_CURRENT_USER) */
	public boolean isRegisterKeySent() {
		boolean registered = false;
		try {

			// True only when the Install key's reg value is "yes" in any letter case; a missing
			// value or any caught exception leaves false.
			String regis = WinRegistry.readString(-2147483647, "Software\\TQ\\Install", "reg");
			if (regis != null) {
				if (regis.equalsIgnoreCase("yes"))
					registered = true;

			} else
				registered = false;

		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		} catch (IllegalAccessException e) {

			e.printStackTrace();
		} catch (InvocationTargetException e) {

			e.printStackTrace();
		}
		return registered;
	}

	public String generateEncryptedText() {
		byte[] text;
		text = licenseKeyUtil.getStringToEncrypt();
		return licenseKeyUtil.encrypt(text);
	}

	// encrypt the stored date in the windows registry and mark the tool as registered
	public void updateRegistry() {
		try {
			// reg value
			String strValue = WinRegistry.readString(-2147483647, "Software\\TQ\\Version", "date");

			// encryption

			String text = licenseKeyUtil.encrypt(licenseKeyUtil.getStringToEncrypt(strValue));
			// The date is overwritten with its own encrypted form, so each call encrypts whatever
			// is stored and a second call encrypts the already encrypted text.
			WinRegistry.writeStringValue(-2147483647, "Software\\TQ\\Version", "date", text);
			// Marks the install as registered and stores an encrypted "Yes" as the Key, the value
			// isRegistered4Trial accepts.
			WinRegistry.writeStringValue(-2147483647, "Software\\TQ\\Install", "reg", "yes");
			System.out.println("encryption of date = " + strValue + "  " + text);
			WinRegistry.writeStringValue(-2147483647, "Software\\TQ\\Version", "Key",
					licenseKeyUtil.encrypt(licenseKeyUtil.getStringToEncrypt("Yes")));

			// check decryption
			String decText = LicenseKeyUtil.decrypt(text);
			// Decrypts the new text and prints it beside the original date so the round trip can
			// be compared on the console.
			System.out.println("before and after decryption, date = " + strValue + "  " + decText);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();

		} catch (IllegalAccessException e) {

			e.printStackTrace();
		} catch (InvocationTargetException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Writes the same reg and Key values as updateRegistry but leaves the stored date unchanged.
	 */
	public void updateKeyInRegistry() {
		String text;
		String value = "Yes";
		text = licenseKeyUtil.encrypt(licenseKeyUtil.getStringToEncrypt(value));

		try {
			WinRegistry.writeStringValue(-2147483647, "Software\\TQ\\Install", "reg", "yes");

			WinRegistry.writeStringValue(-2147483647, "Software\\TQ\\Version", "Key", text);
			System.out.println("In update key registry yes encrypted as : " + text);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/** Checks if registered for the trial */
	public boolean isRegistered4Trial() {
		boolean registered = false;
		try {

			// Decrypts the Key value and compares it with "Yes" exactly, matching case; a missing
			// value or a caught exception gives false.
			String regis = WinRegistry.readString(-2147483647, "Software\\TQ\\Version", "Key");
			if (regis != null) {
				String text = LicenseKeyUtil.decrypt(regis);
				if (text.equals("Yes"))
					registered = true;
				else
					registered = false;

			}

		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		} catch (IllegalAccessException e) {

			e.printStackTrace();
		} catch (InvocationTargetException e) {

			e.printStackTrace();
		}
		return registered;
	}

	/** Checks if registered */
	public boolean isRegistered() {
		boolean registered = false;
		try {

			// Same lookup as isRegistered4Trial, but the decrypted Key must equal lowercase "yes"
			// exactly.
			String regis = WinRegistry.readString(-2147483647, "Software\\TQ\\Version", "Key");
			if (regis != null) {
				String text = LicenseKeyUtil.decrypt(regis);
				if (text.equals("yes"))
					registered = true;
				else
					registered = false;

			}

		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		} catch (IllegalAccessException e) {

			e.printStackTrace();
		} catch (InvocationTargetException e) {

			e.printStackTrace();
		}
		return registered;
	}

}
