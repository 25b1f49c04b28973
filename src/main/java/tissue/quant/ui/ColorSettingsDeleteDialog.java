package tissue.quant.ui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import jxl.Workbook;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import tissue.quant.utility.TissueQuantUtility;

/**
 * Color Settings->Delete: removes a saved setting from the colour-settings workbook. The settings
 * of getSettingsNotToBeDeleted() stay.
 */
public class ColorSettingsDeleteDialog extends JDialog implements ActionListener {

	private TissueQuantUtility util = new TissueQuantUtility();

	private static final long serialVersionUID = 1L;
	private JComboBox<String> settingsComboBox;
	private JButton deleteButton, cancelButton;

	public ColorSettingsDeleteDialog(List<String> colorSettingsList) {
		setTitle("Delete Color Setting..");
		setResizable(false);
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setModal(true);
		JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.CENTER);
		settingsComboBox = new JComboBox<String>(colorSettingsList.toArray(new String[0]));
		panel.add(new JLabel("Color setting"));
		panel.add(settingsComboBox);

		JPanel buttonPanel = new JPanel();
		deleteButton = new JButton("Delete");
		cancelButton = new JButton("Cancel");
		deleteButton.addActionListener(this);
		cancelButton.addActionListener(this);
		buttonPanel.add(deleteButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int w = 400;
		int h = 200;
		this.setBounds((dim.width - w) / 2, (dim.height - h) / 2, w, h);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String name = (String) settingsComboBox.getSelectedItem();
		if (e.getSource() == deleteButton && name != null) {
			if (util.getSettingsNotToBeDeleted().contains(name)) {
				JOptionPane.showMessageDialog(this, "The color setting " + name + " cannot be deleted",
						"Delete Color Setting", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			try {
				File file = util.getColorSettingsExcelFile();
				Workbook workBook = Workbook.getWorkbook(file);
				WritableWorkbook writableWorkbook = Workbook.createWorkbook(file, workBook);
				WritableSheet sheet = writableWorkbook.getSheet(0);
				for (int i = sheet.getRows() - 1; i > 0; i--) {
					if (sheet.getCell(0, i).getContents().equals(name))
						sheet.removeRow(i);
				}
				writableWorkbook.write();
				writableWorkbook.close();
				workBook.close();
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
