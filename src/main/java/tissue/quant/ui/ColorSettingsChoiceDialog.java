/*
 * Base dialog for picking one saved colour setting from a combo box and running a subclass action
 * on it. The constructor lays out the list and two buttons, both wired to this dialog as listener,
 * and actionPerformed tells them apart by source, calling apply only for the action button.
 * Subclasses implement apply and return false to keep the dialog open after an error or a refusal.
 */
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
import javax.swing.JPanel;

import tissue.quant.utility.TissueQuantUtility;

/**
 * A dialog that offers the saved colour settings and applies its action to the chosen one, as
 * Load Settings and Delete do.
 */
abstract class ColorSettingsChoiceDialog extends JDialog implements ActionListener {

	/**
	 * Shared with subclasses, which reach the colour-settings workbook through it.
	 */
	protected TissueQuantUtility util = new TissueQuantUtility();

	private static final long serialVersionUID = 1L;
	private JComboBox<String> settingsComboBox;
	private JButton actionButton;

	ColorSettingsChoiceDialog(String title, List<String> colorSettingsList, String action) {
		setTitle(title);
		setResizable(false);
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setModal(true);
		JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.CENTER);
		settingsComboBox = new JComboBox<String>(colorSettingsList.toArray(new String[0]));
		panel.add(new JLabel("Color setting"));
		panel.add(settingsComboBox);

		JPanel buttonPanel = new JPanel();
		actionButton = new JButton(action);
		JButton cancelButton = new JButton("Cancel");
		actionButton.addActionListener(this);
		cancelButton.addActionListener(this);
		buttonPanel.add(actionButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int w = 400;
		int h = 200;
		this.setBounds((dim.width - w) / 2, (dim.height - h) / 2, w, h);
	}

	/** Applies the action to the chosen setting; false keeps the dialog open */
	abstract boolean apply(String name);

	@Override
	public void actionPerformed(ActionEvent e) {
		String name = (String) settingsComboBox.getSelectedItem();
		// Cancel always disposes; with an empty list the selection is null, so the action button
		// also just closes without calling apply.
		if (e.getSource() == actionButton && name != null && !apply(name))
			return;
		dispose();
	}
}
