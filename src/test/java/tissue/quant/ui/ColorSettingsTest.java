/*
 * Menu-driven tests of the colour-settings dialogs, Set scale and About. The Order annotations run
 * them in sequence over one shared settings workbook, SETTINGS: View sees the three stock rows,
 * Save adds a row named Blue, Load reads Blue back into the sliders, and Delete removes it,
 * leaving only the stock rows. Tests without an Order run after the ordered ones and put back the
 * statics they change.
 */
package tissue.quant.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tissue.quant.ui.UiTestSupport.*;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import jxl.Cell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

/** Colour settings (View, Save as, save, Load, Delete), Set scale and About, through their menus. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ColorSettingsTest {

	/**
	 * 40 × 40 with the left 20 columns pure blue, so an exact blue selection covers 800 pixels.
	 */
	private static File blueSquare() throws Exception {
		return image("blue.png", 40, 40, g -> {
			g.setColor(Color.BLUE);
			g.fillRect(0, 0, 20, 40);
		});
	}

	/**
	 * Returns the first data row whose column 0 equals the name, skipping header row 0, or null
	 * when none does; the workbook is closed either way.
	 */
	private static Cell[] row(File workbook, String name) throws Exception {
		Workbook wb = Workbook.getWorkbook(workbook);
		try {
			Sheet sheet = wb.getSheet(0);
			for (int i = 1; i < sheet.getRows(); i++)
				if (sheet.getCell(0, i).getContents().equals(name))
					return sheet.getRow(i);
			return null;
		} finally {
			wb.close();
		}
	}

	private static void select(JDialog dialog, String name) throws Exception {
		@SuppressWarnings("unchecked")
		JComboBox<String> combo = findAll(dialog, JComboBox.class).get(0);
		// The selection is changed on the event thread, where Swing components are meant to be
		// used.
		onEdt(() -> combo.setSelectedItem(name));
	}

	@Test
	@Order(1)
	void viewListsTheSavedSettings() throws Exception {
		closeImage();
		choose("Color Settings", "View");
		JTable table = await(JTable.class);
		assertEquals("Default", table.getValueAt(0, 0));
		assertEquals("ScoreDemo", table.getValueAt(1, 0));
		assertEquals("SizeDemo", table.getValueAt(2, 0));
		// One name column plus the seven numbers of each saved row.
		assertEquals(8, table.getColumnCount());
		onEdt(() -> SwingUtilities.getWindowAncestor(table).dispose());
	}

	@Test
	@Order(2)
	void saveAsCopiesTheSettingsButNotUnderTheirOwnName() throws Exception {
		choose("Color Settings", "Save as");
		chooseFile(new File(WORK, "ColorSettings"));
		// A target carrying the settings workbook's own name is refused with a message.
		assertTrue(answer(JOptionPane.OK_OPTION).contains("required to be different"));

		File copy = new File(WORK, "copy.xls");
		copy.delete();
		choose("Color Settings", "Save as");
		chooseFile(new File(WORK, "copy"));
		// Column 1 of each stock row must match between the original and the copy.
		for (String name : new String[] { "Default", "ScoreDemo", "SizeDemo" })
			assertEquals(row(SETTINGS, name)[1].getContents(), row(copy, name)[1].getContents());
	}

	@Test
	@Order(2)
	void saveAsIntoAFolderWithADotKeepsTheChosenName() throws Exception {
		File folder = new File(WORK, "first.last");
		folder.mkdirs();
		new File(folder, "copy.xls").delete();
		choose("Color Settings", "Save as");
		chooseFile(new File(folder, "copy"));
		assertTrue(new File(folder, "copy.xls").isFile());
	}

	@Test
	@Order(3)
	void saveAppendsANumericRowAndRefusesAnEmptyName() throws Exception {
		open(blueSquare());
		slide(TissueQuantUI.hueCentreBar, 66);
		slide(TissueQuantUI.thresholdSlider, 100);
		click(button(ui().getContentPane(), JButton.class, "Save color settings"));
		ResultEntriesDialog dialog = await(ResultEntriesDialog.class);
		click(button(dialog, JButton.class, "Save"));
		assertTrue(answer(JOptionPane.OK_OPTION).contains("name"));
		// An empty name is refused: the header plus the three stock rows are still four rows.
		assertEquals(4, Workbook.getWorkbook(SETTINGS).getSheet(0).getRows());

		onEdt(() -> findAll(dialog, JTextField.class).get(0).setText("Blue"));
		click(button(dialog, JButton.class, "Save"));
		idle();
		assertFalse(dialog.isShowing());
		Cell[] row = row(SETTINGS, "Blue");
		// Only the hue centre and the threshold were moved; the other expected values come from
		// the statics as they stand, and 0.66 is slider value 66 divided by 100.
		double[] expected = { 0.66, TissueQuantUI.hueWidth, TissueQuantUI.saturationCenter,
				TissueQuantUI.saturationWidth, TissueQuantUI.intensityCenter, TissueQuantUI.intensityWidth, 100 };
		for (int column = 1; column <= 7; column++)
			assertEquals(expected[column - 1], ((NumberCell) row[column]).getValue(), 1e-9);
		assertTrue(ui().getColorSettingsList().contains("Blue"));
	}

	@Test
	@Order(4)
	void loadPutsTheSavedValuesIntoTheSliders() throws Exception {
		open(blueSquare());
		// Moving both sliders away first makes the loaded values visible.
		slide(TissueQuantUI.hueCentreBar, 10);
		slide(TissueQuantUI.thresholdSlider, 0);
		choose("Color Settings", "Load Settings");
		ColorSettingsLoadDialog dialog = await(ColorSettingsLoadDialog.class);
		select(dialog, "Blue");
		click(button(dialog, JButton.class, "Load"));
		idle();
		assertEquals(66, TissueQuantUI.hueCentreBar.getValue());
		assertEquals(100, TissueQuantUI.thresholdSlider.getValue());
		// The text field follows the slider, showing 66 / 100 as 0.66.
		assertEquals("0.66", TissueQuantUI.huecenterTextField.getText());
	}

	@Test
	@Order(5)
	void deleteRemovesTheRowButRefusesDefault() throws Exception {
		closeImage();
		choose("Color Settings", "Delete");
		ColorSettingsDeleteDialog dialog = await(ColorSettingsDeleteDialog.class);
		select(dialog, "Default");
		click(button(dialog, JButton.class, "Delete"));
		// The refusal keeps the dialog open, so the same dialog then deletes Blue.
		assertTrue(answer(JOptionPane.OK_OPTION).contains("cannot be deleted"));
		select(dialog, "Blue");
		click(button(dialog, JButton.class, "Delete"));
		idle();
		assertEquals(null, row(SETTINGS, "Blue"));
		assertTrue(row(SETTINGS, "Default") != null);
		// The list is reloaded after the delete, back to the stock names.
		assertEquals(List.of("Default", "ScoreDemo", "SizeDemo"), ui().getColorSettingsList());
	}

	@Test
	void setScaleGivesLengthsInTheUnitAndAreasInSquareUnits() throws Exception {
		closeImage();
		try {
			choose("Image", "Set scale");
			ScaleDialog dialog = await(ScaleDialog.class);
			List<JTextField> fields = findAll(dialog, JTextField.class);
			onEdt(() -> {
				// Fields 0 and 2 are the pixel count and the unit; a zero pixel count is refused
				// and scaleArea keeps its 1.0.
				fields.get(0).setText("0");
				fields.get(2).setText("mm");
			});
			click(button(dialog, JButton.class, "OK"));
			answer(JOptionPane.OK_OPTION);
			assertEquals(1.0, TissueQuantUI.scaleArea);
			// Two pixels for the known length 1.0 gives 0.5 per pixel and 0.25 per square pixel.
			onEdt(() -> fields.get(0).setText("2"));
			click(button(dialog, JButton.class, "OK"));
			idle();
			assertEquals(0.25, TissueQuantUI.scaleArea, 1e-9);

			choose("Image", "Open for Calibration");
			chooseFile(blueSquare());
			mouse(imagePanel(), MouseEvent.MOUSE_PRESSED, 0, 0);
			mouse(imagePanel(), MouseEvent.MOUSE_RELEASED, 30, 40);
			// A drag from (0, 0) to (30, 40) spans 50 pixels, which is 25 mm at 0.5 per pixel.
			assertTrue(status().endsWith("length = 25mm"), status());

			open(blueSquare());
			slide(TissueQuantUI.hueCentreBar, 66);
			assertTrue(status().contains(" sq.mm,"), status());
			// The blue half of 800 pixels times 0.25 square units.
			assertEquals(800 * 0.25, area(), 1e-9);
		} finally {
			closeImage();
			// Puts the statics back to one unit per pixel, so later tests measure in pixels.
			TissueQuantUI.txtUnitLength = "pixels";
			TissueQuantUI.scaleLength = TissueQuantUI.scaleArea = TissueQuantUI.measure = 1.0;
			TissueQuantUI.numPix = 1;
		}
	}

	@Test
	void aboutOpensWithItsTitle() throws Exception {
		choose("Help", "About TissueQuant");
		AboutDialog about = await(AboutDialog.class);
		assertEquals("About TissueQuant", about.getTitle());
		click(button(about, JButton.class, "Close"));
		idle();
		assertFalse(about.isShowing());
	}
}
