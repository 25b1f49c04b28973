/*
 * Tests of the main window through its menus, mouse events and sliders, one job at a time. Most of
 * them build a small image, open it, move sliders or click, then read the status line, the map and
 * the measured area. The AfterEach hook closes any open image, so each test starts from an empty
 * window.
 */
package tissue.quant.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tissue.quant.ui.UiTestSupport.*;

import java.awt.Color;
import java.awt.MenuBar;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs of the main window: start, open, colour picking, threshold, save, calibration, close. */
class MainWindowTest {

	/** 40 × 40: the top 20 rows red, the bottom 20 blue */
	private static File twoColours() throws Exception {
		return image("two.png", 40, 40, g -> {
			g.setColor(Color.RED);
			g.fillRect(0, 0, 40, 20);
			g.setColor(Color.BLUE);
			g.fillRect(0, 20, 40, 20);
		});
	}

	@AfterEach
	void close() throws Exception {
		// This runs even after a failed test, so a leftover image cannot change the next test's
		// menus or status.
		closeImage();
	}

	@Test
	void startShowsFourMenusAndTheHint() throws Exception {
		MenuBar bar = ui().getMenuBar();
		assertEquals(4, bar.getMenuCount());
		assertEquals("Image", bar.getMenu(0).getLabel());
		assertEquals("BatchProcess", bar.getMenu(1).getLabel());
		assertEquals("Color Settings", bar.getMenu(2).getLabel());
		assertEquals("Help", bar.getMenu(3).getLabel());
		assertTrue(ui().isShowing());
		assertTrue(ui().getIconImage() != null);
		assertTrue(status().startsWith("To open an image file"));
	}

	@Test
	void openShowsAreaScoreAndMapWithLevelsCutAt60() throws Exception {
		// a hue gradient gives every level of the map before the cut-off
		open(image("gradient.png", 100, 10, g -> {
			for (int x = 0; x < 100; x++) {
				// Column x has hue x/100 at half saturation and half brightness, so the hue window
				// set below keeps only a band of columns.
				g.setColor(Color.getHSBColor(x / 100f, 0.5f, 0.5f));
				g.drawLine(x, 0, x, 9);
			}
		}));
		assertTrue(status().contains("Click on image"), status());
		// The width is set before the centre moves, so the map that is checked uses both values.
		onEdt(() -> TissueQuantUI.hueRangeBar.setValue(20));
		slide(TissueQuantUI.hueCentreBar, 50);
		assertTrue(status().startsWith("AREA= "), status());
		assertTrue(status().contains("Score = "));
		BufferedImage map = map();
		int kept = 0;
		for (int x = 0; x < map.getWidth(); x++) {
			int level = map.getRGB(x, 0) & 0xff;
			// A level is either cut to 0 or at least 60; nothing in between survives.
			assertTrue(level == 0 || level >= 60, "level " + level);
			if (level > 0)
				kept += map.getHeight();
		}
		// Some but not all of the 1000 pixels are kept, and the area counts exactly the kept ones,
		// 10 per kept column.
		assertTrue(kept > 0 && kept < 1000);
		assertEquals(kept, area(), 0.001);
	}

	@Test
	void openOfAFileThatIsNoImageGivesTheMessage() throws Exception {
		File bad = new File(WORK, "bad.png");
		Files.write(bad.toPath(), "not an image".getBytes());
		closeImage();
		choose("Image", "Open");
		chooseFile(bad);
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Unable to open file"));
		assertTrue(item("Image", "Open").isEnabled());
		// After a failed open the window stays in its no-image state: Open is enabled and Save is
		// disabled.
		assertFalse(item("Image", "Save").isEnabled());
	}

	@Test
	void clickingAPixelMovesTheCentreSlidersToItsColour() throws Exception {
		open(twoColours());
		JLabel label = findAll(imagePanel(), JLabel.class).get(0);
		// row 20 is the first blue row
		mouse(imagePanel(), MouseEvent.MOUSE_RELEASED, label.getX() + 5, label.getY() + 20);
		float[] blue = Color.RGBtoHSB(0, 0, 255, null);
		// Pure blue has hue 2/3, so the bar holds 66, and saturation and brightness both read 100;
		// the matching bottom half is 20 × 40 = 800 pixels.
		assertEquals((int) (blue[0] * 100), TissueQuantUI.hueCentreBar.getValue());
		assertEquals(100, TissueQuantUI.satCentreBar.getValue());
		assertEquals(100, TissueQuantUI.intCentreBar.getValue());
		assertEquals("0.66", TissueQuantUI.huecenterTextField.getText());
		assertEquals(800, area(), 0.001);
	}

	@Test
	void typedValueAndEnterMoveTheSlider() throws Exception {
		open(twoColours());
		onEdt(() -> {
			TissueQuantUI.huecenterTextField.setText("0.35");
			// Calls the field's check action directly, in place of pressing Enter.
			TissueQuantUI.huecenterTextField.getActionMap().get("check").actionPerformed(null);
		});
		assertEquals(35, TissueQuantUI.hueCentreBar.getValue());
		assertEquals(0.35, TissueQuantUI.hueCenter, 1e-9);
	}

	@Test
	void thresholdKeepsOnlyLevelsAboveIt() throws Exception {
		open(image("shades.png", 40, 40, g -> {
			g.setColor(Color.getHSBColor(0.5f, 0.5f, 0.5f));
			g.fillRect(0, 0, 40, 20);
			g.setColor(Color.getHSBColor(0.55f, 0.5f, 0.5f));
			g.fillRect(0, 20, 40, 20);
		}));
		slide(TissueQuantUI.hueCentreBar, 50);
		double all = area();
		// Threshold 254 drops part, but not all, of the matched pixels.
		slide(TissueQuantUI.thresholdSlider, 254);
		assertEquals("254", TissueQuantUI.thresholdTextField.getText());
		assertTrue(area() > 0 && area() < all, area() + " of " + all);
	}

	@Test
	void saveWritesTheMapAsAGreyImage() throws Exception {
		open(twoColours());
		File out = new File(WORK, "saved");
		new File(WORK, "saved.png").delete();
		choose("Image", "Save");
		chooseFile(out);
		BufferedImage saved = ImageIO.read(new File(WORK, "saved.png"));
		// The map is saved as a single-channel grey image at the opened image's size.
		assertEquals(BufferedImage.TYPE_BYTE_GRAY, saved.getType());
		assertEquals(40, saved.getWidth());
		assertTrue(status().contains("Select Image->Close"));

		// with no suffix typed, the map takes the whole suffix of the opened file
		open(image("four.jpeg", 40, 40, g -> {
		}));
		new File(WORK, "saved4.jpeg").delete();
		choose("Image", "Save");
		chooseFile(new File(WORK, "saved4"));
		assertEquals(40, ImageIO.read(new File(WORK, "saved4.jpeg")).getWidth());
	}

	@Test
	void saveIntoAFolderWithADotKeepsTheChosenName() throws Exception {
		open(twoColours());
		File folder = new File(WORK, "first.last");
		folder.mkdirs();
		new File(folder, "map.png").delete();
		choose("Image", "Save");
		chooseFile(new File(folder, "map"));
		assertTrue(new File(folder, "map.png").isFile());
	}

	@Test
	void largeImagesAreShrunkToAThousandPixels() throws Exception {
		open(image("large.png", 1200, 1000, g -> {
		}));
		// The 1200 × 1000 image is brought to width 1000 with the height following at 834, while
		// the 1500 × 800 image is kept at full size.
		assertEquals(1000, map().getWidth());
		assertEquals(834, map().getHeight());
		open(image("wide.png", 1500, 800, g -> {
		}));
		assertEquals(1500, map().getWidth());
		assertEquals(800, map().getHeight());

		// shrunk by 2 each way, so every counted pixel stands for 4
		open(image("halves.png", 2000, 1000, g -> {
			g.setColor(Color.getHSBColor(0.5f, 0.5f, 0.5f));
			g.fillRect(0, 0, 1000, 1000);
		}));
		onEdt(() -> {
			TissueQuantUI.satCentreBar.setValue(50);
			TissueQuantUI.intCentreBar.setValue(50);
		});
		slide(TissueQuantUI.hueCentreBar, 50);
		// The left half, 1000 × 1000, is 500 × 500 on the shrunk map; 250,000 counted pixels times
		// 4 gives back the original 1,000,000.
		assertEquals(1000 * 1000, area(), 0.001);
	}

	@Test
	void calibrationLineShowsLengthAndAngle() throws Exception {
		closeImage();
		choose("Image", "Open for Calibration");
		chooseFile(twoColours());
		TissueQuantUI.MyPanel2 panel = imagePanel();
		mouse(panel, MouseEvent.MOUSE_PRESSED, 10, 10);
		mouse(panel, MouseEvent.MOUSE_DRAGGED, 40, 50);
		mouse(panel, MouseEvent.MOUSE_RELEASED, 40, 50);
		// A dx of 30 and a dy of 40 give length 50; with y growing downward the angle is
		// atan2(-40, 30) ≈ -53.13°, which is reported as 306.87.
		assertTrue(status().contains("angle = 306.87"), status());
		assertTrue(status().endsWith("length = 50pixels"), status());
	}

	@Test
	void exitAndWindowCloseAskFirstAndBatchCloseHidesThePanel() throws Exception {
		choose("Image", "Exit");
		assertEquals("Are you sure you want to exit?", answer(JOptionPane.CANCEL_OPTION));
		TissueQuantUI frame = ui();
		// The close event is sent on the event thread and the confirmation is answered with
		// Cancel, which must leave the frame showing.
		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		answer(JOptionPane.CANCEL_OPTION);
		assertTrue(frame.isShowing());

		openAndCloseTheBatchPanel();
	}
}
