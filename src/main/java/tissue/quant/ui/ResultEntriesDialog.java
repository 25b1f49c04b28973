/*
 * Asks for a name under which to save the current colour setting and, on Save, appends it as a new
 * row to the colour-settings workbook. The constructor keeps the six hue, saturation and intensity
 * values and the threshold in values, and shows the score and area read-only. actionPerformed
 * validates the name, writes the row, refreshes the main window's list of settings and closes. A
 * refused name or a file error shows a message and leaves the dialog open so the user can try
 * again.
 */
package tissue.quant.ui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import tissue.quant.utility.TissueQuantUtility;

/**
 * "Save color settings": shows the score and area of the current settings and appends them under
 * a new name to the colour-settings workbook.
 */
public class ResultEntriesDialog extends JDialog implements ActionListener {

	private TissueQuantUtility util = new TissueQuantUtility();

	private static final long serialVersionUID = 1L;
	private JTextField nameTextField;
	private JButton saveButton, cancelButton;
	/**
	 * The seven numbers in the column order of the saved row; the int threshold is stored as a
	 * double.
	 */
	private double[] values;

	/** name is the main window's last file name; the setting's name is asked for here */
	public ResultEntriesDialog(String name, float meanValue, double hueCenter, double hueWidth,
			double saturationCenter, double saturationWidth, double intensityCenter, double intensityWidth,
			int threshold, double area) {
		setTitle("Save color settings");
		setResizable(false);
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setModal(true);
		values = new double[] { hueCenter, hueWidth, saturationCenter, saturationWidth, intensityCenter,
				intensityWidth, threshold };

		JPanel panel = new JPanel(new GridLayout(3, 2, 5, 5));
		getContentPane().add(panel, BorderLayout.CENTER);
		panel.add(new JLabel("Score"));
		// The mean map level, 0 to 255, becomes a percentage with at most two decimals: a mean of
		// 127.5 shows as 50.
		panel.add(new JLabel(new DecimalFormat("##.##").format(meanValue / 255.0 * 100.0)));
		panel.add(new JLabel("Area"));
		panel.add(new JLabel(new DecimalFormat("##.##").format(area)));
		panel.add(new JLabel("Setting name"));
		nameTextField = new JTextField();
		panel.add(nameTextField);

		JPanel buttonPanel = new JPanel();
		saveButton = new JButton("Save");
		cancelButton = new JButton("Cancel");
		saveButton.addActionListener(this);
		cancelButton.addActionListener(this);
		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int w = 300;
		int h = 200;
		this.setBounds((dim.width - w) / 2, (dim.height - h) / 2, w, h);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == saveButton) {
			String settingName = nameTextField.getText().trim();
			// The check uses the trimmed text and is case-sensitive, so "blue" is accepted beside
			// an existing "Blue".
			if (settingName.isEmpty() || TissueQuantUI.getInstance().getColorSettingsList().contains(settingName)) {
				JOptionPane.showMessageDialog(this, "Please enter a name that is not already used", "Save color settings",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			try {
				File file = util.getColorSettingsExcelFile();
				Workbook workBook = Workbook.getWorkbook(file);
				// Writing a copy of the read workbook back to the same file keeps the existing
				// rows; getRows then gives the first free row, one past the last.
				WritableWorkbook writableWorkbook = Workbook.createWorkbook(file, workBook);
				WritableSheet sheet = writableWorkbook.getSheet(0);
				int row = sheet.getRows();
				sheet.addCell(new Label(0, row, settingName));
				// numbers in columns 1-7, in the order getsettings() reads them
				for (int column = 1; column <= 7; column++) {
					sheet.addCell(new Number(column, row, values[column - 1]));
				}
				writableWorkbook.write();
				writableWorkbook.close();
				workBook.close();
				// Refreshes the list so the new name is offered at once and counts as taken by the
				// next save.
				TissueQuantUI.getInstance().populateColorSettingsToList();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, "Unable to open file; if file is already open, close and try again",
						"ERROR", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		dispose();
	}
}
