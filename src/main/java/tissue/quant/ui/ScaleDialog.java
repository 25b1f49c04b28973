/*
 * Edits the image calibration held in static fields of TissueQuantUI. The fields start from the
 * current pixel count, known length and unit; OK validates them and writes them back together with
 * the derived length and area factors, while Cancel changes nothing.
 */
package tissue.quant.ui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Image->Set scale: a distance in pixels, the known length it stands for and its unit. OK sets the
 * calibration of TissueQuantUI, which areas and the calibration line then use.
 */
public class ScaleDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private JTextField pixelsTextField, lengthTextField, unitTextField;
	private JButton okButton, cancelButton;

	public ScaleDialog() {
		setTitle("Set scale");
		setResizable(false);
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setModal(true);
		JPanel panel = new JPanel(new GridLayout(3, 2, 5, 5));
		getContentPane().add(panel, BorderLayout.CENTER);
		// Prefilled with the current calibration, so OK without edits writes the same values
		// again.
		pixelsTextField = new JTextField(Integer.toString(TissueQuantUI.numPix));
		lengthTextField = new JTextField(Double.toString(TissueQuantUI.measure));
		unitTextField = new JTextField(TissueQuantUI.txtUnitLength);
		panel.add(new JLabel("Distance in pixels"));
		panel.add(pixelsTextField);
		panel.add(new JLabel("Known distance"));
		panel.add(lengthTextField);
		panel.add(new JLabel("Unit of length"));
		panel.add(unitTextField);

		JPanel buttonPanel = new JPanel();
		okButton = new JButton("OK");
		cancelButton = new JButton("Cancel");
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int w = 300;
		int h = 200;
		this.setBounds((dim.width - w) / 2, (dim.height - h) / 2, w, h);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			int pixels;
			double length;
			String unit = unitTextField.getText().trim();
			try {
				pixels = Integer.parseInt(pixelsTextField.getText().trim());
				length = Double.parseDouble(lengthTextField.getText().trim());
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, "Please enter numbers for both distances", "Set scale",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Zero or negative distances are refused before the division below, so scaleLength
			// cannot become infinite or negative; on any refusal the old calibration stays and the
			// dialog stays open.
			if (pixels <= 0 || length <= 0 || unit.isEmpty()) {
				JOptionPane.showMessageDialog(this, "Both distances must be greater than zero and a unit is required",
						"Set scale", JOptionPane.ERROR_MESSAGE);
				return;
			}
			TissueQuantUI.numPix = pixels;
			TissueQuantUI.measure = length;
			TissueQuantUI.txtUnitLength = unit;
			// Units per pixel, then square units per pixel: 2 pixels for a known 1.0 mm gives
			// scaleLength 0.5 and scaleArea 0.25, so a 50-pixel line reads 25 mm and an 800-pixel
			// area reads 200 square mm.
			TissueQuantUI.scaleLength = length / pixels;
			TissueQuantUI.scaleArea = TissueQuantUI.scaleLength * TissueQuantUI.scaleLength;
		}
		dispose();
	}
}
