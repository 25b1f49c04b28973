/*
 * Runs a Swing tool that measures how much of an image matches a chosen colour, with batch, resize
 * and calibration modes. prepare scales an opened image and splits it into hue, saturation and
 * brightness arrays. weight multiplies Gaussian terms around the shared static centres and widths,
 * stretches the product to a 0–255 gray image and reports area and score. Sliders, text fields and
 * image clicks change those statics, and each change passes through stateChanged, which reruns
 * weight, refreshView and threshold. Batch mode reads a named setting with getsettings, runs
 * weightBatch and optionally areaEncircled, then writes jxl workbooks and JPEGs under a results
 * folder. createUI must run first.
 */
package tissue.quant.ui;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.NumberFormatter;

import jxl.Cell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import tissue.quant.utility.TissueQuantProperties;
import tissue.quant.utility.TissueQuantUtility;

/**
 *
 * @Description : Main User Interface of the TissueQuant software.
 *
 */
public class TissueQuantUI extends JFrame implements ActionListener, ChangeListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Workbook helper: getColorSettingsExcelFile supplies the colour-settings workbook that
	 * populateColorSettingsToList, getsettings and the batch run all read.
	 */
	private TissueQuantUtility util = new TissueQuantUtility();
	private JSplitPane splitPane1, splitPane2;
	/**
	 * Static, so the anonymous Enter and focus handlers and the MyPanel2 click handler set them
	 * directly. The six colour sliders run 0..100, and stateChanged divides by 100 to get
	 * parameters in 0..1. The threshold slider runs 0..255 on the gray levels that weight
	 * produces.
	 */
	public static JSlider hueCentreBar, hueRangeBar, satCentreBar,
	satRangeBar, intCentreBar, intRangeBar,
	thresholdSlider;
	/**
	 * name ends up holding the last output path built by a resize, batch or workbook step. files
	 * holds the bare file name of the image the current loop iteration is handling, and it appears
	 * in progress messages.
	 */
	private String name, files;
	/**
	 * Absolute path of the image being processed. prepare, prepare4Resize and the Save
	 * default-extension logic read only this field, so open, calibration and each batch or resize
	 * iteration set it before calling them.
	 */
	private String imageFileName = "  ";
	/**
	 * Copied from origImWidth and origImHeight by weight and weightBatch. areaEncircled, label,
	 * inImage and connect then use them as the grid size, so they must describe the scaled image
	 * whose histArray is being read.
	 */
	private int height, width;
	/**
	 * Measured area in the current unit: the counted pixels, times scaleFactor squared when the
	 * image was shrunk, times scaleArea. It is set by weight, weightBatch and threshold, and the
	 * batch workbooks write it directly.
	 */
	private double area = 0;
	private int threshold = 0;
	private int count;
	/**
	 * Mean gray value, whose unit depends on the writer. weight leaves the mean over counted
	 * pixels on a 0..255 scale, threshold leaves the mean over all pixels on 0..255, and
	 * weightBatch leaves a percentage. Status lines convert the 0..255 forms by dividing by 255
	 * and multiplying by 100.
	 */
	private float meanValue;
	private double[] weight, weightL;
	private JButton saveColorSettingsButton;
	private JComboBox colorSettingComboBox;

	/**
	 * Menu elements
	 */
	private MenuBar menuBar;
	private Menu imageMenu, batchProcessMenu, helpMenu, helpVideosMenuItem,
	colorSettingsMenu;
	private MenuItem openMenuItem, saveMenuItem, closeMenuItem, exitMenuItem,
	startMenuItem, helpContentsMHTMenuItem, aboutMenuItem, setScaleMenuItem,
	reSizeMenuItem, calibrationMenuItem;
	/**
	 * Read by MyPanel2. Line drawing and measuring happen only while isCalibration and isOpened
	 * are both true, and isClosed makes the next paint reset the line's end points.
	 */
	private boolean isCalibration = false, isOpened = false, isClosed = false;
	private JFileChooser fileChooser;

	private ImageIcon imageIcon;
	private MyPanel thresholdPanel, huePanel, saturationPanel, intensityPanel;
	private Image originalImage;
	private int[] imageArray;
	/**
	 * Per-pixel hue, saturation and brightness in 0..1, row-major over the scaled image and filled
	 * by prepare. weight and weightBatch read them, so prepare must have run for the current
	 * image.
	 */
	private double[] hArray, sArray, iArray;
	private float[] hsi;
	private int[] rgbArrh, rgbArrs, rgbArri;
	private int origImWidth, origImHeight;
	private JLabel originalImageLabel;
	private JScrollPane imageScrollPane;
	private JButton cancelButton;
	private Container content;

	private JPanel controlPanel;
	private JPanel comboBoxPanel;

	private JPanel barPanel, miscPanel;
	private Box box1, box2, box3;

	public static JFormattedTextField huecenterTextField, huerangeTextField,
	saturationCenterTextField, saturationRangeTextField, intensityCenterTextField,
	intensityRangeTextField, thresholdTextField;

	private MyPanel2 imagePanel;
	private JLabel status, setLabel;

	/**
	 * histImage is the gray weight image, or the filled-region image after areaEncircled.
	 * threshImage is what Image->Save writes: either histImage itself or the last thresholded
	 * image from threshold.
	 */
	private Image histImage, threshImage;
	/**
	 * ARGB gray pixels of histImage, row-major at the scaled size. threshold and areaEncircled
	 * read the red byte back as the gray level, and areaEncircled overwrites the array with black
	 * and white.
	 */
	private int[] histArray;
	private int histWidth, histHeight;
	private JLabel comboStatus;
	private JScrollPane threshImageScrollPane;
	private JPanel threshImagePanel, processPanel, processLabelPanel;
	private Image hueImage, saturationImage, intensityImage;
	/**
	 * Scratch grids for the legend strips in refreshView; only their first 20 rows and 200 columns
	 * are used.
	 */
	private float[][] hueArr, intensityArr, saturationArr;
	/**
	 * hue Center, hue Width, saturation Centre, saturation Width, intensity
	 * Centre, intensity Width (all inputs to this object)
	 */
	public static double hueCenter, hueWidth, saturationCenter,
	saturationWidth, intensityCenter, intensityWidth;
	private MenuItem colorSelectionMP4MenuItem, batchEncircledMP4MenuItem,
	batchProcessQuantificationMP4MenuItem,
	encircledRegionMP4MenuItem, stainQuantificationMP4MenuItem,
	colorSettingsDeleteMenuItem, colorSettingsViewMenuItem;
	private JRadioButton rbScore, rbArea;
	private MenuItem loadSettingsMenuItem;
	/**
	 * Working grids for areaEncircled, indexed [row][column]. inMatrix holds values still to be
	 * flood-filled, and label clears each visited cell to 0. outMatrix holds the region number
	 * label gave each cell.
	 */
	private int[][] inMatrix, outMatrix;
	/**
	 * color is the value that label and areaEncircled compare cells against. size counts the
	 * pixels of the region label is currently filling and is reset to 0 before each new region.
	 */
	private int color = 0, size = 0;
	/**
	 * Sizes in pixels of the recorded enclosed areas, in the order connect recorded them, starting
	 * at index 0. Zero entries are unused slots and are skipped when workbooks are written.
	 */
	private int[] sizea;
	/**
	 * pb is the two-level image areaEncircled works on: 255 for bright pixels, 25 otherwise. pa is
	 * the output mask, nonzero where connect filled a region or marked a seed.
	 */
	private int[][] pa, pb;
	private String SettingString, imname;
	private int scoreOrArea = 1;// 1 : Score, else area only
	private static TissueQuantUI instance = null;
	private List<String> colorSettingsList = new LinkedList<String>();
	private JButton processButton;
	private boolean isSingleImage = false;
	/**
	 * scaleFactor is 0 when scaleImage kept the original size, and otherwise the ratio of the
	 * larger side to 1000. The area code tests scaleFactor > 0 to decide whether to multiply
	 * counts by its square.
	 */
	private double scaledHeight, scaledWidth, scaleFactor;
	private JLabel thresholdLabel;
	/**
	 * Region centres, indexed by region label (at most 98). connect() moves the seed of each
	 * recorded area to that area's number, from 1.
	 */
	private int[] avgx = new int[100];
	private int[] avgy = new int[100];
	/**
	 * objects is copied from indx at the end of areaEncircled and sets how many numbers the batch
	 * run draws. indx counts recorded areas during connect. msg keeps label from showing its size
	 * warning more than once per region.
	 */
	private int objects = 0;
	private boolean msg;
	private int indx = 0;
	private Map<String, String> map = new LinkedHashMap<String, String>();
	private MenuItem colorSettingsSaveAsMenuItem;
	public static String txtUnitLength;
	/**
	 * Calibration scale. scaleLength multiplies measured line lengths in MyPanel2, and scaleArea
	 * multiplies every reported area.
	 */
	public static double scaleLength, scaleArea;
	private String txtUnitArea;
	public static double measure;
	public static int numPix;
	/**
	 * Parent of the folder chosen for the last batch or resize run, so the next folder chooser
	 * opens beside it. openSingleImagePath plays the same role for Image->Open.
	 */
	public String batchProcessPath;
	boolean registerClicked = false;
	private String openSingleImagePath;

	public boolean isRegisterClicked() {
		return registerClicked;
	}

	/**
	 * The constructor
	 */
	private TissueQuantUI() {

	}

	/**
	 * @return single instance, singleton pattern
	 */
	public static TissueQuantUI getInstance() {
		// Lazily creates the one frame on the first call. main calls this on the Swing event
		// thread, and every later caller shares that instance and its state.
		if (instance == null)
			instance = new TissueQuantUI();
		return instance;
	}

	/**
	 * Starts the tool: builds the main window and shows it on the Swing thread
	 */
	public static void main(String[] args) {
		// Construction and layout run on the event thread through invokeLater. createUI must come
		// before setSize and setVisible, because it builds every component, menu and default the
		// window shows.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				TissueQuantUI ui = getInstance();
				ui.createUI();
				ui.setSize(1200, 800);
				ui.setVisible(true);
			}
		});
	}

	/**
	 * Asks for confirmation and closes the application
	 */
	public void checkExit() {
		// Used by the window-closing listener. On cancel the close operation becomes
		// DO_NOTHING_ON_CLOSE. JFrame applies its close operation after the listeners run, so with
		// the default operation the frame would be hidden even though the user declined.
		int optionValue = JOptionPane.showConfirmDialog(this,
				"Are you sure you want to exit?", "Confirmation",
				JOptionPane.OK_CANCEL_OPTION);
		if (optionValue == JOptionPane.OK_OPTION) {
			System.exit(0);
		} else
			this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}

	
	/**
	 * Creates GUI
	 */
	public void createUI() {

		content = getContentPane();

		// Menus for main window
		imageMenu = new Menu(TissueQuantProperties.MENU_IMAGE);
		batchProcessMenu = new Menu(TissueQuantProperties.MENU_BATCH_PROCESS);
		colorSettingsMenu = new Menu(TissueQuantProperties.MENU_COLOR_SETTINGS);
		helpMenu = new Menu(TissueQuantProperties.MENU_HELP);

		helpContentsMHTMenuItem = new MenuItem(
				TissueQuantProperties.MENU_ITEM_HELP_CONTENTS);

		helpVideosMenuItem = new Menu(
				TissueQuantProperties.MENU_ITEM_HELP_VIDEOS);
		aboutMenuItem = new MenuItem(TissueQuantProperties.MENU_ITEM_HELP_ABOUT);

		batchEncircledMP4MenuItem = new MenuItem(
				TissueQuantProperties.MP4_BATCH_ENCIRCLED_MENU_ITEM);

		batchProcessQuantificationMP4MenuItem = new MenuItem(
				TissueQuantProperties.MP4_BATCH_PROCESS_QUANTIFICATION_MENU_ITEM);
		colorSelectionMP4MenuItem = new MenuItem(
				TissueQuantProperties.MP4_COLOR_SELECTION_MENU_ITEM);
		encircledRegionMP4MenuItem = new MenuItem(
				TissueQuantProperties.MP4_ENCIRCLED_REGION_MENU_ITEM);
		stainQuantificationMP4MenuItem = new MenuItem(
				TissueQuantProperties.MP4_STAIN_QUANTIFICATION_MENU_ITEM);

		loadSettingsMenuItem = new MenuItem("Load Settings");

		reSizeMenuItem = new MenuItem(TissueQuantProperties.RESIZE_MENU_ITEM);

		helpMenu.add(helpContentsMHTMenuItem);
		helpMenu.add(helpVideosMenuItem);
		helpMenu.add(aboutMenuItem);
		helpVideosMenuItem.add(colorSelectionMP4MenuItem);
		helpVideosMenuItem.add(stainQuantificationMP4MenuItem);
		helpVideosMenuItem.add(encircledRegionMP4MenuItem);
		helpVideosMenuItem.add(batchProcessQuantificationMP4MenuItem);
		helpVideosMenuItem.add(batchEncircledMP4MenuItem);

		openMenuItem = new MenuItem(TissueQuantProperties.MENU_ITEM_OPEN);
		saveMenuItem = new MenuItem(TissueQuantProperties.MENU_ITEM_SAVE);
		closeMenuItem = new MenuItem(TissueQuantProperties.MENU_ITEM_CLOSE);
		exitMenuItem = new MenuItem(TissueQuantProperties.MENU_ITEM_EXIT);
		startMenuItem = new MenuItem(TissueQuantProperties.MENU_ITEM_START);
		imageMenu.add(openMenuItem);
		imageMenu.add(saveMenuItem);

		setScaleMenuItem = new MenuItem("Set scale");
		imageMenu.add(setScaleMenuItem);
		setScaleMenuItem.addActionListener(this);
		setScaleMenuItem.setEnabled(true);
		// Calibration defaults: the unit text reads pixels and both scales are 1.0, so areas are
		// raw pixel counts (times scaleFactor squared) until the scale changes. weight and
		// threshold show sq. plus the unit for any other unit text.
		txtUnitLength = "pixels";
		scaleLength = 1.0;
		scaleArea = 1.0;
		measure = 1.0;
		numPix = 1;
		calibrationMenuItem = new MenuItem("Open for Calibration");
		imageMenu.add(calibrationMenuItem);
		imageMenu.add(closeMenuItem);
		imageMenu.add(exitMenuItem);

		batchProcessMenu.add(startMenuItem);
		batchProcessMenu.add(reSizeMenuItem);

		colorSettingsViewMenuItem = new MenuItem(
				TissueQuantProperties.MENU_ITEM_COLOR_SETTINGS_VIEW);
		colorSettingsDeleteMenuItem = new MenuItem(
				TissueQuantProperties.MENU_ITEM_COLOR_SETTINGS_DELETE);
		colorSettingsSaveAsMenuItem = new MenuItem(
				TissueQuantProperties.MENU_ITEM_COLOR_SETTINGS_SAVE_AS);
		colorSettingsMenu.add(colorSettingsViewMenuItem);
		colorSettingsMenu.add(colorSettingsSaveAsMenuItem);
		colorSettingsMenu.add(colorSettingsDeleteMenuItem);
		colorSettingsMenu.add(loadSettingsMenuItem);
		// Load Settings stays disabled until an image is opened through Image->Open, and
		// Image->Close disables it again.
		loadSettingsMenuItem.setEnabled(false);

		menuBar = new MenuBar();
		menuBar.add(imageMenu);
		menuBar.add(batchProcessMenu);
		menuBar.add(colorSettingsMenu);
		menuBar.add(helpMenu);

		saveColorSettingsButton = new JButton(
				TissueQuantProperties.BUTTON_SAVE_COLOR_SETTINGS);
		// Hidden until refreshView shows it, so colour settings can only be saved once an image
		// has been scored.
		saveColorSettingsButton.setVisible(false);

		saveColorSettingsButton.addActionListener(this);
		saveMenuItem.addActionListener(this);
		batchProcessMenu.addActionListener(this);
		colorSettingComboBox = new JComboBox();

		calibrationMenuItem.addActionListener(this);
		calibrationMenuItem.setEnabled(true);

		openMenuItem.addActionListener(this);

		closeMenuItem.addActionListener(this);
		exitMenuItem.addActionListener(this);
		startMenuItem.addActionListener(this);
		helpContentsMHTMenuItem.addActionListener(this);
		colorSelectionMP4MenuItem.addActionListener(this);
		batchEncircledMP4MenuItem.addActionListener(this);
		batchProcessQuantificationMP4MenuItem.addActionListener(this);
		encircledRegionMP4MenuItem.addActionListener(this);
		stainQuantificationMP4MenuItem.addActionListener(this);
		aboutMenuItem.addActionListener(this);
		reSizeMenuItem.addActionListener(this);

		colorSettingsViewMenuItem.addActionListener(this);
		colorSettingsDeleteMenuItem.addActionListener(this);
		colorSettingsSaveAsMenuItem.addActionListener(this);
		loadSettingsMenuItem.addActionListener(this);

		setMenuBar(menuBar);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				checkExit();
			}
		});
		BufferedImage img = null;
		try {
			// Reads the window icon. A missing or unreadable icon file only produces a message,
			// and the window keeps the platform icon.
			img = ImageIO.read(new File(TissueQuantProperties.TOOL_ICON_PNG));
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Corrupted installation!");
		}
		if (img != null) {
			setIconImage(img);
		}


		/**
		 * Following statements create original image panel
		 */
		imagePanel = new MyPanel2();
		imagePanel.setAutoscrolls(true);
		originalImageLabel = new JLabel("");

		imageIcon = new ImageIcon(imageFileName);
		imagePanel.add(originalImageLabel);

		imageScrollPane = new JScrollPane();
		imageScrollPane.setViewportView(imagePanel);
		box1 = new Box(BoxLayout.X_AXIS);
		box2 = new Box(BoxLayout.X_AXIS);
		box3 = new Box(BoxLayout.X_AXIS);

		Box.createRigidArea(new Dimension(1, 1));
		Box.createRigidArea(new Dimension(1, 1));
		Box.createRigidArea(new Dimension(1, 1));
		Box.createRigidArea(new Dimension(1, 1));
		Box.createRigidArea(new Dimension(1, 1));

		comboBoxPanel = new JPanel();

		processPanel = new JPanel();
		processPanel.setLayout(new BorderLayout());
		processLabelPanel = new JPanel();
		GridLayout grid1 = new GridLayout();

		processLabelPanel.setLayout(grid1);

		GridBagLayout gridBagLayout = new GridBagLayout();
		// Twelve columns and nine rows. Only column 2, which holds the combo box and the
		// encircled-area button, gets spare width.
		gridBagLayout.columnWidths = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		comboBoxPanel.setLayout(gridBagLayout);

		setLabel = new JLabel(TissueQuantProperties.LABEL_COLOR_SETTING);
		GridBagConstraints gbc_setLabel = new GridBagConstraints();
		gbc_setLabel.insets = new Insets(0, 0, 5, 5);
		gbc_setLabel.gridx = 0;
		gbc_setLabel.gridy = 0;
		comboBoxPanel.add(setLabel, gbc_setLabel);

		JLabel label = new JLabel("    ");
		GridBagConstraints gbc_label = new GridBagConstraints();
		gbc_label.anchor = GridBagConstraints.EAST;
		gbc_label.insets = new Insets(0, 0, 5, 5);
		gbc_label.gridx = 1;
		gbc_label.gridy = 0;
		comboBoxPanel.add(label, gbc_label);

		colorSettingComboBox = new JComboBox();
		GridBagConstraints gbc_comboBox = new GridBagConstraints();
		gbc_comboBox.insets = new Insets(0, 0, 5, 5);
		gbc_comboBox.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBox.gridx = 2;
		gbc_comboBox.gridy = 0;
		colorSettingComboBox.setRenderer(new ComboBoxRenderer());
		comboBoxPanel.add(colorSettingComboBox, gbc_comboBox);


		JLabel lblNewLabel_5 = new JLabel("      ");
		GridBagConstraints gbc_lblNewLabel_5 = new GridBagConstraints();
		gbc_lblNewLabel_5.insets = new Insets(0, 0, 5, 5);
		gbc_lblNewLabel_5.gridx = 7;
		gbc_lblNewLabel_5.gridy = 0;
		comboBoxPanel.add(lblNewLabel_5, gbc_lblNewLabel_5);


		JLabel lblNewLabel_3 = new JLabel("       ");
		GridBagConstraints gbc_lblNewLabel_3 = new GridBagConstraints();
		gbc_lblNewLabel_3.insets = new Insets(0, 0, 5, 0);
		gbc_lblNewLabel_3.gridx = 10;
		gbc_lblNewLabel_3.gridy = 0;
		comboBoxPanel.add(lblNewLabel_3, gbc_lblNewLabel_3);

		JLabel lblBlank = new JLabel("     ");
		GridBagConstraints gbc_lblBlank = new GridBagConstraints();
		gbc_lblBlank.insets = new Insets(0, 0, 5, 5);
		gbc_lblBlank.gridx = 0;
		gbc_lblBlank.gridy = 1;
		comboBoxPanel.add(lblBlank, gbc_lblBlank);
		ButtonGroup BG = new ButtonGroup();

		rbScore = new JRadioButton(
				TissueQuantProperties.RADIO_BUTTON_SCORE_AND_TOTAL_AREA);
		GridBagConstraints gbc_btnImageScore = new GridBagConstraints();
		gbc_btnImageScore.anchor = GridBagConstraints.WEST;
		gbc_btnImageScore.insets = new Insets(0, 0, 5, 5);
		gbc_btnImageScore.gridx = 0;
		gbc_btnImageScore.gridy = 2;
		comboBoxPanel.add(rbScore, gbc_btnImageScore);
		// Score and total area is the initial choice, matching scoreOrArea's initial value of 1.
		// The button group keeps the two choices exclusive.
		rbScore.setSelected(true);

		rbArea = new JRadioButton(
				TissueQuantProperties.RADIO_BUTTON_ENCIRCLED_AREA);
		GridBagConstraints gbc_btnEncircledArea = new GridBagConstraints();
		gbc_btnEncircledArea.anchor = GridBagConstraints.WEST;
		gbc_btnEncircledArea.insets = new Insets(0, 0, 5, 5);
		gbc_btnEncircledArea.gridx = 2;
		gbc_btnEncircledArea.gridy = 2;
		comboBoxPanel.add(rbArea, gbc_btnEncircledArea);

		BG.add(rbScore);
		BG.add(rbArea);

		JLabel lblNewLabel = new JLabel("            ");
		GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
		gbc_lblNewLabel.insets = new Insets(0, 0, 5, 5);
		gbc_lblNewLabel.gridx = 0;
		gbc_lblNewLabel.gridy = 3;
		comboBoxPanel.add(lblNewLabel, gbc_lblNewLabel);

		processButton = new JButton(TissueQuantProperties.BUTTON_PROCESS);
		GridBagConstraints gbc_btnProcess = new GridBagConstraints();
		gbc_btnProcess.anchor = GridBagConstraints.EAST;
		gbc_btnProcess.insets = new Insets(0, 0, 5, 5);
		gbc_btnProcess.gridx = 0;
		gbc_btnProcess.gridy = 4;
		comboBoxPanel.add(processButton, gbc_btnProcess);

		processButton.addActionListener(this);


		cancelButton = new JButton(TissueQuantProperties.BUTTON_CLOSE);
		GridBagConstraints gbc_btnNewButton = new GridBagConstraints();
		gbc_btnNewButton.anchor = GridBagConstraints.WEST;
		gbc_btnNewButton.insets = new Insets(0, 0, 5, 5);
		gbc_btnNewButton.gridx = 2;
		gbc_btnNewButton.gridy = 4;		
		comboBoxPanel.add(cancelButton, gbc_btnNewButton);

		comboStatus = new JLabel(" ");
		processLabelPanel.add(comboStatus);

		rbScore.setSelected(true);

		rbScore.addActionListener(this);
		rbArea.addActionListener(this);

		processPanel.add(comboBoxPanel, BorderLayout.NORTH);
		processPanel.add(processLabelPanel, BorderLayout.SOUTH);

		// The process panel appears only in batch and resize mode. There, startMenuItem and
		// resizeImages put it into the right-hand scroll pane in place of the thresholded image.
		processPanel.setVisible(false);

		cancelButton.addActionListener(this);

		threshImagePanel = new JPanel();
		threshImagePanel.setLayout(new BorderLayout());
		thresholdPanel = new MyPanel();
		thresholdLabel = new JLabel("");

		thresholdPanel.add(thresholdLabel);

		threshImagePanel.add(processPanel, BorderLayout.NORTH);
		threshImageScrollPane = new JScrollPane(thresholdPanel);
		threshImageScrollPane.setViewportView(thresholdPanel);

		threshImagePanel.add(threshImageScrollPane, BorderLayout.CENTER);

		// Default width-slider position: the configured default width times 100, since width
		// sliders hold hundredths. For example, a default of 0.2 puts them at 20.
		double d = Double
				.parseDouble(TissueQuantProperties.RANGE_SLIDER_DEFAULT_VALUE) * 100;

		barPanel = new JPanel();

		// Centre sliders keep JSlider's default midpoint of 50, which matches the 0.5 centres set
		// later in createUI.
		hueCentreBar = new JSlider(0, 100);
		hueCentreBar.setMajorTickSpacing(25);
		hueCentreBar.setMinorTickSpacing(1);
		hueCentreBar.setPaintLabels(true);
		hueCentreBar.setPaintTicks(true);
		hueCentreBar.setVisible(false);

		hueRangeBar = new JSlider(0, 100);
		hueRangeBar.setMajorTickSpacing(25);
		hueRangeBar.setMinorTickSpacing(1);
		hueRangeBar.setPaintLabels(true);
		hueRangeBar.setPaintTicks(true);
		hueRangeBar.setVisible(false);
		hueRangeBar.setValue((int) d);

		satCentreBar = new JSlider(0, 100);
		satCentreBar.setMajorTickSpacing(25);
		satCentreBar.setMinorTickSpacing(1);
		satCentreBar.setPaintLabels(true);
		satCentreBar.setPaintTicks(true);
		satCentreBar.setVisible(false);

		satRangeBar = new JSlider(0, 100);
		satRangeBar.setMajorTickSpacing(25);
		satRangeBar.setMinorTickSpacing(1);
		satRangeBar.setPaintLabels(true);
		satRangeBar.setPaintTicks(true);
		satRangeBar.setVisible(false);
		satRangeBar.setValue((int) d);

		intCentreBar = new JSlider(0, 100);
		intCentreBar.setMajorTickSpacing(25);
		intCentreBar.setMinorTickSpacing(1);
		intCentreBar.setPaintLabels(true);
		intCentreBar.setPaintTicks(true);
		intCentreBar.setVisible(false);

		intRangeBar = new JSlider(0, 100);
		intRangeBar.setMajorTickSpacing(25);
		intRangeBar.setMinorTickSpacing(1);
		intRangeBar.setPaintLabels(true);
		intRangeBar.setPaintTicks(true);
		intRangeBar.setVisible(false);
		intRangeBar.setValue((int) d);

		// The threshold works on the 0..255 gray levels of histImage. It starts at 0, where
		// threshold keeps every nonblack pixel.
		thresholdSlider = new JSlider(0, 255);
		thresholdSlider.setMajorTickSpacing(50);
		thresholdSlider.setMinorTickSpacing(5);
		thresholdSlider.setPaintLabels(true);
		thresholdSlider.setPaintTicks(true);

		thresholdSlider.setVisible(false);
		thresholdSlider.setValue(0);

		huePanel = new MyPanel();
		saturationPanel = new MyPanel();
		intensityPanel = new MyPanel();

		hueArr = new float[40][200];
		saturationArr = new float[40][200];
		intensityArr = new float[40][200];

		// Legend buffers. Each strip is 200 wide and 40 high, 8000 pixels: the colour rows fill
		// the first 4000 entries and the gray weight rows the last 4000.
		rgbArrh = new int[8000];
		rgbArrs = new int[8000];
		rgbArri = new int[8000];

		// Colour fields show parameters in 0..1 with at most two decimals; the threshold field
		// accepts integers.
		DecimalFormat df = new DecimalFormat("#.##");
		huecenterTextField = new JFormattedTextField(df);
		huecenterTextField.setColumns(3);

		huerangeTextField = new JFormattedTextField(df);
		huerangeTextField.setColumns(3);

		saturationCenterTextField = new JFormattedTextField(df);
		saturationCenterTextField.setColumns(3);

		saturationRangeTextField = new JFormattedTextField(df);
		saturationRangeTextField.setColumns(3);

		intensityCenterTextField = new JFormattedTextField(df);
		intensityCenterTextField.setColumns(3);

		intensityRangeTextField = new JFormattedTextField(df);
		intensityRangeTextField.setColumns(3);

		NumberFormat format = NumberFormat.getIntegerInstance();
		NumberFormatter formatter = new NumberFormatter(format);
		thresholdTextField = new JFormattedTextField(formatter);
		thresholdTextField.setColumns(3);

		huecenterTextField.setEditable(false);
		huerangeTextField.setEditable(false);
		saturationCenterTextField.setEditable(false);
		saturationRangeTextField.setEditable(false);
		intensityCenterTextField.setEditable(false);
		intensityRangeTextField.setEditable(false);
		thresholdTextField.setEditable(false);

		// Each of hp, sp and intp stacks a centre slider, its legend strip and its width slider;
		// the lab panels stay empty as spacers.
		JPanel hp = new JPanel(new GridLayout(3, 1));
		JPanel lab1 = new JPanel(new GridLayout(3, 1));
		JPanel sp = new JPanel(new GridLayout(3, 1));
		JPanel lab2 = new JPanel(new GridLayout(3, 1));
		JPanel intp = new JPanel(new GridLayout(3, 1));
		JPanel lab3 = new JPanel(new GridLayout(3, 1));

		hp.add(hueCentreBar);
		hp.add(huePanel);
		hp.add(hueRangeBar);
		sp.add(satCentreBar);
		sp.add(saturationPanel);
		sp.add(satRangeBar);
		intp.add(intCentreBar);
		intp.add(intensityPanel);
		intp.add(intRangeBar);

		barPanel.setLayout(new FlowLayout());

		barPanel.add(hp);
		barPanel.add(lab1);
		barPanel.add(sp);
		barPanel.add(lab2);
		barPanel.add(intp);
		barPanel.add(lab3);

		// Every slider reports to stateChanged, which tells them apart by source.
		intCentreBar.addChangeListener(this);
		satCentreBar.addChangeListener(this);
		hueCentreBar.addChangeListener(this);
		intRangeBar.addChangeListener(this);
		satRangeBar.addChangeListener(this);
		hueRangeBar.addChangeListener(this);
		thresholdSlider.addChangeListener(this);

		rbScore.addActionListener(this);
		rbArea.addActionListener(this);

		JPanel p2 = new JPanel(new FlowLayout());
		p2.add(huecenterTextField);
		p2.add(huerangeTextField);
		p2.add(saturationCenterTextField);
		p2.add(saturationRangeTextField);
		p2.add(intensityCenterTextField);
		p2.add(intensityRangeTextField);
		p2.add(thresholdTextField);

		miscPanel = new JPanel(new GridLayout(3, 1));
		miscPanel.add(thresholdSlider);
		miscPanel.add(p2);
		miscPanel.add(saveColorSettingsButton);

		controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout());
		controlPanel.add(barPanel);
		controlPanel.add(miscPanel);

		splitPane1 = new JSplitPane();
		splitPane1.setLeftComponent(imageScrollPane);
		splitPane1.setRightComponent(threshImageScrollPane);

		int c = content.getWidth();
		System.out.println("  " + c);

		splitPane1.setDividerLocation(c);

		splitPane2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		// The top half holds the image beside the thresholded view, the bottom half the slider
		// controls, and 400 pixels go to the top.
		splitPane2.setDividerLocation(400);
		splitPane2.setTopComponent(splitPane1);
		splitPane2.setBottomComponent(controlPanel);

		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new FlowLayout());
		status = new JLabel(
				"To open an image file, Choose Image->Open menu, to run on multiple images choose Batch Process menu.   Please see Help contents or videos for more details");

		content.setLayout(new BorderLayout());
		content.add(splitPane2, BorderLayout.CENTER);

		content.add(status, BorderLayout.SOUTH);

		// Initial parameters: centres 0.5 and widths 0.2, used by the first weight call when an
		// image is opened. The text fields below are filled from these, so fields and parameters
		// agree before any slider moves.
		hueCenter = 0.5;
		saturationCenter = 0.5;
		intensityCenter = 0.5;
		hueWidth = 0.2;
		saturationWidth = 0.2;
		intensityWidth = 0.2;

		huecenterTextField.setText(Double.toString(hueCenter));
		huerangeTextField.setText(Double.toString(hueWidth));
		saturationCenterTextField.setText(Double.toString(saturationCenter));
		saturationRangeTextField.setText(Double.toString(saturationWidth));
		intensityCenterTextField.setText(Double.toString(intensityCenter));
		intensityRangeTextField.setText(Double.toString(intensityWidth));
		thresholdTextField.setText(Integer.toString(0));

		huecenterTextField.setVisible(false);
		huerangeTextField.setVisible(false);
		saturationCenterTextField.setVisible(false);
		saturationRangeTextField.setVisible(false);
		intensityCenterTextField.setVisible(false);
		intensityRangeTextField.setVisible(false);
		thresholdTextField.setVisible(false);

		saveMenuItem.setEnabled(false);
		closeMenuItem.setEnabled(false);

		// Loads setting names from the colour-settings workbook and builds the extension map. An
		// IOException is only printed.
		try {
			populateColorSettingsToList();
			populateImageSupportingFormatToHashMap();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Enter in a colour field parses the text, scales it by 100 and, when the result is in
		// 0..100, commits the edit and moves the slider, which in turn runs stateChanged. For
		// example, 0.35 gives 35, while 1.5 gives 150 and sends the slider to 0 instead. Focus
		// then moves to the next component.
		huecenterTextField
		.getInputMap()
		.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
		huecenterTextField.getActionMap().put(
				"check",
				new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						double d = Double.parseDouble(huecenterTextField.getText()) * 100;
						if (d >= 0 && d <= 100) {
							try {
								huecenterTextField.commitEdit();

								hueCentreBar.setValue((int) d);
							} catch (ParseException e1) {

								e1.printStackTrace();
							}
						} else
							hueCentreBar.setValue(0);
						huecenterTextField.transferFocus();
						return;
					}
				});
		// Same rule for the hue width: 0.25 moves the width slider to 25, and anything outside
		// 0..1 moves it to 0.
		huerangeTextField
		.getInputMap()
		.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
		huerangeTextField.getActionMap().put(
				"check",
				new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						double d = Double.parseDouble(huerangeTextField.getText()) * 100;
						if (d >= 0 && d <= 100) {
							try {
								huerangeTextField.commitEdit();

								hueRangeBar.setValue((int) d);
							} catch (ParseException e1) {

								e1.printStackTrace();
							}
						}
						else
							hueRangeBar.setValue(0);
						huerangeTextField.transferFocus();
						return;
					}
				});

		saturationCenterTextField
		.getInputMap()
		.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
		saturationCenterTextField.getActionMap().put(
				"check",
				new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						double d = Double.parseDouble(saturationCenterTextField.getText()) * 100;
						if (d >= 0 && d <= 100) {
							try {
								saturationCenterTextField.commitEdit();

								satCentreBar.setValue((int) d);
							} catch (ParseException e1) {

								e1.printStackTrace();
							}

						}
						else
							satCentreBar.setValue(0);
						saturationCenterTextField.transferFocus();
						return;
					}
				});

		saturationRangeTextField
		.getInputMap()
		.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
		saturationRangeTextField.getActionMap().put(
				"check",
				new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {


						double d = Double.parseDouble(saturationRangeTextField.getText()) * 100;
						if (d >= 0 && d <= 100) {
							try {
								saturationRangeTextField.commitEdit();

								satRangeBar.setValue((int) d);
							} catch (ParseException e1) {

								e1.printStackTrace();
							}

						}
						else
							satRangeBar.setValue(0);
						saturationRangeTextField.transferFocus();
						return;
					}
				});

		intensityCenterTextField
		.getInputMap()
		.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
		intensityCenterTextField.getActionMap().put(
				"check",
				new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						double d = Double.parseDouble(intensityCenterTextField.getText()) * 100;
						if (d >= 0 && d <= 100) {
							try {
								intensityCenterTextField.commitEdit();

								intCentreBar.setValue((int) d);
							} catch (ParseException e1) {

								e1.printStackTrace();
							}

						}
						else
							intCentreBar.setValue(0);
						intensityCenterTextField.transferFocus();
						return;
					}
				});

		intensityRangeTextField
		.getInputMap()
		.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
		intensityRangeTextField.getActionMap().put(
				"check",
				new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						double d = Double.parseDouble(intensityRangeTextField.getText()) * 100;
						if (d >= 0 && d <= 100) {
							try {
								intensityRangeTextField.commitEdit();

								intRangeBar.setValue((int) d);
							} catch (ParseException e1) {

								e1.printStackTrace();
							}

						}
						else
							intRangeBar.setValue(0);
						intensityRangeTextField.transferFocus();
						return;
					}
				});

		// The threshold field takes an integer gray level 0..255 and moves the threshold slider
		// directly, without scaling; any other value sets the slider to 0.
		thresholdTextField.getInputMap()
		.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
		thresholdTextField.getActionMap().put("check", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int d = Integer
						.parseInt(thresholdTextField.getText());
				if (d >= 0 && d <= 255) {
					try {
						thresholdTextField.commitEdit();

						thresholdSlider.setValue(d);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
				} else
					thresholdSlider.setValue(0);
				thresholdTextField.transferFocus();
				return;
			}
		});

		// Leaving a colour field applies its text without a range check. JSlider's model clamps
		// out-of-range values into 0..100, so 1.5 ends at 100 and -0.2 at 0.
		huecenterTextField.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				double d = Double.parseDouble(huecenterTextField.getText()) * 100;
				hueCentreBar.setValue((int) d);
			}

			@Override
			public void focusGained(FocusEvent e) {

			}
		});
		huerangeTextField.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				double d = Double.parseDouble(huerangeTextField.getText()) * 100;
				hueRangeBar.setValue((int) d);
			}

			@Override
			public void focusGained(FocusEvent e) {

			}
		});
		saturationCenterTextField.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				double d = Double.parseDouble(saturationCenterTextField.getText()) * 100;
				satCentreBar.setValue((int) d);
			}

			@Override
			public void focusGained(FocusEvent e) {

			}
		});
		saturationRangeTextField.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				double d = Double.parseDouble(saturationRangeTextField.getText()) * 100;
				satRangeBar.setValue((int) d);
			}

			@Override
			public void focusGained(FocusEvent e) {

			}
		});
		intensityCenterTextField.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {

			}

			@Override
			public void focusLost(FocusEvent e) {
				double d = Double.parseDouble(intensityCenterTextField.getText()) * 100;
				intCentreBar.setValue((int) d);

			}
		});
		intensityRangeTextField.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {

			}

			@Override
			public void focusLost(FocusEvent e) {
				double d = Double.parseDouble(intensityRangeTextField.getText()) * 100;
				intRangeBar.setValue((int) d);

			}
		});
		thresholdTextField.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {

			}

			@Override
			public void focusLost(FocusEvent e) {
				// The threshold text is parsed as a double and truncated, so the slider takes its
				// integer part.
				double d = Double.parseDouble(thresholdTextField.getText());
				thresholdSlider.setValue((int) d);

			}
		});
	}

	/**
	 * Shows the single-image controls after prepare has succeeded; a null imageIcon means prepare
	 * failed, and then nothing changes. It relies on histImage from weight, builds the legend
	 * strips through refreshView, and disables batch and resize until Image->Close.
	 */
	public void prepareGUI() {
		if (imageIcon != null) {
			originalImageLabel.setIcon(imageIcon);
			thresholdSlider.setVisible(true);
			huecenterTextField.setVisible(true);
			huerangeTextField.setVisible(true);
			saturationCenterTextField.setVisible(true);
			saturationRangeTextField.setVisible(true);
			intensityCenterTextField.setVisible(true);
			intensityRangeTextField.setVisible(true);
			thresholdTextField.setVisible(true);
			imageScrollPane.setViewportView(imagePanel);
			thresholdPanel.setVisible(true);
			thresholdLabel.setIcon(new ImageIcon(histImage));
			threshImageScrollPane.setViewportView(thresholdPanel);
			hueRangeBar.setEnabled(true);
			satRangeBar.setEnabled(true);
			intRangeBar.setEnabled(true);
			hueCentreBar.setEnabled(true);
			satCentreBar.setEnabled(true);
			intCentreBar.setEnabled(true);
			hueRangeBar.setVisible(true);
			satRangeBar.setVisible(true);
			intRangeBar.setVisible(true);
			hueCentreBar.setVisible(true);
			satCentreBar.setVisible(true);
			intCentreBar.setVisible(true);

			refreshView();
			huePanel.setVisible(true);
			saturationPanel.setVisible(true);
			intensityPanel.setVisible(true);
			huePanel.img = hueImage;
			huePanel.repaint();

			saturationPanel.img = saturationImage;
			saturationPanel.repaint();

			intensityPanel.img = intensityImage;
			intensityPanel.repaint();
			saveMenuItem.setEnabled(true);
			closeMenuItem.setEnabled(true);
			startMenuItem.setEnabled(false);
			reSizeMenuItem.setEnabled(false);
			barPanel.setVisible(true);
			miscPanel.setVisible(true);
		}
	}

	/**
	 * sees if image is white
	 * @param f
	 * @return false if white
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public boolean isValid(File f) throws IOException, InterruptedException {
		// Decodes the file with ImageIO and scans for a pixel whose colour differs from white. It
		// returns true at the first such pixel and false for an all-white image. A file that no
		// ImageIO reader accepts makes this method throw, which callers treat as an unreadable
		// file.
		boolean valid = false;
		Image img = ImageIO.read(f);
		int iw = img.getWidth(null);
		int ih = img.getHeight(null);
		int[] pixels = new int[iw * ih];
		PixelGrabber pg = new PixelGrabber(img, 0, 0, iw, ih, pixels, 0, iw);
		// grabPixels blocks until every pixel has been delivered into pixels, row-major with scan
		// width iw.
		pg.grabPixels();
		for (int i : pixels) {
			Color c = new Color(i);
			if (c.getAlpha() == 0 || c.getRGB() != Color.WHITE.getRGB()) {
				valid = true;
				break;
			}
		}
		return valid;
	}

	/**
	 *  loads image and gets the HSB values
	 */
	public void prepare() {
		boolean img;
		try {
			// isValid runs first, so a file ImageIO cannot decode raises an exception before any
			// field changes, and the catch shows the unsupported-format message.
			img = isValid(new File(imageFileName));
			imageIcon = new ImageIcon(imageFileName);
			originalImage = null;
			originalImage = imageIcon.getImage();
			origImWidth = originalImage.getWidth(null);
			origImHeight = originalImage.getHeight(null);
			// ImageIcon reports a width or height of -1 when it could not load the file. Throwing
			// sends that case to the same message as a decoding failure.
			if (origImWidth > 0 && origImHeight > 0) {

				// From here on the scaled image replaces the original. origImWidth and
				// origImHeight take its size, so imageArray, the HSB arrays, histArray and every
				// later area count match the scaled pixels, and scaleFactor records the reduction.
				Image img2 = scaleImage(origImHeight, origImWidth, originalImage);

				originalImage = null;
				originalImage = img2;
				origImHeight = (int) scaledHeight;
				origImWidth = (int) scaledWidth;
				imageIcon = new ImageIcon(originalImage);

				imageArray = new int[origImWidth * origImHeight];
				PixelGrabber ppp = new PixelGrabber(originalImage, 0, 0, origImWidth, origImHeight, imageArray,
						0, origImWidth);
				ppp.grabPixels();
				iArray = new double[origImWidth * origImHeight];
				sArray = new double[origImWidth * origImHeight];
				hArray = new double[origImWidth * origImHeight];
				histArray = new int[origImWidth * origImHeight];

				int red = 0;
				int green = 0;
				int blue = 0;

				// Splits each ARGB pixel into bytes and converts it to hue, saturation and
				// brightness in 0..1. For example, RGB 200, 100, 50 gives hue 0.056, saturation
				// 0.75 and brightness 0.784.
				for (int ii = 0; ii < origImWidth * origImHeight; ii++) {

					int gcc = imageArray[ii];
					red = (gcc >> 16) & 0xff;
					green = (gcc >> 8) & 0xff;
					blue = gcc & 0xff;

					hsi = new float[3];
					hsi = Color.RGBtoHSB(red, green, blue, null);

					iArray[ii] = hsi[2];
					sArray[ii] = hsi[1];
					hArray[ii] = hsi[0];

				}
				// Scores the fresh arrays with the current parameters, which builds histImage and
				// updates the status line; prepareGUI needs that histImage.
				weight(hueCenter, hueWidth, saturationCenter, saturationWidth, intensityCenter, intensityWidth);
			} else
				throw new Exception();

		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Unable to open file - "
					+ imageFileName
					+ ", this format may not be supported. Retry after saving it into a different format");
			// A null imageIcon is the failure signal that prepareGUI, Image->Open and the resize
			// loop test. The menu items the caller disabled are enabled again so the user can
			// retry.
			imageIcon = null;
			openMenuItem.setEnabled(true);
			setScaleMenuItem.setEnabled(true);
			calibrationMenuItem.setEnabled(true);
			startMenuItem.setEnabled(true);
			reSizeMenuItem.setEnabled(true);
		}

	}

	/**
	 *  loads image and checks if valid
	 */
	public void prepare4Resize() {
		// Only checks that the file decodes and loads it into imageIcon for the resize loop, with
		// no HSB work. On failure imageIcon is null, which makes the loop skip the file, and the
		// resize controls are enabled again.
		boolean img = false;
		try {
			img = isValid(new File(imageFileName));

			imageIcon = new ImageIcon(imageFileName);

		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Unable to open file - "
					+ imageFileName
					+ ",  this format may not be supported. Retry after saving it into a different format");
			imageIcon = null;
			processButton.setEnabled(true);
			reSizeMenuItem.setEnabled(true);
			setScaleMenuItem.setEnabled(true);
			calibrationMenuItem.setEnabled(true);
			comboStatus.setText("");
		}

	}

	/**
	 * Images with both sides at least 1000 pixels are reduced so that the
	 * larger side becomes 1000
	 * @param origImHeight
	 * @param origImWidth
	 * @param originalImage
	 * @return resized image
	 */
	private Image scaleImage(int origImHeight, int origImWidth, Image originalImage) {
		// Shrinks only when both sides are at least 1000, dividing both by the larger side over
		// 1000 and rounding up. For example, 3000 high by 2000 wide gives scaleFactor 3.0 and 1000
		// by 667; 3000 by 900 is kept as is, with scaleFactor 0. The result is also stored in
		// scaledHeight and scaledWidth, which prepare reads.
		scaleFactor = 0;
		if (origImHeight >= 1000 && origImWidth >= 1000) {
			if (origImHeight > origImWidth) {

				scaleFactor = (double) origImHeight / 1000;

			} else {

				scaleFactor = (double) origImWidth / 1000;

			}

			scaledHeight = Math.ceil(origImHeight / scaleFactor);
			scaledWidth = Math.ceil(origImWidth / scaleFactor);
		} else {
			scaledHeight = origImHeight;
			scaledWidth = origImWidth;
		}

		// SCALE_DEFAULT lets AWT choose the scaling algorithm. The returned image loads lazily,
		// and prepare's PixelGrabber waits for its pixels.
		return originalImage.getScaledInstance((int) scaledWidth, (int) scaledHeight,
				Image.SCALE_DEFAULT);
	}

	/**
	 * weight for hue, saturation and intensity combination.
	 * @param hc
	 * @param hr
	 * @param sc
	 * @param sr
	 * @param ic
	 * @param ir
	 */
	public void weight(double hc, double hr, double sc, double sr, double ic, double ir) {
		// Scores every pixel as the product of a hue term, a saturation term and a brightness
		// term. Each is a Gaussian exp(-(value - centre)^2 / width^2), so a pixel at all three
		// centres scores highest, and smaller widths make the score fall off faster. mm tracks the
		// largest score. m1 starts at 1000 and tracks the smallest only when some score falls
		// below that. Each factor carries d squared, and the product one more d.
		double mm = 0, m1 = 1000;
		double a1;
		double d = 1e8, b1, c1;
		width = origImWidth;
		height = origImHeight;
		weight = new double[height * width];
		for (int i1 = 0; i1 < height * width; i1++) {
			// Hue is circular, so the hue term adds Gaussians centred at hc - 1, hc and hc + 1.
			// For example, hue 0.98 against centre 0.02 is 0.96 away directly but only 0.04 from
			// the copy centred at hc + 1. Reds on both sides of 0 therefore score alike.
			a1 = (Math.exp(-Math.pow(hArray[i1] - hc - 1, 2) / Math.pow(hr, 2))
					+ Math.exp(-Math.pow(hArray[i1] - hc, 2) / Math.pow(hr, 2)) + Math
					.exp(-Math.pow(hArray[i1] - hc + 1, 2) / Math.pow(hr, 2)))
					* d * d;
			b1 = Math.exp(-Math.pow(sArray[i1] - sc, 2) / Math.pow(sr, 2)) * d * d;
			c1 = Math.exp(-Math.pow(iArray[i1] - ic, 2) / Math.pow(ir, 2)) * d * d;
			weight[i1] = a1 * b1 * c1 * d;
			if (weight[i1] > mm) {
				mm = weight[i1];
			}
			if (weight[i1] < m1) {
				m1 = weight[i1];
			}
		}
		int count = 0, sum = 0;
		for (int i1 = 0; i1 < height * width; i1++) {
			// Rescales each score linearly from m1..mm to 0..255 and drops anything under 60 to
			// black. For example, with m1 0 and mm 1000, a score of 500 gives 127 and is kept,
			// while 200 gives 51 and becomes 0. count then holds the kept pixels and sum their
			// gray levels.
			int g = (int) (((weight[i1] - m1) / (mm - m1)) * 255);
			if (g < 60) {
				g = 0;
			}
			// Opaque gray ARGB pixel with the same value in red, green and blue; threshold and
			// areaEncircled later read the red byte back.
			histArray[i1] = (255 << 24 | (g) << 16 | (g) << 8 | (g));

			sum += g;

			if (g >= 60) {
				count++;
			}
		}

		// Builds histImage from histArray at the scaled size. threshImage starts as the same image
		// until threshold replaces it.
		histImage = createImage(new MemoryImageSource(width, height,
				histArray, 0, width));

		histWidth = histImage.getWidth(null);
		histHeight = histImage.getHeight(null);
		threshImage = histImage;

		// scaleFactor is 0 unless scaleImage shrank the image; when it did, the count is
		// multiplied by its square. Example: 5000 counted pixels with scaleFactor 3.0 and
		// scaleArea 0.25 give 11250.
		if (scaleFactor > 0) {
			area = count * scaleFactor * scaleFactor;
		} else
			area = count;
		area *= scaleArea;
		// Mean gray level of the kept pixels on 0..255. Gray levels 0, 0, 200 and 100 give count
		// 2, sum 300, meanValue 150 and a displayed score of 58.82. With nothing kept, sum is 0,
		// so meanValue is set to 0 and no division happens.
		if (sum != 0 && area != 0)
			meanValue = (float) (sum) / (count);
		else
			meanValue = 0;

		// Unit text for the area: pixels stays pixels, and any other length unit becomes sq. plus
		// that unit, such as sq.mm.
		if (txtUnitLength == "pixels") {
			txtUnitArea = "pixels";
		} else
			txtUnitArea = "sq." + txtUnitLength;

		status.setText("AREA= "
				+ new DecimalFormat("##.##").format(area) + " "
				+ txtUnitArea + ",       Score = "
				+ new DecimalFormat("##.##").format(meanValue / 255.0 * 100.0));

	}

	/**
	 * weight function used for batch processing
	 * @param hc
	 * @param hr
	 * @param sc
	 * @param sr
	 * @param ic
	 * @param ir
	 * @param threshold
	 */
	public void weightBatch(double hc, double hr, double sc, double sr, double ic, double ir, int threshold) {
		// Batch version of weight: the same per-pixel score and rescaling, with the setting's
		// threshold applied before the fixed cut at 60 and no status update. It returns at once
		// when prepare left no usable size, leaving area, meanValue and histImage as they were.
		double mm = 0, m1 = 1000;
		double a1;
		double d = 1e8, b1, c1;
		width = origImWidth;
		height = origImHeight;
		try {
			if (origImWidth <= 0 || origImHeight <= 0)
				throw new Exception();

		} catch (Exception e) {

			return;
		}
		weight = new double[height * width];
		for (int i1 = 0; i1 < height * width; i1++) {
			a1 = (Math.exp(-Math.pow(hArray[i1] - hc - 1, 2) / Math.pow(hr, 2))
					+ Math.exp(-Math.pow(hArray[i1] - hc, 2) / Math.pow(hr, 2)) + Math
					.exp(-Math.pow(hArray[i1] - hc + 1, 2) / Math.pow(hr, 2)))
					* d * d;
			b1 = Math.exp(-Math.pow(sArray[i1] - sc, 2) / Math.pow(sr, 2)) * d * d;
			c1 = Math.exp(-Math.pow(iArray[i1] - ic, 2) / Math.pow(ir, 2)) * d * d;
			weight[i1] = a1 * b1 * c1 * d;
			if (weight[i1] > mm) {
				mm = weight[i1];
			}
			if (weight[i1] < m1) {
				m1 = weight[i1];
			}
		}

		int count = 0, sum = 0;

		for (int i1 = 0; i1 < height * width; i1++) {
			int g = (int) (((weight[i1] - m1) / (mm - m1)) * 255);
			// Two cuts in a row: a gray level below the setting's threshold, or below 60, becomes
			// black. With threshold 80, a level of 70 is dropped and 90 is kept; any threshold of
			// 60 or less changes nothing.
			if (g < threshold)
				g = 0;
			if (g < 60) {
				g = 0;
			}
			histArray[i1] = (255 << 24 | (g) << 16 | (g) << 8 | (g));
			sum += g;

			if (g >= 60)
				count++;
		}

		histImage = createImage(new MemoryImageSource(width, height,
				histArray, 0, width));

		histWidth = histImage.getWidth(null);
		histHeight = histImage.getHeight(null);

		if (scaleFactor > 0) {
			area = count * scaleFactor * scaleFactor;
		} else
			area = count;
		area *= scaleArea;
		threshImage = histImage;

		if (sum != 0 && area != 0) {
			meanValue = (float) (sum) / (count);

			// Unlike weight, this stores the score as a percentage: sum 300 over count 2 gives
			// 150, stored as 58.82, and the workbooks write that value.
			meanValue = (float) ((meanValue / 255.0) * 100.0);
		} else
			meanValue = 0;

	}

	/**
	 * refreshes the view
	 */
	public void refreshView() {
		// Rebuilds the three 200 by 40 legend strips under the colour sliders. In each strip one
		// axis runs from 0 to just below 1 across the columns while the other two stay at their
		// centres. The top 20 rows show those colours and the bottom 20 rows the gray score along
		// that axis, rescaled to 0..255 within the strip. It also reshows histImage and the Save
		// Color Settings button.
		saveColorSettingsButton.setVisible(true);
		thresholdLabel.setIcon(new ImageIcon(histImage));
		threshImageScrollPane.setViewportView(thresholdPanel);
		repaint();

		weightL = null;
		double mm = 0;
		double m1 = 1000;
		double a1 = 0, b1 = 0, c1 = 0;
		double d = 1e8;
		int k = 0;
		// ks is the strip width in columns and kst the number of rows in each half. The colour
		// half fills entries 0..3999 and the gray half 4000..7999.
		int ks = 200;
		int kst = 20;
		weightL = new double[kst * ks];
		for (int i1 = 0; i1 < kst; i1++) {
			for (int j1 = 0; j1 < ks; j1++) {
				hueArr[i1][j1] = (float) j1 / ks;
				saturationArr[i1][j1] = (float) saturationCenter;
				intensityArr[i1][j1] = (float) intensityCenter;
				rgbArrh[k] = Color.HSBtoRGB(hueArr[i1][j1],
						saturationArr[i1][j1], intensityArr[i1][j1]);

				// Same circular hue term as weight, so the gray row wraps: with centre 0.95, the
				// bright band also shows at the left edge.
				a1 = (Math.exp(-Math.pow(hueArr[i1][j1] - hueCenter - 1, 2)
						/ Math.pow(hueWidth, 2))
						+ Math.exp(-Math.pow(hueArr[i1][j1] - hueCenter, 2)
								/ Math.pow(hueWidth, 2)) + Math.exp(-Math.pow(
										hueArr[i1][j1] - hueCenter + 1, 2)
										/ Math.pow(hueWidth, 2)))
										* d * d;
				b1 = Math.exp(-Math.pow(saturationArr[i1][j1] - saturationCenter, 2)
						/ Math.pow(saturationWidth, 2))
						* d * d;
				c1 = Math.exp(-Math.pow(intensityArr[i1][j1] - intensityCenter, 2)
						/ Math.pow(intensityWidth, 2))
						* d * d;
				weightL[k] = a1 * b1 * c1 * d;
				if (weightL[k] > mm) {
					mm = weightL[k];
				}

				if (weightL[k] < m1)
					m1 = weightL[k];
				k++;
			}
		}
		// Rescales this strip's scores between its own minimum and maximum, so the best-matching
		// column shows as white.
		for (int i1 = 0; i1 < kst * ks; i1++) {
			int gg = (int) (((weightL[i1] - m1) / (mm - m1)) * 255);
			rgbArrh[i1 + (kst * ks)] = (255 << 24 | (gg) << 16 | (gg) << 8 | (gg));
		}

		// Width ks and height 2 * kst, so rows are read ks entries apart.
		hueImage = createImage(new MemoryImageSource(ks, 2 * kst, rgbArrh, 0,
				ks));

		k = 0;
		mm = 0;
		m1 = 1000;
		weightL = null;
		weightL = new double[kst * ks];
		for (int i1 = 0; i1 < kst; i1++) {
			for (int j1 = 0; j1 < ks; j1++) {
				saturationArr[i1][j1] = (float) j1 / ks;
				hueArr[i1][j1] = (float) hueCenter;
				intensityArr[i1][j1] = (float) intensityCenter;
				rgbArrs[k] = Color.HSBtoRGB(hueArr[i1][j1],
						saturationArr[i1][j1], intensityArr[i1][j1]);
				a1 = (Math.exp(-Math.pow(hueArr[i1][j1] - hueCenter - 1, 2)
						/ Math.pow(hueWidth, 2))
						+ Math.exp(-Math.pow(hueArr[i1][j1] - hueCenter, 2)
								/ Math.pow(hueWidth, 2)) + Math.exp(-Math.pow(
										hueArr[i1][j1] - hueCenter + 1, 2)
										/ Math.pow(hueWidth, 2)))
										* d * d;
				b1 = Math.exp(-Math.pow(saturationArr[i1][j1] - saturationCenter, 2)
						/ Math.pow(saturationWidth, 2))
						* d * d;
				c1 = Math.exp(-Math.pow(intensityArr[i1][j1] - intensityCenter, 2)
						/ Math.pow(intensityWidth, 2))
						* d * d;
				weightL[k] = a1 * b1 * c1 * d;
				if (weightL[k] > mm) {
					mm = weightL[k];
				}

				if (weightL[k] < m1)
					m1 = weightL[k];
				k++;
			}
		}
		for (int i1 = 0; i1 < kst * ks; i1++) {
			int gg = (int) (((weightL[i1] - m1) / (mm - m1)) * 255);
			rgbArrs[i1 + (kst * ks)] = (255 << 24 | (gg) << 16 | (gg) << 8 | (gg));
		}

		saturationImage = createImage(new MemoryImageSource(ks, 2 * kst,
				rgbArrs, 0, ks));

		weightL = null;
		weightL = new double[kst * ks];
		int kc = 0;
		mm = 0;
		m1 = 1000;
		for (int i1 = 0; i1 < kst; i1++) {
			for (int j1 = 0; j1 < ks; j1++) {
				intensityArr[i1][j1] = (float) j1 / ks;
				saturationArr[i1][j1] = (float) saturationCenter;
				hueArr[i1][j1] = (float) hueCenter;
				rgbArri[kc] = Color.HSBtoRGB(hueArr[i1][j1],
						saturationArr[i1][j1], intensityArr[i1][j1]);

				// Here hue is fixed at its centre, so only the direct hue Gaussian is used, giving
				// the same hue factor in every column.
				a1 = Math.exp(-Math.pow(hueArr[i1][j1] - hueCenter, 2)
						/ Math.pow(hueWidth, 2))
						* d * d;
				b1 = Math.exp(-Math.pow(saturationArr[i1][j1] - saturationCenter, 2)
						/ Math.pow(saturationWidth, 2))
						* d * d;
				c1 = Math.exp(-Math.pow(intensityArr[i1][j1] - intensityCenter, 2)
						/ Math.pow(intensityWidth, 2))
						* d * d;
				weightL[kc] = a1 * b1 * c1 * d;
				if (weightL[kc] > mm) {
					mm = weightL[kc];
				}

				if (weightL[kc] < m1)
					m1 = weightL[kc];
				kc++;
			}
		}
		for (int i1 = 0; i1 < kst * ks; i1++) {
			int g = (int) (((weightL[i1] - m1) / (mm - m1)) * 255);
			rgbArri[i1 + (kst * ks)] = (255 << 24 | (g) << 16 | (g) << 8 | (g));
		}

		intensityImage = createImage(new MemoryImageSource(ks, 2 * kst, rgbArri,
				0, ks));
		huePanel.setVisible(true);
		saturationPanel.setVisible(true);
		intensityPanel.setVisible(true);
		huePanel.img = hueImage;
		huePanel.repaint();
		saturationPanel.img = saturationImage;
		saturationPanel.repaint();
		intensityPanel.img = intensityImage;
		intensityPanel.repaint();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Single dispatcher for every menu item and button. Each block tests the event source or,
		// for the process button, its action command. Exit asks for confirmation just as closing
		// the window does.
		if (e.getSource() == exitMenuItem) {
			int optionValue = JOptionPane.showConfirmDialog(this,
					"Are you sure you want to exit?", "Confirmation",
					JOptionPane.OK_CANCEL_OPTION);
			if (optionValue == JOptionPane.OK_OPTION) {
				System.exit(0);
			}
		}

		// Opens the dialog for picking one of colorSettingsList's names; the item is enabled only
		// while an image opened through Image->Open is shown.
		if (e.getSource() == loadSettingsMenuItem) {
			ColorSettingsLoadDialog csd = new ColorSettingsLoadDialog(colorSettingsList);
			csd.setVisible(true);
			csd.setSize(400, 200);
			csd.setTitle("Load Color Setting..");

		}
		if (e.getActionCommand() == "Resize") {
			// Resize mode: the process button carries the command Resize, set by resizeImages. The
			// entry points stay disabled while the chosen folder is processed on the event thread.
			// paintImmediately forces the status label to redraw, since the loop blocks normal
			// repainting.
			processButton.setEnabled(false);
			startMenuItem.setEnabled(false);
			reSizeMenuItem.setEnabled(false);
			setScaleMenuItem.setEnabled(false);
			calibrationMenuItem.setEnabled(false);
			comboStatus.setText("");
			comboStatus.paintImmediately(comboStatus
					.getVisibleRect());

			fileChooser = new JFileChooser(batchProcessPath);
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int returnVal = fileChooser.showDialog(this, "Open");
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File dir = new File(fileChooser.getSelectedFile().getPath());
				// Remembers the folder's parent so the next chooser starts beside it.
				batchProcessPath = dir.getParent();
				String[] iformats = ImageIO.getReaderFormatNames();
				List<String> img1 = new LinkedList();

				for (String s : iformats)
					img1.add(s);

				boolean Img = false;
				for (String s : iformats) {
					if (s.equals("tif") || s.equals("tiff")) {
						Img = true;
						break;
					}
				}

				File[] files1 = dir.listFiles();
				// In resize mode the combo box holds resize percentages from populateCombo4Resize,
				// read once for the whole folder.
				SettingString = (String) colorSettingComboBox.getSelectedItem();

				for (int k2 = 0; k2 < files1.length; k2++) {
					// loop for image
					files = files1[k2].getName();
					boolean flag3 = false;
					// A file qualifies when the text after its last dot equals an ImageIO reader
					// format name, ignoring case, so slide.JPG matches jpg. A name with no dot is
					// compared whole.
					for (String s : iformats) {
						int m = files.lastIndexOf(".");
						if (files.substring(m + 1, files.length())
								.equalsIgnoreCase(s)) {
							flag3 = true;
							break;
						}
					}
					// Subfolders, including a small folder from an earlier run, are skipped.
					if (!files1[k2].isFile())
						continue;
					if (flag3 == true) {
						files = files1[k2].getName();
						imageFileName = files1[k2].getAbsolutePath();

						int n2 = imageFileName.length();
						int a = imageFileName.lastIndexOf(File.separator);
						String b = imageFileName.substring(0, a);
						String c = imageFileName.substring(a + 1, n2 - 4);
						String c1 = imageFileName.substring(n2 - 4);
						imname = imageFileName.substring(a + 1, n2);

						// Outputs go to a small folder beside each input, created on first use;
						// mkdir does nothing when the folder already exists.
						File dir1 = new File(b + File.separator + "small" + File.separator);
						dir1.mkdir();

						comboStatus
						.setText("Resize images in progress.. "
								+ files);
						comboStatus.paintImmediately(comboStatus
								.getVisibleRect());

						// Validates the file and loads it into imageIcon; a null imageIcon means
						// the file could not be read, and it is skipped.
						prepare4Resize();
						if (imageIcon == null)
							continue;

						originalImage = null;

						comboStatus
						.setText("Resize images in progress.. "
								+ files);
						comboStatus.paintImmediately(comboStatus
								.getVisibleRect());
						originalImage = imageIcon.getImage();
						origImWidth = originalImage.getWidth(null);
						origImHeight = originalImage.getHeight(null);

						try {

							comboStatus
							.setText("Resize images in progress.. "
									+ files);
							comboStatus.paintImmediately(comboStatus
									.getVisibleRect());

							// Scales both sides by the chosen percentage and truncates: 1200 by
							// 900 at 50 gives 600 by 450.
							int a1 = Integer.parseInt(SettingString);
							double e1 = origImWidth * a1 * 0.01;
							double f1 = origImHeight * a1 * 0.01;

							scaledHeight = f1;
							scaledWidth = e1;
							Image img1a = originalImage.getScaledInstance(
									(int) scaledWidth, (int) scaledHeight, Image.SCALE_DEFAULT);

							histWidth = (int) scaledWidth;
							histHeight = (int) scaledHeight;
							n2 = imageFileName.length();
							a = imageFileName.lastIndexOf(File.separator);
							b = imageFileName.substring(0, a);
							c = imageFileName.substring(a + 1, n2 - 4);

							c1 = imageFileName.substring(n2 - 4);

							// c plus c1 is the whole original file name, whatever the extension's
							// length, so each output keeps its input's name inside small.
							name = b + File.separator + "small"
									+ File.separator + c + c1;

							Image image = img1a;

							File file2 = new File(name);
							// getScaledInstance loads lazily. MediaTracker waits until the scaled
							// pixels exist before they are drawn into an RGB buffer that ImageIO
							// can encode.
							MediaTracker mediaTracker = new MediaTracker(this);
							mediaTracker.addImage(image, 0);
							mediaTracker.waitForAll();
							BufferedImage bufferedImage = new BufferedImage(
									image.getWidth(null), image.getHeight(null),
									BufferedImage.TYPE_INT_RGB);
							bufferedImage.createGraphics().drawImage(image, 0,
									0, null);
							mediaTracker.addImage(bufferedImage, 1);
							mediaTracker.waitForAll();
							// The writer is chosen from the original extension after its last dot.
							// ImageIO.write returns false, rather than throwing, when no writer
							// handles that format.
							ImageIO.write(bufferedImage, imname.substring(imname.lastIndexOf(".") + 1), file2);

							img1a = null;

							System.gc();

						} catch (Exception e2) {
							e2.printStackTrace();
							JOptionPane
							.showMessageDialog(
									null,
									"Error occured while saving the file. Please try again.",
									"Error", JOptionPane.ERROR_MESSAGE);
						}
					}

				}

				// Controls are enabled again only after the whole folder has been walked.
				processButton.setEnabled(true);
				reSizeMenuItem.setEnabled(true);
				setScaleMenuItem.setEnabled(true);
				calibrationMenuItem.setEnabled(true);
				comboStatus.setText("Resize images - completed");

			} else {
				processButton.setEnabled(true);
				reSizeMenuItem.setEnabled(true);
				setScaleMenuItem.setEnabled(true);
				calibrationMenuItem.setEnabled(true);
				comboStatus.setText("");
			}

		}

		if (e.getSource() == batchProcessQuantificationMP4MenuItem) {
			// Help videos and contents are opened by running the configured launch command with
			// the file path appended. Runtime.exec throws only when the process cannot be started,
			// and that is what produces the message.
			try {
				Runtime.getRuntime().exec(
						TissueQuantProperties.COMMAND_TO_LAUNCH
						+ TissueQuantProperties.MP4_BATCH_PROCESS_QUANTIFICATION);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this,
						"Problem opening file, file not found!",
						"TissueQuant Error", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		if (e.getSource() == encircledRegionMP4MenuItem) {
			try {
				Runtime.getRuntime().exec(
						TissueQuantProperties.COMMAND_TO_LAUNCH
						+ TissueQuantProperties.MP4_ENCIRCLED_REGION);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this,
						"Problem opening file, file not found!",
						"TissueQuant Error", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		if (e.getSource() == stainQuantificationMP4MenuItem) {
			try {
				Runtime.getRuntime().exec(
						TissueQuantProperties.COMMAND_TO_LAUNCH
						+ TissueQuantProperties.MP4_STAIN_QUANTIFICATION);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this,
						"Problem opening file, file not found!",
						"TissueQuant Error", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		if (e.getSource() == colorSelectionMP4MenuItem) {
			try {
				Runtime.getRuntime().exec(
						TissueQuantProperties.COMMAND_TO_LAUNCH
						+ TissueQuantProperties.MP4_COLOR_SELECTION);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this,
						"Problem opening file, file not found!",
						"TissueQuant Error", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		if (e.getSource() == batchEncircledMP4MenuItem) {
			try {
				Runtime.getRuntime().exec(
						TissueQuantProperties.COMMAND_TO_LAUNCH
						+ TissueQuantProperties.MP4_BATCH_ENCIRCLED);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this,
						"Problem opening file, file not found!",
						"TissueQuant Error", JOptionPane.INFORMATION_MESSAGE);
			}
		}

		if (e.getSource() == helpContentsMHTMenuItem) {
			try {
				Runtime.getRuntime().exec(
						TissueQuantProperties.COMMAND_TO_LAUNCH
						+ TissueQuantProperties.HELP_TQ_MHT);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this,
						"Problem opening help file, file not found!",
						"TissueQuant Error", JOptionPane.INFORMATION_MESSAGE);
			}
		}

		if (e.getSource() == aboutMenuItem) {
			AboutDialog about = new AboutDialog();
			about.setVisible(true);
			about.setSize(675, 200);
		}

		// The choice is read when the batch runs: 1 writes scores and total area, 0 runs
		// areaEncircled and writes object sizes.
		if (e.getSource() == rbScore)
			scoreOrArea = 1;
		if (e.getSource() == rbArea)
			scoreOrArea = 0;

		if (e.getSource() == calibrationMenuItem)
			openForCalibration();

		if (e.getSource() == reSizeMenuItem) {
			resizeImages();
			comboStatus.setText(" ");

		}
		if (e.getSource() == setScaleMenuItem) {
			ScaleDialog scdlg = new ScaleDialog();
			scdlg.setVisible(true);
			scdlg.setSize(300, 200);

		}

		// Save writes the currently shown result, threshImage, as a grayscale image under the
		// chosen name, using the extension rules below.
		if (e.getSource() == saveMenuItem) {
			status
			.setText(status.getText()
					+ "        Select Image->Close to close the image and proceed further");
			fileChooser = new JFileChooser();
			if (fileChooser
					.showSaveDialog(TissueQuantUI.this) == JFileChooser.APPROVE_OPTION) {
				// originalImage is the scaled image from prepare, so the saved result has the same
				// pixel size as histImage.
				width = originalImage.getWidth(null);
				height = originalImage.getHeight(null);
				try {

					File f = new File(getImageFileName());
					// The default extension is what follows the last dot of the opened file's
					// name, so slide.tif gives tif and slide.jpeg gives jpeg.
					String fileExt = f.getName().substring(f.getName().lastIndexOf(".") + 1,
							f.getName().length());

					String path = fileChooser.getSelectedFile()
					.getAbsolutePath();
					File file = new File(path);
					int iLength = 0;
					// Three cases. With no dot in the name, .ext is appended; with a trailing dot, ext is
					// appended. Any other suffix must equal a reader format name, case included,
					// or it is replaced by the original extension after a notice.
					if ((iLength = path.lastIndexOf(".")) <= path.lastIndexOf(File.separator)) {
						StringBuffer sb = new StringBuffer(path);
						sb.append(".");
						sb.append(fileExt);
						path = sb.toString();
					} else if (iLength != path.length() - 1) {
						boolean foundMatchExt = false;
						String availFileFormats[] = ImageIO
								.getReaderFormatNames();
						for (String fileFormat : availFileFormats) {
							String matchSubStrinng = path.substring(iLength,
									path.length());
							if (matchSubStrinng
									.equals("." + fileFormat)) {
								fileExt = fileFormat;
								foundMatchExt = true;
								break;
							}
							foundMatchExt = false;
						}
						if (!foundMatchExt) {
							JOptionPane
							.showMessageDialog(
									null,
									"The file format entered is incorrect. The file is saved in the format of the original file.",
									"Incorrect file format",
									JOptionPane.INFORMATION_MESSAGE);
							StringBuffer sb = new StringBuffer(path);
							sb.replace(iLength, path.length(), "." + fileExt);
							path = sb.toString();
						}
					} else {
						StringBuffer sb = new StringBuffer(path);
						sb.append(fileExt);
						path = sb.toString();
					}


					// TYPE_BYTE_GRAY stores one gray byte per pixel, matching the gray result
					// images.
					BufferedImage bufferedImage = new BufferedImage(width,
							height, BufferedImage.TYPE_BYTE_GRAY);


					Graphics2D g2 = bufferedImage.createGraphics();

					g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
							RenderingHints.VALUE_INTERPOLATION_BILINEAR);

					g2.drawImage(threshImage, 0, 0, width, height, null);
					ImageIO.write(bufferedImage, fileExt, new File(path));

					bufferedImage = null;

					System.gc();

				} catch (Exception e1) {
					JOptionPane
					.showMessageDialog(
							null,
							"Error occured while saving the file. Please check the filename for correctness and try again. ",
							"Error", JOptionPane.ERROR_MESSAGE);
				}
			}

		}

		if (e.getSource() == saveColorSettingsButton) {
			// Does nothing while calibrating. Otherwise it repeats the current area and score in
			// the status line and, when the number of settings is below the configured maximum,
			// opens ResultEntriesDialog with the current parameters and threshold.
			if (!isCalibration) {
				status.setText("AREA= "
						+ new DecimalFormat("##.##").format(area) + " "
						+ txtUnitArea + ",       Score = "
						+ new DecimalFormat("##.##").format(meanValue / 255.0 * 100.0)
						+ "                  Please select Image->Save or Image->Close to proceed further");
				if (colorSettingsList.size() < TissueQuantProperties.COLOR_SETTINGS_MAX) {
					ResultEntriesDialog read = new ResultEntriesDialog(name,
							meanValue, hueCenter, hueWidth, saturationCenter,
							saturationWidth, intensityCenter, intensityWidth,
							threshold, area);
					read.setVisible(true);
					read.setSize(300, 200);

					System.out.println("vals = " + hueCenter + "  " + hueWidth
							+ "  " + saturationCenter + "  " + saturationWidth
							+ "  " + intensityCenter + "  " + intensityWidth
							+ "  " + threshold);
				} else {
					JOptionPane
					.showMessageDialog(
							this,
							"Color setting cannot be saved. Please delete a few by selecting ColorSettings->Delete option. The color setting file can be saved by selecting ColorSettings->Save As option. This problem may also be due to missing files, in which case you need to reinstall the software",
							"Warning", JOptionPane.WARNING_MESSAGE);
				}

			}
		}

		if (e.getSource() == colorSettingsViewMenuItem) {
			new ViewColorSettingsDialog().setVisible(true);
		}

		if (e.getSource() == colorSettingsDeleteMenuItem) {
			ColorSettingsDeleteDialog csd = new ColorSettingsDeleteDialog(colorSettingsList);
			csd.setVisible(true);
			csd.setSize(400, 200);
		}

		if (e.getSource() == colorSettingsSaveAsMenuItem) {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showSaveDialog(TissueQuantUI.this) == JFileChooser.APPROVE_OPTION) {

				// The master colour-settings file name is refused. Any other path is passed with
				// the current number of settings to util.createColorSettingsWorkbook.
				if (chooser.getSelectedFile().getName()
						.equals(TissueQuantProperties.COLOR_SETTINGS_EXCEL_NAME)) {
					JOptionPane.showMessageDialog(null,
							"The file name is required to be different than "
									+ TissueQuantProperties.COLOR_SETTINGS_EXCEL_NAME
									+ " .Please try again", "TissueQuant Error",
									JOptionPane.INFORMATION_MESSAGE);
				} else {

					String path = chooser.getSelectedFile().getAbsolutePath();
					util.createColorSettingsWorkbook(path, colorSettingsList.size());

				}

			}

		}

		// Batch mode: the process button gets the Process command, and initialise clears the view
		// and combo box. populateCombo refills the combo box with setting names, and the process
		// panel replaces the thresholded view on the right. Image->Open and resize stay disabled
		// until the panel's Close button or a cancelled folder choice restores them.
		if (e.getSource() == startMenuItem) {
			processButton.setEnabled(true);
			processButton.setText("Process");
			processButton.setActionCommand("Process");
			setLabel
			.setText(TissueQuantProperties.LABEL_COLOR_SETTING);
			cancelButton.setEnabled(true);
			startMenuItem.setEnabled(false);
			reSizeMenuItem.setEnabled(false);
			openMenuItem.setEnabled(false);

			comboStatus.setText(" ");
			rbScore.setVisible(true);
			rbArea.setVisible(true);

			setScaleMenuItem.setEnabled(false);
			calibrationMenuItem.setEnabled(false);
			try {

				initialise();
				populateCombo();
				status
				.setText("Select the required color setting and appropriate option: Score & Total Area or Encircled Area");
			} catch (IOException e1) {
			}
			splitPane1.setDividerLocation(450);
			if (!threshImageScrollPane.isVisible())
				threshImageScrollPane.setVisible(true);
			processPanel.setVisible(true);
			threshImageScrollPane.setViewportView(processPanel);

		}

		// Returns to the start state: initialise clears the views, the entry points are enabled
		// again, and isClosed makes MyPanel2's next paint reset the line.
		if (e.getSource() == closeMenuItem) {
			initialise();

			startMenuItem.setEnabled(true);
			reSizeMenuItem.setEnabled(true);
			openMenuItem.setEnabled(true);
			setScaleMenuItem.setEnabled(true);
			calibrationMenuItem.setEnabled(true);
			loadSettingsMenuItem.setEnabled(false);
			isSingleImage = false;
			isOpened = false;
			isClosed = true;

			// Only the calibration view draws through imagePanel.img, so that image is dropped and
			// the panel repainted blank.
			if (isCalibration) {
				imagePanel.img = null;
				imagePanel.repaint();
			}
			calibrationMenuItem.setEnabled(true);
			isCalibration = false;
			status
			.setText("To open an image file, Choose Image->Open menu, to run on multiple images choose Batch Process menu.   Please see Help contents or videos for more details");

		}

		// Batch run on the folder the user picks. For each readable image file: prepare loads and
		// scales it, getsettings overwrites the parameters with the selected setting's row,
		// weightBatch scores it with that setting's threshold, and areaEncircled runs for the
		// encircled option. Then one workbook row and one JPEG are written under results in the
		// image's folder.
		if (e.getActionCommand() == "Process") {
			processButton.setEnabled(false);
			startMenuItem.setEnabled(false);
			reSizeMenuItem.setEnabled(false);

			comboStatus.paintImmediately(comboStatus
					.getVisibleRect());

			fileChooser = new JFileChooser(batchProcessPath);
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int returnVal = fileChooser.showDialog(this, "Open");
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File dir = new File(fileChooser.getSelectedFile().getPath());
				batchProcessPath = dir.getParent();

				// Path of the colour-settings workbook, passed to getsettings.
				String path = util.getColorSettingsExcelFile().getPath();

				String[] iformats = ImageIO.getReaderFormatNames();
				List<String> img1 = new LinkedList();

				for (String s : iformats)
					img1.add(s);

				boolean Img = false;
				for (String s : iformats) {
					if (s.equals("tif") || s.equals("tiff")) {
						Img = true;
						break;
					}
				}

				File[] files1 = dir.listFiles();
				// The selected setting name is read once, before the loop; getsettings matches it
				// against column 0 of the workbook.
				SettingString = (String) colorSettingComboBox.getSelectedItem();
				// Whether this run has already created its Sizes or Scores workbook. The first
				// image writes a fresh workbook, replacing any file of that name, and later images
				// append rows.
				boolean one4Size = false;
				boolean one4Score = false;

				for (int k2 = 0; k2 < files1.length; k2++) {
					// loop for image
					files = files1[k2].getName();
					boolean flag3 = false;
					for (String s : iformats) {
						int m = files.lastIndexOf(".");
						if (files.substring(m + 1, files.length())
								.equalsIgnoreCase(s)) {
							flag3 = true;
							break;
						}
					}
					if (!files1[k2].isFile())
						continue;
					if (flag3 == true) {
						// Reset for each file, so a file prepare cannot load leaves origImWidth at
						// 0 or below. weightBatch then returns early and the size check below
						// skips the file.
						histImage = null;
						files = files1[k2].getName();
						imageFileName = files1[k2].getAbsolutePath();

						originalImage = null;

						height = 0;
						width = 0;
						origImWidth = 0;
						origImHeight = 0;
						// prepare also runs weight with the previous parameters and updates the
						// status line; weightBatch below recomputes with the loaded setting.
						prepare();
						comboStatus
						.setText(TissueQuantProperties.LABEL_COMBO_STATUS
								+ files);
						comboStatus.paintImmediately(comboStatus
								.getVisibleRect());
						try {
							// Loads the selected setting into the static parameters and threshold.
							// A read failure is printed, and the run goes on with the parameters
							// already in place.
							getsettings(path);
						} catch (Exception ee) {
							ee.printStackTrace();
						}
						weightBatch(hueCenter, hueWidth, saturationCenter,
								saturationWidth, intensityCenter, intensityWidth,
								threshold);
						if (origImWidth > 0 && origImHeight > 0) {

							// Replaces histArray and histImage with the filled enclosed regions,
							// and fills sizea, avgx and avgy for the workbook and the numbering.
							if (scoreOrArea == 0)
								areaEncircled();

							// save file

							int n2 = imageFileName.length();
							// Paths are split at the last File.separator, and the last four characters
							// are treated as the extension. C:\img\s1.tif gives folder C:\img and
							// base name s1.
							int a = imageFileName.lastIndexOf(File.separator);
							String b = imageFileName.substring(0, a);
							String c = imageFileName.substring(a + 1, n2 - 4);
							imname = imageFileName.substring(a + 1,
									n2);

							// Creates results, then results/Scores or results/Sizes, inside the
							// image's folder; mkdir has no effect on a folder that exists.
							File dir1 = new File(b + File.separator + "results"
									+ File.separator);
							dir1.mkdir();
							File dir2;

							if (scoreOrArea == 0) {
								dir2 = new File(b + File.separator + "results" + File.separator
										+ "Sizes" + File.separator);
							} else
								dir2 = new File(b + File.separator + "results" + File.separator
										+ "Scores" + File.separator);

							dir2.mkdir();

							n2 = imageFileName.length();
							a = imageFileName.lastIndexOf(File.separator);
							b = imageFileName.substring(0, a);
							c = imageFileName.substring(a + 1, n2 - 4);

							if (scoreOrArea == 0) {
								name = b + File.separator + "results" + File.separator
										+ "resultsSizes.xls";
								File fx = new File(name);

								// Any workbook failure shows a message inside the writer and ends
								// the whole batch through break, so later files are not processed.
								if (!one4Size) {
									try {
										newresultsFileComps(fx);
										one4Size = true;
									} catch (Exception ex) {
										break;
									}
								} else {
									try {
										existingresultsFileComps(fx);
									} catch (Exception ex) {
										break;
									}
								}
							} else {

								name = b + File.separator + "results" + File.separator
										+ "resultsScore.xls";
								File fx = new File(name);

								if (!one4Score) {
									try {
										newresultsFile(fx);
										one4Score = true;
									} catch (Exception ex) {
										break;
									}
								} else {
									try {
										existingresultsFile(fx);
									} catch (Exception ex) {
										break;
									}
								}
							}

							try {
								// The JPEG has the scaled image's size.
								histWidth = width;

								histHeight = height;

								BufferedImage bufferedImage = new BufferedImage(
										histWidth, histHeight,
										BufferedImage.TYPE_BYTE_GRAY);

								Graphics2D g2 = bufferedImage
								.createGraphics();

								g2.setRenderingHint(
										RenderingHints.KEY_INTERPOLATION,
										RenderingHints.VALUE_INTERPOLATION_BILINEAR);

								g2.drawImage(histImage, 0, 0, histWidth, histHeight,
										null);

								// For the encircled option, the numbers 1..objects are written in
								// black at the seeds of the recorded areas.
								if (scoreOrArea == 0) {
									g2.setColor(Color.BLACK);
									g2.setFont(new Font("Arial", Font.BOLD, 10));

									for (int l = 1; l <= objects; l++) {
										g2.drawString(" " + l, avgx[l], avgy[l]);
									}
								}

								n2 = imageFileName.length();

								a = imageFileName.lastIndexOf(File.separator);

								b = imageFileName.substring(0, a);
								c = imageFileName.substring(a + 1, n2 - 4);
								String c1 = ".jpg";
								if (scoreOrArea == 0) {
									name = b + File.separator + "results" + File.separator
											+ "Sizes" + File.separator + c + c1;
								} else
									name = b + File.separator + "results" + File.separator
											+ "Scores" + File.separator + c + c1;

								File file2 = new File(name);
								// ImageIO picks the JPEG writer from the suffix without its
								// leading dot.
								ImageIO.write(bufferedImage, c1.substring(1),
										file2);

								bufferedImage = null;

								System.gc();

							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					}
				}
				comboStatus.setText("Batch process completed");
				comboStatus.paintImmediately(comboStatus
						.getVisibleRect());

				processButton.setEnabled(true);

			} else {
				// Folder choice cancelled: the panel is hidden and the entry points restored.
				processPanel.setVisible(false);
				startMenuItem.setEnabled(true);
				reSizeMenuItem.setEnabled(true);
				openMenuItem.setEnabled(true);
				calibrationMenuItem.setEnabled(true);
			}

			status
			.setText("To open an image file, Choose Image->Open menu, to run on multiple images choose Batch Process menu.   Please see Help contents or videos for more details");

		}

		// The panel's Close button leaves batch or resize mode without clearing the images.
		if (e.getSource() == cancelButton) {
			processPanel.setVisible(false);
			openMenuItem.setEnabled(true);
			startMenuItem.setEnabled(true);
			reSizeMenuItem.setEnabled(true);
			setScaleMenuItem.setEnabled(true);
			calibrationMenuItem.setEnabled(true);
			status
			.setText("To open an image file, Choose Image->Open menu, to run on multiple images choose Batch Process menu.   Please see Help contents or videos for more details");

		}

		// Single-image mode: opens a chosen image, scores it with the current parameters and shows
		// the full slider controls. isSingleImage lets clicks on the image pick colours.
		if (e.getSource() == openMenuItem) {

			isSingleImage = true;

			openMenuItem.setEnabled(false);
			startMenuItem.setEnabled(false);
			reSizeMenuItem.setEnabled(false);
			setScaleMenuItem.setEnabled(false);
			calibrationMenuItem.setEnabled(false);
			loadSettingsMenuItem.setEnabled(true);
			if (!threshImageScrollPane.isVisible())
				threshImageScrollPane.setVisible(false);
			splitPane1.setDividerLocation(450);
			splitPane2.setDividerLocation(400);
			// Starts in the folder of the previously opened image.
			fileChooser = new JFileChooser(openSingleImagePath);
			fileChooser.setAcceptAllFileFilterUsed(false);

			String[] iformats = ImageIO.getReaderFormatNames();

			List<String> img1 = new LinkedList();

			for (String s : iformats)
				img1.add(s);

			boolean Img = false;
			for (String s : iformats) {
				if (s.equals("tif") || s.equals("tiff")) {
					Img = true;
					break;
				}
			}

			// add TIFF suffixes when no reader reports them
			if (Img == false) {
				iformats = new String[img1.size() + 4];
				for (int j1 = 0; j1 < img1.size(); j1++)
					iformats[j1] = img1.get(j1);
				iformats[iformats.length - 4] = "TIFF";
				iformats[iformats.length - 3] = "TIF";
				iformats[iformats.length - 2] = "tif";
				iformats[iformats.length - 1] = "tiff";
			}

			final String[] iformats1 = iformats;
			// Filter over the reader format names. accept matches by suffix, case included, with
			// no dot needed: photo.jpg passes when jpg is listed, and photo.JPG only when JPG is.
			// Directories are accepted so the user can navigate.
			fileChooser.setFileFilter(new FileFilter() {

				@Override
				public String getDescription() {
					// The description lists every format as .name, separated by commas.
					StringBuffer sb = new StringBuffer();
					int size = 0;
					for (String s : iformats1) {
						size++;
						sb.append("." + s);
						if (size < iformats1.length)
							sb.append(", ");
					}
					return sb.toString();

				}

				@Override
				public boolean accept(File f) {
					if (f.isDirectory())
						return true;
					boolean a = false;
					for (String s : iformats1) {
						if (f.getName().endsWith(s)) {
							a = true;
							break;
						}
					}
					return a;
				}

			});
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

			int returnVal = fileChooser.showOpenDialog(this);
			// prepare runs before prepareGUI because prepareGUI shows the histImage that prepare
			// builds through weight. The hint appears only when loading succeeded.
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				imageFileName = file.getAbsolutePath();
				openSingleImagePath = file.getParent();
				if (file != null) {
					prepare();
					prepareGUI();
					if (imageIcon != null)
						status
						.setText("Click on image to choose the color of interest, use sliders to adjust the settings");
				}

			} else {
				// Dialog cancelled: the entry points disabled above are restored.
				openMenuItem.setEnabled(true);
				startMenuItem.setEnabled(true);
				reSizeMenuItem.setEnabled(true);
				setScaleMenuItem.setEnabled(true);
				calibrationMenuItem.setEnabled(true);
			}

		}

	}

	/**
	 * activates resize panel
	 */
	public void resizeImages() {
		// Switches the shared process panel to resize mode. The combo box gets percentages instead
		// of setting names, and the process button's command becomes Resize. The score and area
		// choices are hidden, since the resize loop does not read them.
		try {

			initialise();
			populateCombo4Resize();
			status
			.setText("To reduce the size of images, select the required resize - factor as % and click on Resize");
		} catch (IOException e1) {

		}

		reSizeMenuItem.setEnabled(false);
		startMenuItem.setEnabled(false);
		setScaleMenuItem.setEnabled(false);
		calibrationMenuItem.setEnabled(false);
		openMenuItem.setEnabled(false);
		processButton.setActionCommand("Resize");
		processButton.setText("Resize");

		rbScore.setVisible(false);
		rbArea.setVisible(false);
		setLabel.setText("Enter the resize factor as %");
		processPanel.setVisible(true);
		splitPane1.setDividerLocation(450);

		if (!threshImageScrollPane.isVisible())
			threshImageScrollPane.setVisible(true);
		processPanel.setVisible(true);
		threshImageScrollPane.setViewportView(processPanel);

		threshImageScrollPane.setVisible(true);
		threshImageScrollPane.setViewportView(processPanel);
	}

	/**
	 * sets image for calibration
	 */
	public void openForCalibration() {
		// Calibration mode: opens an image only for drawing a measurement line, using the same
		// format filter as Image->Open but without the added TIFF names. prepare scales the image,
		// so measured lengths are scaled-image pixels times scaleLength.
		isSingleImage = true;

		isCalibration = true;
		isClosed = false;
		openMenuItem.setEnabled(false);
		startMenuItem.setEnabled(false);
		reSizeMenuItem.setEnabled(false);
		closeMenuItem.setEnabled(true);
		calibrationMenuItem.setEnabled(false);
		setScaleMenuItem.setEnabled(false);

		fileChooser = new JFileChooser();
		fileChooser.setAcceptAllFileFilterUsed(false);

		String[] iformats = ImageIO.getReaderFormatNames();

		List<String> img1 = new LinkedList();
		for (String s : iformats)
			img1.add(s);

		boolean Img = false;
		for (String s : iformats) {
			if (s.equals("tif") || s.equals("tiff")) {
				Img = true;
				break;
			}
		}

		final String[] iformats1 = iformats;
		fileChooser.setFileFilter(new FileFilter() {

			@Override
			public String getDescription() {
				StringBuffer sb = new StringBuffer();
				int size = 0;
				for (String s : iformats1) {
					size++;
					sb.append("." + s);
					if (size < iformats1.length)
						sb.append(", ");
				}
				return sb.toString();

			}

			@Override
			public boolean accept(File f) {
				if (f.isDirectory())
					return true;
				boolean a = false;
				for (String s : iformats1) {
					if (f.getName().endsWith(s)) {
						a = true;
						break;
					}
				}
				return a;
			}

		});
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		int returnVal = fileChooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();

			imageFileName = file.getAbsolutePath();
			try {
				// An all-white image is not opened; isOpened stays false, so MyPanel2 ignores
				// drawing.
				boolean flag = isValid(file);
				if (file != null && flag) {

					isOpened = true;

					prepare();
					imagePanel.img = originalImage;
					imagePanel.repaint();
					status.setText("");
					status
					.setText("Click and drag using mouse to draw a line for measurement");
				}

			} catch (Exception e) {
				JOptionPane
				.showMessageDialog(this, "Unable to open file - "
						+ imageFileName
						+ ", this format may not be supported. Retry after saving it into a different format");
				openMenuItem.setEnabled(true);
				setScaleMenuItem.setEnabled(true);
				calibrationMenuItem.setEnabled(true);
				startMenuItem.setEnabled(true);
				reSizeMenuItem.setEnabled(true);
				return;

			}
			status.setText("");
			status
			.setText("Click and drag using mouse to draw a line for measurement");

		} else {
			openMenuItem.setEnabled(true);
			startMenuItem.setEnabled(true);
			reSizeMenuItem.setEnabled(true);
			calibrationMenuItem.setEnabled(true);
			setScaleMenuItem.setEnabled(true);
			threshImagePanel.setVisible(true);
		}

	}

	/**
	 * initializes
	 */
	public void initialise() {
		// Clears both image views, the status line and the combo box, and hides the process,
		// slider and threshold panels. It does not reset the parameters, the scale or the file
		// fields.
		thresholdLabel.setIcon(null);
		originalImageLabel.setIcon(null);
		status.setText("");
		processPanel.setVisible(false);
		barPanel.setVisible(false);
		miscPanel.setVisible(false);
		saveMenuItem.setEnabled(false);
		closeMenuItem.setEnabled(false);
		colorSettingComboBox.removeAllItems();

	}

	/**
	 *  loads color settings
	 * @throws IOException
	 */
	void populateColorSettingsToList() throws IOException {
		// Reads setting names from column 0 of the first sheet into a new colorSettingsList,
		// skipping header row 0. A read failure is printed and leaves the names read so far; the
		// workbook is closed in either case.
		Cell colorSettingCell = null;
		Workbook workBook = null;
		colorSettingsList = new LinkedList();
		try {
			workBook = Workbook.getWorkbook(util.getColorSettingsExcelFile());
			Sheet sheet1 = workBook.getSheet(0); // color sheet
			int column1 = 0;

			for (int i = 1; i < sheet1.getRows(); i++) {

				colorSettingCell = sheet1.getCell(column1, i);
				String column1Value = colorSettingCell.getContents();
				colorSettingsList.add(column1Value);

			}

		} catch (BiffException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			if (workBook != null)
				workBook.close();
		}
	}

	/**
	 * set file formats supported
	 */
	private void populateImageSupportingFormatToHashMap() {
		// Maps lower- and upper-case file extensions to ImageIO format names.
		map = new LinkedHashMap();
		map.put("jpg", "JPEG");
		map.put("jpeg", "JPEG");
		map.put("JPG", "JPEG");
		map.put("JPEG", "JPEG");
		map.put("tif", "TIFF");
		map.put("tiff", "TIFF");
		map.put("TIFF", "TIFF");
		map.put("bmp", "BMP");
		map.put("BMP", "BMP");
		map.put("wbmp", "WBMP");
		map.put("WBMP", "WBMP");
		map.put("gif", "GIF");
		map.put("GIF", "GIF");
		map.put("png", "PNG");
		map.put("PNG", "PNG");

	}

	/**
	 *  populates combobox
	 * @throws IOException
	 */

	public void populateCombo() throws IOException {
		for (String s : colorSettingsList) {
			colorSettingComboBox.addItem(s);
		}
		// An empty list leaves the combo box empty: setSelectedIndex(0) would throw
		// IllegalArgumentException there.
		if (!colorSettingsList.isEmpty())
			colorSettingComboBox.setSelectedIndex(0);
	}

	/**
	 *  populates combobox for resize option
	 * @throws IOException
	 */
	public void populateCombo4Resize() throws IOException {

		// Resize percentages offered, largest first; index 0 selects 70.
		colorSettingComboBox.addItem("70");
		colorSettingComboBox.addItem("60");
		colorSettingComboBox.addItem("50");
		colorSettingComboBox.addItem("40");
		colorSettingComboBox.addItem("30");
		colorSettingComboBox.addItem("20");
		colorSettingComboBox.setSelectedIndex(0);
	}

	/**
	 * @return a list of color settings
	 */
	public List<String> getColorSettingsList() {
		return colorSettingsList;
	}

	/**
	 * gets settings desired by colorSetting Combo
	 * @param filePath
	 * @throws IOException
	 */
	public void getsettings(String filePath) throws IOException {
		// Reloads the colour-settings workbook. For every row whose column 0 equals SettingString,
		// it copies columns 1 to 7 into hue centre and width, saturation centre and width,
		// intensity centre and width, and threshold. When several rows share the name the last one
		// wins, and when none matches the parameters are left as they were. A non-numeric cell in
		// those columns throws ClassCastException out of this method.
		String path = util.getColorSettingsExcelFile().getPath();
		File fq = new File(path);
		// Selecting index 0 does not affect the match, which uses the SettingString read earlier.
		colorSettingComboBox.setSelectedIndex(0);
		try {
			Workbook workBook = Workbook.getWorkbook(fq);
			Sheet sheet = workBook.getSheet(0); // color sheet
			int column = 0;
			Cell valueCell;
			for (int i = 0; i < sheet.getRows(); i++) {
				valueCell = sheet.getCell(column, i);
				// The whole cell must equal SettingString, brackets and plus signs included.
				if ((valueCell.getContents())
						.equals(SettingString)) {
					valueCell = sheet.getCell(1, i);
					hueCenter = ((NumberCell) valueCell).getValue();
					valueCell = sheet.getCell(2, i);
					hueWidth = (((NumberCell) valueCell).getValue());
					valueCell = sheet.getCell(3, i);
					saturationCenter = ((NumberCell) valueCell).getValue();
					valueCell = sheet.getCell(4, i);
					saturationWidth = ((NumberCell) valueCell).getValue();
					valueCell = sheet.getCell(5, i);
					intensityCenter = ((NumberCell) valueCell).getValue();
					valueCell = sheet.getCell(6, i);
					intensityWidth = ((NumberCell) valueCell).getValue();
					valueCell = sheet.getCell(7, i);
					// The threshold is stored as a number in the sheet and truncated to an integer
					// gray level.
					threshold = (int) ((NumberCell) valueCell).getValue();
				}
			}
			workBook.close();
		} catch (BiffException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Each colour slider stores its value over 100 in the matching static parameter, mirrors
		// it in the text field and reruns weight, which replaces histImage and threshImage. For
		// example, the hue centre slider at 35 sets hueCenter to 0.35.
		String at = "";
		JSlider s = (JSlider) e.getSource();
		if (s == hueCentreBar) {
			hueCenter = (double) hueCentreBar.getValue() / 100;

			huecenterTextField.setText(Double.toString(hueCenter));
			at += hueCenter;
			weight(hueCenter, hueWidth, saturationCenter, saturationWidth, intensityCenter, intensityWidth);

		}
		if (s == satCentreBar) {
			saturationCenter = (double) satCentreBar.getValue() / 100;

			saturationCenterTextField.setText(Double.toString(saturationCenter));
			weight(hueCenter, hueWidth, saturationCenter, saturationWidth, intensityCenter, intensityWidth);

			at += saturationCenter;

		}
		if (s == intCentreBar) {
			intensityCenter = (double) intCentreBar.getValue() / 100;

			intensityCenterTextField.setText(Double.toString(intensityCenter));
			weight(hueCenter, hueWidth, saturationCenter, saturationWidth, intensityCenter, intensityWidth);

			at += intensityCenter;
		}

		if (s == hueRangeBar) {

			hueWidth = (double) hueRangeBar.getValue() / 100;

			huerangeTextField.setText(Double.toString(hueWidth));
			weight(hueCenter, hueWidth, saturationCenter, saturationWidth, intensityCenter, intensityWidth);

			at += hueWidth;
		}
		if (s == satRangeBar) {

			saturationWidth = (double) satRangeBar.getValue() / 100;

			saturationRangeTextField.setText(Double.toString(saturationWidth));
			weight(hueCenter, hueWidth, saturationCenter, saturationWidth, intensityCenter, intensityWidth);

			at += saturationWidth;
		}
		if (s == intRangeBar) {
			intensityWidth = (double) intRangeBar.getValue() / 100;

			intensityRangeTextField.setText(Double.toString(intensityWidth));
			weight(hueCenter, hueWidth, saturationCenter, saturationWidth, intensityCenter, intensityWidth);

			at += intensityWidth;
		}
		// refreshView runs for every slider, the threshold slider included, before the threshold
		// step below. The order matters: refreshView puts the unthresholded histImage back in the
		// view, and threshold then replaces it with the thresholded image.
		refreshView();

		// Only the threshold slider reapplies the threshold. After a colour slider moves, the view
		// and status show the unthresholded result, while the threshold field keeps its value.
		if (s == thresholdSlider) {
			int g = thresholdSlider.getValue();

			threshold = g;
			threshold(g);
			thresholdTextField.setText(Integer.toString(g));
		}

	}

	/**
	 * thresholds to separate positive stain
	 * @param g
	 */
	public void threshold(int g) {
		// Keeps gray levels of histArray strictly above g and blacks out the rest, builds the
		// threshImage that is shown and saved, and recomputes area and score. histArray itself is
		// not changed, so moving the slider back down restores pixels.
		Image image;
		int count = 0, sum = 0;

		int width = histImage.getWidth(null);
		int height = histImage.getHeight(null);

		int[] colorArr = new int[height * width];
		for (int i1 = 0; i1 < width * height; i1++) {
			int rgbColor2 = histArray[i1];

			int red = (rgbColor2 >> 16) & 0xff;
			int green = (rgbColor2 >> 8) & 0xff;
			int blue = rgbColor2 & 0xff;

			// Red, green and blue are equal in the gray image, so red alone gives the level.
			if (red > g) {
				colorArr[i1] = (255 << 24 | (red) << 16 | (red) << 8 | (red));
				count++;

				sum += red;
			} else {
				colorArr[i1] = ((255 << 24) | (0 << 16) | (0 << 8) | 0);

			}
		}
		image = createImage(new MemoryImageSource(width, height, colorArr, 0, width));

		thresholdLabel.setIcon(new ImageIcon(image));
		threshImage = image;
		if (scaleFactor > 0) {
			area = count * scaleFactor * scaleFactor;
		} else
			area = count;
		area *= scaleArea;

		// Here the mean runs over all pixels, not just the kept ones: 100 pixels with kept levels
		// 200 and 100 give area 2, meanValue 3 and score 1.18.
		if (sum != 0 && area != 0)
			meanValue = (float) (sum) / (height * width);
		else
			meanValue = 0;

		if (txtUnitLength == "pixels") {
			txtUnitArea = "pixels";
		} else
			txtUnitArea = "sq." + txtUnitLength;

		status.setText("AREA= "
				+ new DecimalFormat("##.##").format(area) + " "
				+ txtUnitArea + ",       Score = "
				+ new DecimalFormat("##.##").format(meanValue / 255.0 * 100.0));

	}

	/**
	 * area of encircled region is calculated
	 */
	public void areaEncircled() {
		// Finds bright rings in the gray score image and fills what they enclose. Pixels above 200
		// become 255 in pb, others 25, and label numbers the 8-connected bright regions. Regions
		// of 20 pixels or fewer turn back to 25, and for each remaining region connect fills the
		// low area containing its bounding-box centre. White filled areas on black replace
		// histArray and histImage, and sizea, avgx, avgy and objects describe the recorded areas.
		pb = null;
		pa = null;
		pa = new int[height][width];
		pb = new int[height][width];
		inMatrix = null;
		outMatrix = null;
		inMatrix = new int[height][width];
		outMatrix = new int[height][width];

		int[] pindex = new int[100];
		int[][] pred = new int[height][width];
		sizea = new int[100];
		// label compares cells against color 245 with tolerance 15, which accepts the bright 255
		// cells and rejects the 25 cells.
		color = 245;
		int threshold1 = 200;

		count = 0;
		indx = 0;

		int k = 0;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				// Reads the red byte of each gray pixel into pred, row by row.
				int rgbColor = histArray[k];
				int red = (rgbColor >> 16) & 0xff;
				int green = (rgbColor >> 8) & 0xff;
				int blue = rgbColor & 0xff;
				pred[j][i] = red;
				k++;
			}
		}
		int a = 0;

		for (int j = 0; j <= height - 1; j++) {
			for (int i = 0; i <= width - 1; i++) {
				if (pred[j][i] > threshold1) {
					pb[j][i] = 255;

				} else
					pb[j][i] = 25;
				outMatrix[j][i] = 0;
				inMatrix[j][i] = pb[j][i];
				pa[j][i] = 0;
			}
		}
		count = 1;
		boolean flag = false;

		for (int j = 0; j <= height - 1; j++) {
			for (int i = 0; i <= width - 1; i++) {

				// Each unvisited bright cell starts a new region. label clears the cells it visits
				// in inMatrix, so later cells of the same region are not counted again.
				if (Math.abs(inMatrix[j][i] - color) < 15) {
					size = 0;
					// At most 98 regions are numbered. When count reaches 99 the inner loop stops,
					// and each later row stops again at its first unvisited bright cell, so no
					// more regions start. count is then reduced to the last number used.
					if (count == 99) {
						flag = true;
						break;
					}
					msg = false;
					label(j, i, count);
					pindex[count] = size;
					count++;
				}
			}
		}
		count--;

		// Finds the bounding box of each region's cells in outMatrix. Regions of 20 pixels or
		// fewer are erased: their cells lose their number and return to 25 in pb.
		for (int d1 = 1; d1 <= count; d1++) {
			int min1 = 2000;
			int min2 = 2000;
			int max1 = 0;
			int max2 = 0;

			for (int j = 0; j <= height - 1; j++) {
				for (int i = 0; i <= width - 1; i++) {
					if (outMatrix[j][i] == d1) {
						if (pindex[d1] <= 20) {
							outMatrix[j][i] = 0;
							pb[j][i] = 25;
						}
						if (min2 > i)
							min2 = i;
						if (max2 < i)
							max2 = i;
						if (min1 > j)
							min1 = j;
						if (max1 < j)
							max1 = j;

					}
				}
			}
			// Each kept region gets the centre of its bounding box as its seed. For a ring
			// spanning columns 10 to 50 and rows 20 to 60, the seed is column 30, row 40, which
			// lies inside a closed ring.
			if (pindex[d1] > 20) {
				avgx[d1] = (min2 + max2) / 2;

				avgy[d1] = (min1 + max1) / 2;
				outMatrix[avgy[d1]][avgx[d1]] = 255;
			}
		}

		// pb now has the small blobs removed; inMatrix is reset to it and pa cleared before
		// connect starts filling.
		for (int j = 0; j <= height - 1; j++) {
			for (int i = 0; i <= width - 1; i++) {

				inMatrix[j][i] = pb[j][i];
				pa[j][i] = 0;

			}
		}

		int label = 0;

		int tempi = 0;
		int tempj = 0;

		// Regions are filled in number order. label counts the kept ones and is passed to connect,
		// and color is set to 25 here.
		for (int d = 1; d <= count; d++) {
			if (pindex[d] > 20) {
				color = 25;
				label++;
				tempi = avgx[d];
				tempj = avgy[d];
				connect(tempj, tempi, label);
			}

		}

		k = 0;
		int color7;
		// Writes the fill mask back as black and white pixels, white where connect filled an area
		// or marked a seed.
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {

				if (pa[j][i] == 0) {
					color7 = 0;
				} else
					color7 = 255;

				histArray[k] = (255 << 24 | (color7) << 16 | (color7) << 8 | (color7));
				k++;

			}
		}

		// objects sets how many numbers the batch run draws; it counts only the areas connect
		// recorded, those over 20 pixels.
		objects = indx;

		histImage = createImage(new MemoryImageSource(width, height, histArray, 0, width));
	}

	/**
	 * recursively labels the pixels of a region with the current count
	 */
	private void label(int j, int i, int counter) {
		// Recursive 8-neighbour flood fill. It marks the cell with the current region number in
		// outMatrix, clears it in inMatrix so it is not revisited, and recurses into each
		// neighbour whose value lies within 14 of color. Against color 245, the 255 cells differ
		// by 10 and join, while 25 cells do not.
		int color1 = 15;
		inMatrix[j][i] = 0;
		outMatrix[j][i] = count;
		size++;

		// Recursion stops once a region passes 4000 pixels. The cell that crosses the limit is
		// still numbered, but its neighbours stay in inMatrix, so the scan in areaEncircled picks
		// up the rest as further regions. msg limits the warning to one dialog per region.
		if (size <= 4000) {
			if (inImage(j, i + 1))
				if (Math.abs(inMatrix[j][i + 1] - color) < color1)
					label(j, i + 1, count);

			if (inImage(j, i - 1))
				if (Math.abs(inMatrix[j][i - 1] - color) < color1)
					label(j, i - 1, count);

			if (inImage(j + 1, i - 1))
				if (Math.abs(inMatrix[j + 1][i - 1] - color) < color1)
					label(j + 1, i - 1, count);

			if (inImage(j + 1, i + 1))
				if (Math.abs(inMatrix[j + 1][i + 1] - color) < color1)
					label(j + 1, i + 1, count);

			if (inImage(j - 1, i + 1))
				if (Math.abs(inMatrix[j - 1][i + 1] - color) < color1)
					label(j - 1, i + 1, count);

			if (inImage(j - 1, i - 1))
				if (Math.abs(inMatrix[j - 1][i - 1] - color) < color1)
					label(j - 1, i - 1, count);

			if (inImage(j + 1, i))
				if (Math.abs(inMatrix[j + 1][i] - color) < color1)
					label(j + 1, i, count);

			if (inImage(j - 1, i))
				if (Math.abs(inMatrix[j - 1][i] - color) < color1)
					label(j - 1, i, count);

		} else {
			if (!msg) {
				JOptionPane
				.showMessageDialog(
						null,
						"The image is too big. Please resize the image and try again",
						"TissueQuant Error", JOptionPane.INFORMATION_MESSAGE);
				msg = true;
			}
		}
	}

	/**
	 * checks if the point lies inside the image
	 * @param x
	 * @param y
	 * @return false if outside the image
	 */
	private boolean inImage(int x, int y) {
		// The first argument is a row, checked against height, and the second a column, checked
		// against width; callers pass (j, i) in that order.
		if (x >= 0 && x < height)
			if (y >= 0 && y < width)
				return true;

		return false;
	}

	/**
	 * marks the region connected to the seed point
	 * @param y
	 * @param x
	 * @param k
	 */
	public void connect(int y, int x, int k) {

		// Labels the low cells of pb (value 25) into 8-connected components with a two-pass scan,
		// then marks in pa every cell of the component holding the seed (y, x). Border cells are
		// set to -1 and left out of labelling and filling. A filled component of more than 20
		// cells is recorded as the next area: indx grows, sizea keeps its size, and avgx and avgy
		// keep its seed.
		int r3 = 0;

		int[][] d1 = new int[height][width];

		// color tolerance within a region
		int tolerance = 10;
		// color tolerance within a connected region
		int tolerance1 = 20;

		// The seed is marked even when it is not a low cell, so it shows white in the output
		// whether or not anything is filled.
		pa[y][x] = 255;// marks the seed pixel

		for (int i = 0; i < height; i++) {

			d1[i][0] = -1;
		}
		for (int i = 0; i < width; i++) {

			d1[0][i] = -1;
		}

		for (int i = 0; i < height; i++) {

			d1[i][width - 1] = -1;
		}

		for (int i = 0; i < width; i++) {

			d1[height - 1][i] = -1;
		}

		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				boolean done = false;

				// A cell counts as low when it lies within 19 of 10: |25 - 10| = 15 passes, and
				// |255 - 10| = 245 does not.
				if ((Math.abs(pb[i][j] - tolerance) < tolerance1)
						&& d1[i][j] != -1) {

					if (i == 0 && j == 0)
						d1[i][j] = ++r3;

					else if (j - 1 >= 0 && i - 1 >= 0 && j + 1 < width
							&& Math.abs(pb[i][j - 1] - tolerance) >= tolerance1
							&& Math.abs(pb[i - 1][j] - tolerance) >= tolerance1
							&& Math.abs(pb[i - 1][j - 1] - tolerance) >= tolerance1
							&& Math.abs(pb[i - 1][j + 1] - tolerance) > tolerance1) {

						d1[i][j] = r3++;
					}

					// First pass: a low cell takes the label of a low, already scanned neighbour
					// (left, upper-left, up or upper-right, in that order), and each later match
					// overwrites the earlier one. Different labels that meet at one cell are
					// joined in the second pass.
					if (j - 1 >= 0
							&& (Math.abs(pb[i][j - 1] - tolerance) < tolerance1)
							&& d1[i][j] != -1) {

						d1[i][j] = d1[i][j - 1];
						done = true;
					}
					if (i - 1 >= 0
							&& j - 1 >= 0
							&& (Math.abs(pb[i - 1][j - 1] - tolerance) < tolerance1)
							&& d1[i][j] != -1) {

						d1[i][j] = d1[i - 1][j - 1];
						done = true;
					}

					if (i - 1 >= 0
							&& (Math.abs(pb[i - 1][j] - tolerance) < tolerance1)
							&& d1[i][j] != -1) {

						d1[i][j] = d1[i - 1][j];
						done = true;
					}

					if (i - 1 >= 0
								&& j + 1 < width
							&& (Math
							.abs(pb[i - 1][j + 1] - tolerance) < tolerance1)
							&& d1[i][j] != -1) {

						d1[i][j] = d1[i - 1][j + 1];
						done = true;
					}

					// A low pixel with no low visited neighbour starts a new label. r3++ hands out
					// the current value; such a pixel already took one in the branch above, so
					// the labels kept start at 1, and label 0 stays for unlabelled pixels below.
					if (done == false && d1[i][j] != -1)
						d1[i][j] = r3++;

				}
			}
		}

		// uf maps each provisional label to its representative. It starts as the identity, and
		// replace merges entries.
		int uf[] = new int[r3 + 1];
		int length[] = new int[r3 + 1];

		for (int i = 0; i <= r3; i++)
			uf[i] = i;

		// Second pass: every labelled cell checks all eight neighbours and merges differing
		// nonzero labels through replace, so parts of one component that the first pass labelled
		// apart end with a single representative.
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {

				if (d1[i][j] != 0 && d1[i][j] != -1) {

					if (j - 1 >= 0 && d1[i][j] != d1[i][j - 1]
							&& d1[i][j - 1] != 0)
						replace(uf, d1[i][j], d1[i][j - 1], r3);
					if (i - 1 >= 0 && j - 1 >= 0
							&& d1[i][j] != d1[i - 1][j - 1]
									&& d1[i - 1][j - 1] != 0)

						replace(uf, d1[i][j], d1[i - 1][j - 1], r3);
					if (i - 1 >= 0 && d1[i][j] != d1[i - 1][j]
							&& d1[i - 1][j] != 0)
						replace(uf, d1[i][j], d1[i - 1][j], r3);
					if (i - 1 >= 0 && j + 1 < width && d1[i][j] != d1[i - 1][j + 1]
							&& d1[i - 1][j + 1] != 0)

						replace(uf, d1[i][j], d1[i - 1][j + 1], r3);

					if (j + 1 < width && d1[i][j] != d1[i][j + 1]
							&& d1[i][j + 1] != 0)
						replace(uf, d1[i][j], d1[i][j + 1], r3);

					if (i + 1 < height && j + 1 < width && d1[i][j] != d1[i + 1][j + 1]
							&& d1[i + 1][j + 1] != 0)

						replace(uf, d1[i][j], d1[i + 1][j + 1], r3);

					if (i + 1 < height && d1[i][j] != d1[i + 1][j] && d1[i + 1][j] != 0)
						replace(uf, d1[i][j], d1[i + 1][j], r3);

					if (i + 1 < height && j - 1 > 0 && d1[i][j] != d1[i + 1][j - 1]
							&& d1[i + 1][j - 1] != 0)
						replace(uf, d1[i][j], d1[i + 1][j - 1], r3);

				}

			}
		}

		// Resolves each cell to its representative and counts the cells per final label in length.
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				if (d1[i][j] != 0 && d1[i][j] != -1) {

					d1[i][j] = uf[d1[i][j]];
					length[d1[i][j]]++;

				}
			}
		}

		// get maxlength and its value
		int maxlength = 0;
		int maxvalue = 0;

		for (int i = 1; i <= r3; i++) {

			if (length[i] > maxlength) {
				maxlength = length[i];

				maxvalue = i;

			}

		}

		int cc = 0;

		// Fills the seed's component into pa and counts its cells in cc. A seed on a bright cell
		// has label 0 and a seed on the border has -1, so neither fills anything.
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {

				if (d1[i][j] == d1[y][x] && d1[i][j] != -1
						&& d1[y][x] != 0) {

					cc++;
					pa[i][j] = 255;

				}
			}
		}

		// Only areas over 20 cells are recorded; a smaller fill still shows in pa but gets no
		// number or size.
		if (cc > 20) {

			indx = indx + 1;// indx starts with 1

			sizea[indx - 1] = cc;
			// indx is at most the region being filled, so no centre still to be read is replaced.
			avgx[indx] = x;
			avgy[indx] = y;

		}
	}

	/**
	 * merges two labels in the label table
	 * @param uf
	 * @param a
	 * @param b
	 * @param count1
	 */
	public void replace(int[] uf, int a, int b, int count1) {
		// Merges labels a and b. a is pointed at b's representative, then every entry from 1 to
		// count1 equal to the larger of the two old representatives is set to the smaller, so each
		// entry points straight at its representative. For example, uf 0,1,2,3 with replace(uf, 3,
		// 1, 3) gives 0,1,2,1, and a following replace(uf, 2, 3, 3) gives 0,1,1,1. A border
		// neighbour (-1) is not merged.
		if (b == -1)
			return;

		int larger, smaller;

		if (uf[a] > uf[b]) {
			larger = uf[a];
			smaller = uf[b];
		} else {
			larger = uf[b];
			smaller = uf[a];
		}

		uf[a] = uf[b];
		for (int i = 1; i <= count1; i++) {
			if (uf[i] == larger)
				uf[i] = smaller;

		}

	}

	/**
	 * appends a score row to an existing results workbook
	 * @param result
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public void existingresultsFile(File result) throws Exception {
		try {
			// Opens the existing workbook, writes a writable copy back to the same file, and
			// appends one row below the last used row: image name, the percentage score from
			// weightBatch, and area. On any failure a message is shown and the exception rethrown,
			// which stops the batch loop.
			Workbook workbook6 = Workbook.getWorkbook(result);

			WritableWorkbook workbook7 = Workbook.createWorkbook(result,
					workbook6);
			WritableSheet sheet = workbook7.getSheet(0);
			workbook7.copy(workbook6);

			// getRows gives the number of rows in use, which is the index of the first free row,
			// so the first row appended after newresultsFile goes to row 5.
			int col1 = sheet.getRows();

			sheet.addCell(new jxl.write.Label(0, col1, imname));
			sheet.addCell(new jxl.write.Number(1, col1, meanValue));
			sheet.addCell(new jxl.write.Number(2, col1, area));
			workbook7.write();
			workbook7.close();
			workbook6.close();
			status
			.setText("Result saved successfully");

		} catch (Exception ee) {
			JOptionPane
			.showMessageDialog(this,
					"Unable to open file; if file is already open, close and try again");
			throw ee;
		}

	}

	/**
	 *  data entry into excel
	 * @param result
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public void existingresultsFileComps(File result) throws Exception {
		// Appends one row for an encircled-area run: image name, the number of recorded areas,
		// then each area's scaled size from column 2 onward. connect fills sizea from index 0
		// without gaps, so the sizes land in consecutive columns.
		int v = sizea.length;
		int sum = 0;
		try {
			Workbook workbook6 = Workbook.getWorkbook(result);
			WritableWorkbook workbook7 = Workbook.createWorkbook(result,
					workbook6);
			WritableSheet sheet = workbook7.getSheet(0);
			workbook7.copy(workbook6);

			int col1 = sheet.getRows();

			Label a2 = new Label(0, col1, imname);
			sheet.addCell(a2);
			// Sizes are pixel counts scaled by scaleArea, so 400 with scaleArea 0.25 is written as
			// 100. A shrunk image's counts are also multiplied by the square of scaleFactor.
			for (int j1 = 0; j1 < sizea.length; j1++)
				if (sizea[j1] > 0)
					sum++;

			sheet.addCell(new jxl.write.Number(1, col1, sum));

			for (int k1 = 0; k1 < v; k1++) {
				if (sizea[k1] != 0) {

					sheet.addCell(new jxl.write.Number(k1 + 2, col1,
							sizea[k1] * scaleArea * (scaleFactor > 0 ? scaleFactor * scaleFactor : 1)));
				}
			}

			workbook7.write();
			workbook7.close();
			workbook6.close();
			status
			.setText("Result saved successfully");

		} catch (Exception ee) {
			JOptionPane
			.showMessageDialog(this,
					"Unable to open file; if file is already open, close and try again");
			throw ee;
		}

	}

	/**
	 *  add to sheet
	 * @param s
	 * @throws Exception
	 */
	public void newresultsFile(File s) throws Exception {
		try {

			// Creates a fresh workbook at the path, replacing any file there. Row 0 holds the
			// headers, row 1 the setting name and its seven parameters, row 3 the result headers,
			// and row 4 the first image's name, score and area. existingresultsFile appends the
			// later images.
			WritableWorkbook workbook = Workbook.createWorkbook(s);
			WritableSheet sheet = workbook
			.createSheet("First Sheet", 0);
			WritableFont cellFont = new WritableFont(WritableFont.ARIAL, 10,
					WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE,
					Colour.BLACK);
			WritableCellFormat cellFormat1 = new WritableCellFormat();
			cellFormat1.setBackground(Colour.YELLOW);
			cellFormat1.setFont(cellFont);
			Label label = new Label(0, 0, "Setting Name");
			sheet.addCell(label);
			label.setCellFormat(cellFormat1);
			label = new Label(1, 0, "1");
			sheet.addCell(label);
			label.setCellFormat(cellFormat1);
			label = new Label(2, 0, "2");
			sheet.addCell(label);
			label.setCellFormat(cellFormat1);
			label = new Label(3, 0, "3");
			sheet.addCell(label);
			label.setCellFormat(cellFormat1);
			label = new Label(4, 0, "4");
			sheet.addCell(label);
			label.setCellFormat(cellFormat1);
			label = new Label(5, 0, "5");
			sheet.addCell(label);
			label.setCellFormat(cellFormat1);
			label = new Label(6, 0, "6");
			sheet.addCell(label);
			label.setCellFormat(cellFormat1);
			label = new Label(7, 0, "7");
			sheet.addCell(label);
			label.setCellFormat(cellFormat1);

			// SettingString and the parameters are the ones getsettings loaded for this run.
			Label labels = new Label(0, 1, SettingString);
			sheet.addCell(labels);
			sheet.addCell(new jxl.write.Number(1, 1, hueCenter));
			sheet.addCell(new jxl.write.Number(2, 1, hueWidth));
			sheet.addCell(new jxl.write.Number(3, 1, saturationCenter));
			sheet.addCell(new jxl.write.Number(4, 1, saturationWidth));
			sheet.addCell(new jxl.write.Number(5, 1, intensityCenter));
			sheet.addCell(new jxl.write.Number(6, 1, intensityWidth));
			sheet.addCell(new jxl.write.Number(7, 1, threshold));

			label = new Label(0, 3, "Image Name");
			sheet.addCell(label);
			label.setCellFormat(cellFormat1);
			label = new Label(1, 3, "Score");
			sheet.addCell(label);
			label.setCellFormat(cellFormat1);
			// The unit header uses txtUnitArea, which weight set when prepare ran for this image.
			label = new Label(2, 3, "Area(" + txtUnitArea + ")");
			sheet.addCell(label);
			label.setCellFormat(cellFormat1);

			labels = new Label(0, 4, imname);
			sheet.addCell(labels);
			sheet.addCell(new jxl.write.Number(1, 4, meanValue));
			sheet.addCell(new jxl.write.Number(2, 4, area));

			workbook.write();
			workbook.close();
			status
			.setText("Result saved successfully");

		} catch (Exception ee) {
			JOptionPane
			.showMessageDialog(this,
					"Unable to open file; if file is already open, close and try again");
			throw ee;
		}

	}

	/**
	 *  add to sheet
	 * @param s
	 * @throws Exception
	 */
	public void newresultsFileComps(File s) throws Exception {
		// Same layout as newresultsFile, with Count and sizes in place of score and area. Row 4
		// holds the image name, the number of recorded areas, and one column per area from column
		// 2.
		int f = sizea.length;
		int sum = 0;
		try {

			WritableWorkbook workbook = Workbook.createWorkbook(s);
			WritableSheet sheet = workbook
			.createSheet("First Sheet", 0);
			WritableFont cellFont = new WritableFont(WritableFont.ARIAL, 10,
					WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE,
					Colour.BLACK);
			WritableCellFormat cellFormat1 = new WritableCellFormat();
			cellFormat1.setBackground(Colour.YELLOW);
			cellFormat1.setFont(cellFont);
			Label label = new Label(0, 0, "Setting Name");
			sheet.addCell(label);
			label.setCellFormat(cellFormat1);
			label = new Label(1, 0, "1");
			sheet.addCell(label);
			label.setCellFormat(cellFormat1);
			label = new Label(2, 0, "2");
			sheet.addCell(label);
			label.setCellFormat(cellFormat1);
			label = new Label(3, 0, "3");
			sheet.addCell(label);
			label.setCellFormat(cellFormat1);
			label = new Label(4, 0, "4");
			sheet.addCell(label);
			label.setCellFormat(cellFormat1);
			label = new Label(5, 0, "5");
			sheet.addCell(label);
			label.setCellFormat(cellFormat1);
			label = new Label(6, 0, "6");
			sheet.addCell(label);
			label.setCellFormat(cellFormat1);
			label = new Label(7, 0, "7");
			sheet.addCell(label);
			label.setCellFormat(cellFormat1);

			Label labels = new Label(0, 1, SettingString);
			sheet.addCell(labels);
			sheet.addCell(new jxl.write.Number(1, 1, hueCenter));
			sheet.addCell(new jxl.write.Number(2, 1, hueWidth));
			sheet.addCell(new jxl.write.Number(3, 1, saturationCenter));
			sheet.addCell(new jxl.write.Number(4, 1, saturationWidth));
			sheet.addCell(new jxl.write.Number(5, 1, intensityCenter));
			sheet.addCell(new jxl.write.Number(6, 1, intensityWidth));
			sheet.addCell(new jxl.write.Number(7, 1, threshold));

			label = new Label(0, 3, "Image Name");
			sheet.addCell(label);
			label.setCellFormat(cellFormat1);
			label = new Label(1, 3, "Count");
			sheet.addCell(label);
			label.setCellFormat(cellFormat1);
			label = new Label(2, 3, "Sizes of objects(" + txtUnitArea + ")");
			sheet.addCell(label);
			label.setCellFormat(cellFormat1);

			labels = new Label(0, 4, imname);
			sheet.addCell(labels);

			for (int j1 = 0; j1 < sizea.length; j1++)
				if (sizea[j1] > 0)
					sum++;

			sheet.addCell(new jxl.write.Number(1, 4, sum));
			for (int k1 = 0; k1 < f; k1++) {
				if (sizea[k1] != 0) {

					sheet.addCell(new jxl.write.Number(k1 + 2, 4,
							sizea[k1] * scaleArea * (scaleFactor > 0 ? scaleFactor * scaleFactor : 1)));
				}
			}

			workbook.write();
			workbook.close();
			status
			.setText("Result saved successfully");

		} catch (Exception ee) {
			JOptionPane
			.showMessageDialog(this,
					"Unable to open file; if file is already open, close and try again");
			throw ee;
		}

	}

	/**
	 *  gets image file name
	 * @return image file's name
	 */
	private String getImageFileName() {

		return imageFileName;
	}

	/**
	 * @Description : Image panel that displays the opened image and the
	 *              calibration line.
	 */
	@SuppressWarnings("serial")
	class MyPanel2 extends JPanel implements MouseListener,MouseMotionListener
	{
		/**
		 * img is drawn at the top left. The calibration flow sets it to the scaled image, and
		 * Image->Close clears it in calibration mode.
		 */
		Image img;
		int x, y;
		/**
		 * x1 and y1 are the press point, and x and y the current end of the measuring line; x2 and
		 * y2 copy the end points.
		 */
		int x1, x2, y1, y2;
		double len;
		double angle ;
		MyPanel2 ( )
		{
			// The panel listens to its own mouse events.
			addMouseListener ( this );
			addMouseMotionListener ( this );
			repaint ( );
		}

		/**
		 * Draws img, then in calibration mode draws the line from the press point to the current
		 * point twice: a thin green line, then a 2-pixel antialiased yellow line with round caps
		 * over it. isClosed zeroes the line's coordinates, so a closed image shows no leftover
		 * line.
		 */
		public void paintComponent ( Graphics g )
		{
			Graphics2D g2 = (Graphics2D)g;
			super.paintComponent ( g );
			if ( img != null )
			{
				g.drawImage ( img, 0, 0, null );
				updateUI ( );
			}
			if(isClosed){
				x = y =x1 = y1 = 0;
			}

			if (isCalibration && isOpened) {
				g.drawImage (img, 0, 0, null);
				g.setColor (Color.GREEN);

				g.drawLine (x1, y1,x, y );

				g2.setColor(Color.yellow) ;
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON) ;
				g2.setStroke (new BasicStroke (2.0f, BasicStroke.CAP_ROUND,
						BasicStroke.JOIN_BEVEL));
				g2.drawLine (x1,y1,x,y) ;
			}

		}

		/**
		 * In calibration mode a click ends the line at the click point; a click without a drag
		 * gives a zero-length line at the press point.
		 */
		public void mouseClicked(MouseEvent e) {
			if (isCalibration && isOpened) {
				x = e.getX();
				y = e.getY();
				len = Math.sqrt((x - x1) * (x - x1) + (y - y1) * (y - y1));
				if ((x) == x1)
					angle = 0;
				else
					angle = 180 / Math.PI * Math.atan2(y1 - y, x - x1);
				if(angle < 0)
				angle =360 +angle ;

				len *= scaleLength ;

				status.setText("x,y=" + x + "," + y + " angle = "
						+ new DecimalFormat("##.##").format(angle)+ "   length = "
						+ (int)len + txtUnitLength);
				repaint();
			} else {
				x = e.getX();
				y = e.getY();
				System.out.println("x,y = " + x + "  " + y);
			}
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		/**
		 * A press starts a new line at the pointer, so both ends coincide, with length 0 and angle
		 * 0.
		 */
		public void mousePressed(MouseEvent e) {
			if (isCalibration && isOpened) {
				x = x1 = e.getX();
				x2 = x;
				y = y1 = e.getY();
				y2 = y;
				len = Math.sqrt((x - x1) * (x - x1) + (y - y1) * (y - y1));
				if (x == x1)
					angle = 0;
				else
					angle = 180 / Math.PI * Math.atan2(y1 - y, x - x1);

				if(angle < 0)
					angle = 360 +angle ;
				len *= scaleLength ;

				status.setText("x,y=" + x + "," + y + " angle = "
						+ new DecimalFormat("##.##").format(angle)+ "   length = "
						+ (int) len + txtUnitLength);
				repaint();
				updateUI();
				repaint();
			} else {
				x = e.getX();
				y = e.getY();
			}
		}

		/**
		 * In calibration mode, release fixes the line's end. Otherwise it is the colour picker:
		 * the point is converted into originalImageLabel's coordinates and, when it lies inside
		 * the scaled image, that pixel's hue, saturation and brightness set the three centre
		 * sliders.
		 */
		public void mouseReleased(MouseEvent e) {
			if (isCalibration && isOpened) {
				x = x2 = e.getX();
				y = y2 = e.getY();
				repaint ( );
				updateUI ( );
				repaint ( );
				len = Math.sqrt( (x - x1)*(x - x1) + (y - y1)*(y - y1)) ;
				if( x == x1)
					angle = 0 ;
				else
					angle = 180 / Math.PI * Math.atan2( y1-y, x - x1) ;

				if(angle < 0)
					angle = 360 +angle ;
				len *= scaleLength ;
				status.setText("x,y=" + x + "," + y +" angle = "
						+ new DecimalFormat("##.##").format(angle)+ "   length = "
						+ (int)len + txtUnitLength);
				updateUI ( );
				repaint ( );
			} else {
				x = e.getX();
				y = e.getY();

				Component c = e.getComponent();
				Point p2 = new Point();
				p2 = SwingUtilities.convertPoint(c, x, y, originalImageLabel);
				int width = origImWidth;
				int height = origImHeight;
				int rgbColor1 = 0;
				// Applies only in single-image mode and strictly inside the image; imageArray is
				// row-major at the scaled width, matching the displayed icon.
				if (isSingleImage && p2.x > 0 && p2.y > 0
						&& p2.x < width

						&& p2.y < height) {

					rgbColor1 = imageArray[(p2.y) * width + p2.x];
					int red1 = (rgbColor1 >> 16) & 0xff;
					int green1 = (rgbColor1 >> 8) & 0xff;
					int blue1 = rgbColor1 & 0xff;
					hsi = new float[3];
					hsi = Color.RGBtoHSB(red1, green1, blue1, null);

					// Each setValue that changes a slider runs stateChanged, so weight can run up
					// to three times. For example, RGB 200, 100, 50 sets the centres to 5, 75 and
					// 78 after truncation.
					hueCentreBar.setValue((int) (hsi[0] * 100));

					satCentreBar.setValue((int) (hsi[1] * 100));

					intCentreBar.setValue((int) (hsi[2] * 100));

					// When the slider was not already at 0, this runs threshold(0), which shows
					// every nonblack pixel of the new score image.
					thresholdSlider.setValue(0);
				}
			}
		}
		public void mouseDragged ( MouseEvent e )
		{
			if ( isCalibration && isOpened) {
				x = e.getX();
				y = e.getY();
				// Length is in panel pixels times scaleLength. The angle is in degrees
				// counterclockwise from the positive x axis, using y1 - y because screen y grows
				// downward, and is moved into 0..360. From (10, 10) to (20, 0) gives 45 degrees
				// and length 14.14, shown as 14 with scaleLength 1. To (0, 20) instead, atan2
				// gives -135, shown as 225.
				len = Math.sqrt((x - x1) * (x - x1) + (y - y1) * (y - y1));
				if (x == x1)
					angle = 0;
				else
					angle = 180 / Math.PI * Math.atan2(y1 - y, x - x1);

				if(angle < 0)
					angle = 360 +angle ;

				len *= scaleLength ;
				status.setText("x,y=" + x + "," + y+ " angle = "
						+ new DecimalFormat("##.##").format(angle)+ "   length = "
						+ (int)len + txtUnitLength);
				repaint();
				updateUI();
				repaint();
			}
		}

		public void mouseMoved ( MouseEvent e )
		{
		}
	}
}
