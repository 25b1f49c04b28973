/*
 * Deletes a chosen setting by rewriting the colour-settings workbook in place, then refreshes the
 * main window's list; a protected name or a file error shows a message and keeps the dialog open.
 */
package tissue.quant.ui;

import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;

import jxl.Workbook;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Color Settings->Delete: removes a saved setting from the colour-settings workbook. The settings
 * of getSettingsNotToBeDeleted() stay.
 */
public class ColorSettingsDeleteDialog extends ColorSettingsChoiceDialog {

	private static final long serialVersionUID = 1L;

	public ColorSettingsDeleteDialog(List<String> colorSettingsList) {
		super("Delete Color Setting..", colorSettingsList, "Delete");
	}

	@Override
	boolean apply(String name) {
		if (util.getSettingsNotToBeDeleted().contains(name)) {
			JOptionPane.showMessageDialog(this, "The color setting " + name + " cannot be deleted",
					"Delete Color Setting", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		try {
			File file = util.getColorSettingsExcelFile();
			Workbook workBook = Workbook.getWorkbook(file);
			WritableWorkbook writableWorkbook = Workbook.createWorkbook(file, workBook);
			WritableSheet sheet = writableWorkbook.getSheet(0);
			// Walks from the last row up to row 1, leaving header row 0 alone, so removing a row
			// never shifts a row not yet checked; every row whose name matches is removed,
			// duplicates included.
			for (int i = sheet.getRows() - 1; i > 0; i--) {
				if (sheet.getCell(0, i).getContents().equals(name))
					sheet.removeRow(i);
			}
			writableWorkbook.write();
			writableWorkbook.close();
			workBook.close();
			// Reloads the main window's names so the deleted one drops out of its list.
			TissueQuantUI.getInstance().populateColorSettingsToList();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, "Unable to open file; if file is already open, close and try again",
					"ERROR", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
}
