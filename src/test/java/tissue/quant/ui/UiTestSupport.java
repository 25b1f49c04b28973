/*
 * Starts the program once against a copied settings workbook and lets tests drive its AWT menus
 * and Swing dialogs from outside the event thread. Actions are queued with invokeLater, so a modal
 * dialog they open does not block the test. await then polls the showing windows other than the
 * program's own until the wanted component appears, and chooseFile or answer settle it on the
 * event thread. idle waits until everything queued before it has run. Other helpers read results
 * back (the status text, its area figure and the grey map) or draw PNG inputs on a white
 * background.
 */
package tissue.quant.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import tissue.quant.utility.TissueQuantProperties;

/** Starts the program once, on a copy of the colour-settings workbook, and drives its window. */
class UiTestSupport {

	/**
	 * Working copy of the workbook; once the property points here, the program started by ui()
	 * uses this copy instead of the configured file.
	 */
	static final File SETTINGS = new File("target/test-settings/ColorSettings.xls");
	static final File WORK = new File("target/test-work");
	private static TissueQuantUI ui;

	/**
	 * Synchronized so that concurrent callers start the program only once and all receive the same
	 * instance.
	 */
	static synchronized TissueQuantUI ui() throws Exception {
		if (ui == null) {
			WORK.mkdirs();
			SETTINGS.getParentFile().mkdirs();
			// The copy is made from the configured path before the property is reassigned, so main
			// starts on the copy; REPLACE_EXISTING overwrites a copy left by an earlier run.
			Files.copy(new File(TissueQuantProperties.COLOR_SETTINGS_EXCEL_PATH).toPath(), SETTINGS.toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			TissueQuantProperties.COLOR_SETTINGS_EXCEL_PATH = SETTINGS.getPath();
			TissueQuantUI.main(new String[0]);
			// Lets start-up work already queued on the event thread finish before the instance is
			// fetched.
			idle();
			ui = TissueQuantUI.getInstance();
		}
		return ui;
	}

	/**
	 * Posts an empty task and waits for it; the event queue runs tasks in order, so every event
	 * posted earlier has run when this returns.
	 */
	static void idle() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Moves a slider to v, through another value so that it fires even when it stands at v */
	static void slide(JSlider slider, int v) throws Exception {
		onEdt(() -> {
			// For example, slide(s, 5) sets 0 and then 5, while slide(s, 0) sets 1 and then 0.
			slider.setValue(v == 0 ? 1 : 0);
			slider.setValue(v);
		});
	}

	/**
	 * Tries each top-level menu with that label, including its nested submenus, and fails the test
	 * only if none of them holds the item.
	 */
	static MenuItem item(String menu, String label) throws Exception {
		MenuBar bar = ui().getMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++)
			if (bar.getMenu(i).getLabel().equals(menu)) {
				MenuItem found = find(bar.getMenu(i), label);
				if (found != null)
					return found;
			}
		throw new AssertionError("no menu item " + menu + " > " + label);
	}

	private static MenuItem find(Menu menu, String label) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			MenuItem it = menu.getItem(i);
			if (it.getLabel().equals(label))
				return it;
			// A submenu is itself a MenuItem, so once its own label misses, the search descends
			// into it depth-first.
			MenuItem inSubmenu = it instanceof Menu ? find((Menu) it, label) : null;
			if (inSubmenu != null)
				return inSubmenu;
		}
		return null;
	}

	/** Chooses an enabled menu item as AWT does: its listeners run on the event thread. */
	static void choose(String menu, String label) throws Exception {
		MenuItem it = item(menu, label);
		assertTrue(it.isEnabled(), label + " is disabled");
		// Queued rather than awaited, because a listener that opens a modal dialog would otherwise
		// hold the test thread until the dialog closed, and the test could never answer it.
		SwingUtilities.invokeLater(() -> {
			ActionEvent ev = new ActionEvent(it, ActionEvent.ACTION_PERFORMED, it.getActionCommand());
			for (ActionListener l : it.getActionListeners())
				l.actionPerformed(ev);
		});
	}

	static void click(AbstractButton b) {
		assertTrue(b.isEnabled(), b.getText() + " is disabled");
		// doClick is queued for the same reason: a dialog it opens must not block the caller.
		SwingUtilities.invokeLater(b::doClick);
	}

	/**
	 * Depth-first walk; a matching container is listed before its own descendants.
	 */
	static <T extends Component> List<T> findAll(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(findAll((Container) child, type));
		}
		return found;
	}

	/**
	 * Text must match exactly, and the first button in walk order wins.
	 */
	static <T extends AbstractButton> T button(Container c, Class<T> type, String text) {
		for (T b : findAll(c, type))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	/** Waits for a showing dialog that holds a component of the given type. */
	static <T extends Component> T await(Class<T> type) throws Exception {
		// Polls every 50 ms for up to 20 seconds; a showing window that is itself of the type is
		// returned before its contents are searched.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows())
				if (w != ui && w.isShowing()) {
					if (type.isInstance(w))
						return type.cast(w);
					List<T> found = findAll(w, type);
					if (!found.isEmpty())
						return found.get(0);
				}
			Thread.sleep(50);
		}
		// fail always throws; its generic return only satisfies the method's type.
		return fail("no dialog with " + type.getSimpleName());
	}

	static void chooseFile(File f) throws Exception {
		JFileChooser chooser = await(JFileChooser.class);
		// Selection and approval run together on the event thread; approveSelection closes the
		// chooser, so the call that opened it can return the file.
		onEdt(() -> {
			chooser.setSelectedFile(f);
			chooser.approveSelection();
		});
		idle();
	}

	/** Answers the showing option pane and returns its message. */
	static String answer(int option) throws Exception {
		JOptionPane pane = await(JOptionPane.class);
		String message = String.valueOf(pane.getMessage());
		// Setting an option value such as JOptionPane.YES_OPTION closes the dialog that the
		// program's call is waiting on.
		onEdt(() -> pane.setValue(option));
		idle();
		return message;
	}

	/** Opens BatchProcess > Color Analysis, sees its panel shown, and closes it with its Close button */
	static void openAndCloseTheBatchPanel() throws Exception {
		choose("BatchProcess", "Color Analysis");
		idle();
		// The button is looked up in the main content pane, so the batch panel must be shown
		// inside the main window, not in a dialog.
		JButton close = button(ui().getContentPane(), JButton.class, "Close");
		assertTrue(close.isShowing());
		click(close);
		idle();
		assertFalse(close.isShowing());
		assertTrue(item("Image", "Open").isEnabled());
	}

	static String status() throws Exception {
		// The status label is whatever sits in the SOUTH slot of the content pane's BorderLayout;
		// the casts fail if that layout or component changes.
		BorderLayout layout = (BorderLayout) ui().getContentPane().getLayout();
		return ((JLabel) layout.getLayoutComponent(BorderLayout.SOUTH)).getText();
	}

	static double area() throws Exception {
		// A status holding "AREA= 12.5" yields 12.5; only digits and dots are captured, so a sign
		// or exponent would be lost.
		Matcher m = Pattern.compile("AREA= ([0-9.]+)").matcher(status());
		assertTrue(m.find(), status());
		return Double.parseDouble(m.group(1));
	}

	static void closeImage() throws Exception {
		idle();
		// Only closes when Close is enabled, because choose asserts an enabled item, so this also
		// works when no image is open.
		if (item("Image", "Close").isEnabled()) {
			choose("Image", "Close");
			idle();
		}
	}

	static void open(File f) throws Exception {
		closeImage();
		choose("Image", "Open");
		chooseFile(f);
	}

	static File image(String name, int w, int h, Consumer<Graphics2D> painter) throws Exception {
		return image(new File(WORK, name), w, h, painter);
	}

	static File image(File f, int w, int h, Consumer<Graphics2D> painter) throws Exception {
		// TYPE_INT_RGB has no alpha channel; the white fill gives every painter the same
		// background.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		painter.accept(g);
		g.dispose();
		f.getParentFile().mkdirs();
		// Always written as PNG, whatever the file name's extension.
		ImageIO.write(img, "png", f);
		return f;
	}

	/** The grey map shown beside the image */
	static BufferedImage map() throws Exception {
		// Returns the first label with an icon inside any MyPanel, and expects that icon to be an
		// ImageIcon.
		for (MyPanel p : findAll(ui().getContentPane(), MyPanel.class))
			for (JLabel l : findAll(p, JLabel.class)) {
				Icon icon = l.getIcon();
				if (icon != null)
					return buffered(((ImageIcon) icon).getImage());
			}
		return fail("no map shown");
	}

	static BufferedImage buffered(Image img) {
		// Redrawing into a fresh RGB image gives getRGB access to the pixels, whatever kind of
		// Image the icon held.
		BufferedImage b = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
		b.createGraphics().drawImage(img, 0, 0, null);
		return b;
	}

	static TissueQuantUI.MyPanel2 imagePanel() throws Exception {
		// First match in walk order; get(0) throws if no such panel is shown.
		return findAll(ui().getContentPane(), TissueQuantUI.MyPanel2.class).get(0);
	}

	static void mouse(Component c, int id, int x, int y) throws Exception {
		// Dispatched synchronously on the event thread with no modifiers, a click count of 1 and
		// the left button; id selects press, release, drag and so on.
		onEdt(() -> c.dispatchEvent(
				new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}
}
