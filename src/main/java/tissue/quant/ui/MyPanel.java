package tissue.quant.ui;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Panel that paints its image img at the top left, as the threshold panel and the hue, saturation
 * and intensity legend strips use it.
 */
@SuppressWarnings("serial")
class MyPanel extends JPanel {
	Image img;

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (img != null) {
			g.drawImage(img, 0, 0, null);
		}
	}
}
