/*
 * Holds only constants: byte arrays that are whole commands or command prefixes for a printer or a
 * customer display, single bytes to append as parameters or to test reply bytes against, and
 * strings for a text command set made of letter codes, separators and line terminators. To build a
 * command, a caller writes a prefix array, then any parameter or count bytes, then data or a
 * closing array; nothing here checks ranges or order. Every array is public, static and final, but
 * its elements can still be written, so a change by one caller is seen by all others; treat each
 * element as read-only. Byte constants above 0x7F are negative Java bytes, so mask with 0xFF
 * before comparing them to an unsigned reply value.
 */
package com.bixolon.mpos.utility;

/**
 * Utility class define constants using for printer.
 */
public class CommandPrinter {
    /**
     * AEVI_SPECIAL_DATA_TRANSFER
     */
    public static final byte AEVI_SPECIAL_DATA_TRANSFER[] = new byte[]{
            0x05,
    };

    /**
     * Same single value, 0x06, as NV_IMAGE_KEY_CODE_LIST_ACK, and one more than
     * AEVI_SPECIAL_DATA_TRANSFER; kept as a one-element array like the multi-byte commands rather
     * than as a bare byte.
     */
    public static final byte AEVI_SPECIAL_DATA_RECEVING[] = new byte[]{
            0x06,
    };

    /**
     * For the BCD_3000 pair the store limit is wider than the display limit, 240 against 160, at
     * the same 32-pixel height, so an image that passes the store check can still be 80 pixels too
     * wide to display; check against the limit for the operation being done.
     */
    public static final int    BCD_3000_STORE_IMAGE_MAX_WIDTH = 240;					///< Maximum length in pixels when storing image of width
    public static final int    BCD_3000_STORE_IMAGE_MAX_HEIGHT = 32;					///< Maximum length in pixels when storing image of height
    /**
     * The trailing underscore is part of the name: the display limits carry it and the store
     * limits do not.
     */
    public static final int    BCD_3000_DISPLAY_IMAGE_MAX_WIDTH_ = 160;					///< Maximum length in pixels when display image of width
    public static final int    BCD_3000_DISPLAY_IMAGE_MAX_HEIGHT_ = 32;					///< Maximum length in pixels when display image of height

    /**
     * For BCD_2000 the widths run the other way, store 160 and display 240, both 64 high, so a
     * 200-pixel-wide image passes the display check and fails the store check.
     */
    public static final int    BCD_2000_STORE_IMAGE_MAX_WIDTH = 160;					///< Maximum length in pixels when storing image of width
    public static final int    BCD_2000_STORE_IMAGE_MAX_HEIGHT = 64;	                ///< Maximum length in pixels when storing image of height
    public static final int    BCD_2000_DISPLAY_IMAGE_MAX_WIDTH_ = 240;					///< Maximum length in pixels when display image of width
    public static final int    BCD_2000_DISPLAY_IMAGE_MAX_HEIGHT_ = 64;	            ///< Maximum length in pixels when display image of height


    //Constants for printing functions.

    public static final byte[] RASTER_BIT_IMAGE_NORMAL = {
            (byte) 0x1D,
            (byte) 0x76,
            (byte) 0x30,
            (byte) 0x00,
    };

    /**
     * LINE_FEED
     * ¥x0A
     */
    public static final byte LINE_FEED[] = {
            (byte) 0x0A,
    };

    /**
     * PARTIAL_CUT
     * ¥x1D ¥x56 ¥x41 ¥x20
     */
    public static final byte PARTIAL_CUT[] = {
            (byte) 0x1D,
            (byte) 0x56,
            (byte) 0x41,
            (byte) 0x20,
    };

    /**
     * PARTIAL_CUT_NO_FEED
     * ¥x1B ¥x69
     */
    public static final byte PARTIAL_CUT_NO_FEED[] = {
            (byte) 0x1B,
            (byte) 0x69,
    };

    /**
     * Shares the 0x1D 0x56 start of PARTIAL_CUT but stops at three bytes with mode byte 0x01,
     * while PARTIAL_CUT has a fourth byte 0x20, so the two cannot be swapped without changing what
     * is sent.
     */
    public static final byte SELECT_CUT_MODE_CUT_PAPER_EXECUTE_PARTIAL_CUT[] = {
            (byte) 0x1D,
            (byte) 0x56,
            (byte) 0x01,
    };

    /**
     * CASH_DRAWER_OPEN
     * ¥x1B ¥x70 ¥x00 ¥xFF ¥xFF
     */
    public static final byte CASH_DRAWER_OPEN[] = {
            (byte) 0x1B,
            (byte) 0x70,
            (byte) 0x00,
            (byte) 0xFF,
            (byte) 0xFF,
    };

    //Print status real-time

    /**
     * REAL_TIME_OFF_LINE_STATUS
     * ¥x10 ¥x04 ¥x02
     */
    public static final byte REAL_TIME_OFF_LINE_STATUS[] = {
            (byte) 0x10,
            (byte) 0x04,
            (byte) 0x02,
    };
    /**
     * Shares the 0x10 0x04 start with REAL_TIME_OFF_LINE_STATUS; only the third byte, here 0x04,
     * selects which report is requested, as with the two arrays below.
     */
    public static final byte REAL_TIME_PAPER_ROLL_SENSOR_STATUS[] = {
            (byte) 0x10,
            (byte) 0x04,
            (byte) 0x04,
    };
    /**
     * Third byte 0x05; complete as written, with nothing appended.
     */
    public static final byte REAL_TIME_TPH_POWER_STATUS[] = {
            (byte) 0x10,
            (byte) 0x04,
            (byte) 0x05,
    };
    /**
     * Third byte 0x06, the last of the consecutive selectors 0x04 to 0x06 in this group; complete
     * as written.
     */
    public static final byte REAL_TIME_RECEIVE_BUFFER_DATA_SIZE[] = {
            (byte) 0x10,
            (byte) 0x04,
            (byte) 0x06,
    };

    /**
     * BATTERY_STATUS
     * ¥x1D ¥x49 ¥x62
     */
    public static final byte BATTERY_STATUS[] = {
            (byte) 0x1D,
            (byte) 0x49,
            (byte) 0x62,
    };
    /**
     * BATTERY_STATUS_FULL
     * ¥x30
     */
    public static final byte BATTERY_STATUS_FULL = (byte) 0x30;
    /**
     * BATTERY_STATUS_HIGH
     * ¥x31
     */
    public static final byte BATTERY_STATUS_HIGH = (byte) 0x31;
    /**
     * BATTERY_STATUS_MID
     * ¥x32
     */
    public static final byte BATTERY_STATUS_MID = (byte) 0x32;
    /**
     * BATTERY_STATUS_LOW
     * ¥x33
     */
    public static final byte BATTERY_STATUS_LOW = (byte) 0x33;

    //Automatic status back (ASB)

    /**
     * ENABLE_ASB
     * ¥x1D ¥x61 ¥x01
     */
    public static final byte ENABLE_ASB[] = {
            (byte) 0x1D,
            (byte) 0x61,
            (byte) 0x01,
    };
    /**
     * DISABLE_ASB
     * ¥x1D ¥x61 ¥x00
     */
    public static final byte DISABLE_ASB[] = {
            (byte) 0x1D,
            (byte) 0x61,
            (byte) 0x00,
    };
    /**
     * Four bytes, the same count as the 1ST to 4TH reply values below; its last byte 0x0f equals
     * AUTOMATIC_STATUS_BACK_4TH_BYTE, and its middle two bytes are zero, so none of the 2ND or 3RD
     * bits is set in it.
     */
    public static final byte AUTOMATIC_STATUS_BACK_INITIAL_VALUE[] = {
            (byte) 0x14,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x0f,
    };
    /**
     * The 1ST_BYTE values share bits: OFFLINE_LOW_BAT 0x21 is OFFLINE 0x20 plus 0x01, and
     * COVER_OPEN 0x3C and FED_BY_FEED_BUTTON 0x5C both contain 0x1C. An AND test with one can
     * therefore match another, while comparing the whole byte for equality keeps them apart.
     */
    public static final byte AUTOMATIC_STATUS_BACK_1ST_BYTE_OFFLINE = (byte) 0x20;
    public static final byte AUTOMATIC_STATUS_BACK_1ST_BYTE_OFFLINE_LOW_BAT = (byte) 0x21;
    public static final byte AUTOMATIC_STATUS_BACK_1ST_BYTE_COVER_OPEN = (byte) 0x3C;
    public static final byte AUTOMATIC_STATUS_BACK_1ST_BYTE_FED_BY_FEED_BUTTON = (byte) 0x5C;
    /**
     * A single bit, 0x04, unlike the multi-bit 1ST_BYTE values above, so an AND on the first reply
     * byte tests it; 0x3C and 0x5C both include this bit.
     */
    public static final byte AUTOMATIC_STATUS_BACK_1ST_DRAWER_PIN3_HIGH = 0x04;
    /**
     * Zero, so an AND mask can never detect it; a normal battery shows as bit 0x01 of the second
     * byte, BATTERY_STATUS_LOW, being clear.
     */
    public static final byte AUTOMATIC_STATUS_BACK_2ND_BATTERY_STATUS_NORMAL = 0x00;
    /**
     * The 2ND byte values 0x40, 0x20, 0x08, 0x04 and 0x01 are separate bits, so several can be set
     * at once and each is tested alone with an AND; a byte of 0x6D would mean all five together.
     */
    public static final byte AUTOMATIC_STATUS_BACK_2ND_RECOVERABLE_ERROR = 0x40;
    public static final byte AUTOMATIC_STATUS_BACK_2ND_UNRECOVERABLE_ERROR = 0x20;
    public static final byte AUTOMATIC_STATUS_BACK_2ND_AUTO_CUTTER_ERROR = 0x08;
    public static final byte AUTOMATIC_STATUS_BACK_2ND_MECHANICAL_ERROR = 0x04;

    /**
     * Bit 0x01 of the second byte; BATTERY_STATUS_NORMAL is the case where this bit is clear.
     */
    public static final byte AUTOMATIC_STATUS_BACK_2ND_BATTERY_STATUS_LOW  = 0x01;
    /**
     * Three bits, 0x1C, with no overlap with PAPER_NEAR_END's two bits 0x03. Choose between an
     * all-bits test, (b & m) == m, and an any-bit test, (b & m) != 0; for 0x1C they disagree on a
     * byte such as 0x04.
     */
    public static final byte AUTOMATIC_STATUS_BACK_3RD_BYTE_PAPER_NOT_PRESENT = 0x1C;
    public static final byte AUTOMATIC_STATUS_BACK_3RD_BYTE_PAPER_NEAR_END = 0x03;
    /**
     * The same 0x0f that ends AUTOMATIC_STATUS_BACK_INITIAL_VALUE.
     */
    public static final byte AUTOMATIC_STATUS_BACK_4TH_BYTE = 0x0f;

    //Character font

    /**
     * ALIGNMENT_LEFT
     * ¥x1B ¥x61 ¥x00
     */
    public static final byte ALIGNMENT_LEFT[] = {
            (byte) 0x1B,
            (byte) 0x61,
            (byte) 0x00,
    };
    /**
     * ALIGNMENT_CENTER
     * ¥x1B ¥x61 ¥x01
     */
    public static final byte ALIGNMENT_CENTER[] = {
            (byte) 0x1B,
            (byte) 0x61,
            (byte) 0x01,
    };
    /**
     * ALIGNMENT_RIGHT
     * ¥x1B ¥x61 ¥x02
     */
    public static final byte ALIGNMENT_RIGHT[] = {
            (byte) 0x1B,
            (byte) 0x61,
            (byte) 0x02,
    };

    /**
     * UNDERLINE_OFF
     * ¥x1B ¥x2D ¥x30
     */
    public static final byte UNDERLINE_OFF[] = {
            (byte) 0x1B,
            (byte) 0x2D,
            (byte) 0x30,
    };
    /**
     * UNDERLINE_1DOT_THICK
     * ¥x1B ¥x2D ¥x31
     */
    public static final byte UNDERLINE_1DOT_THICK[] = {
            (byte) 0x1B,
            (byte) 0x2D,
            (byte) 0x31,
    };
    /**
     * UNDERLINE_2DOT_THICK
     * ¥x1B ¥x2D ¥x32
     */
    public static final byte UNDERLINE_2DOT_THICK[] = {
            (byte) 0x1B,
            (byte) 0x2D,
            (byte) 0x32,
    };

    /**
     * EMPHASIZED_OFF
     * ¥x1B ¥x45 ¥x00
     */
    public static final byte EMPHASIZED_OFF[] = {
            (byte) 0x1B,
            (byte) 0x45,
            (byte) 0x00,
    };
    /**
     * EMPHASIZED_ON
     * ¥x1B ¥x45 ¥x01
     */
    public static final byte EMPHASIZED_ON[] = {
            (byte) 0x1B,
            (byte) 0x45,
            (byte) 0x01,
    };

    /**
     * REVERSE_OFF
     * ¥x1D ¥x42 ¥x00
     */
    public static final byte REVERSE_OFF[] = {
            (byte) 0x1D,
            (byte) 0x42,
            (byte) 0x00,
    };
    /**
     * REVERSE_ON
     * ¥x1D ¥x42 ¥x01
     */
    public static final byte REVERSE_ON[] = {
            (byte) 0x1D,
            (byte) 0x42,
            (byte) 0x01,
    };

    /**
     * DEVICE_FONT_A, B and C share the first three bytes 0x08 0x4D 0x00 and differ only in the
     * last, 0x41, 0x42 and 0x43; each is complete as written. The leading 0x08 is also the single
     * byte of MOVE_CURSOR_LEFT.
     */
    public static final byte DEVICE_FONT_A[] = {
            (byte) 0x08,
            (byte) 0x4D,
            (byte) 0x00,
            (byte) 0x41,
    };
    public static final byte DEVICE_FONT_B[] = {
            (byte) 0x08,
            (byte) 0x4D,
            (byte) 0x00,
            (byte) 0x42,
    };
    public static final byte DEVICE_FONT_C[] = {
            (byte) 0x08,
            (byte) 0x4D,
            (byte) 0x00,
            (byte) 0x43,
    };

    /**
     * DOUBLE_STRIKE_MODE_OFF
     * ¥x1B ¥x47 ¥x00
     */
    public static final byte DOUBLE_STRIKE_MODE_OFF[] = {
            (byte) 0x1B,
            (byte) 0x47,
            (byte) 0x00,
    };
    /**
     * DOUBLE_STRIKE_MODE_ON
     * ¥x1B ¥x47 ¥x01
     */
    public static final byte DOUBLE_STRIKE_MODE_ON[] = {
            (byte) 0x1B,
            (byte) 0x47,
            (byte) 0x01,
    };

    //Character code page

    public static final byte CHARACTER_CODE_PAGE[] = {
            (byte) 0x1B,
            (byte) 0x74,
    };
    /**
     * Each SELECT_CHARACTER_CODE_TABLE array is CHARACTER_CODE_PAGE, 0x1B 0x74, plus one selector
     * byte, and that byte appears again as a CP_ constant below; for example, writing
     * CHARACTER_CODE_PAGE and then CP_437_USA sends the same three bytes as this array.
     */
    public static final byte SELECT_CHARACTER_CODE_TABLE_USA[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x00,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_KATAKANA[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x01,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_850_MULTILINGUAL[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x02,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_860_PORTUGUESE[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x03,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_863_CANADIAN_FRENCH[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x04,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_865_NORDIC[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x05,
    };
    /**
     * Selectors jump here from 0x05 to 0x10, so values 0x06 to 0x0F have no array in this group.
     */
    public static final byte SELECT_CHARACTER_CODE_TABLE_1252_LATIN1[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x10,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_866_CYRILLIC2[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x11,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_852_LATIN2[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x12,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_858_EURO[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x13,
    };
    /**
     * 0x14 is skipped between the 858 array, 0x13, and this one, 0x15.
     */
    public static final byte SELECT_CHARACTER_CODE_TABLE_862_HEBREW_DOS_CODE[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x15,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_864_ARABIC[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x16,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_THAI42[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x17,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_1253_GREEK[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x18,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_1254_TURKISH[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x19,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_1257_BALTIC[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x1A,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_FARSI[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x1B,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_1251_CYRILLIC[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x1C,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_737_GREEK[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x1D,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_775_BALTIC[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x1E,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_THAI14[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x1F,
    };
    /**
     * 0x20 is skipped; the selector goes from 0x1F, THAI14, to 0x21.
     */
    public static final byte SELECT_CHARACTER_CODE_TABLE_1255_HEBREW_NEW_CODE[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x21,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_THAI11[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x22,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_THAI18[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x23,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_855_CYRILLIC[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x24,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_857_TURKISH[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x25,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_928_GREEK[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x26,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_THAI16[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x27,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_1256_ARABIC[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x28,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_1258_VIETNAM[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x29,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_KHMER_CAMBODIA[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x2A,
    };
    /**
     * The selector jumps from 0x2A to 0x2F, leaving 0x2B to 0x2E without an array.
     */
    public static final byte SELECT_CHARACTER_CODE_TABLE_1250_CZECH[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x2F,
    };
    /**
     * The two TCVN_3 arrays take the consecutive selectors 0x30 and 0x31.
     */
    public static final byte SELECT_CHARACTER_CODE_TABLE_TCVN_3_VIETNAMESE1[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x30,
    };
    public static final byte SELECT_CHARACTER_CODE_TABLE_TCVN_3_VIETNAMESE2[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0x31,
    };
    /**
     * Selector 0xFF, the same value as USER_CODE_PAGE below; it is stored as -1 in a Java byte but
     * still goes out as 0xFF when written to a stream.
     */
    public static final byte SELECT_CHARACTER_CODE_TABLE_USER_CODE_PAGE[] = {
            (byte) 0x1B,
            (byte) 0x74,
            (byte) 0xFF,
    };


    //Character size

    /**
     * CHARACTER_SIZE
     * ¥x1D ¥x21
     */
    public static final byte CHARACTER_SIZE[] = {
            (byte) 0x1D,
            (byte) 0x21,
    };
    /**
     * HORIZONTAL_1TIME
     * ¥x00
     */
    public static final byte HORIZONTAL_1TIME = (byte) 0x00;		//0x00
    /**
     * HORIZONTAL_2TIMES
     * ¥x10
     */
    public static final byte HORIZONTAL_2TIMES = (byte) 0x10;		//0x10
    /**
     * HORIZONTAL_3TIMES
     * ¥x20
     */
    public static final byte HORIZONTAL_3TIMES = (byte) 0x20;		//0x20
    /**
     * HORIZONTAL_4TIMES
     * ¥x30
     */
    public static final byte HORIZONTAL_4TIMES = (byte) 0x30;		//0x30
    /**
     * HORIZONTAL_5TIMES
     * ¥x40
     */
    public static final byte HORIZONTAL_5TIMES = (byte) 0x40;		//0x40
    /**
     * HORIZONTAL_6TIMES
     * ¥x50
     */
    public static final byte HORIZONTAL_6TIMES = (byte) 0x50;		//0x50
    /**
     * HORIZONTAL_7TIMES
     * ¥x60
     */
    public static final byte HORIZONTAL_7TIMES = (byte) 0x60;		//0x60
    /**
     * HORIZONTAL_8TIMES
     * ¥x70
     */
    public static final byte HORIZONTAL_8TIMES = (byte) 0x70;		//0x70
    /**
     * VERTICCAL_1TIME
     * ¥x00
     */
    public static final byte VERTICCAL_1TIME = (byte) 0x00;		//0x00
    /**
     * VERTICCAL_2TIMES
     * ¥x01
     */
    public static final byte VERTICCAL_2TIMES = (byte) 0x01;		//0x01
    /**
     * VERTICCAL_3TIMES
     * ¥x02
     */
    public static final byte VERTICCAL_3TIMES = (byte) 0x02;		//0x02
    /**
     * VERTICCAL_4TIMES
     * ¥x03
     */
    public static final byte VERTICCAL_4TIMES = (byte) 0x03;		//0x03
    /**
     * VERTICCAL_5TIMES
     * ¥x04
     */
    public static final byte VERTICCAL_5TIMES = (byte) 0x04;		//0x04
    /**
     * VERTICCAL_6TIMES
     * ¥x05
     */
    public static final byte VERTICCAL_6TIMES = (byte) 0x05;		//0x05
    /**
     * VERTICCAL_7TIMES
     * ¥x06
     */
    public static final byte VERTICCAL_7TIMES = (byte) 0x06;		//0x06
    /**
     * VERTICCAL_8TIMES
     * ¥x07
     */
    public static final byte VERTICCAL_8TIMES = (byte) 0x07;		//0x07

    //Barcode

    /**
     * BAR_CODE_HEIGHT
     * ¥x1D ¥x68
     */
    public static final byte BAR_CODE_HEIGHT[] = {
            (byte) 0x1D,
            (byte) 0x68,
    };
    /**
     * BAR_CODE_WIDTH
     * ¥x1D ¥x77
     */
    public static final byte BAR_CODE_WIDTH[] = {
            (byte) 0x1D,
            (byte) 0x77,
    };

    /**
     * BAR_CODE_UPC_A through BAR_CODE_CODE128 share 0x1D 0x6B and take consecutive third bytes
     * 0x41 to 0x49, one per symbology; the content of the barcode is not in the array and has to
     * follow it.
     */
    public static final byte BAR_CODE_UPC_A[] = {
            (byte) 0x1D,
            (byte) 0x6B,
            (byte) 0x41,
    };
    public static final byte BAR_CODE_UPC_E[] = {
            (byte) 0x1D,
            (byte) 0x6B,
            (byte) 0x42,
    };
    public static final byte BAR_CODE_EAN13[] = {
            (byte) 0x1D,
            (byte) 0x6B,
            (byte) 0x43,
    };
    public static final byte BAR_CODE_EAN8[] = {
            (byte) 0x1D,
            (byte) 0x6B,
            (byte) 0x44,
    };
    public static final byte BAR_CODE_CODE39[] = {
            (byte) 0x1D,
            (byte) 0x6B,
            (byte) 0x45,
    };
    public static final byte BAR_CODE_ITF[] = {
            (byte) 0x1D,
            (byte) 0x6B,
            (byte) 0x46,
    };
    public static final byte BAR_CODE_CODABAR[] = {
            (byte) 0x1D,
            (byte) 0x6B,
            (byte) 0x47,
    };
    public static final byte BAR_CODE_CODE93[] = {
            (byte) 0x1D,
            (byte) 0x6B,
            (byte) 0x48,
    };
    /**
     * 0x49 ends the run that BAR_CODE_UPC_A begins at 0x41.
     */
    public static final byte BAR_CODE_CODE128[] = {
            (byte) 0x1D,
            (byte) 0x6B,
            (byte) 0x49,
    };

    /**
     * The HRI arrays share 0x1D 0x48 and end in a position byte from 0x00 to 0x03; 0x03, in
     * HRI_CHARACTERS_ABOVE_AND_BELOW_BAR_CODE, is the above value 0x01 and the below value 0x02
     * combined.
     */
    public static final byte HRI_CHARACTERS_NOT_PRINTED[] = {
            (byte) 0x1D,
            (byte) 0x48,
            (byte) 0x00,
    };
    public static final byte HRI_CHARACTERS_ABOVE_BAR_CODE[] = {
            (byte) 0x1D,
            (byte) 0x48,
            (byte) 0x01,
    };
    public static final byte HRI_CHARACTERS_BELOW_BAR_CODE[] = {
            (byte) 0x1D,
            (byte) 0x48,
            (byte) 0x02,
    };
    public static final byte HRI_CHARACTERS_ABOVE_AND_BELOW_BAR_CODE[] = {
            (byte) 0x1D,
            (byte) 0x48,
            (byte) 0x03,
    };

    //PDF417

    public static final byte PDF417_COLUMN_NUMBER[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
            (byte) 0x03,
            (byte) 0x00,
            (byte) 0x30,
            (byte) 0x41,
    };
    /**
     * Seven bytes ending in function byte 0x42, like PDF417_COLUMN_NUMBER; the count 0x03 0x00
     * covers 0x30, 0x42 and the one value byte the caller appends, so sending it without that byte
     * leaves the command one byte short.
     */
    public static final byte PDF417_ROW_NUMBER[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
            (byte) 0x03,
            (byte) 0x00,
            (byte) 0x30,
            (byte) 0x42,
    };
    /**
     * Function byte 0x43; one appended value byte completes the three counted bytes.
     */
    public static final byte PDF417_WIDTH[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
            (byte) 0x03,
            (byte) 0x00,
            (byte) 0x30,
            (byte) 0x43,
    };
    /**
     * Function byte 0x44; it needs the same single appended value byte as the sizing arrays above.
     */
    public static final byte PDF417_HEIGHT[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
            (byte) 0x03,
            (byte) 0x00,
            (byte) 0x30,
            (byte) 0x44,
    };
    /**
     * Unlike the other sizing arrays in this group, this one carries its own trailing byte (0x30,
     * level mode), so it is one byte longer; the caller appends the level, 0x30 to 0x38.
     */
    public static final byte PDF417_ERROR_LEVEL[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
            (byte) 0x04,
            (byte) 0x00,
            (byte) 0x30,
            (byte) 0x45,
            (byte) 0x30,
    };
    /**
     * Only the three-byte start. The caller writes two count bytes, low byte first, then
     * PDF417_STORE_PARAMETER, then the data; the count is the data length plus 3 for the parameter
     * bytes, so 20 data bytes give 23, written 0x17 0x00. The STORE arrays of every other symbol
     * below hold the same three bytes.
     */
    public static final byte PDF417_STORE[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
    };
    /**
     * Its first byte, 0x30, is the symbol byte of each PDF417 array here; the QR_CODE, MAXI_CODE,
     * DATA_MATRIX, COMPOSITE and GS1_DATABAR parameters start with 0x31, 0x32, 0x33, 0x34 and
     * 0x35, and that byte alone tells the shared STORE prefix which symbol the data belongs to.
     */
    public static final byte PDF417_STORE_PARAMETER[] = {
            (byte) 0x30,
            (byte) 0x50,
            (byte) 0x30,
    };
    /**
     * Complete: the count 0x03 0x00 matches the three bytes 0x30 0x51 0x30 after it, so nothing is
     * appended. It carries no data of its own, so the data sent with PDF417_STORE has to go first.
     */
    public static final byte PDF417_PRINT[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
            (byte) 0x03,
            (byte) 0x00,
            (byte) 0x30,
            (byte) 0x51,
            (byte) 0x30,
    };

    //QR código

    public static final byte QR_CODE_MODEL1[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
            (byte) 0x04,
            (byte) 0x00,
            (byte) 0x31,
            (byte) 0x41,
            (byte) 0x31,
            (byte) 0x00,
    };
    /**
     * Complete at nine bytes, the count 0x04 0x00 covering 0x31 0x41 0x32 0x00; it differs from
     * QR_CODE_MODEL1 only in the eighth byte, 0x32 against 0x31.
     */
    public static final byte QR_CODE_MODEL2[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
            (byte) 0x04,
            (byte) 0x00,
            (byte) 0x31,
            (byte) 0x41,
            (byte) 0x32,
            (byte) 0x00,
    };
    /**
     * Seven bytes that count three, so the caller appends the single size byte.
     */
    public static final byte QR_CODE_SIZE[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
            (byte) 0x03,
            (byte) 0x00,
            (byte) 0x31,
            (byte) 0x43,
    };
    /**
     * Same shape as QR_CODE_SIZE with function byte 0x45; one appended byte completes it.
     */
    public static final byte QR_CODE_ERROR_CORRECTION_LEVEL[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
            (byte) 0x03,
            (byte) 0x00,
            (byte) 0x31,
            (byte) 0x45,
    };
    /**
     * Same three bytes as PDF417_STORE. Follow it with two count bytes, QR_CODE_STORE_PARAMETER
     * and the data, counting the data length plus 3; 100 bytes of data give 103, written 0x67
     * 0x00.
     */
    public static final byte QR_CODE_STORE[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
    };
    /**
     * Its first byte, 0x31, marks the stored data as QR for the shared store prefix.
     */
    public static final byte QR_CODE_STORE_PARAMETER[] = {
            (byte) 0x31,
            (byte) 0x50,
            (byte) 0x30,
    };
    /**
     * Complete; the count of 3 matches 0x31 0x51 0x30.
     */
    public static final byte QR_CODE_PRINT[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
            (byte) 0x03,
            (byte) 0x00,
            (byte) 0x31,
            (byte) 0x51,
            (byte) 0x30,
    };
    /**
     * Starts with 0x1F 0x1F rather than the 0x1D 0x28 0x6B of the other QR arrays, so it is a
     * separate command, and it has no count bytes.
     */
    public static final byte QR_CODE_VERSION[] = {
            (byte) 0x1F,
            (byte) 0x1F,
            (byte) 0x62,
    };

    //Máxi Code

    public static final byte MAXI_CODE_MODE2[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
            (byte) 0x03,
            (byte) 0x00,
            (byte) 0x32,
            (byte) 0x41,
            (byte) 0x32,
    };
    /**
     * Same as MAXI_CODE_MODE2 except the last byte, 0x33; complete as written, with the count 0x03
     * 0x00 matching 0x32 0x41 0x33.
     */
    public static final byte MAXI_CODE_MODE3[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
            (byte) 0x03,
            (byte) 0x00,
            (byte) 0x32,
            (byte) 0x41,
            (byte) 0x33,
    };
    /**
     * Mode byte 0x34; the three MODE arrays take consecutive values 0x32 to 0x34.
     */
    public static final byte MAXI_CODE_MODE4[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
            (byte) 0x03,
            (byte) 0x00,
            (byte) 0x32,
            (byte) 0x41,
            (byte) 0x34,
    };
    /**
     * Same prefix as the other STORE arrays; the count is the data length plus the 3 bytes of
     * MAXI_CODE_STORE_PARAMETER.
     */
    public static final byte MAXI_CODE_STORE[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
    };
    /**
     * 0x32 marks the stored data as MAXI_CODE for the shared store prefix.
     */
    public static final byte MAXI_CODE_STORE_PARAMETER[] = {
            (byte) 0x32,
            (byte) 0x50,
            (byte) 0x30,
    };
    /**
     * Complete print command, counted 3, with nothing appended.
     */
    public static final byte MAXI_CODE_PRINT[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
            (byte) 0x03,
            (byte) 0x00,
            (byte) 0x32,
            (byte) 0x51,
            (byte) 0x30,
    };

    //Data Matrix

    public static final byte DATA_MATRIX_SIZE[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
            (byte) 0x03,
            (byte) 0x00,
            (byte) 0x33,
            (byte) 0x43,
    };
    /**
     * Same prefix as the other STORE arrays; write the count bytes, then
     * DATA_MATRIX_STORE_PARAMETER, then the data.
     */
    public static final byte DATA_MATRIX_STORE[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
    };
    /**
     * 0x33 marks the stored data as DATA_MATRIX for the shared store prefix.
     */
    public static final byte DATA_MATRIX_STORE_PARAMETER[] = {
            (byte) 0x33,
            (byte) 0x50,
            (byte) 0x30,
    };
    /**
     * Complete; the count of 3 matches 0x33 0x51 0x30.
     */
    public static final byte DATA_MATRIX_PRINT[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
            (byte) 0x03,
            (byte) 0x00,
            (byte) 0x33,
            (byte) 0x51,
            (byte) 0x30,
    };

    //GS1 DataBar

    /**
     * Data Matrix holds 0x33 on this printer, so GS1 DataBar takes 0x35. The caller appends the
     * module width (2 to 8) to GS1_DATABAR_WIDTH, and the symbol type byte before the data it
     * stores.
     */
    public static final byte GS1_DATABAR_WIDTH[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
            (byte) 0x03,
            (byte) 0x00,
            (byte) 0x35,
            (byte) 0x43,
    };
    /**
     * Same three bytes as every other STORE array. The count covers GS1_DATABAR_STORE_PARAMETER,
     * the type byte the caller adds and the data, so 14 data bytes give 3 + 1 + 14 = 18, written
     * 0x12 0x00.
     */
    public static final byte GS1_DATABAR_STORE[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
    };
    /**
     * 0x35 marks the stored data as GS1_DATABAR for the shared store prefix.
     */
    public static final byte GS1_DATABAR_STORE_PARAMETER[] = {
            (byte) 0x35,
            (byte) 0x50,
            (byte) 0x30,
    };
    /**
     * Complete; nothing is appended.
     */
    public static final byte GS1_DATABAR_PRINT[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
            (byte) 0x03,
            (byte) 0x00,
            (byte) 0x35,
            (byte) 0x51,
            (byte) 0x30,
    };

    //Composite symbol

    /**
     * A composite stores its linear component (COMPOSITE_STORE_LINEAR) and its 2D component
     * (COMPOSITE_STORE_2D), each followed by its type byte and data, then prints both at once.
     */
    public static final byte COMPOSITE_WIDTH[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
            (byte) 0x03,
            (byte) 0x00,
            (byte) 0x34,
            (byte) 0x43,
    };
    /**
     * Same three bytes as the other STORE arrays; it is sent twice, once before
     * COMPOSITE_STORE_LINEAR and once before COMPOSITE_STORE_2D, each time with its own count of 3
     * + 1 type byte + data length.
     */
    public static final byte COMPOSITE_STORE[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
    };
    /**
     * Differs from COMPOSITE_STORE_2D only in its last byte, 0x30 against 0x31, and that byte is
     * what separates the two components.
     */
    public static final byte COMPOSITE_STORE_LINEAR[] = {
            (byte) 0x34,
            (byte) 0x50,
            (byte) 0x30,
    };
    /**
     * With the type byte and data after it, the count is 3 + 1 + data length, as for the linear
     * part.
     */
    public static final byte COMPOSITE_STORE_2D[] = {
            (byte) 0x34,
            (byte) 0x50,
            (byte) 0x31,
    };
    /**
     * Complete; the count of 3 matches 0x34 0x51 0x30, and it needs both components stored first.
     */
    public static final byte COMPOSITE_PRINT[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x6B,
            (byte) 0x03,
            (byte) 0x00,
            (byte) 0x34,
            (byte) 0x51,
            (byte) 0x30,
    };

    /**
     * INITIALIZATION
     * ¥x1B ¥x40
     */
    public static final byte INITIALIZATION[] = {
            (byte) 0x1B,
            (byte) 0x40,
    };

    //For image

    /**
     * NV_IMAGE_KEY_CODE_LIST
     * ¥x1D ¥x28 ¥x4C ¥x04 ¥x00 ¥x30 ¥x40 ¥x4B ¥x43
     */
    public static final byte NV_IMAGE_KEY_CODE_LIST[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x4C,
            (byte) 0x04,
            (byte) 0x00,
            (byte) 0x30,
            (byte) 0x40,
            (byte) 0x4B,
            (byte) 0x43,
    };
    /**
     * Same value, 0x06, as AEVI_SPECIAL_DATA_RECEVING, so a byte equal to it cannot show by itself
     * which exchange it belongs to.
     */
    public static final byte NV_IMAGE_KEY_CODE_LIST_ACK = (byte) 0x06;

    /**
     * Complete at ten bytes: the count 0x05 0x00 matches the five bytes after it, so nothing is
     * appended.
     */
    public static final byte NV_IMAGE_ALL_REMOVAL[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x4C,
            (byte) 0x05,
            (byte) 0x00,
            (byte) 0x30,
            (byte) 0x41,
            (byte) 0x43,
            (byte) 0x4C,
            (byte) 0x52,
    };
    /**
     * The count 0x04 0x00 covers four bytes but only 0x30 0x42 follow, so the caller appends two
     * more bytes that pick the image.
     */
    public static final byte NV_IMAGE_REMOVAL[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x4C,
            (byte) 0x04,
            (byte) 0x00,
            (byte) 0x30,
            (byte) 0x42,
    };
    /**
     * Counts six bytes but holds two after the count; the caller appends the image's two bytes and
     * then NV_IMAGE_PRINT_FOOTER's two, giving 2 + 2 + 2 = 6.
     */
    public static final byte NV_IMAGE_PRINT[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x4C,
            (byte) 0x06,
            (byte) 0x00,
            (byte) 0x30,
            (byte) 0x45,
    };
    /**
     * Closes NV_IMAGE_PRINT after the image's two bytes; leaving it out sends only four of the six
     * counted bytes.
     */
    public static final byte NV_IMAGE_PRINT_FOOTER[] = {
            (byte) 0x01,
            (byte) 0x01,
    };
    /**
     * Start of a definition command with no count; the count bytes come next, and that count must
     * include each byte after it, image data included.
     */
    public static final byte NV_IMAGE_DEFINITION[] = {
            (byte) 0x1D,
            (byte) 0x28,
            (byte) 0x4C,
    };
    /**
     * Three function bytes, included in the definition's count.
     */
    public static final byte NV_IMAGE_DEFINITION_FUNCTION[] = {
            (byte) 0x30,
            (byte) 0x43,
            (byte) 0x30,
    };
    /**
     * A colour count of 1, matching the single NV_IMAGE_DEFINITION_COLOR1 entry below.
     */
    public static final byte NV_IMAGE_DEFINITION_COLORS_NUMBER[] = {
            (byte) 0x01,
    };
    /**
     * The one colour entry the count above allows; its byte also counts toward the definition's
     * length.
     */
    public static final byte NV_IMAGE_DEFINITION_COLOR1[] = {
            (byte) 0x31,
    };

    /**
     * Complete request of nine bytes ending in 0x0D, sent as is with nothing appended; it differs
     * from READ_RUNNING_KEY_REQUEST only in the fourth byte.
     */
    public static final byte READ_MASTER_KEY_REQUEST[] = {
            (byte) 0x41,
            (byte) 0x54,
            (byte) 0x2B,
            (byte) 0x4D,
            (byte) 0x4B,
            (byte) 0x45,
            (byte) 0x59,
            (byte) 0x3F,
            (byte) 0x0D,
    };
    /**
     * Same length and final 0x0D as READ_MASTER_KEY_REQUEST, with fourth byte 0x52 instead of
     * 0x4D.
     */
    public static final byte READ_RUNNING_KEY_REQUEST[] = {
            (byte) 0x41,
            (byte) 0x54,
            (byte) 0x2B,
            (byte) 0x52,
            (byte) 0x4B,
            (byte) 0x45,
            (byte) 0x59,
            (byte) 0x3F,
            (byte) 0x0D,
    };

    /**
     * The PRINTER_ID arrays share 0x1D 0x49 with BATTERY_STATUS and differ only in the last byte:
     * 0x41 here, 0x43 for the model, 0x42 for the manufacturer, 0x45 for the code page, and 0x62
     * for the battery.
     */
    public static final byte PRINTER_ID_FIRMWARE_VERSION[] = {
            (byte) 0x1D,
            (byte) 0x49,
            (byte) 0x41,
    };
    public static final byte PRINTER_ID_PRINTER_MODEL[] = {
            (byte) 0x1D,
            (byte) 0x49,
            (byte) 0x43,
    };
    public static final byte PRINTER_ID_MANUFACTURER[] = {
            (byte) 0x1D,
            (byte) 0x49,
            (byte) 0x42,
    };
    public static final byte PRINTER_ID_CODE_PAGE[] = {
            (byte) 0x1D,
            (byte) 0x49,
            (byte) 0x45,
    };

    /**
     * PAGE_MODE and STANDARD_MODE are two bytes each with no parameter, differing only in the
     * second byte, 0x4C against 0x53.
     */
    public static final byte PAGE_MODE[] = {
            (byte) 0x1B,
            (byte) 0x4C,
    };
    public static final byte STANDARD_MODE[] = {
            (byte) 0x1B,
            (byte) 0x53,
    };

    /**
     * The four direction arrays share 0x1B 0x54 and end in 0x00 to 0x03, in the order left to
     * right, bottom to top, right to left, top to bottom.
     */
    public static final byte PRINT_DIRECION_LEFT_TO_RIGHT[] = {
            (byte) 0x1B,
            (byte) 0x54,
            (byte) 0x00,
    };
    public static final byte PRINT_DIRECION_BOTTOM_TO_TOP[] = {
            (byte) 0x1B,
            (byte) 0x54,
            (byte) 0x01,
    };
    public static final byte PRINT_DIRECION_RIGHT_TO_LEFT[] = {
            (byte) 0x1B,
            (byte) 0x54,
            (byte) 0x02,
    };
    public static final byte PRINT_DIRECION_TOP_TO_BOTTOM[] = {
            (byte) 0x1B,
            (byte) 0x54,
            (byte) 0x03,
    };

    /**
     * Only two bytes, so the caller appends the area values; it holds the same two bytes as
     * SELECT_CANCEL_WINDOW_RANGE, so the effect depends on which device receives it.
     */
    public static final byte PRINT_AREA[] = {
            (byte) 0x1B,
            (byte) 0x57,
    };

    /**
     * Two-byte prefix; the caller appends the position.
     */
    public static final byte ABSOLUTE_POSITION[] = {
            (byte) 0x1B,
            (byte) 0x24,
    };

    /**
     * Differs from ABSOLUTE_POSITION only in its first byte, 0x1D against 0x1B, so swapping the
     * two sets a different position with no error from this code.
     */
    public static final byte ABSOLUTE_VERTICAL_POSITION[] = {
            (byte) 0x1D,
            (byte) 0x24,
    };

    /**
     * The same single byte, 0x0C, as CLEAR_DISPLAY.
     */
    public static final byte FORM_FEED[] = {
            (byte) 0x0C,
    };
    /**
     * PRINT_LINE and PRINT_BOX share their first two bytes, 0x1C 0x44, and run to six and five
     * bytes, with no parameter bytes of their own.
     */
    public static final byte PRINT_LINE[] = {
            (byte) 0x1C,
            (byte) 0x44,
            (byte) 0x4C,
            (byte) 0x49,
            (byte) 0x4E,
            (byte) 0x45,
    };
    public static final byte PRINT_BOX[] = {
            (byte) 0x1C,
            (byte) 0x44,
            (byte) 0x42,
            (byte) 0x4F,
            (byte) 0x58,
    };

    //Cash drawer

    /**
     * COVER_OPEN
     * ¥x04
     */
    public static final byte COVER_OPEN = (byte) 0x04;
    /**
     * Complete five-byte command that differs from DRAWER_CONNECTOR_PIN5 only in the fourth byte,
     * 0x00 here and 0x01 there; neither uses the 0x1B 0x70 start of CASH_DRAWER_OPEN.
     */
    public static final byte DRAWER_CONNECTOR_PIN2[] = {
            (byte) 0x10,
            (byte) 0x14,
            (byte) 0x01,
            (byte) 0x00,
            (byte) 0x03,
    };
    public static final byte DRAWER_CONNECTOR_PIN5[] = {
            (byte) 0x10,
            (byte) 0x14,
            (byte) 0x01,
            (byte) 0x01,
            (byte) 0x03,
    };

    /**
     * Both bypass arrays are four bytes ending in 0x0D and differ only in the third byte, 0x01 for
     * on and 0x80 for off; 0x80 is -128 as a Java byte but still goes out as 0x80.
     */
    public static final byte PRINTER_BYPASS_ON[] = {
            (byte) 0x1B,
            (byte) 0x1C,
            (byte) 0x01,
            (byte) 0x0D,
    };
    public static final byte PRINTER_BYPASS_OFF[] = {
            (byte) 0x1B,
            (byte) 0x1C,
            (byte) 0x80,
            (byte) 0x0D,
    };

    /**
     * TERMINATER
     * ¥x0D ¥x0A
     */
    public static final String TERMINATER = new String(new byte[]{
            (byte) 0x0D,
            (byte) 0x0A,
    });
    /**
     * A carriage return alone, where TERMINATER is carriage return then line feed; the String is
     * built from bytes with the platform default charset when the class loads.
     */
    public static final String PRINT_TERMINATER = new String(new byte[]{
            (byte) 0x0D,
    });
    /**
     * Seven bytes turned into a String with the platform default charset at class load; it differs
     * from GET_CODEPAGE only in the fifth byte, 0x33 here and 0x31 there.
     */
    public static final String GET_INTERNATIONAL_CHARACTER_SET = new String(new byte[]{
            0x2A,
            0x4D,
            0x42,
            0x52,
            0x33,
            0x2C,
            0x33,
    });
    public static final String GET_CODEPAGE = new String(new byte[]{
            0x2A,
            0x4D,
            0x42,
            0x52,
            0x31,
            0x2C,
            0x33,
    });

    //Command printer

    /**
     * INITIALIZE_PRINTER
     * @
     */
    public static final String INITIALIZE_PRINTER = "@";
    /**
     * PRINT
     * P
     */
    public static final String PRINT = "P";
    /**
     * PRINT_INFORMATION
     * PI
     */
    public static final String PRINT_INFORMATION = "PI";
    /**
     * Starts with ^, unlike PRINT_INFORMATION; it and SEND_PRINTER_INFORMATION_FIRMWARE_VERSION
     * differ only in the last character, 0 and 2.
     */
    public static final String SEND_PRINTER_INFORMATION_MODEL_NAME = "^PI0";
    public static final String SEND_PRINTER_INFORMATION_FIRMWARE_VERSION = "^PI2";
    /**
     * The two status report strings differ only in their last letter, u and p.
     */
    public static final String CHECK_PRINT_STATUS_REPORT_1BYTES = "^cu";
    public static final String CHECK_PRINT_STATUS_REPORT_2BYTES = "^cp";

    /**
     * TEXT_NORMAL
     * N
     */
    public static final String TEXT_NORMAL = "N";
    /**
     * TEXT_BOLD
     * B
     */
    public static final String TEXT_BOLD = "B";
    /**
     * TEXT_ITALIC
     * I
     */
    public static final String TEXT_ITALIC = "I";
    /**
     * TEXT_REVERSE
     * R
     */
    public static final String TEXT_REVERSE = "R";

    //3D barcode types

    public static final String THREE_D_BARCODE_PLESSEY = "P";
    public static final String THREE_D_BARCODE_MSI = "M";
    public static final String THREE_D_BARCODE_TLC39 = "T";
    public static final String THREE_D_BARCODE_RSS = "R";
    public static final String THREE_D_BARCODE_IMB = "I";

    //2D barcode types

    public static final String TWO_D_BARCODE_PDF417 = "P";
    /**
     * MAXICODE
     * M
     */
    public static final String TWO_D_BARCODE_MAXICODE = "M";
    public static final String TWO_D_BARCODE_DATA_MATRIX = "D";
    public static final String TWO_D_BARCODE_QR_CODE = "Q";
    /**
     * B here is a barcode type letter, the same string as TEXT_BOLD, so the command around it
     * decides its meaning.
     */
    public static final String TWO_D_BARCODE_MICRO_PDF = "B";
    public static final String TWO_D_BARCODE_AZTEC = "A";
    public static final String TWO_D_BARCODE_CODABLOCK = "C";
    public static final String TWO_D_BARCODE_CODE_49 = "F";

    /**
     * The SET_ codes are two letters each, all starting with S; none carries its value, which the
     * caller adds.
     */
    public static final String SET_OFFSET = "SA";
    public static final String SET_DENSITY = "SD";
    public static final String SET_SPEED = "SS";
    public static final String SET_ORIENTATION = "SO";
    public static final String SET_WIDTH = "SW";
    public static final String SET_LENGTH = "SL";
    public static final String SET_MARGIN = "SM";
    public static final String SET_VARIABLE = "SV";
    public static final String SET_COUNTER = "SC";
    public static final String GET_VARIABLE = "?";
    public static final String SEND_BMP = "BMP";
    public static final String IMAGE_INFORMATION = "II";
    public static final String CLEAR_BUFFER = "CB";
    public static final String SET_BUFFER_MODE = "SB";
    public static final String STORE_IMAGE = "IS";
    public static final String RECALL_IMAGE = "IR";
    public static final String DELETE_IMAGE = "ID";
    public static final String AUTO_COUNTER = "AC";
    /**
     * SINGLE_QUOTATION, DELIMITER and SPACE are one character each, the separators available for
     * joining fields of these text commands.
     */
    public static final String SINGLE_QUOTATION = "'";
    public static final String DELIMITER = ",";
    public static final String SPACE = " ";
    public static final String DRAW_TEXT = "T";
    public static final String DRAW_VECTOR_FONT_TEXT = "V";
    /**
     * The device-font letters F, L and R overlap the vector-font letters L, R and C: L is RIGHT
     * for device fonts but LEFT for vector fonts, so take the letter from the group for the
     * command being built.
     */
    public static final String DRAW_DEVICE_FONT_ALIGNMENT_LEFT = "F";
    public static final String DRAW_DEVICE_FONT_ALIGNMENT_RIGHT = "L";
    public static final String DRAW_DEVICE_FONT_ALIGNMENT_RIGHT_TO_LEFT = "R";
    public static final String DRAW_VECTOR_FONT_ALIGNMENT_LEFT = "L";
    public static final String DRAW_VECTOR_FONT_ALIGNMENT_RIGHT = "R";
    public static final String DRAW_VECTOR_FONT_ALIGNMENT_CENTER = "C";
    public static final String DRAW_BLOCK = "BD";
    public static final String DRAW_CIRCLE = "CD";
    /**
     * DRAW_1D_BARCODE, DRAW_2D_BARCODE and DRAW_3D_BARCODE differ only in their digit.
     */
    public static final String DRAW_1D_BARCODE = "B1";
    public static final String DRAW_2D_BARCODE = "B2";
    public static final String DRAW_3D_BARCODE = "B3";
    public static final String DRAW_SPECIAL_BARCODE = "B3";
    public static final String DRAW_BITMAP = "LD";
    public static final String DRAW_COMPRESSION_BITMAP = "LC";
    /**
     * The single letter R, the same string as TEXT_REVERSE and
     * DRAW_DEVICE_FONT_ALIGNMENT_RIGHT_TO_LEFT.
     */
    public static final String DRAW_COMPRESSION_BITMAP_R = "R";
    public static final String SET_BACK_FEED_OPTION = "SF";
    public static final String SET_CHARACTER_SET = "CS";
    public static final String SET_CUTTER_POSITION = "TA";
    public static final String PRINT_WITH_VARIABLE = "PV";
    public static final String SET_PRINTING_TYPE = "ST";
    /**
     * CUT
     * CUTy
     */
    public static final String AUTO_CUTTER_ENABLE = "CUTy";
    /**
     * CUTn
     * CUTn
     */
    public static final String AUTO_CUTTER_DISABLE = "CUTn";

    /**
     * Most CP_ values equal the selector bytes of the SELECT_CHARACTER_CODE_TABLE arrays without
     * their 0x1B 0x74 prefix, for a caller that writes CHARACTER_CODE_PAGE and a selector
     * separately. They are not in numeric order, so look them up by name. USER_CODE_PAGE, 0xFF, is
     * -1 as a Java byte.
     */
    public static final byte USER_CODE_PAGE                   = (byte) 0xFF;
    public static final byte CP_866_CYRILLIC2                 = (byte) 0x11;
    public static final byte CP_857_TURKISH                   = (byte) 0x25;
    public static final byte CP_737_GREEK                     = (byte) 0x1D;
    public static final byte CP_855_CYRILLIC                  = (byte) 0x24;
    public static final byte CP_852_LATIN2                    = (byte) 0x12;
    public static final byte CP_1255_HEBREW_NEW_CODE          = (byte) 0x21;
    public static final byte CP_1254_TURKISH                  = (byte) 0x19;
    public static final byte CP_858_EURO                      = (byte) 0x13;
    public static final byte CP_1257_BALTIC                   = (byte) 0x1A;
    public static final byte CP_862_HEBREW_DOS_CODE           = (byte) 0x15;
    public static final byte CP_775_BALTIC                    = (byte) 0x1E;
    public static final byte CP_1256_ARABIC                   = (byte) 0x28;
    public static final byte CP_KATAKANA                      = (byte) 0x01;		//0x01
    public static final byte CP_1251_CYRILLIC                 = (byte) 0x1C;
    public static final byte CP_865_NORDIC                    = (byte) 0x05;
    public static final byte CP_928_GREEK                     = (byte) 0x26;
    public static final byte CP_1253_GREEK                    = (byte) 0x18;
    public static final byte CP_1252_LATIN1                   = (byte) 0x10;		//0x10
    public static final byte CP_KHMER_CAMBODIA                = (byte) 0x2A;
    public static final byte CP_TCVN3                         = (byte) 0xFE;
    public static final byte CP_864_ARABIC                    = (byte) 0x16;
    public static final byte CP_THAI42                        = (byte) 0x17;		//0x17
    public static final byte CP_THAI14                        = (byte) 0x1F;
    public static final byte CP_850_MULTILINGUAL              = (byte) 0x02;
    public static final byte CP_1258_VIETNAM                  = (byte) 0x29;
    /**
     * 0x1B is also the first byte of many commands here; written straight after
     * CHARACTER_CODE_PAGE it is the selector value.
     */
    public static final byte CP_FARSI                         = (byte) 0x1B;
    public static final byte CP_863_CANADIAN_FRENCH           = (byte) 0x04;
    public static final byte CP_THAI11                        = (byte) 0x22;
    public static final byte CP_THAI18                        = (byte) 0x23;
    public static final byte CP_THAI16                        = (byte) 0x27;
    public static final byte CP_1250_CZECH                    = (byte) 0x2F;
    public static final byte CP_437_USA                       = (byte) 0x00;
    public static final byte CP_860_PORTUGUESE                = (byte) 0x03;

    /**
     * Several of these share values: ERROR_OCCURRED and SMPS_MODE are both 0x40, and LOW_VOLTAGE
     * and PRINTING_STOPPED are both 0x20, so a test only means something against the reply byte it
     * was meant for.
     */
    public static final byte ERROR_OCCURRED = (byte) 0x40;			///< error occurred
    public static final byte LOW_VOLTAGE = (byte) 0x20;			///< low voltage
    public static final byte SMPS_MODE = (byte) 0x40;			    ///< SMPS Mode
    /**
     * Two bits, 0x40 and 0x20, overlapping ERROR_OCCURRED and LOW_VOLTAGE; (b & 0x60) == 0x60 and
     * (b & 0x60) != 0 disagree on a byte such as 0x20.
     */
    public static final byte PAPER_NOT_PRESENT = (byte) 0x60;			///< paperempty
    /**
     * Two bits, 0x08 and 0x04; PAPER_FED, 0x08, and TPH_OVER_HEATING, 0x04, each equal one of
     * them.
     */
    public static final byte PAPER_NEAR_END = (byte) 0x0C;	 		///< not enough paper
    public static final byte PRINTING_STOPPED = (byte) 0x20;		///< printing_ is stopped
    public static final byte PAPER_FED = (byte) 0x08;

    public static final byte TPH_OVER_HEATING = (byte) 0x04;

    /**
     * The STATUS_1ST_BYTE values are separate single bits, so each is tested alone with an AND.
     * PAPER_EMPTY, 0x80, is -128 as a Java byte: an int of 128 read from a stream does not equal
     * it, so mask with 0xFF or compare byte to byte.
     */
    public static final byte STATUS_1ST_BYTE_PAPER_EMPTY = (byte) 0x80;
    public static final byte STATUS_1ST_BYTE_COVER_OPEN = (byte) 0x40;
    public static final byte STATUS_1ST_BYTE_CUTTER_JAMMED = (byte) 0x20;
    public static final byte STATUS_1ST_BYTE_TPH_OVERHEAT = (byte) 0x10;
    public static final byte STATUS_1ST_BYTE_RIBBON_END_ERROR = (byte) 0x04;
    /**
     * 0x08 fills the gap between 0x04 and 0x10, so the six values together cover mask 0xFC; bits
     * 0x02 and 0x01 of the first byte have no name here.
     */
    public static final byte STATUS_1ST_BYTE_AUTO_SENSING_FAILURE = (byte) 0x08;

    /**
     * Single bits of the second status byte; 0x80 is negative as a Java byte, as with
     * STATUS_1ST_BYTE_PAPER_EMPTY, and bits below 0x20 have no name here.
     */
    public static final byte STATUS_2ND_BYTE_BUILDING_IN_IMAGE_BUFFER = (byte) 0x80;
    public static final byte STATUS_2ND_BYTE_PRINTING_IN_IMAGE_BUFFER = (byte) 0x40;
    public static final byte STATUS_2ND_BYTE_PAUSED_IN_PEELER_UNIT = (byte) 0x20;

    /**
     * 1 for selected and 0 for canceled; nothing in this class rejects other values.
     */
    public static final byte    WINDOWS_IS_SELECTED = 0x01;
    public static final byte    WINDOWS_IS_CANCELED = 0x00;

    //Customer display

    public static final byte MOVE_CURSOR_LEFT[] = {
            (byte) 0x08,
    };
    /**
     * One byte, 0x09, next to MOVE_CURSOR_LEFT's 0x08, with no parameter.
     */
    public static final byte MOVE_CURSOR_RIGHT[] = {
            (byte) 0x09,
    };
    /**
     * The same single byte, 0x0A, as LINE_FEED.
     */
    public static final byte MOVE_CURSOR_DOWN[] = {
            (byte) 0x0A,
    };
    /**
     * 0x1F before the 0x0A of MOVE_CURSOR_DOWN; sending the 0x0A alone moves down instead of up.
     */
    public static final byte MOVE_CURSOR_UP[] = {
            (byte) 0x1F,
            (byte) 0x0A,
    };
    public static final byte CURSOR_HOME[] = {
            (byte) 0x0B,
    };
    public static final byte MOVE_CURSOR_TO_LEFT_MOST[] = {
            (byte) 0x0D,
    };
    /**
     * 0x1F before the 0x0D of MOVE_CURSOR_TO_LEFT_MOST, the same prefix pattern as the up and down
     * pair.
     */
    public static final byte MOVE_CURSOR_TO_RIGHT_MOST[] = {
            (byte) 0x1F,
            (byte) 0x0D,
    };
    public static final byte MOVE_CURSOR_TO_BOTTOM[] = {
            (byte) 0x1F,
            (byte) 0x42,
    };
    /**
     * Two-byte prefix; the caller appends the target position.
     */
    public static final byte MOVE_CURSOR_TO_SPECIFIED_POSITION[] = {
            (byte) 0x1F,
            (byte) 0x24,
    };
    /**
     * The same byte, 0x0C, as FORM_FEED.
     */
    public static final byte CLEAR_DISPLAY[] = {
            (byte) 0x0C,
    };
    public static final byte CLEAR_LINE[] = {
            (byte) 0x18,
    };
    /**
     * The same two bytes as INITIALIZATION; which device resets depends on where the bytes are
     * written.
     */
    public static final byte INITIALIZE_DISPLAY[] = {
            (byte) 0x1B,
            (byte) 0x40,
    };
    /**
     * The peripheral arrays share 0x1B 0x3D; 0x02 enables the display and 0x01 disables it, so
     * pick them by name rather than assuming 1 means on.
     */
    public static final byte SELECT_PERIPHERAL_DEVICE_ENABLE_DISPLAY_ONLY[] = {
            (byte) 0x1B,
            (byte) 0x3D,
            (byte) 0x02,
    };
    public static final byte SELECT_PERIPHERAL_DEVICE_DISABLE_DISPLAY[] = {
            (byte) 0x1B,
            (byte) 0x3D,
            (byte) 0x01,
    };
    /**
     * SELECT and CANCEL differ only in the third byte, 0x01 and 0x00.
     */
    public static final byte SELECT_USER_DEFINED_CHARACTERS[] = {
            (byte) 0x1B,
            (byte) 0x25,
            (byte) 0x01,
    };
    public static final byte CANCEL_USER_DEFINED_CHARACTERS[] = {
            (byte) 0x1B,
            (byte) 0x25,
            (byte) 0x00,
    };
    /**
     * Three bytes only; the character definitions go after it.
     */
    public static final byte DEFINE_USER_DEFINED_CHARACTERS[] = {
            (byte) 0x1B,
            (byte) 0x26,
            (byte) 0x01,
    };
    /**
     * Two bytes, with no third byte of its own, unlike the other user-defined character arrays.
     */
    public static final byte DELETE_USER_DEFINED_CHARACTERS[] = {
            (byte) 0x1B,
            (byte) 0x3F,
    };
    /**
     * STORE and RESTORE both end in 0x01 and differ in the second byte, 0x73 and 0x64.
     */
    public static final byte STORE_USER_DEFINED_CHARACTERS[] = {
            (byte) 0x1B,
            (byte) 0x73,
            (byte) 0x01,
    };
    public static final byte RESTORE_USER_DEFINED_CHARACTERS[] = {
            (byte) 0x1B,
            (byte) 0x64,
            (byte) 0x01,
    };
    /**
     * Two-byte prefix; the caller appends the set.
     */
    public static final byte SELECT_INTERNATIONAL_CODE_SET[] = {
            (byte) 0x1B,
            (byte) 0x52,
    };
    /**
     * The same two bytes as CHARACTER_CODE_PAGE.
     */
    public static final byte SELECT_CHARACTER_FONT_TABLE[] = {
            (byte) 0x1B,
            (byte) 0x74,
    };
    /**
     * The same two bytes as PRINT_AREA.
     */
    public static final byte SELECT_CANCEL_WINDOW_RANGE[] = {
            (byte) 0x1B,
            (byte) 0x57,
    };
    /**
     * OVERWRITE_MODE starts with 0x1B, while VERTICAL_SCROLL_MODE and HORIZONTAL_SCROLL_MODE start
     * with 0x1F; their second bytes run 0x01 to 0x03.
     */
    public static final byte OVERWRITE_MODE[] = {
            (byte) 0x1B,
            (byte) 0x01,
    };
    public static final byte VERTICAL_SCROLL_MODE[] = {
            (byte) 0x1F,
            (byte) 0x02,
    };
    public static final byte HORIZONTAL_SCROLL_MODE[] = {
            (byte) 0x1F,
            (byte) 0x03,
    };
    /**
     * Two-byte prefix; the interval value is appended by the caller.
     */
    public static final byte SET_BLINK_INTERVAL[] = {
            (byte) 0x1F,
            (byte) 0x45,
    };
    /**
     * SET_DISPLAY_COUNTER and DISPLAY_COUNTER differ only in the second byte, 0x54 and 0x55.
     */
    public static final byte SET_DISPLAY_COUNTER[] = {
            (byte) 0x1F,
            (byte) 0x54,
    };
    public static final byte DISPLAY_COUNTER[] = {
            (byte) 0x1F,
            (byte) 0x55,
    };
    /**
     * Two-byte prefix; the level is appended by the caller.
     */
    public static final byte BRIGHTNESS_ADJUSTMENT[] = {
            (byte) 0x1F,
            (byte) 0x58,
    };
    /**
     * ON ends in 0x01 and OFF in 0x00, as with SET_CURSOR_ON and SET_CURSOR_OFF.
     */
    public static final byte TURN_REVERSED_CHARACTER_MODE_ON[] = {
            (byte) 0x1F,
            (byte) 0x72,
            (byte) 0x01,
    };
    public static final byte TURN_REVERSED_CHARACTER_MODE_OFF[] = {
            (byte) 0x1F,
            (byte) 0x72,
            (byte) 0x00,
    };
    public static final byte EXECUTE_SELF_TEST[] = {
            (byte) 0x1F,
            (byte) 0x40,
    };
    /**
     * One array serves to both start and end a macro definition, so it is sent twice, around the
     * bytes being defined.
     */
    public static final byte START_END_MACRO_DEFINITION[] = {
            (byte) 0x1F,
            (byte) 0x3A,
    };
    /**
     * Likewise one array for both execute and quit, so the same two bytes are sent in each case.
     */
    public static final byte EXECUTE_QUIT_DEFINED_MACRO[] = {
            (byte) 0x1F,
            (byte) 0x5E,
    };
    public static final byte SET_CURSOR_ON[] = {
            (byte) 0x1F,
            (byte) 0x43,
            (byte) 0x01,
    };
    public static final byte SET_CURSOR_OFF[] = {
            (byte) 0x1F,
            (byte) 0x43,
            (byte) 0x00,
    };
    /**
     * In the blink arrays the second byte 0x11 sets and 0x12 clears, and the third byte 0x31 picks
     * the upper line and 0x32 the lower.
     */
    public static final byte SET_UPPER_LINE_BLINKING[] = {
            (byte) 0x1F,
            (byte) 0x11,
            (byte) 0x31,
    };
    public static final byte SET_LOWER_LINE_BLINKING[] = {
            (byte) 0x1F,
            (byte) 0x11,
            (byte) 0x32,
    };
    public static final byte CLEAR_UPPER_LINE_BLINKING[] = {
            (byte) 0x1F,
            (byte) 0x12,
            (byte) 0x31,
    };
    public static final byte CLEAR_LOWER_LINE_BLINKING[] = {
            (byte) 0x1F,
            (byte) 0x12,
            (byte) 0x32,
    };
    /**
     * The four line-message arrays share 0x1B 0x51; third bytes 0x41 and 0x42 write the upper and
     * lower lines, 0x44 and 0x4F scroll them, and the text follows the array.
     */
    public static final byte WRITE_STRING_TO_UPPER_LINE[] = {
            (byte) 0x1B,
            (byte) 0x51,
            (byte) 0x41,
    };
    public static final byte WRITE_STRING_TO_LOWER_LINE[] = {
            (byte) 0x1B,
            (byte) 0x51,
            (byte) 0x42,
    };
    public static final byte UPPER_LINE_MESSAGE_SCROLL_CONTINUOUSLY[] = {
            (byte) 0x1B,
            (byte) 0x51,
            (byte) 0x44,
    };
    public static final byte LOWER_LINE_MESSAGE_SCROLL_CONTINUOUSLY[] = {
            (byte) 0x1B,
            (byte) 0x51,
            (byte) 0x4F,
    };
    /**
     * The four BCD_IMAGE arrays share 0x1B 0x49 and end in 0x00 store, 0x01 remove, 0x02 remove
     * all and 0x03 display; nothing here checks an image against the BCD_ size limits at the top
     * of the class.
     */
    public static final byte BCD_IMAGE_STORE[] = {
            (byte) 0x1B,
            (byte) 0x49,
            (byte) 0x00,
    };
    public static final byte BCD_IMAGE_REMOVE[] = {
            (byte) 0x1B,
            (byte) 0x49,
            (byte) 0x01,
    };
    public static final byte BCD_IMAGE_REMOVE_ALL[] = {
            (byte) 0x1B,
            (byte) 0x49,
            (byte) 0x02,
    };
    /**
     * 0x03, the last of the four; display sizes are bounded by the _DISPLAY_IMAGE_MAX values, not
     * the _STORE_ ones.
     */
    public static final byte BCD_IMAGE_DISPLAY[] = {
            (byte) 0x1B,
            (byte) 0x49,
            (byte) 0x03,
    };
}
