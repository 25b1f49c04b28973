package tissue.quant.utility;

public class TissueQuantProperties {

	// Relative path to the color settings excel file
	public static String COLOR_SETTINGS_EXCEL_PATH = "resources/ColorSettings.xls";
	public static String COLOR_SETTINGS_EXCEL_NAME="ColorSettings";
	public static int COLOR_SETTINGS_MAX = 30;
	public static String COLOR_SETTINGS_MODIFIED_EXCEL = "ColorSettingsModified.xls";

	// Relative path to the help videos
	public static String MP4_BATCH_ENCIRCLED = "resources/Batch-Encircled.mp4";
	public static String MP4_BATCH_PROCESS_QUANTIFICATION = "resources/BatchProcess-Quantification.mp4";
	public static String MP4_COLOR_SELECTION = "resources/ColorSelection.mp4";
	public static String MP4_ENCIRCLED_REGION = "resources/EncircledRegion.mp4";
	public static String MP4_STAIN_QUANTIFICATION = "resources/StainQuantification.mp4";

	// Relative path to the help page
	public static String HELP_TQ_MHT = "resources/Help.htm";

	// Tissue quantification tool icon file
	public static String TOOL_ICON_PNG = "resources/Icons/Icon.png";

	// Location of the color setting excel file
	public static String VIEW_COLOR_SETTINGS = "resources/ColorSettings.xls";

	public static String COMMAND_TO_LAUNCH = "cmd /c  start ";

	// menu titles
	public static String MENU_BATCH_PROCESS = "BatchProcess";
	public static String MENU_COLOR_SETTINGS = "Color Settings";
	public static String MENU_IMAGE = "Image";
	public static String MENU_HELP = "Help";

	// menu item names
	public static 	String MENU_ITEM_OPEN="Open";
	public static 	String MENU_ITEM_SAVE="Save";
	public static 	String MENU_ITEM_CLOSE="Close";
	public static 	String MENU_ITEM_EXIT="Exit";
	public static 	String MENU_ITEM_START="Color Analysis";
	public static 	String MENU_ITEM_HELP_CONTENTS="Help Contents";
	public static 	String MENU_ITEM_HELP_VIDEOS="Help Videos";
	public static 	String MENU_ITEM_HELP_ABOUT="About TissueQuant";
	public static 	String MENU_ITEM_COLOR_SETTINGS_VIEW="View";
	public static 	String MENU_ITEM_COLOR_SETTINGS_DELETE="Delete";
	public static 	String MENU_ITEM_COLOR_SETTINGS_SAVE_AS="Save as";
	
	// Menu item names
	public static 	String MP4_BATCH_ENCIRCLED_MENU_ITEM="Batch Process Encircled Area";
	public static 	String MP4_BATCH_PROCESS_QUANTIFICATION_MENU_ITEM="Batch Process Quantification";
	public static 	String MP4_COLOR_SELECTION_MENU_ITEM="Color Selection";
	public static 	String MP4_ENCIRCLED_REGION_MENU_ITEM="Encircled Area";
	public static 	String MP4_STAIN_QUANTIFICATION_MENU_ITEM="Stain Quantification";
	public static 	String RESIZE_MENU_ITEM="Resize Images";
	
	//Button names
	public static String BUTTON_SAVE_COLOR_SETTINGS="Save color settings";
	public static String BUTTON_PROCESS="Process"; 
	public static String BUTTON_CLOSE="Close";
	
	//Radio button names
	public static String RADIO_BUTTON_SCORE_AND_TOTAL_AREA="Score & Total Area";
	public static String RADIO_BUTTON_ENCIRCLED_AREA="Encircled Area";
	
	//Label names
	public static String LABEL_COMBO_STATUS="Batch Process in progress... ";
	public static String LABEL_COLOR_SETTING="Choose color setting ";
	
	//Textbox default values
	public static String RANGE_SLIDER_DEFAULT_VALUE="0.2";
	
	//number of columns present in the excel file containing color settings
	public static int COLOR_SETTING_EXCEL_COLUMNS=8;

}
