package tissue.quant.ui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import tissue.quant.utility.TissueQuantUtility;

/**
 * Color Settings->Load Settings: puts a saved setting into the sliders of the opened image, which
 * reruns the map.
 */
public class ColorSettingsLoadDialog extends JDialog implements ActionListener {

	private TissueQuantUtility util = new TissueQuantUtility();

	private static final long serialVersionUID = 1L;
	private JComboBox<String> settingsComboBox;
	private JButton loadButton, cancelButton;

	public ColorSettingsLoadDialog(List<String> colorSettingsList) {
		setTitle("Load Color Setting..");
		setResizable(false);
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setModal(true);
		JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.CENTER);
		settingsComboBox = new JComboBox<String>(colorSettingsList.toArray(new String[0]));
		panel.add(new JLabel("Color setting"));
		panel.add(settingsComboBox);

		JPanel buttonPanel = new JPanel();
		loadButton = new JButton("Load");
		cancelButton = new JButton("Cancel");
		loadButton.addActionListener(this);
		cancelButton.addActionListener(this);
		buttonPanel.add(loadButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int w = 400;
		int h = 200;
		this.setBounds((dim.width - w) / 2, (dim.height - h) / 2, w, h);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == loadButton && settingsComboBox.getSelectedItem() != null) {
			double[] values = new double[7];
			Workbook workBook = null;
			try {
				workBook = Workbook.getWorkbook(util.getColorSettingsExcelFile());
				Sheet sheet = workBook.getSheet(0);
				for (int i = 1; i < sheet.getRows(); i++) {
					if (sheet.getCell(0, i).getContents().equals(settingsComboBox.getSelectedItem())) {
						// columns 1-7 in the order getsettings() reads them
						for (int column = 1; column <= 7; column++) {
							values[column - 1] = ((NumberCell) sheet.getCell(column, i)).getValue();
						}
					}
				}
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, "Unable to read the color settings file", "ERROR",
						JOptionPane.ERROR_MESSAGE);
				return;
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
		}
		dispose();
	}
}
