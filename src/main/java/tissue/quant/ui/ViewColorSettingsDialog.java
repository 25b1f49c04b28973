/*
 * Shows the color settings workbook as a read-only table in a fixed-size modal dialog centered on
 * the screen. The constructor loads a ColorSettingModel through TissueQuantUtility, builds the
 * table model from its headers and data, and wraps the table in a scroll pane.
 */
package tissue.quant.ui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import tissue.quant.utility.ColorSettingModel;
import tissue.quant.utility.TissueQuantUtility;

public class ViewColorSettingsDialog extends JDialog {

	private TissueQuantUtility util = new TissueQuantUtility();

	private static final long serialVersionUID = 1L;
	private JTable table;

	public ViewColorSettingsDialog() {
		setTitle("Color Settings");
		setResizable(false);
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setModal(true);
		JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));
		// create a ColorSettingModel object and use it to populate the table
		ColorSettingModel colorSettingsModel = util.getColorSettingsModel();
		table = new JTable(colorSettingsModel.getRows(), colorSettingsModel.getColumns());
		table.setModel(populateTableModel(colorSettingsModel.getColumnHeaders(), colorSettingsModel.getData(),
				colorSettingsModel.getRows(), colorSettingsModel.getColumns()));
		// Disabling the table blocks editing and selection, so the dialog only displays the
		// settings.
		table.setEnabled(false);
		panel.add(new JScrollPane(table), BorderLayout.CENTER);

		// set the size of the dialog
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int w = 500;
		int h = 300;

		// Centers the 500 by 300 window: on a 1920 by 1080 screen x is (1920 - 500) / 2 = 710 and
		// y is (1080 - 300) / 2 = 390.
		this.setBounds((dim.width - w) / 2, (dim.height - h) / 2, w, h);
		Dimension viewColorDialog = new Dimension(500, 300);
		this.setSize(viewColorDialog);
	}

	/**
	 * Headers become the column names and data the cell rows; the header font is set on the
	 * existing table here, so table must be created before this is called.
	 */
	private DefaultTableModel populateTableModel(List<String> columnHeaders, String[][] data, int rows, int columns) {
		DefaultTableModel model = new DefaultTableModel(data, columnHeaders.toArray());
		table.getTableHeader().setFont(new Font("tahoma", Font.BOLD, 14));
		return model;
	}

}
