/*
 * End-to-end tests of the batch panel. Each test builds a fresh folder of generated images, often
 * with an unreadable file among them, then drives the BatchProcess menu, the option buttons and
 * the file chooser, answers the expected error notices, and checks the results workbook and the
 * images written. run and column wrap the Color Analysis flow and the reading of its per-image
 * rows. useSettings swaps in a settings workbook through the global path in TissueQuantProperties,
 * which a test must set back afterwards.
 */
package tissue.quant.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tissue.quant.ui.UiTestSupport.*;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import tissue.quant.utility.TissueQuantProperties;

/** BatchProcess > Color Analysis (both options) and Resize Images, over a folder made here. */
class BatchProcessTest {

	/** The colour that the setting Default scores highest */
	private static final Color STAIN = Color.getHSBColor(0.5f, 0.5f, 0.5f);

	/**
	 * A nanoTime suffix gives each call a new folder, so results from earlier runs never mix with
	 * this one's.
	 */
	private static File folder(String name) {
		return new File(WORK, name + System.nanoTime());
	}

	/** Runs the batch with the setting that stands selected, answering the notice for each unreadable file */
	private static Sheet run(File dir, String option, String workbook, String setting, int unreadable)
			throws Exception {
		// The panel is opened with no image loaded; the combo assertion checks that the expected
		// setting stands selected, since the batch uses whichever one is selected.
		closeImage();
		choose("BatchProcess", "Color Analysis");
		idle();
		assertEquals(setting, findAll(ui().getContentPane(), JComboBox.class).get(0).getSelectedItem());
		click(button(ui().getContentPane(), JRadioButton.class, option));
		click(button(ui().getContentPane(), JButton.class, "Process"));
		chooseFile(dir);
		// One notice is expected per unreadable file; answering them lets the run finish before
		// Close is pressed.
		for (int i = 0; i < unreadable; i++)
			assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Unable to open file"));
		idle();
		click(button(ui().getContentPane(), JButton.class, "Close"));
		// Results land under results/ inside the chosen folder; sheet 0 holds the setting rows
		// above a header in row 3.
		return Workbook.getWorkbook(new File(dir, "results/" + workbook)).getSheet(0);
	}

	/** image name in column 0 of the rows from 4 on, to the cells given */
	private static Map<String, Double> column(Sheet sheet, int column) {
		Map<String, Double> values = new HashMap<String, Double>();
		for (int row = 4; row < sheet.getRows(); row++)
			values.put(sheet.getCell(0, row).getContents(), ((NumberCell) sheet.getCell(column, row)).getValue());
		return values;
	}

	/** Points the program at a settings workbook of the given names, each with hue centre 0.25 */
	private static void useSettings(File workbook, String... names) throws Exception {
		TissueQuantUI ui = ui();
		WritableWorkbook wb = Workbook.createWorkbook(workbook);
		WritableSheet sheet = wb.createSheet("Settings", 0);
		sheet.addCell(new Label(0, 0, "Setting Name"));
		// Hue centre and width, saturation centre and width, intensity centre and width, then
		// threshold, in the column order that ResultEntriesDialog writes.
		double[] values = { 0.25, 0.2, 0.5, 0.2, 0.5, 0.2, 0 };
		for (int row = 1; row <= names.length; row++) {
			sheet.addCell(new Label(0, row, names[row - 1]));
			for (int column = 1; column <= 7; column++)
				sheet.addCell(new jxl.write.Number(column, row, values[column - 1]));
		}
		wb.write();
		wb.close();
		// This path is global state: every later reader of the settings goes to this workbook
		// until a test sets it back.
		TissueQuantProperties.COLOR_SETTINGS_EXCEL_PATH = workbook.getPath();
		ui.populateColorSettingsToList();
	}

	/** An image read before, so that a file that fails to load finds the last one's state */
	private static void openAnImage() throws Exception {
		open(image("seen.png", 30, 30, g -> {
			g.setColor(STAIN);
			g.fillRect(0, 0, 30, 30);
		}));
	}

	@Test
	void scoreAndTotalAreaWritesOneRowPerImage() throws Exception {
		File dir = folder("score");
		image(new File(dir, "a.png"), 40, 40, g -> {
			g.setColor(STAIN);
			g.fillRect(0, 0, 10, 10);
		});
		image(new File(dir, "b.png"), 40, 40, g -> {
			g.setColor(STAIN);
			g.fillRect(0, 0, 20, 10);
		});
		// Garbage bytes under an image suffix, which the batch reports once and leaves out of both
		// the sheet and Scores.
		Files.write(new File(dir, "broken.png").toPath(), "not an image".getBytes());
		openAnImage();
		Sheet sheet = run(dir, "Score & Total Area", "resultsScore.xls", "Default", 1);
		assertEquals("Default", sheet.getCell(0, 1).getContents());
		// Row 1 carries the selected setting's name and, in column 1, its hue centre, which is 0.5
		// for Default.
		assertEquals(0.5, ((NumberCell) sheet.getCell(1, 1)).getValue(), 1e-9);
		assertEquals("Image Name", sheet.getCell(0, 3).getContents());
		assertEquals("Area(pixels)", sheet.getCell(2, 3).getContents());
		// Header rows 0 to 3 plus one row each for a.png and b.png; broken.png adds none.
		assertEquals(6, sheet.getRows());
		// Every kept pixel is pure STAIN, so both images score 100; the areas are the filled
		// rectangles, 10 × 10 = 100 and 20 × 10 = 200 pixels.
		assertEquals(Map.of("a.png", 100.0, "b.png", 100.0), column(sheet, 1));
		assertEquals(Map.of("a.png", 100.0, "b.png", 200.0), column(sheet, 2));
		BufferedImage map = ImageIO.read(new File(dir, "results/Scores/a.jpg"));
		assertEquals(40, map.getWidth());
		assertFalse(new File(dir, "results/Scores/broken.jpg").exists());
	}

	@Test
	void colorAnalysisReadsTheSettingsWorkbookAsItStands() throws Exception {
		try {
			// no setting saved: the panel still opens and can be closed
			useSettings(new File(WORK, "none.xls"));
			closeImage();
			openAndCloseTheBatchPanel();

			// a name is taken as it is written, brackets and plus included
			File dir = folder("named");
			image(new File(dir, "a.png"), 20, 20, g -> {
			});
			useSettings(new File(WORK, "named.xls"), "Stain (x+1)");
			// The blank image has no stain, so the check rests on the setting row: 0.25 is the hue
			// centre that useSettings wrote.
			Sheet sheet = run(dir, "Score & Total Area", "resultsScore.xls", "Stain (x+1)", 0);
			assertEquals("Stain (x+1)", sheet.getCell(0, 1).getContents());
			assertEquals(0.25, ((NumberCell) sheet.getCell(1, 1)).getValue(), 1e-9);
		} finally {
			// Restores the shared settings workbook and list even after a failed assertion, so the
			// other tests still find their rows.
			TissueQuantProperties.COLOR_SETTINGS_EXCEL_PATH = SETTINGS.getPath();
			ui().populateColorSettingsToList();
		}
	}

	@Test
	void encircledAreaCountsAndSizesTheFilledRings() throws Exception {
		File dir = folder("sizes");
		for (String name : new String[] { "ring.png", "ring2.png" })
			image(new File(dir, name), 60, 60, g -> {
				g.setColor(STAIN);
				g.setStroke(new BasicStroke(4));
				g.drawOval(15, 15, 30, 30);
			});
		// shrunk by 2 each way: a ring of radius 100 drawn 8 wide
		image(new File(dir, "large.png"), 2000, 1000, g -> {
			g.setColor(STAIN);
			g.setStroke(new BasicStroke(8));
			g.drawOval(100, 100, 200, 200);
		});
		Sheet sheet = run(dir, "Encircled Area", "resultsSizes.xls", "Default", 0);
		assertEquals("Count", sheet.getCell(1, 3).getContents());
		// Each image holds one closed ring, so the count is 1 whatever the ring's size.
		assertEquals(Map.of("ring.png", 1.0, "ring2.png", 1.0, "large.png", 1.0), column(sheet, 1));
		// the hole inside a ring of radius 15 drawn 4 wide
		double hole = column(sheet, 2).get("ring.png");
		// A 4-wide stroke centred on radius 15 leaves an inner radius near 13, about 530 pixels of
		// hole, hence the wide bounds.
		assertTrue(hole > 300 && hole < 700, "hole " + hole);
		double large = column(sheet, 2).get("large.png");
		// An inner radius near 96 gives π × 96² ≈ 28,950; the area is counted on the halved image
		// and scaled back by 4.
		assertTrue(large > 25000 && large < 31000, "hole " + large);
		assertTrue(new File(dir, "results/Sizes/ring2.jpg").isFile());
	}

	@Test
	void resizeScalesEveryImageIntoSmall() throws Exception {
		File dir = folder("resize");
		image(new File(dir, "slide.png"), 40, 30, g -> {
		});
		image(new File(dir, "photo.jpeg"), 40, 30, g -> {
		});
		Files.write(new File(dir, "notes.txt").toPath(), "not an image".getBytes());
		Files.write(new File(dir, "broken.png").toPath(), "not an image".getBytes());
		openAnImage();
		closeImage();
		choose("BatchProcess", "Resize Images");
		idle();
		JComboBox<?> percent = findAll(ui().getContentPane(), JComboBox.class).get(0);
		onEdt(() -> percent.setSelectedItem("50"));
		click(button(ui().getContentPane(), JButton.class, "Resize"));
		chooseFile(dir);
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Unable to open file"));
		idle();
		click(button(ui().getContentPane(), JButton.class, "Close"));
		BufferedImage small = ImageIO.read(new File(dir, "small/slide.png"));
		// 50 percent of 40 × 30 is 20 × 15, written under small/ with the same name and suffix.
		assertEquals(20, small.getWidth());
		assertEquals(15, small.getHeight());
		assertFalse(new File(dir, "small/notes.txt").exists());
		assertFalse(new File(dir, "small/broken.png").exists());
		assertEquals(20, ImageIO.read(new File(dir, "small/photo.jpeg")).getWidth());
	}
}
