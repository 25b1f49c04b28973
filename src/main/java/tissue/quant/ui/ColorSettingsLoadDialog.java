package tissue.quant.ui;

import java.util.List;

import javax.swing.JOptionPane;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

/**
 * Color Settings->Load Settings: puts a saved setting into the sliders of the opened image, which
 * reruns the map.
 */
public class ColorSettingsLoadDialog extends ColorSettingsChoiceDialog {

	private static final long serialVersionUID = 1L;

	public ColorSettingsLoadDialog(List<String> colorSettingsList) {
		super("Load Color Setting..", colorSettingsList, "Load");
	}

	@Override
	boolean apply(String name) {
		double[] values = new double[7];
		Workbook workBook = null;
		try {
			workBook = Workbook.getWorkbook(util.getColorSettingsExcelFile());
			Sheet sheet = workBook.getSheet(0);
			for (int i = 1; i < sheet.getRows(); i++) {
				if (sheet.getCell(0, i).getContents().equals(name)) {
					// columns 1-7 in the order getsettings() reads them
					for (int column = 1; column <= 7; column++) {
						values[column - 1] = ((NumberCell) sheet.getCell(column, i)).getValue();
					}
				}
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, "Unable to read the color settings file", "ERROR",
					JOptionPane.ERROR_MESSAGE);
			return false;
		} finally {
			if (workBook != null)
				workBook.close();
		}
		// every slider change reruns the map; the threshold comes last so it applies to the
		// final map
		TissueQuantUI.hueCentreBar.setValue((int) Math.round(values[0] * 100));
		TissueQuantUI.hueRangeBar.setValue((int) Math.round(values[1] * 100));
		TissueQuantUI.satCentreBar.setValue((int) Math.round(values[2] * 100));
		TissueQuantUI.satRangeBar.setValue((int) Math.round(values[3] * 100));
		TissueQuantUI.intCentreBar.setValue((int) Math.round(values[4] * 100));
		TissueQuantUI.intRangeBar.setValue((int) Math.round(values[5] * 100));
		TissueQuantUI.thresholdSlider.setValue((int) values[6]);
		return true;
	}
}
