/*
 * Shows a fixed-size, application-modal About window: a label holding the tool icon and a one-line
 * description, above a Close button that disposes the window.
 */
package tissue.quant.ui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import tissue.quant.utility.TissueQuantProperties;

/**
 * Help->About: the icon and a line on what the tool does.
 */
public class AboutDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public AboutDialog() {
		setTitle(TissueQuantProperties.MENU_ITEM_HELP_ABOUT);
		setResizable(false);
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setModal(true);
		// JLabel.LEFT aligns the icon and its text to the left edge of the label, which fills the
		// centre of the content pane.
		JLabel label = new JLabel(
				"Quantifies stained tissue in microscope images by hue, saturation and intensity: scores, areas and encircled regions.",
				new ImageIcon(TissueQuantProperties.TOOL_ICON_PNG), JLabel.LEFT);
		getContentPane().add(label, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		JButton closeButton = new JButton(TissueQuantProperties.BUTTON_CLOSE);
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttonPanel.add(closeButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// Centres the 675 × 200 window on the screen with integer division: on a 1920 × 1080
		// screen it sits at x = 622, y = 440.
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int w = 675;
		int h = 200;
		this.setBounds((dim.width - w) / 2, (dim.height - h) / 2, w, h);
	}
}
