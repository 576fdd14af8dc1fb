/*
 * Defines, in one interface with no methods, the numeric, text and byte-array constants that the
 * rest of the program passes around as codes. These cover debug switches, message and process
 * identifiers, connection states, error texts, result and error codes, code pages, fonts, device
 * ids, barcode symbologies, label-printer options and IC-card protocol codes. Every interface
 * field is implicitly public, static and final, so a class can read these names qualified or, by
 * implementing the interface, unqualified. Every field except the byte arrays is a compile-time
 * constant that javac copies into each class using it, so after a value changes here, every user
 * must be recompiled or it keeps the old number. Many groups reuse the same small numbers with
 * unrelated meanings, so a value only makes sense together with the group its name prefix names.
 */
package com.bixolon;

public interface BixolonConst
{
	public static final String SDK_VERSION = "V2.0.8P05";
	// Debug
	public static final boolean DEBUG					= false;
	/**
	 * The & here is the non-short-circuit boolean AND, and with false on its right the result is
	 * false whatever DEBUG holds; SAVE_BINARY below is built the same way. Turning on DEBUG alone
	 * therefore enables neither flag; the false operand itself has to change.
	 */
	public static final boolean DEBUG_READ_DATA			= DEBUG & false;
	public static final boolean SAVE_BINARY				= DEBUG & false;
	/**
	 * Not tied to DEBUG, so it is switched on its own. Because these flags are compile-time
	 * constants, javac leaves out code inside an if that tests only a false flag, so such blocks
	 * cost nothing at run time.
	 */
	public static final boolean DEBUG_FIRMWARE			= false;
	/**
	 * Stands alone like DEBUG_FIRMWARE and is a compile-time false, so any branch guarded only by
	 * it is left out of the compiled class.
	 */
	public static final boolean RemobeModelCheck	    = false;

	// Handler message types
	public static final int MESSAGE_STATE_CHANGE		= 1;
	/**
	 * Message codes from here to MESSAGE_FIND_MATCH_USB_ID, plus 321 and 322, are all distinct, so
	 * a receiver can switch on them with one label each. None of them reaches the STATE_ values at
	 * 1000 and up.
	 */
	public static final int MESSAGE_READ				= 2;
	public static final int MESSAGE_WRITE				= 3;
	public static final int MESSAGE_DEVICE_NAME			= 4;
	public static final int MESSAGE_TOAST				= 5;
	public static final int MESSAGE_LOG					= 6;
	public static final int MESSAGE_BLUETOOTH_DEVICE_SET= 7;
	public static final int MESSAGE_NETWORK_DEVICE_SET	= 8;
	public static final int MESSAGE_USB_DEVICE_SET     	= 9;
	public static final int MESSAGE_USB_SERIAL_SET      = 10;

	/**
	 * The numbering continues from the block above. A new message type needs a number not already
	 * taken anywhere in either block, including 321 and 322, or a switch that lists both constants
	 * will not compile.
	 */
	public static final int MESSAGE_ERROR_OUT_OF_MEMORY	= 11;
	public static final int MESSAGE_ERROR_NV_MEMORY_CAPACITY	= 12;
	public static final int MESSAGE_ERROR_INVALID_ARGUMENT		= 13;
	public static final int MESSAGE_COMPLETE_PROCESS_BITMAP 	= 14;
	public static final int MESSAGE_PRINT_COMPLETE	    	 	= 15;
	public static final int MESSAGE_READ_PRINTER	    	 	= 16;
	public static final int MESSAGE_READ_MSR					= 17;
	public static final int MESSAGE_READ_BARCODE_READER			= 18;
	public static final int MESSAGE_READ_RFID					= 19;
	public static final int MESSAGE_READ_DALLASKEY				= 20;
	public static final int MESSAGE_READ_NFC					= 21;
	public static final int MESSAGE_READ_HUB_CONNECTED_DEVICES_LIST	= 22;
	public static final int MESSAGE_READ_HUB_CONNECTED_DEVICES_ID	= 23;
	public static final int MESSAGE_READ_DATA_TOAST					= 24;
	public static final int MESSAGE_COMPLETE_PROCESS_DIRECT_IO_RESPONSE = 26;
	public static final int MESSAGE_READ_HID_DEVICE					= 27;
	public static final int MESSAGE_READ_NO_DEVICE					= 28;
	public static final int MESSAGE_READ_USB_TO_SERIAL_DEVICE		= 29;
	public static final int MESSAGE_READ_MPOS				 		= 30;
	public static final int MESSAGE_COMPLETE_DOWNLOAD_FIRMWARE	    = 31;
	public static final int MESSAGE_FAIL_FIRMWARE_UPDATE	    	= 32;
	/**
	 * 321 and 322 sit next to 32 in name only: numerically they lie outside the 1 to 39 run. Code
	 * that checks message codes by range rather than by equality would not see them.
	 */
	public static final int MESSAGE_FAIL_FIRMWARE_UPDATE_SELECT_BFS	    	= 321;
	public static final int MESSAGE_FAIL_FIRMWARE_UPDATE_MUST_DOWNLOAD_BRIDGE	= 322;
	public static final int MESSAGE_READ_HUB_DEVICE_LIST_PNP_ENABLE	= 33;
	public static final int MESSAGE_GET_CUSTOM_DEVICE               = 34;
	public static final int MESSAGE_ADD_CUSTOM_DEVICE               = 35;
	public static final int MESSAGE_DEL_CUSTOM_DEVICE               = 36;
	public static final int MESSAGE_RE_INIT_CUSTOM_DEVICE           = 37;
	public static final int MESSAGE_GET_LIST_USB_ID	                = 38;
	public static final int MESSAGE_FIND_MATCH_USB_ID	            = 39;
	// Process
	public static final int PROCESS_NONE				= 0;
	/**
	 * PROCESS_ values are declared out of numeric order. Counting PROCESS_CONNECTED at 22,
	 * declared among the connection states, they cover every number from 0 to 32 except 12 and
	 * none repeats, so a new entry can take 12 or 33 without a clash.
	 */
	public static final int PROCESS_RESPONSE			= 1;
	public static final int PROCESS_GET_STATUS			= 2;
	public static final int PROCESS_GET_STATUS1		= 3;
	public static final int PROCESS_GET_STATUS2		= 4;
	public static final int PROCESS_GET_PRINTER_ID		= 5;
	public static final int PROCESS_AUTO_STATUS_BACK	= 6;
	public static final int PROCESS_GET_TPH_THEMISTOR_STATUS = 7;
	public static final int PROCESS_GET_POWER_MODE		= 8;
	public static final int PROCESS_EXECUTE_DIRECT_IO	= 9;
	public static final int PROCESS_SET_SINGLE_BYTE_FONT= 10;

	public static final int PROCESS_SET_DOUBLE_BYTE_FONT= 11;
	public static final int PROCESS_GET_DOUBLE_BYTE_FONT= 13;
	public static final int PROCESS_GET_PRINT_SPEED		= 14;
	public static final int PROCESS_SET_PRINT_SPEED		= 15;
	public static final int PROCESS_GET_PRINT_DENSITY	= 16;
	public static final int PROCESS_SET_PRINT_DENSITY	= 17;
	/**
	 * Define is 19 and the key-code query 18, with PROCESS_REMOVE_NV_IMAGE at 20 further down. The
	 * three form the consecutive run 18 to 20 even though they are declared apart.
	 */
	public static final int PROCESS_DEFINE_NV_IMAGE		= 19;
	public static final int PROCESS_GET_NV_IMAGE_KEY_CODES = 18;
	public static final int PROCESS_UPDATE_FIRMWARE		= 21;
	public static final int PROCESS_MSR_TRACK			= 23;
	public static final int PROCESS_GET_POWER_SAVING_MODE	= 24;
	public static final int PROCESS_GET_BATTERY_VOLTAGE_STATUS	= 25;
	/**
	 * 32 is the highest PROCESS_ value, although it is declared in the middle of the list.
	 */
	public static final int PROCESS_KICK_OUT_CASH_DRAWER= 32;
	/**
	 * Set is 28 and its start step 27, while the matching get, PROCESS_GET_BS_CODE_PAGE, is 26
	 * lower down. Together they form the consecutive run 26 to 28.
	 */
	public static final int PROCESS_SET_BS_CODE_PAGE	= 28;
	public static final int PROCESS_SET_BS_CODE_PAGE_START	= 27;
	public static final int PROCESS_GET_BATTERY_STATUS	= 29;
	public static final int PROCESS_GET_MSR_MODE		= 30;
	public static final int PROCESS_GET_RECEIVE_BUFFER_DATA_SIZE	= 31;
	public static final int PROCESS_GET_BS_CODE_PAGE	= 26;

	public static final int PROCESS_REMOVE_NV_IMAGE		= 20;

	// Connection states
	public static final int STATE_NONE			= 1000;	// we're doing nothing
	public static final int STATE_CONNECTING	= 1001;	// now initiating an outgoing connection
	public static final int STATE_CONNECTED		= 1002;	// now connected to a remote device
	/**
	 * Belongs to the PROCESS_ numbering (22), not to the STATE_ values around it. Comparing it
	 * with any STATE_ code (1000 to 1002) never matches.
	 */
	public static final int PROCESS_CONNECTED			= 22;


	/**
	 * These constants are message texts, not codes. Two of them can hold the same text, as
	 * ERROR_BAR_CODE_ALIGNMENT and ERROR_BITMAP_ALIGNMENT do, so the text alone does not tell
	 * which check produced it. ERROR_ILLEGAL_PARAMETER and ERROR_INVALID_PARAMETER are separate
	 * constants with different wording.
	 */
	public static final String ERROR_ILLEGAL_PARAMETER = "An invalid parameter value was used.";
	public static final String ERROR_METHOD_NOT_SUPPORTED = "The specified method is not supported by the UnifiedPOS Service.";
	public static final String ERROR_HEALTH_CHECK_LEVEL_NOT_SUPPORTED = "The specified health check level is not supported by the UnifiedPOS Service.";
	public static final String ERROR_BAR_CODE_SYMBOLOGY = "Symbology is not supported";
	public static final String ERROR_BAR_CODE_ALIGNMENT = "Alignment is invalid or too big";
	public static final String ERROR_BAR_CODE_TEXT_POSITION = "textPosition is invalid";
	public static final String ERROR_BAR_CODE_HEIGHT_WIDTH = "Height or width is zero or too big";
	public static final String ERROR_BAR_CODE_DATA = "Not all characters in data are supported by symbology";
	public static final String ERROR_COMMAND_INVALID = "Command is invalid";
	public static final String ERROR_INVALID_PARAMETER = "Invalid parameter";
	public static final String ERROR_BITMAP_FILE_NAME = "fileName was not found";
	public static final String ERROR_BITMAP_ALIGNMENT = "Alignment is invalid or too big";
	public static final String ERROR_BITMAP_WIDTH = "width parameter is invalid or too big";
	public static final String ERROR_FILE_NOT_EXIST_OR_DIRECTORY = "File does not exist or File is a directory.";
	public static final String ERROR_TEXT_NULL_OR_LENGTH_ZERO = "Specified text is null or length is zero";
	public static final String ERROR_MSR_NOT_AUTO = "MSR setting value is not read mode AUTO trigger";

	/**
	 * These four texts cover, in order, access not held, claim refused, claim timed out and device
	 * not enabled. ERROR_CLAIM_TIMEOUT speaks of a timeout measured in milliseconds.
	 */
	public static final String ERROR_NOT_HAVE_EXCLUSIVE_ACCESS = "The application does not have exclusive access to the device.";
	public static final String ERROR_CANNOT_BE_CLAIMED = "This device cannot be claimed for exclusive access.";
	public static final String ERROR_CLAIM_TIMEOUT = "Another application has exclusive access to the device, and did not relinquish control before timeout milliseconds expired.";
	public static final String ERROR_DEVICE_NOT_ENABLED = "The device is not enabled.";

	/**
	 * Texts for the SCR/W reader, kept apart from the printer and barcode texts above; like those,
	 * they are plain strings with no code attached.
	 */
	public static final String ERROR_SCR_BUFFER_NOT_ENOUGH = "Buffer not large enough";
	public static final String ERROR_SCR_NOT_VALID_ACTION = "The action is not valid for the type of smart card present in the SCR/W.";
	public static final String ERROR_SCR_NOT_VALID_COUNT = "The count value is not valid for the smart card present in the SCR/W.";
	public static final String ERROR_SCR_RESPONSE_INVALID = "The response of SCR/W is invalid";

	// Delimiter
	public static final String PORT_DELIMITER = ":";
	/**
	 * The leading underscore is part of the value, so an exact or endsWith comparison against this
	 * text must include it.
	 */
	public static final String MANUFACTURER = "_BIXOLON";

	/**
	 * An int well inside the 0 to 65535 range a TCP or UDP port number can take.
	 */
	public static final int DEFAULT_PORT = 9100;


	/**
	 * Lower-case keys. String keys in the standard maps and in java.util.Properties match
	 * case-sensitively, so "Address" would not find a value stored under this key.
	 */
	public static final String ADDRESS_PROP_NAME = "address";
	public static final String SECURE_PROP_NAME = "secure";

	/**
	 * Same lower-case key rule as the two property names above.
	 */
	public static final String WIFI_DIRECT_PINCODE = "pincode";


	// Case of Log, Error and etc.
	public static final String KEY_STRING_TOAST = "toast";
	/**
	 * Each key is a distinct lower-case string, so values stored under them in one key-value
	 * container do not overwrite each other. The three MSR track keys differ only in their last
	 * digit.
	 */
	public static final String KEY_STRING_CODE_PAGE = "code_page";
	public static final String KEY_STRING_MONO_PIXELS = "mono_pixels";
	public static final String KEY_STRING_DEVICE_NAME = "device_name";
	public static final String KEY_STRING_PRINTER_ID = "printer_id";
	public static final String KEY_STRING_MSR_TRACK1 = "msr_track1";
	public static final String KEY_STRING_MSR_TRACK2 = "msr_track2";
	public static final String KEY_STRING_MSR_TRACK3 = "msr_track3";
	public static final String KEY_STRING_DIRECT_IO = "direct_io";

	// SRP Printer LineWidth setting
	public static final int LINE_WIDTH_2INCH				= 384;
	/**
	 * In ascending order the widths are 384, 400, 512, 576, 604 and 832. The 203-dpi three-inch
	 * size has two entries, 576 and 604, so paper size alone does not pick one. 576 divided by
	 * MPOS_FONT_A_WIDTH (12) is 48, and 384 divided by 12 is 32, both whole numbers.
	 */
	public static final int LINE_WIDTH_3INCH_203DPI			= 576;
	public static final int LINE_WIDTH_3INCH_180DPI			= 512;
	public static final int LINE_WIDTH_3INCH_80DPI			= 400;
	public static final int LINE_WIDTH_4INCH				= 832;
	public static final int LINE_WIDTH_3INCH_203DPI_604DOT	= 604;

	/**
	 * Model names held as exact text with capitals and a hyphen. String.equals is case-sensitive,
	 * so only a name in exactly this form matches.
	 */
	public static final String SRP_Q302 = "SRP-Q302";
	public static final String SRP_Q300 = "SRP-Q300";

	public static final String BGT_100P = "BGT-100P";
	public static final String BGT_102P = "BGT-102P";

	///////////////////////////////////////////////////////////////
	public static final int MPOS_INTERFACE_WIFI        = 0x01;
	/**
	 * Each interface flag is a distinct single bit from 0x01 to 0x10, so several can be OR-ed into
	 * one mask and tested with &. For example, MPOS_INTERFACE_WIFI | MPOS_INTERFACE_USB is 0x11,
	 * and 0x11 & MPOS_INTERFACE_BLE is 0.
	 */
	public static final int MPOS_INTERFACE_ETHERNET    = 0x02;
	public static final int MPOS_INTERFACE_BLUETOOTH   = 0x04;
	public static final int MPOS_INTERFACE_BLE         = 0x08;
	public static final int MPOS_INTERFACE_USB         = 0x10;

	///////////////////////////////////////////////////////////////
	public static final long MPOS_FAIL                 = 1000;
	/**
	 * The MPOS_FAIL_ codes are typed long and run upward from MPOS_FAIL at 1000. Assigning one to
	 * an int variable needs an explicit cast, while comparing an int result with == widens it
	 * automatically.
	 */
	public static final long MPOS_FAIL_INVALID_INTERFACE = 1001;
	public static final long MPOS_FAIL_NO_OPEN        = 1002;
	public static final long MPOS_FAIL_NOT_SUPPORT    = 1003;
	public static final long MPOS_FAIL_INVALID_PARAMETER = 1004;
	public static final long MPOS_FAIL_NO_RESPONSE    = 1005;
	public static final long MPOS_FAIL_NOT_CONNECT    = 1006;
	public static final long MPOS_FAIL_NO_DEVICE      = 1007;
	public static final long MPOS_FAIL_NO_FILE    	  = 1008;
	public static final long MPOS_FAIL_BUSY    	  	  = 1009;
	public static final long MPOS_FAIL_OPENED         = 1010;
	public static final long MPOS_FAIL_TIMEOUT        = 1011;
	public static final long MPOS_FAIL_NOT_SUPPORT_CODEPAGE = 1012;
	public static final long MPOS_FAIL_NOT_SUPPORT_ICS = 1013;
	public static final long MPOS_PAGEMODE_ALREADY_IN = 1014;
	public static final long MPOS_TRANSACTION_ALREADY_IN = 1015;
	public static final long MPOS_FAIL_2D_BARCODE = 1016;
	public static final long MPOS_FAIL_RESOPNSE_ERROR    = 1017;
	public static final long MPOS_FAIL_ALLOC_ERROR    = 1017;
	public static final long MPOS_CANCEL_CARD    = 1018;
	public static final long MPOS_FAIL_NO_PAIRED_DEVICE = 1019;
	public static final long MPOS_FAIL_NOT_FOUND_DEVICE = 1019;		// Same MPOS_FAIL_NO_PAIRED_DEVICE
	public static final long MPOS_FAIL_ALREADY_PAIRED_DEVICE = 1020;
	public static final long MPOS_FAIL_OUT_OF_MEMORY = 1021;
	public static final long MPOS_FAIL_NOT_AVAILABLE_BLUETOOTH = 1022;
	public static final long MPOS_FAIL_CANNOT_DOWNLOAD	  = 1023;
	public static final long MPOS_FAIL_MUST_DOWNLOAD_BRIDGE  = 1024;
	public static final long MPOS_FAIL_SELECT_BFS_FILE	  = 1025;
	public static final long MPOS_FAIL_NOT_MATCHED_FIRMWARE	  = 1026;
	public static final long MPOS_FAIL_PDF_COUNT_PAGES     = 1027;

	/**
	 * Also typed long, but 1 and 0 lie far below the failure range that starts at 1000, so neither
	 * can be mistaken for a failure code. Note that 1000 also appears as STATE_NONE and as
	 * MPOS_IC_KICC_OFFLINE, so only the context tells these apart.
	 */
	public static final long MPOS_ALREADY_OPEN         = 0x01;
	public static final long MPOS_SUCCESS              = 0;

	// Error codes
	public static final int MPOS_ERROR                 = 100;
	/**
	 * These error codes are plain int, running 100 to 115 with MPOS_ERROR_EXT at 200. None of them
	 * equals any of the long MPOS_FAIL_ values (1000 and up), MPOS_SUCCESS (0) or
	 * MPOS_ALREADY_OPEN (1).
	 */
	public static final int MPOS_ERROR_CLOSED          = 101;
	public static final int MPOS_ERROR_CLAIMED         = 102;
	public static final int MPOS_ERROR_NOT_CLAIMED     = 103;
	public static final int MPOS_ERROR_NO_SERVICE      = 104;
	public static final int MPOS_ERROR_DISABLED        = 105;
	public static final int MPOS_ERROR_ILLEGAL         = 106;
	public static final int MPOS_ERROR_NOHARDWARE      = 107;
	public static final int MPOS_ERROR_OFFLINE         = 108;
	public static final int MPOS_ERROR_NOEXIST         = 109;
	public static final int MPOS_ERROR_EXISTS          = 110;
	public static final int MPOS_ERROR_FAILURE         = 111;
	public static final int MPOS_ERROR_TIMEOUT         = 112;
	public static final int MPOS_ERROR_BUSY            = 113;
	public static final int MPOS_ERROR_EXTENDED        = 114;
	public static final int MPOS_ERRORD_EPRECATED      = 115;
	public static final int MPOS_ERROR_EXT             = 200;

	/**
	 * A small separate set, 11 to 13, well below the MPOS_ERROR_ range that starts at 100.
	 */
	public static final int MPOS_ER_RETRY              = 11;
	public static final int MPOS_ER_CLEAR              = 12;
	public static final int MPOS_ER_CONTINUEINPUT      = 13;

	/**
	 * Printer flags use bits 0x01, 0x02, 0x04, 0x08 and 0x80, and battery levels use 0x10, 0x20
	 * and 0x40, so one byte can carry both. For example, 0x22 & MPOS_STATUS_PRINTER_PAPEREMPTY is
	 * 0x02 and 0x22 & MPOS_STATUS_BATT_MID is 0x20. NORMAL and BATT_FULL are both 0, so & cannot
	 * find them; they show only as the absence of the other bits.
	 */
	public static final int MPOS_STATUS_NORMAL         = 0x00;
	public static final int MPOS_STATUS_ERROR          = 0x08;
	public static final int MPOS_STATUS_PRINTER_COVEROPEN = 0x01;
	public static final int MPOS_STATUS_PRINTER_PAPEREMPTY = 0x02;
	public static final int MPOS_STATUS_PRINTER_PAPER_NEAREND = 0x04;
	public static final int MPOS_STATUS_PRINTER_OFFLINE= 0x80;
	public static final int MPOS_STATUS_BATT_FULL      = 0x00;
	public static final int MPOS_STATUS_BATT_HIGH      = 0x10;
	public static final int MPOS_STATUS_BATT_MID      = 0x20;
	public static final int MPOS_STATUS_BATT_LOW       = 0x40;


	/**
	 * The int code-page values are of two kinds. Many equal the number in their own name (437,
	 * 850, 932, 1252), while others are small values such as 0x1B and 0x1C here, 23 and 31 for
	 * Thai, or 48 to 51. A value therefore has to be used exactly as declared; it cannot be worked
	 * out from the name.
	 */
	public static final int MPOS_CODEPAGE_FARSI        = 0x1B; /** Farsi(ISIRI,SMTP) */
	public static final int MPOS_CODEPAGE_FARSI_II     = 0x1C; /** Farsi : Extended farsi character set(ISIRI,SMTP-Extended) */
	public static final int MPOS_CODEPAGE_KATAKANA	  = 0x01;	/** Japan katakana. British currency is not installed. */
	public static final int MPOS_CODEPAGE_CP437 	  = 437;	/** CP 437 */
	public static final int MPOS_CODEPAGE_SHIFTJIS 	  = 932;	/** Shift-JIS */
	public static final int MPOS_CODEPAGE_THAI14	  = 31;		/** TIS620(14pt code) */
	public static final int MPOS_CODEPAGE_THAI42	  = 23;		/** TIS620(42pt code) */
	public static final int MPOS_CODEPAGE_WPC1252	  = 1252;	/** Window-1252 */
	public static final int MPOS_CODEPAGE_WPC1250 	  = 1250;	/** Window-1250 */
	public static final int MPOS_CODEPAGE_CP850 	  = 850;
	public static final int MPOS_CODEPAGE_CP852 	  = 852;	/** PC 852 Slovenia, Croatia, Bosnia, Herzegovina and Serbia */
	public static final int MPOS_CODEPAGE_CP860       = 860;	/** PC 860 */
	public static final int MPOS_CODEPAGE_CP863       = 863;
	public static final int MPOS_CODEPAGE_BIG5        = 950;	/** Big5, traditional chinese*/
	public static final int MPOS_CODEPAGE_GB2312      = 936;	/** GB2312, simplified chinese*/
	public static final int MPOS_CODEPAGE_GB18030     = 54936;	/** GB18030, simplified chinese*/
	public static final int MPOS_CODEPAGE_KSC5601     = 949;	/** KSC5601, Korean*/
	public static final int MPOS_CODEPAGE_WPC1251     = 1251; /** Window-1251 (Cyrillic)*/
	public static final int MPOS_CODEPAGE_CP737	  	  = 737;  /** PC737(Greek, Modern filename extension)*/
	public static final int MPOS_CODEPAGE_LATIN9	  = 48;  /** latin9*/
	public static final int MPOS_CODEPAGE_CP865       = 865; /** CP 865*/

	/**
	 * LATIN9, TCVN, TCVN_CAPTIAL and VISCII take the consecutive values 48 to 51.
	 */
	public static final int MPOS_CODEPAGE_TCVN	      = 49;

	public static final int MPOS_CODEPAGE_TCVN_CAPTIAL= 50;

	public static final int MPOS_CODEPAGE_VISCII      = 51;
	public static final int MPOS_CODEPAGE_HEBREW_OLD  = 32;
	public static final int MPOS_CODEPAGE_WPC1253 	  = 1253; /** Window-1253 (Greek)*/
	public static final int MPOS_CODEPAGE_WPC1254 	  = 1254;
	public static final int MPOS_CODEPAGE_CP775 	  = 775;
	public static final int MPOS_CODEPAGE_CP855	      = 855;
	public static final int MPOS_CODEPAGE_CP857	      = 857;
	public static final int MPOS_CODEPAGE_CP858       = 858;
	public static final int MPOS_CODEPAGE_CP862	      = 862;
	public static final int MPOS_CODEPAGE_WPC1255 	  = 1255; /** Window-1255 (Hebrew)*/
	public static final int MPOS_CODEPAGE_WPC1256 	  = 1256;
	public static final int MPOS_CODEPAGE_CP864	      = 864;
	public static final int MPOS_CODEPAGE_CP928 	  = 928;
	public static final int MPOS_CODEPAGE_WPC1257 	  = 1257; /**1257(Windows Baltic)*/

	/**
	 * The text names are a separate set from the int MPOS_CODEPAGE_ values, and neither can be
	 * computed from the other: "PC437" stands against 437 and "THAI11" against 0x22. Converting
	 * between the two needs an explicit mapping.
	 */
	public static final String MPOS_CODE_PAGE_FARSI = "FARSI";
	public static final String MPOS_CODE_PAGE_KATAKANA = "KATAKANA";
	public static final String MPOS_CODE_PAGE_TCVN3_1 = "TCVN-3(1)";
	public static final String MPOS_CODE_PAGE_TCVN3_2 = "TCVN-3(2)";
	public static final String MPOS_CODE_PAGE_SHIFT_JIS = "SHIFT-JIS";
	public static final String MPOS_CODE_PAGE_BIG5 = "BIG5";
	public static final String MPOS_CODE_PAGE_KS5601 = "KS5601";
	public static final String MPOS_CODE_PAGE_GB2312 = "GB2312";
	public static final String MPOS_CODE_PAGE_THAI11 = "THAI11";
	public static final String MPOS_CODE_PAGE_THAI14 = "THAI14";
	public static final String MPOS_CODE_PAGE_THAI16 = "THAI16";
	public static final String MPOS_CODE_PAGE_THAI18 = "THAI18";
	public static final String MPOS_CODE_PAGE_THAI42 = "THAI42";
	public static final String MPOS_CODE_PAGE_KHMER_CAMBODIA = "KHMER";
	public static final String MPOS_CODE_PAGE_437_USA_STANDARD_EUROPE = "PC437";
	public static final String MPOS_CODE_PAGE_737_GREEK = "PC737";
	public static final String MPOS_CODE_PAGE_775_BALTIC = "PC775";
	public static final String MPOS_CODE_PAGE_850_MULTILINGUAL = "PC850";
	public static final String MPOS_CODE_PAGE_852_LATIN2 = "PC852";
	public static final String MPOS_CODE_PAGE_855_CYRILLIC = "PC855";
	public static final String MPOS_CODE_PAGE_857_TURKISH = "PC857";
	public static final String MPOS_CODE_PAGE_858_EURO = "PC858";
	public static final String MPOS_CODE_PAGE_860_PORTUGUESE = "PC860";
	public static final String MPOS_CODE_PAGE_862_HEBREW_DOS_CODE = "PC862";
	public static final String MPOS_CODE_PAGE_863_CANADIAN_FRENCH = "PC863";
	public static final String MPOS_CODE_PAGE_864_ARABIC = "PC864";
	public static final String MPOS_CODE_PAGE_865_NORDIC = "PC865";
	public static final String MPOS_CODE_PAGE_866_CYRILLIC2 = "PC866";
	public static final String MPOS_CODE_PAGE_928_GREEK = "PC928";
	public static final String MPOS_CODE_PAGE_1250_CZECH = "WPC1250";
	public static final String MPOS_CODE_PAGE_1251_CYRILLIC = "WPC1251";
	public static final String MPOS_CODE_PAGE_1252_LATIN1 = "WPC1252";
	public static final String MPOS_CODE_PAGE_1253_GREEK = "WPC1253";
	public static final String MPOS_CODE_PAGE_1254_TURKISH = "WPC1254";
	public static final String MPOS_CODE_PAGE_1255_HEBREW_NEW_CODE = "WPC1255";
	public static final String MPOS_CODE_PAGE_1256_ARABIC = "WPC1256";
	public static final String MPOS_CODE_PAGE_1257_BALTIC = "WPC1257";
	public static final String MPOS_CODE_PAGE_1258_VIETNAM = "WPC1258";

	/**
	 * All seven names share one modifier list and are ints like the rest. Thai and Khmer use small
	 * hex values, and their order does not follow the names (THAI18 is 0x23 while THAI16 is 0x27).
	 * CP866, CP874 and WPC1258 equal the number in their names.
	 */
	public static final int
			MPOS_CODEPAGE_THAI11 = 0x22
			,MPOS_CODEPAGE_THAI16 = 0x27
			,MPOS_CODEPAGE_THAI18 = 0x23
			,MPOS_CODEPAGE_KHMER = 0x2A
			,MPOS_CODEPAGE_CP866 = 866
			,MPOS_CODEPAGE_CP874 = 874
			,MPOS_CODEPAGE_WPC1258 = 1258;

	// International character sets
	public static final int MPOS_ICS_USA = 0;
	/**
	 * The character-set ids run 0 to 15 in steps of one. MPOS_LABEL_CONFIG_ICS_ further down holds
	 * the same number for the same name throughout.
	 */
	public static final int MPOS_ICS_FRANCE = 1;
	public static final int MPOS_ICS_GERMANY = 2;
	public static final int MPOS_ICS_UK = 3;
	public static final int MPOS_ICS_DENMARK_I = 4;
	public static final int MPOS_ICS_SWEDEN = 5;
	public static final int MPOS_ICS_ITALY = 6;
	public static final int MPOS_ICS_SPAIN_I = 7;
	public static final int MPOS_ICS_NORWAY = 8;
	public static final int MPOS_ICS_DENMARK_II = 9;
	public static final int MPOS_ICS_JAPAN = 10;
	public static final int MPOS_ICS_SPAIN_II = 11;
	public static final int MPOS_ICS_LATIN_AMERICA = 12;
	public static final int MPOS_ICS_KOREA = 13;
	public static final int MPOS_ICS_SLOVENIA_CROATIA = 14;
	public static final int MPOS_ICS_CHINA = 15;


	/**
	 * Plain 0/1 switches. MPOS_PAGEMODE_ALREADY_IN (1014) and MPOS_TRANSACTION_ALREADY_IN (1015)
	 * above are result codes, not values of these pairs.
	 */
	public static final int MPOS_PRINTER_PAGEMODE_IN = 0x01;
	public static final int MPOS_PRINTER_PAGEMODE_OUT = 0x00;

	public static final int MPOS_PRINTER_TRANSACTION_IN = 0x01;
	public static final int MPOS_PRINTER_TRANSACTION_OUT = 0x00;

	/**
	 * Rotations are indices 0 to 3, not degrees: LEFT90 is 1 and 180 is 2, and the unrotated PD_0
	 * is declared last as 0.
	 */
	public static final int MPOS_PRINTER_PD_LEFT90    = 0x01;
	public static final int MPOS_PRINTER_PD_180       = 0x02;
	public static final int MPOS_PRINTER_PD_RIGHT90   = 0x03;
	public static final int MPOS_PRINTER_PD_0   	  = 0x00;

	/**
	 * Both values are negative, so neither can equal a real width, which is positive. Each has to
	 * be recognised before the value is used as a size.
	 */
	public static final int MPOS_IMAGE_WIDTH_MAX	  = -1;
	public static final int MPOS_IMAGE_WIDTH_ASIS     = -2;

	/**
	 * Here CENTER is 1 and RIGHT is 2, but MPOS_LABEL_ALIGNMENT_ swaps them (RIGHT 1, CENTER 2). A
	 * value from one set passed where the other is expected turns right into center.
	 */
	public static final int MPOS_ALIGNMENT_LEFT		  = 0;
	public static final int MPOS_ALIGNMENT_CENTER	  = 1;
	public static final int MPOS_ALIGNMENT_RIGHT	  = 2;

	/**
	 * Drawer pins are selected by index, not by pin number: PIN2 is 0 and PIN5 is 1.
	 */
	public static final int MPOS_CASHDRAWER_PIN2	  = 0;
	public static final int MPOS_CASHDRAWER_PIN5	  = 1;

	public static final int MPOS_COMMAND_MODE_DEFAULT = 0;
	public static final int MPOS_COMMAND_MODE_BYPASS  = 1;

	//////////////////////////////////////////////////
	//////////////////////////////////////////////////
	// Definition of constant for font & encoding
	//////////////////////////////////////////////////
	//////////////////////////////////////////////////
	public static final int MPOS_FONT_TYPE_A = 0x00;
	/**
	 * Type ids 0 to 2 match fonts A, B and C, whose cell sizes are declared under
	 * MPOS_FONT_A_WIDTH and onward.
	 */
	public static final int MPOS_FONT_TYPE_B = 0x01;
	public static final int MPOS_FONT_TYPE_C = 0x02;

	public static final int MPOS_FONT_SIZE_WIDTH_0 = 0x00;
	/**
	 * Width multipliers sit in the upper four bits and height multipliers in the lower four, so
	 * one of each combines with | into a single byte without overlap. For example,
	 * MPOS_FONT_SIZE_WIDTH_2 | MPOS_FONT_SIZE_HEIGHT_1 is 0x21, and the _0 entries leave their
	 * half at zero.
	 */
	public static final int MPOS_FONT_SIZE_WIDTH_1 = 0x10;
	public static final int MPOS_FONT_SIZE_WIDTH_2 = 0x20;
	public static final int MPOS_FONT_SIZE_WIDTH_3 = 0x30;
	public static final int MPOS_FONT_SIZE_WIDTH_4 = 0x40;
	public static final int MPOS_FONT_SIZE_WIDTH_5 = 0x50;
	public static final int MPOS_FONT_SIZE_WIDTH_6 = 0x60;
	public static final int MPOS_FONT_SIZE_WIDTH_7 = 0x70;

	public static final int MPOS_FONT_SIZE_HEIGHT_0 = 0x00;
	/**
	 * Heights 0 to 7 use only the low three bits, and none of them touches the width bits 0x10 to
	 * 0x70.
	 */
	public static final int MPOS_FONT_SIZE_HEIGHT_1 = 0x01;
	public static final int MPOS_FONT_SIZE_HEIGHT_2 = 0x02;
	public static final int MPOS_FONT_SIZE_HEIGHT_3 = 0x03;
	public static final int MPOS_FONT_SIZE_HEIGHT_4 = 0x04;
	public static final int MPOS_FONT_SIZE_HEIGHT_5 = 0x05;
	public static final int MPOS_FONT_SIZE_HEIGHT_6 = 0x06;
	public static final int MPOS_FONT_SIZE_HEIGHT_7 = 0x07;

	// Underline type definitions
	public static final int MPOS_FONT_UNDERLINE_NONE = 0x00;
	public static final int MPOS_FONT_UNDERLINE_1	 = 0x01;
	public static final int MPOS_FONT_UNDERLINE_2	 = 0x02;

	// Definition of the font type
	public static final int MPOS_FONT_A_WIDTH = 12;
	/**
	 * Font A is 12 by 24, font B 9 by 17 and font C 9 by 24, so B and C share a width but not a
	 * height. With LINE_WIDTH_3INCH_203DPI at 576, 576 / 12 is 48 and 576 / 9 is 64.
	 */
	public static final int MPOS_FONT_A_HEIGHT = 24;
	public static final int MPOS_FONT_B_WIDTH = 9;
	public static final int MPOS_FONT_B_HEIGHT = 17;
	public static final int MPOS_FONT_C_WIDTH = 9;
	public static final int MPOS_FONT_C_HEIGHT = 24;

	//////////////////////////////////////////////////
	//////////////////////////////////////////////////
	// Definition of constant for hardware(device)
	//////////////////////////////////////////////////
	//////////////////////////////////////////////////
	public static final int MPOS_DEVICE_KNOWN          = 100;       // target device
	public static final int MPOS_DEVICE_CONFIG         = 0x00;      // configuration
	public static final int MPOS_DEVICE_CONFIG_LOOKUP  = 0xFF;		// search a device information

	/**
	 * Most device ids are multiples of ten written in hex: 0x0A = 10, 0x14 = 20, 0x1E = 30, 0x28 =
	 * 40, 0x3C = 60, 0x46 = 70, 0x50 = 80, 0x6E = 110 and 0x82 = 130. MPOS_DEVICE_USB_TO_SERIAL is
	 * decimal 120, while LABEL_PRINTER (0x01), CONFIG (0x00) and CONFIG_LOOKUP (0xFF = 255) fall
	 * outside that pattern.
	 */
	public static final int MPOS_DEVICE_LABEL_PRINTER  = 0x01;
	public static final int MPOS_DEVICE_PRINTER        = 0x0A;      // POS printer

	public static final int MPOS_DEVICE_MSR            = 0x1E;      // Magnetic Stripe Reader
	public static final int MPOS_DEVICE_SCANNER        = 0x28;      // Barcode Scanner
	public static final int MPOS_DEVICE_RFID           = 0x3C;      // RFID Reader
	public static final int MPOS_DEVICE_DALLASKEY      = 0x46;      // key into Dallas button
	public static final int MPOS_DEVICE_HID            = 0x14;      // HID
	public static final int MPOS_DEVICE_DISPLAY        = 0x6E;      // vfd(text mode) or lcd, led(image mode)
	public static final int MPOS_DEVICE_NFC            = 0x50;      // Near Field Communication
	public static final int MPOS_DEVICE_SCALE		   = 0x82;      // Electronic Scale

	public static final int MPOS_DEVICE_USB_TO_SERIAL	   	 = 120;      // USB TO SERIAL

	// Custom device types
	public static final int MPOS_CUSTOMDEVICE_POSPRINTER   = 0;
	/**
	 * Custom device kinds are a separate 0 to 7 sequence and do not equal the MPOS_DEVICE_ ids.
	 * For example, the custom scanner is 3 while MPOS_DEVICE_SCANNER is 0x28, so moving between
	 * the two needs an explicit mapping.
	 */
	public static final int MPOS_CUSTOMDEVICE_LABELPRINTER = 1;
	public static final int MPOS_CUSTOMDEVICE_MSR          = 2;
	public static final int MPOS_CUSTOMDEVICE_SCANNER      = 3;
	public static final int MPOS_CUSTOMDEVICE_RFID         = 4;
	public static final int MPOS_CUSTOMDEVICE_DALLASKEY    = 5;
	public static final int MPOS_CUSTOMDEVICE_NFC          = 6;
	public static final int MPOS_CUSTOMDEVICE_BCD          = 7;

	//////////////////////////////////////////////////
	//////////////////////////////////////////////////
	// Definition of constant for printer

	//////////////////////////////////////////////////
	//////////////////////////////////////////////////
	public static final int MPOS_PRINTER_FEEDCUT 		= 65;
	public static final int MPOS_PRINTER_CUTPAPER 		= 1;

	public static final int MPOS_OPT_REORDER_FARSI_RTL    		= 0x00;
	public static final int MPOS_OPT_REORDER_FARSI_MIXED  		= 0x01;

	//////////////////////////////////////////////////
	// mini-pos 2D Barcode
	//////////////////////////////////////////////////
	public static final int MPOS_QRCODE_ECC_LEVEL_L = 0x30;
	/**
	 * These QR levels run 0x30 to 0x33 in L, M, Q, H order. The label-printer QR levels further
	 * down use other values, so the two sets are not interchangeable.
	 */
	public static final int MPOS_QRCODE_ECC_LEVEL_M = 0x31;
	public static final int MPOS_QRCODE_ECC_LEVEL_Q = 0x32;
	public static final int MPOS_QRCODE_ECC_LEVEL_H = 0x33;

	/**
	 * Both auto settings are 0, so a row or column count of 0 is the auto value rather than an
	 * empty size.
	 */
	public static final int MPOS_PDF417_ROW_AUTO	= 0;
	public static final int MPOS_PDF417_COLUMN_AUTO	= 0;

	//////////////////////////////////////////////////
	// BARCODE DEVICE_SCANNER for mini-pos
	//////////////////////////////////////////////////
	public static final int MPOS_READMODE_ONCE = 0;
	/**
	 * Read modes are 0 to 2.
	 */
	public static final int MPOS_READMODE_ALWAYS = 1;
	public static final int MPOS_READMODE_NONE = 2;

	public static final int MPOS_BAUDRATE_2400 =0;
	/**
	 * Baud-rate constants are indices 0 to 7, not rates: MPOS_BAUDRATE_9600 is 2 and
	 * MPOS_BAUDRATE_115200 is 6. The literal 9600 matches none of them.
	 */
	public static final int MPOS_BAUDRATE_4800 = 1;
	public static final int MPOS_BAUDRATE_9600 = 2;
	public static final int MPOS_BAUDRATE_19200 = 3;
	public static final int MPOS_BAUDRATE_38400 =4;
	public static final int MPOS_BAUDRATE_57600 =5;
	public static final int MPOS_BAUDRATE_115200 =6;
	public static final int MPOS_BAUDRATE_230400 =7;

	public static final int MPOS_PARITY_NONE          = 0;
	/**
	 * Parity is an index 0 to 2 in the same style as the baud rates.
	 */
	public static final int MPOS_PARITY_EVEN          = 1;
	public static final int MPOS_PARITY_ODD          = 2;


	/**
	 * These are also indices: MPOS_DATABIT_8 is 1 and MPOS_STOPBIT_2 is 1, so neither carries its
	 * bit count.
	 */
	public static final int MPOS_DATABIT_7 = 0;
	public static final int MPOS_DATABIT_8 = 1;

	public static final int MPOS_STOPBIT_1 =0;
	public static final int MPOS_STOPBIT_2 = 1;

	public static final int MPOS_BARCODE_KNOWN = 100;

	// Barcode Type 1D
	public static final int MPOS_BARCODE_UPCA = 101;
	/**
	 * One-dimensional symbologies fall between 101 and 110 and are declared out of order (ITF,
	 * 106, comes after CODE39, 108). EAN8 and EAN13 are aliases of JAN8 and JAN13, both giving 103
	 * and 104, so a switch can list only one name for each value.
	 */
	public static final int MPOS_BARCODE_UPCE = 102;
	public static final int MPOS_BARCODE_JAN8 = 103;
	public static final int MPOS_BARCODE_JAN13 = 104;
	public static final int MPOS_BARCODE_EAN8 =	MPOS_BARCODE_JAN8;
	public static final int MPOS_BARCODE_EAN13 = MPOS_BARCODE_JAN13;
	public static final int MPOS_BARCODE_CODABAR = 107;
	public static final int MPOS_BARCODE_CODE39 = 108;
	public static final int MPOS_BARCODE_ITF = 106;
	public static final int MPOS_BARCODE_CODE93 = 109;
	public static final int MPOS_BARCODE_CODE128 =110;
	// GS1
	public static final int MPOS_BARCODE_GS1_EAN8 =	140;
	/**
	 * GS1 symbologies fill 131 to 142 with no gaps or repeats, though declared out of order. They
	 * stay clear of both the one-dimensional range and the 2D values from 201.
	 */
	public static final int MPOS_BARCODE_GS1_EAN13 = 139;
	public static final int MPOS_BARCODE_GS1_RSSEXPANDED = 132;
	public static final int MPOS_BARCODE_GS1_RSS14 = 131;
	public static final int MPOS_BARCODE_GS1_RSS14TRUNCATED = 135;
	public static final int MPOS_BARCODE_GS1_RSS14STACKED = 134;
	public static final int MPOS_BARCODE_GS1_RSS14STACKEDOMNIDIRECTIONAL = 133;
	public static final int MPOS_BARCODE_GS1_RSSLIMITED = 136;
	public static final int MPOS_BARCODE_GS1_UPCA =	137;
	public static final int MPOS_BARCODE_GS1_UPCE =	138;
	public static final int MPOS_BARCODE_GS1_EAN128CC_AB = 141;
	public static final int MPOS_BARCODE_GS1_EAN128CC_C = 142;

	// 2D Barcode
	public static final int MPOS_BARCODE_PDF417 = 201;
	/**
	 * 2D symbologies cover 201 to 208. MAXICODE (202) and its MODE2 to MODE4 variants (206 to 208)
	 * are separate values, so testing for MaxiCode by equality with 202 alone does not match the
	 * mode variants.
	 */
	public static final int MPOS_BARCODE_MAXICODE = 202;
	public static final int MPOS_BARCODE_QRCODE_MODEL1 = 204;
	public static final int MPOS_BARCODE_QRCODE_MODEL2 = 205;
	public static final int MPOS_BARCODE_DATAMATRIX = 203;
	public static final int MPOS_BARCODE_MAXICODE_MODE2 = 206;
	public static final int MPOS_BARCODE_MAXICODE_MODE3 = 207;
	public static final int MPOS_BARCODE_MAXICODE_MODE4= 208;
	// Text Position
	public static final int MPOS_BARCODE_TEXT_NONE = 0;
	/**
	 * ABOVE_BELOW (3) equals ABOVE | BELOW (1 | 2), so & can test a value for either position;
	 * NONE is 0.
	 */
	public static final int MPOS_BARCODE_TEXT_ABOVE = 1;
	public static final int MPOS_BARCODE_TEXT_BELOW = 2;
	public static final int MPOS_BARCODE_TEXT_ABOVE_BELOW = 3;

	//////////////////////////////////////////////////
	//////////////////////////////////////////////////
	// Definition of constant for Label Printer
	//////////////////////////////////////////////////
	//////////////////////////////////////////////////
	public static final int MPOS_LABEL_ROTATION_DEGREES_0 = 0;
	/**
	 * Rotation is an index 0 to 3 in 90-degree steps: DEGREES_90 is 1 and DEGREES_270 is 3, so the
	 * angle is the value times 90.
	 */
	public static final int MPOS_LABEL_ROTATION_DEGREES_90 = 1;
	public static final int MPOS_LABEL_ROTATION_DEGREES_180 = 2;
	public static final int MPOS_LABEL_ROTATION_DEGREES_270 = 3;
	public static final int MPOS_LABEL_ALIGNMENT_LEFT 				= 0;
	public static final int MPOS_LABEL_ALIGNMENT_RIGHT 				= 1;
	public static final int MPOS_LABEL_ALIGNMENT_CENTER 			= 2;
	public static final int MPOS_LABEL_ALIGNMENT_STRING_FROM_RIGHT_2_LEFT = 2;

	public static final int MPOS_LABEL_STATUS_IDLE 									= 0x00000000;
	/**
	 * Each label status is a single bit from 0x20 to 0x8000, so one status word can report several
	 * at once; for example, 0xC000 is cover open (0x4000) plus paper empty (0x8000). IDLE is 0,
	 * the absence of every bit, so & cannot find it.
	 */
	public static final int MPOS_LABEL_STATUS_PRINTER_ISSUED_LABEL_ISPAUSED 		= 0x00000020;
	public static final int MPOS_LABEL_STATUS_PRINTER_ON_PRINTING_LABEL 			= 0x00000040;
	public static final int MPOS_LABEL_STATUS_PRINTER_ON_BUILDING_LABEL_TO_BE_PRINTED= 0x00000080;
	public static final int MPOS_LABEL_STATUS_PRINTER_RIBBON_END 					= 0x00000400;
	public static final int MPOS_LABEL_STATUS_PRINTER_GAP_ERROR 					= 0x00000800;
	public static final int MPOS_LABEL_STATUS_PRINTER_TPH_OVERHEAT 					= 0x00001000;
	public static final int MPOS_LABEL_STATUS_PRINTER_CUTTER_JAMMED 				= 0x00002000;
	public static final int MPOS_LABEL_STATUS_PRINTER_COVEROPEN 					= 0x00004000;
	public static final int MPOS_LABEL_STATUS_PRINTER_PAPEREMPTY 					= 0x00008000;

	public static final int MPOS_LABEL_PRINTING_TYPE_DIRECT_THERMAL = 100;//'d'
	public static final int MPOS_LABEL_PRINTING_TYPE_THERMAL_TRANSFER = 116;//'t'

	//MPOS_LABEL_SPEED
	public static final int MPOS_LABEL_SPEED_25IPS = 0;
	/**
	 * Speeds are indices 0 to 6, not inches per second: MPOS_LABEL_SPEED_50IPS is 3.
	 */
	public static final int MPOS_LABEL_SPEED_30IPS = 1;
	public static final int MPOS_LABEL_SPEED_40IPS = 2;
	public static final int MPOS_LABEL_SPEED_50IPS = 3;
	public static final int MPOS_LABEL_SPEED_60IPS = 4;
	public static final int MPOS_LABEL_SPEED_70IPS = 5;
	public static final int MPOS_LABEL_SPEED_80IPS = 6;

	//MPOS_LABEL_PRINTING_DIRECTION
	public static final int MPOS_LABEL_PRINTING_DIRECTION_BOTTOM_TO_TOP = 66;
	public static final int MPOS_LABEL_PRINTING_DIRECTION_TOP_TO_BOTTOM = 84;

	//MPOS_LABEL_BARCODE_
	public static final int MPOS_LABEL_BARCODE_TYPE_CODE39 = 0x00000000;
	/**
	 * Label barcode types are a contiguous run of seventeen values, 0x00 to 0x10; the hex entries
	 * 0x0A to 0x10 are decimal 10 to 16.
	 */
	public static final int MPOS_LABEL_BARCODE_TYPE_CODE128 = 0x00000001;
	public static final int MPOS_LABEL_BARCODE_TYPE_I2Of5 = 0x00000002;
	public static final int MPOS_LABEL_BARCODE_TYPE_CODABAR = 0x00000003;
	public static final int MPOS_LABEL_BARCODE_TYPE_CODE93 = 0x00000004;
	public static final int MPOS_LABEL_BARCODE_TYPE_UPC_A = 0x00000005;
	public static final int MPOS_LABEL_BARCODE_TYPE_UPC_E = 0x00000006;
	public static final int MPOS_LABEL_BARCODE_TYPE_EAN13 = 0x00000007;
	public static final int MPOS_LABEL_BARCODE_TYPE_EAN8 = 0x00000008;
	public static final int MPOS_LABEL_BARCODE_TYPE_EAN128 = 0x00000009;
	public static final int MPOS_LABEL_BARCODE_TYPE_CODE11 = 0x0000000A;
	public static final int MPOS_LABEL_BARCODE_TYPE_PLANET = 0x0000000B;
	public static final int MPOS_LABEL_BARCODE_TYPE_INDUSTRIAL_2Of5 = 0x0000000C;
	public static final int MPOS_LABEL_BARCODE_TYPE_STANDARD_2Of5 = 0x0000000D;
	public static final int MPOS_LABEL_BARCODE_TYPE_LOGMARS = 0x0000000E;
	public static final int MPOS_LABEL_BARCODE_TYPE_UPC_EAN_EXTENSIONS = 0x0000000F;
	public static final int MPOS_LABEL_BARCODE_TYPE_POSTNET = 0x00000010;

	/**
	 * UPPER_LEFT is 1 and CENTER is 0, so a zero origin argument means the center.
	 */
	public static final int MPOS_LABEL_BARCODE_POINT_UPPER_LEFT = 0x00000001;
	public static final int MPOS_LABEL_BARCODE_ORIGIN_POINT_CENTER = 0x00000000;

	public static final int MPOS_LABEL_BARCODE_HRI_NONE = 0x00000000;
	/**
	 * The plain values 0, 1 and 2 coincide with NOT_PRINTED, BELOW_FONTSIZE1 and ABOVE_FONTSIZE1.
	 * For font size n, below is 2n - 1 and above is 2n, so size 3 gives 5 below and 6 above.
	 */
	public static final int MPOS_LABEL_BARCODE_HRI_BELOW_BARCODE = 0x00000001;
	public static final int MPOS_LABEL_BARCODE_HRI_ABOVE_BARCODE = 0x00000002;
	public static final int MPOS_LABEL_BARCODE_HRI_NOT_PRINTED = 0x00000000;
	public static final int MPOS_LABEL_BARCODE_HRI_BELOW_FONTSIZE1 = 0x00000001;
	public static final int MPOS_LABEL_BARCODE_HRI_ABOVE_FONTSIZE1 = 0x00000002;
	public static final int MPOS_LABEL_BARCODE_HRI_BELOW_FONTSIZE2 = 0x00000003;
	public static final int MPOS_LABEL_BARCODE_HRI_ABOVE_FONTSIZE2 = 0x00000004;
	public static final int MPOS_LABEL_BARCODE_HRI_BELOW_FONTSIZE3 = 0x00000005;
	public static final int MPOS_LABEL_BARCODE_HRI_ABOVE_FONTSIZE3 = 0x00000006;
	public static final int MPOS_LABEL_BARCODE_HRI_BELOW_FONTSIZE4 = 0x00000007;
	public static final int MPOS_LABEL_BARCODE_HRI_ABOVE_FONTSIZE4 = 0x00000008;

	public static final int MPOS_LABEL_BARCODE_ERROR_CORRECTION_LEVEL0 = 0x00000000;
	/**
	 * Each level's value equals its number, 0 to 8.
	 */
	public static final int MPOS_LABEL_BARCODE_ERROR_CORRECTION_LEVEL1 = 0x00000001;
	public static final int MPOS_LABEL_BARCODE_ERROR_CORRECTION_LEVEL2 = 0x00000002;
	public static final int MPOS_LABEL_BARCODE_ERROR_CORRECTION_LEVEL3 = 0x00000003;
	public static final int MPOS_LABEL_BARCODE_ERROR_CORRECTION_LEVEL4 = 0x00000004;
	public static final int MPOS_LABEL_BARCODE_ERROR_CORRECTION_LEVEL5 = 0x00000005;
	public static final int MPOS_LABEL_BARCODE_ERROR_CORRECTION_LEVEL6 = 0x00000006;
	public static final int MPOS_LABEL_BARCODE_ERROR_CORRECTION_LEVEL7 = 0x00000007;
	public static final int MPOS_LABEL_BARCODE_ERROR_CORRECTION_LEVEL8 = 0x00000008;

	public static final int MPOS_LABEL_CHECKDIGIT_NONE = 0x00000000;
	public static final int MPOS_LABEL_CHECKDIGIT_1MOD10 = 0x00000001;
	public static final int MPOS_LABEL_CHECKDIGIT_2MOD10 = 0x00000002;
	public static final int MPOS_LABEL_CHECKDIGIT_1MOD11_AND_1MOD_10 = 0x00000003;

	//BARCODE_DATA_COMPRESSION_METHOD
	public static final int MPOS_LABEL_BARCODE_DATA_COMPRESSION_METHOD_TEXT = 0x00000000;
	/**
	 * Compression methods are 0 to 2, with text as the zero value.
	 */
	public static final int MPOS_LABEL_BARCODE_DATA_COMPRESSION_METHOD_NUMERIC = 0x00000001;
	public static final int MPOS_LABEL_BARCODE_DATA_COMPRESSION_METHOD_BINARY = 0x00000002;

	//BARCODE_AZTEC
	public static final int MPOS_LABEL_BARCODE_AZTEC_EXTENDED_CHANNEL_INTERPRETATION_CODE_DISABLE = 0x00000000;
	public static final int MPOS_LABEL_BARCODE_AZTEC_EXTENDED_CHANNEL_INTERPRETATION_CODE_ENABLE = 0x00000001;
	/**
	 * Converted from hex, each ECC type equals the decimal in its name: 0x63 = 99, 0xC9 = 201,
	 * 0xCC = 204, 0x65 = 101 and 0x68 = 104. SIMPLE_RUNE is 0x12C = 300, and the menu-symbol pair
	 * below uses 1 for enable and 0 for disable.
	 */
	public static final int MPOS_LABEL_BARCODE_AZTEC_ECC_TYPE_DEFAULT = 0x00000000;
	public static final int MPOS_LABEL_BARCODE_AZTEC_ECC_TYPE_PERCENTAGE_1 = 0x00000001;
	public static final int MPOS_LABEL_BARCODE_AZTEC_ECC_TYPE_PERCENTAGE_99 = 0x00000063;
	public static final int MPOS_LABEL_BARCODE_AZTEC_ECC_TYPE_LAYER_FULL_RANGE_SYMBOL_201 = 0x000000C9;
	public static final int MPOS_LABEL_BARCODE_AZTEC_ECC_TYPE_LAYER_FULL_RANGE_SYMBOL_204 = 0x000000CC;
	public static final int MPOS_LABEL_BARCODE_AZTEC_ECC_TYPE_LAYER_COMPACT_SYMBLE_101 = 0x00000065;
	public static final int MPOS_LABEL_BARCODE_AZTEC_ECC_TYPE_LAYER_COMPACT_SYMBLE_104 = 0x00000068;
	public static final int MPOS_LABEL_BARCODE_AZTEC_ECC_TYPE_SIMPLE_RUNE = 0x0000012C;
	public static final int MPOS_LABEL_BARCODE_AZTEC_MENU_SYMBLE_ENABLE = 0x00000001;
	public static final int MPOS_LABEL_BARCODE_AZTEC_MENU_SYMBLE_DISABLE = 0x00000000;

	//BARCODE_CODABLACK
	public static final int MPOS_LABEL_BARCODE_CODABLACK_DISABLE = 0;
	/**
	 * The enable pair is 0 and 1, separate from the mode values 65, 69 and 70 below.
	 */
	public static final int MPOS_LABEL_BARCODE_CODABLACK_ENABLE = 1;
	public static final int MPOS_LABEL_BARCODE_CODABLACK_MODE_A = 65; //'A'
	public static final int MPOS_LABEL_BARCODE_CODABLACK_MODE_E = 69; //'E'
	public static final int MPOS_LABEL_BARCODE_CODABLACK_MODE_F = 70; //'F'

	//BARCODE_CODE49_STARTING_MODE
	public static final int MPOS_LABEL_BARCODE_CODE49_STARTING_MODE_REGULAR_ALPHANUMERIC = 0;
	public static final int MPOS_LABEL_BARCODE_CODE49_STARTING_MODE_MULTIPLE_READ_ALPHANUMERIC = 1;
	public static final int MPOS_LABEL_BARCODE_CODE49_STARTING_MODE_REGULAR_NUMERIC = 2;
	public static final int MPOS_LABEL_BARCODE_CODE49_STARTING_MODE_GROUP_ALPHANUMERIC = 3;
	public static final int MPOS_LABEL_BARCODE_CODE49_STARTING_MODE_REGULAR_ALPHANUMRIC_SHIFT1 = 4;
	public static final int MPOS_LABEL_BARCODE_CODE49_STARTING_MODE_REGULAR_ALPHANUMRIC_SHIFT2 = 5;
	public static final int MPOS_LABEL_BARCODE_CODE49_STARTING_MODE_AUTOMATIC = 7;

	//MPOS_LABEL_DRAW_BLOCK_OPTION
	public static final int MPOS_LABEL_DRAW_BLOCK_OPTION_LINE_EXCLUSIVE_OR = 0x00000045;
	/**
	 * These are distinct option values, each used alone, not bit flags. OR-ing two of them gives a
	 * third value, for example 0x44 | 0x45 = 0x45.
	 */
	public static final int MPOS_LABEL_DRAW_BLOCK_OPTION_LINE_DELETE = 0x00000044;
	public static final int MPOS_LABEL_DRAW_BLOCK_OPTION_LINE_OVERWRITING = 0x0000004F;
	public static final int MPOS_LABEL_DRAW_BLOCK_OPTION_SLOPE = 0x00000053;
	public static final int MPOS_LABEL_DRAW_BLOCK_OPTION_BOX = 0x00000042;

	//MPOS_LABEL_DRAW_CIRCLE_SIZE
	public static final int MPOS_LABEL_DRAW_CIRCLE_SIZE_40X40 = 0x00000001;
	/**
	 * Circle sizes are indices 1 to 6; the size itself is read from the name, so value 3 is the
	 * 72X72 entry. The size steps are uneven: 16 at a time up to 104, then 64 to reach 168.
	 */
	public static final int MPOS_LABEL_DRAW_CIRCLE_SIZE_56X56 = 0x00000002;
	public static final int MPOS_LABEL_DRAW_CIRCLE_SIZE_72X72 = 0x00000003;
	public static final int MPOS_LABEL_DRAW_CIRCLE_SIZE_88X88 = 0x00000004;
	public static final int MPOS_LABEL_DRAW_CIRCLE_SIZE_104X104 = 0x00000005;
	public static final int MPOS_LABEL_DRAW_CIRCLE_SIZE_168X168 = 0x00000006;

	public static final int MPOS_LABEL_MEDIA_TYPE_GAP = 71; //'G'
	public static final int MPOS_LABEL_MEDIA_TYPE_BLACK_MARK = 66; //'B'
	public static final int MPOS_LABEL_MEDIA_TYPE_CONTINUOUS = 67; //'C'

	//RSS_BAR_CODE_TYPE
	public static final int MPOS_LABEL_RSS_BARCODE_TYPE_RSS14 = 0;
	/**
	 * RSS types are indices 0 to 11.
	 */
	public static final int MPOS_LABEL_RSS_BARCODE_TYPE_RSS14_TRUNCATED = 1;
	public static final int MPOS_LABEL_RSS_BARCODE_TYPE_RSS14_STACKED = 2;
	public static final int MPOS_LABEL_RSS_BARCODE_TYPE_RSS14_STACKED_OMNIDIRECTIONAL = 3;
	public static final int MPOS_LABEL_RSS_BARCODE_TYPE_RSS_LIMITED = 4;
	public static final int MPOS_LABEL_RSS_BARCODE_TYPE_RSS_EXPANDED = 5;
	public static final int MPOS_LABEL_RSS_BARCODE_TYPE_UPC_A = 6;
	public static final int MPOS_LABEL_RSS_BARCODE_TYPE_UPC_E = 7;
	public static final int MPOS_LABEL_RSS_BARCODE_TYPE_EAN13 = 8;
	public static final int MPOS_LABEL_RSS_BARCODE_TYPE_EAN8 = 9;
	public static final int MPOS_LABEL_RSS_BARCODE_TYPE_UCC_EAN128_CC_A_B = 10;
	public static final int MPOS_LABEL_RSS_BARCODE_TYPE_UCC_EAN128_CC_C = 11;

	//MPOS_LABEL_QR_CODE
	public static final int MPOS_LABEL_QRCODE_MODEL_1= 1;
	/**
	 * Model values equal the model number. The ECC levels that follow are distinct from
	 * MPOS_QRCODE_ECC_LEVEL_ above, and their order is not L, M, Q, H by value: H (0x48) is the
	 * lowest.
	 */
	public static final int MPOS_LABEL_QRCODE_MODEL_2 = 2;
	public static final int MPOS_LABEL_QRCODE_ECCLEVEL_L = 0x0000004C;
	public static final int MPOS_LABEL_QRCODE_ECCLEVEL_M = 0x0000004D;
	public static final int MPOS_LABEL_QRCODE_ECCLEVEL_Q = 0x00000051;
	public static final int MPOS_LABEL_QRCODE_ECCLEVEL_H = 0x00000048;
	//MAXICODE_
	public static final int MPOS_LABEL_MAXICODE_MODE_0 = 0x00000000;
	/**
	 * Each mode value equals its mode number; there is no mode 1.
	 */
	public static final int MPOS_LABEL_MAXICODE_MODE_2 = 0x00000002;
	public static final int MPOS_LABEL_MAXICODE_MODE_3 = 0x00000003;
	public static final int MPOS_LABEL_MAXICODE_MODE_4 = 0x00000004;

	public static final int MPOS_LABEL_CONFIG_ICS_USA = 0;
	/**
	 * Holds the same value as the MPOS_ICS_ constant of the same name throughout.
	 */
	public static final int MPOS_LABEL_CONFIG_ICS_FRANCE = 1;
	public static final int MPOS_LABEL_CONFIG_ICS_GERMANY = 2;
	public static final int MPOS_LABEL_CONFIG_ICS_UK = 3;
	public static final int MPOS_LABEL_CONFIG_ICS_DENMARK_I = 4;
	public static final int MPOS_LABEL_CONFIG_ICS_SWEDEN = 5;
	public static final int MPOS_LABEL_CONFIG_ICS_ITALY = 6;
	public static final int MPOS_LABEL_CONFIG_ICS_SPAIN_I = 7;
	public static final int MPOS_LABEL_CONFIG_ICS_NORWAY = 8;
	public static final int MPOS_LABEL_CONFIG_ICS_DENMARK_II = 9;
	public static final int MPOS_LABEL_CONFIG_ICS_JAPAN = 10;
	public static final int MPOS_LABEL_CONFIG_ICS_SPAIN_II = 11;
	public static final int MPOS_LABEL_CONFIG_ICS_LATIN_AMERICA = 12;
	public static final int MPOS_LABEL_CONFIG_ICS_KOREA = 13;
	public static final int MPOS_LABEL_CONFIG_ICS_SLOVENIA_CROATIA = 14;
	public static final int MPOS_LABEL_CONFIG_ICS_CHINA = 15;

	public static final int MPOS_LABEL_CONFIG_CODEPAGE_CP437 = 0;
	/**
	 * Label code pages are indices 0 to 22, not code-page numbers: CP437 is 0 and CP1252 is 6,
	 * whereas MPOS_CODEPAGE_CP437 is 437. The two sets need a mapping between them.
	 */
	public static final int MPOS_LABEL_CONFIG_CODEPAGE_CP850 = 1;
	public static final int MPOS_LABEL_CONFIG_CODEPAGE_CP852 = 2;
	public static final int MPOS_LABEL_CONFIG_CODEPAGE_CP860 = 3;
	public static final int MPOS_LABEL_CONFIG_CODEPAGE_CP863 = 4;
	public static final int MPOS_LABEL_CONFIG_CODEPAGE_CP865 = 5;
	public static final int MPOS_LABEL_CONFIG_CODEPAGE_CP1252 = 6;
	public static final int MPOS_LABEL_CONFIG_CODEPAGE_CP865_WCP1252 = 7;
	public static final int MPOS_LABEL_CONFIG_CODEPAGE_CP857 = 8;
	public static final int MPOS_LABEL_CONFIG_CODEPAGE_CP737 = 9;
	public static final int MPOS_LABEL_CONFIG_CODEPAGE_WPC1250 = 10;
	public static final int MPOS_LABEL_CONFIG_CODEPAGE_WPC1253 = 11;
	public static final int MPOS_LABEL_CONFIG_CODEPAGE_WPC1254 = 12;
	public static final int MPOS_LABEL_CONFIG_CODEPAGE_CP855 = 13;
	public static final int MPOS_LABEL_CONFIG_CODEPAGE_CP862 = 14;
	public static final int MPOS_LABEL_CONFIG_CODEPAGE_CP866 = 15;
	public static final int MPOS_LABEL_CONFIG_CODEPAGE_WCP1251 = 16;
	public static final int MPOS_LABEL_CONFIG_CODEPAGE_WCP1255 = 17;
	public static final int MPOS_LABEL_CONFIG_CODEPAGE_CP928 = 18;
	public static final int MPOS_LABEL_CONFIG_CODEPAGE_CP864 = 19;
	public static final int MPOS_LABEL_CONFIG_CODEPAGE_CP775 = 20;
	public static final int MPOS_LABEL_CONFIG_CODEPAGE_WCP1257 = 21;
	public static final int MPOS_LABEL_CONFIG_CODEPAGE_CP858 = 22;

	//MPOS_LABEL_DEVICE_FONT
	public static final int MPOS_LABEL_DEVICE_FONT_6PT		= 0x00000030;
	/**
	 * Point-size fonts take 0x30 to 0x39, but not in size order: 14PT is 0x37 while 15PT is 0x34,
	 * and 30PT is 0x36, so a larger size cannot be reached by adding to the value. The Korean
	 * fonts take 0x61 to 0x66.
	 */
	public static final int MPOS_LABEL_DEVICE_FONT_8PT		= 0x00000031;
	public static final int MPOS_LABEL_DEVICE_FONT_10PT		= 0x00000032;
	public static final int MPOS_LABEL_DEVICE_FONT_12PT		= 0x00000033;
	public static final int MPOS_LABEL_DEVICE_FONT_14PT		= 0x00000037;
	public static final int MPOS_LABEL_DEVICE_FONT_15PT		= 0x00000034;
	public static final int MPOS_LABEL_DEVICE_FONT_18PT		= 0x00000038;
	public static final int MPOS_LABEL_DEVICE_FONT_20PT		= 0x00000035;
	public static final int MPOS_LABEL_DEVICE_FONT_24PT		= 0x00000039;
	public static final int MPOS_LABEL_DEVICE_FONT_30PT		= 0x00000036;
	public static final int MPOS_LABEL_DEVICE_FONT_KOREAN1		= 0x00000061;
	public static final int MPOS_LABEL_DEVICE_FONT_KOREAN2		= 0x00000062;
	public static final int MPOS_LABEL_DEVICE_FONT_KOREAN3		= 0x00000063;
	public static final int MPOS_LABEL_DEVICE_FONT_KOREAN4		= 0x00000064;
	public static final int MPOS_LABEL_DEVICE_FONT_KOREAN5		= 0x00000065;
	public static final int MPOS_LABEL_DEVICE_FONT_KOREAN6		= 0x00000066;
	public static final int MPOS_LABEL_DEVICE_FONT_GB2312		= 0x0000006D;
	public static final int MPOS_LABEL_DEVICE_FONT_BIG5			= 0x0000006E;
	public static final int MPOS_LABEL_DEVICE_FONT_SHIFT_JIS		= 0x0000006A;

	//MPOS_LABEL_hint-parameter
	public static final int MPOS_LABEL_ENCODING_OPTION_AUTOMATIC = -1;
	/**
	 * AUTOMATIC is -1. The BIG5, KSC5601, GB2312 and GB18030 literals have the top bit set, so as
	 * ints they are negative too; for example, 0x80000A03 is -2147481085. A test like option < 0
	 * therefore does not single out AUTOMATIC, while == does.
	 */
	public static final int MPOS_LABEL_ENCODING_OPTION_ASCII= 0x00000001;
	public static final int MPOS_LABEL_ENCODING_OPTION_SHIFT_JIS= 0x00000008;
	public static final int MPOS_LABEL_ENCODING_OPTION_BIG5= 0x80000A03;
	public static final int MPOS_LABEL_ENCODING_OPTION_KSC5601= 0x80000422;
	public static final int MPOS_LABEL_ENCODING_OPTION_GB2312= 0x80000421;
	public static final int MPOS_LABEL_ENCODING_OPTION_GB18030= 0x80000632;

	public static final int MPOS_LABEL_VECTOR_FONT_ASCII = 0x00000055;
	public static final int MPOS_LABEL_VECTOR_FONT_SHIFT_JIS = 0x0000004A;
	public static final int MPOS_LABEL_VECTOR_FONT_BIG5 = 0x00000042;
	public static final int MPOS_LABEL_VECTOR_FONT_GB2312 = 0x00000047;
	public static final int MPOS_LABEL_VECTOR_FONT_KS5601 = 0x0000004B;
	public static final int MPOS_LABEL_VECTOR_FONT_OCR_B = 0x00000062;
	public static final int MPOS_LABEL_VECTOR_FONT_OCR_A = 0x00000061;

	// Printer connection states
	public static final int MPOS_PRINTER_OFFLINE = 2000;
	/**
	 * Printer link states run 2000 to 2003, clear of the STATE_ values at 1000 to 1002.
	 */
	public static final int MPOS_PRINTER_ONLINE = 2001;
	public static final int MPOS_PRINTER_PAIRED = 2002;
	public static final int MPOS_PRINTER_UNPAIRED = 2003;

	public static final int MPOS_COMPLETED_DOWNLOAD_FIRMWARE = 2000;

	//////////////////////////////////////////////////
	//////////////////////////////////////////////////
	// Definition of constant for IC card validation
	//////////////////////////////////////////////////
	//////////////////////////////////////////////////
	public static final byte MPOS_IC_KICC_RC_FULLDATA	   	= 0x02;
	/**
	 * Success is 0 and the two data results are positive, 1 and 2; every other result code listed
	 * is negative, between -1 and -16.
	 */
	public static final byte MPOS_IC_KICC_RC_DATA			= 0x01;
	public static final byte MPOS_IC_KICC_RC_SUCCESS		= 0x00;
	/**
	 * Java bytes are signed, so -13 is stored as 0xF3. A code held as an unsigned 0 to 255 value
	 * matches only after masking the constant, since -13 & 0xFF is 243.
	 */
	public static final byte MPOS_IC_KICC_RC_FALLBACK		= -13;
	public static final byte MPOS_IC_KICC_RC_NOCARD			= -14;
	public static final byte MPOS_IC_KICC_RC_ICCARD			= -12;
	public static final byte MPOS_IC_KICC_RC_MESSAGE		= -11;
	public static final byte MPOS_IC_KICC_RC_EMPTY_KEY		= -10;
	public static final byte MPOS_IC_KICC_RC_INVALID_KEY	= -9;
	public static final byte MPOS_IC_KICC_RC_INVALID_DATA	= -8;
	public static final byte MPOS_IC_KICC_RC_INVALID_INTEGRITY  = -16;
	public static final byte MPOS_IC_KICC_RC_INVALID_COMMAND    = -16;
	public static final byte MPOS_IC_KICC_RC_FAILURE		= -1;

	// KSN Return Status Code
	public static final byte[]  MPOS_IC_KSN_RC_SUCCESS						= {'0', '0'};

	/**
	 * Each status is two ASCII digit characters, so the success pair is the bytes 0x30 0x30, and
	 * no two pairs are equal. == compares array references, so a received pair matches only
	 * through java.util.Arrays.equals or a byte-by-byte check. These arrays are not compile-time
	 * constants, so unlike the other fields they are created when the interface is initialized
	 * rather than copied into users.
	 */
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_ENCRYPTION				= {'2', '0'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_SW						= {'2', '1'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_TIMEOUT				= {'4', '0'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_NO_INSERT_CARD_			= {'5', '0'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_DECLINE_2ND_GENERATION = {'6', '0'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_NO_IC_CASH			= {'7', '0'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_NO_ACCOUNT_INFO		= {'7', '1'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_CARD_INFO				= {'7', '2'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_MULTIPLE_ACCOUNT		= {'7', '3'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_CHANGE_READER_STATUS	= {'9', '0'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_VERIFICATION_CODE_MISMATCH = {'9', '1'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_NO_RESPONSE_CHIP		= {'0', '1'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_NO_APPLICATION			= {'0', '2'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_READ_CHIP				= {'0', '3'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_NO_MANDATORY			= {'0', '4'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_NO_RESPONSE_CVM		= {'0', '5'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_SET_EMV_COMMAND		= {'0', '6'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_READER					= {'0', '7'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_BLOCK_CHIP				= {'3', '0'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_BLOCK_APPLICATION		= {'3', '1'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_BLOCK_CARD				= {'3', '2'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_KEY_EXPIRATION_DATE	= {'1', '1'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_GENERATION_ENCRYPTION_KEY = {'1', '2'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_ALREADY_ENCRYPTION_KEY	= {'1', '3'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_KEY_VALIDATION			= {'1', '4'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_IPEK_KEY				 = {'1', '5'};
	public static final byte[]  MPOS_IC_KSN_RC_ERROR_NO_DATA_IPEK			 = {'1', '6'};
	///////////////////////////////


	//////////////////////////////////////////////////
	//////////////////////////////////////////////////
	// IC Card Status Request Message
	//////////////////////////////////////////////////
	//////////////////////////////////////////////////
	public static final byte MPOS_IC_KSN_REQUEST_CARD_NO					= -62;
	/**
	 * Requests run from -64 to -56. Each receive code whose name matches a request is that request
	 * plus 16, for example FALLBACK -59 against -43 and READER_STATUS -64 against -48. As unsigned
	 * bytes, -62 & 0xFF is 194 (0xC2).
	 */
	public static final byte MPOS_IC_KSN_REQUEST_2TH_GENERATE				= -61;
	public static final byte MPOS_IC_KSN_REQUEST_INTEGRITY					= -60;
	public static final byte MPOS_IC_KSN_REQUEST_FALLBACK					= -59;

	public static final byte MPOS_IC_KSN_REQUEST_SHARE_KEY					= -57;
	public static final byte MPOS_IC_KSN_REQUEST_KEY_IN						= -56;

	public static final byte MPOS_IC_KSN_REQUEST_READER_STATUS				= -64;
	public static final byte MPOS_IC_KSN_REQUEST_SETTING_READER				= -63;

	/**
	 * Receive codes lie between -48 and -40, which is 208 to 216 (0xD0 to 0xD8) when masked with
	 * 0xFF, so they never overlap the request codes.
	 */
	public static final byte MPOS_IC_KSN_RECEIVE_DETECT_CARD				= -42;
	public static final byte MPOS_IC_KSN_RECEIVE_SHARE_KEY					= -41;
	public static final byte MPOS_IC_KSN_RECEIVE_KEY_IN						= -40;

	public static final byte MPOS_IC_KSN_RECEIVE_2TH_GENERATE				= -45;
	public static final byte MPOS_IC_KSN_RECEIVE_CARD_ENCRYPTION			= -46;

	public static final byte MPOS_IC_KSN_RECEIVE_INTEGRITY					= -44;
	public static final byte MPOS_IC_KSN_RECEIVE_FALLBACK					= -43;

	public static final byte MPOS_IC_KSN_RECEIVE_READER_STATUS				= -48;
	public static final byte MPOS_IC_KSN_RECEIVE_SETTING_READER				= -47;

	//////////////////////////////////////////////////
	//////////////////////////////////////////////////
	// UPOS Request and Response Message
	//////////////////////////////////////////////////
	//////////////////////////////////////////////////
	public static final byte MPOS_IC_KICC_SET_SERIAL_NO						= 1;
	/**
	 * These request codes are distinct positive bytes from 1 to 80, all below 128, so unlike the
	 * negative codes above they read the same signed or unsigned.
	 */
	public static final byte MPOS_IC_KICC_REQUEST_MSR_INFO					= 2;
	public static final byte MPOS_IC_KICC_REQUEST_PUBLIC_KEY				= 4;
	public static final byte MPOS_IC_KICC_REBOOT_POS_MSR					= 6;
	public static final byte MPOS_IC_KICC_START_POS_MSR						= 7;
	public static final byte MPOS_IC_KICC_SET_TIME							= 8;

	public static final byte MPOS_IC_KICC_CARD_DETECT						= 9;
	public static final byte MPOS_IC_KICC_DISTRIBUTE_PUBLIC_KEY				= 10;
	public static final byte MPOS_IC_KICC_REQUEST_VAN_CODE					= 11;
	public static final byte MPOS_IC_KICC_REQUEST_TMK						= 12;
	public static final byte MPOS_IC_KICC_REQUEST_PUBLIC_KEY_INFO			= 13;
	public static final byte MPOS_IC_KICC_REQUEST_INPUT_KEY					= 14;
	public static final byte MPOS_IC_KICC_REQUEST_INPUT_PIN					= 15;

	public static final byte MPOS_IC_KICC_REQUEST_IC_CARD_DATA				= 32;
	public static final byte MPOS_IC_KICC_SET_READER						= 36;
	public static final byte MPOS_IC_KICC_REQUEST_SPACE						= 37;
	public static final byte MPOS_IC_KICC_REQUEST_KEYIN_CARD				= 38;
	public static final byte MPOS_IC_KICC_READ_MS_CARD						= 35;
	public static final byte MPOS_IC_KICC_REQUEST_COMPLETION_IC_EMV			= 24;
	public static final byte MPOS_IC_KICC_REQUEST_INTEGRITY					= 48;
	public static final byte MPOS_IC_KICC_REQUEST_INTEGRITY_HW				= 64;

	public static final byte MPOS_IC_KICC_SELECT_ACCOUNT_NO					= 49;
	public static final byte MPOS_IC_KICC_CHECK_READER_STATUS				= 50;
	public static final byte MPOS_IC_KICC_REAL_TIME_READER_STATUS			= 51;
	public static final byte MPOS_IC_KICC_REQUEST_TIT_READER				= 52;

	public static final byte MPOS_IC_KICC_UPLOAD_SERVER_ADDRESS				= 65;
	public static final byte MPOS_IC_KICC_REQUEST_AUTH_SERVER				= 66;
	public static final byte MPOS_IC_KICC_REQUEST_CANCEL_IC_WAIT			= 80;

	/**
	 * MPOS_EL_OUTPUT, declared at the end, is 1, so together with these two the values form the
	 * run 1 to 3.
	 */
	public static final int MPOS_EL_INPUT 			= 0x02;
	public static final int MPOS_EL_INPUT_DATA			= 0x03;

	//////////////////////////////////////////////////
	//////////////////////////////////////////////////
	// IC Authentication
	//////////////////////////////////////////////////
	//////////////////////////////////////////////////
	public static final int MPOS_IC_KICC_OFFLINE			= 1000;			// 오프라인
	public static final int MPOS_IC_KICC_ONLINE	    		= 1001;			// 온라인

	/**
	 * This pair repeats the offline and online values of the pair above, 1000 and 1001. The status
	 * codes that follow continue the run at 1002 and 1003.
	 */
	public static final int MPOS_IC_KSNET_OFFLINE	    = 1000;
	public static final int MPOS_IC_KSNET_ONLINE	    = 1001;

	public static final int MPOS_IC_KSN_STATUS_DELET_CARD				= 1002;
	public static final int MPOS_IC_KSN_STATUS_INSERT_CARD				= 1003;


	/**
	 * Completes the 1 to 3 run with MPOS_EL_INPUT (2) and MPOS_EL_INPUT_DATA (3).
	 */
	public static final int MPOS_EL_OUTPUT 			= 0x01;



}
