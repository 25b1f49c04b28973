/*
 * Draws each combo-box entry as a label showing its toString text, or an empty text for null, in
 * the list's selected or normal colours.
 */
package tissue.quant.ui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders each entry of the colour-setting combo box as its text.
 */
@SuppressWarnings("serial")
class ComboBoxRenderer extends JLabel implements ListCellRenderer<Object> {

	public ComboBoxRenderer() {
		// Without opacity a label paints no background, so the selection colour would not show.
		setOpaque(true);
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		setText(value == null ? "" : value.toString());
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		return this;
	}
}
