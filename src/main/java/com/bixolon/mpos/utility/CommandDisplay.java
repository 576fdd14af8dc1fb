/*
 * Holds the byte sequences for display commands and the image size limits for two display models
 * as constants for other code to read, and nothing here builds or sends a command. Each array
 * holds only the fixed command bytes, and none includes an operand. Any value a command such as
 * MOVE_CURSOR_TO_SPECIFIED_POSITION or BRIGHTNESS_ADJUSTMENT takes is therefore not part of these
 * arrays.
 */
package com.bixolon.mpos.utility;

/**
 * Defines the protocol for controlling a display.
 */
public class CommandDisplay {

	/*
     * Display Interface
	 * Command Constants
	 */

    public static final int BCD_2000_DISPLAY_IMAGE_MAX_WIDTH_ = 240;
    /**
     * The widths are swapped between the two models: BCD_2000 displays 240 by 64 but stores 160 by
     * 64, while BCD_3000 displays 160 by 32 but stores 240 by 32. A size check must therefore pick
     * its limit by both the model and the operation.
     */
    public static final int BCD_2000_DISPLAY_IMAGE_MAX_HEIGHT_ = 64;
    public static final int BCD_2000_STORE_IMAGE_MAX_WIDTH = 160;
    public static final int BCD_2000_STORE_IMAGE_MAX_HEIGHT = 64;
    public static final int BCD_3000_DISPLAY_IMAGE_MAX_WIDTH_ = 160;
    public static final int BCD_3000_DISPLAY_IMAGE_MAX_HEIGHT_ = 32;
    public static final int BCD_3000_STORE_IMAGE_MAX_WIDTH = 240;
    public static final int BCD_3000_STORE_IMAGE_MAX_HEIGHT = 32;


    /**
     * One-byte values, 0x00 and 0x01, one for each window state.
     */
    public static final byte WINDOWS_IS_CANCELED = 0x00;
    public static final byte WINDOWS_IS_SELECTED = 0x01;

    /* Cursor movement commands */
    public static final byte[] LINE_FEED = {0x0A,};
    public static final byte[] MOVE_CURSOR_LEFT = {0x08,};
    public static final byte[] MOVE_CURSOR_RIGHT = {0x09,};
    /**
     * Same single byte as LINE_FEED, so either constant puts identical bytes on the wire.
     */
    public static final byte[] MOVE_CURSOR_DOWN = {0x0A,};
    /**
     * Unlike the one-byte downward move, this is a two-byte form starting with 0x1F, and the
     * right-most, bottom and position moves below use the same prefix.
     */
    public static final byte[] MOVE_CURSOR_UP = {0x1F, 0x0A};
    public static final byte[] CURSOR_HOME = {0x0B,};
    public static final byte[] MOVE_CURSOR_TO_LEFT_MOST = {0x0D,};
    public static final byte[] MOVE_CURSOR_TO_RIGHT_MOST = {0x1F, 0x0D,};
    public static final byte[] MOVE_CURSOR_TO_BOTTOM = {0x1F, 0x42,};
    public static final byte[] MOVE_CURSOR_TO_SPECIFIED_POSITION = {0x1F, 0x24,};

    /* Miscellaneous control commands */
    public static final byte[] CLEAR_DISPLAY = {0x0C,};
    public static final byte[] CLEAR_LINE = {0x18,};
    public static final byte[] INITIALIZE_DISPLAY = {0x1B, 0x40,};
    /**
     * The enable and disable forms share the prefix 1B 3D and differ only in the last byte, 0x02
     * versus 0x01.
     */
    public static final byte[] SELECT_PERIPHERAL_DEVICE_ENABLE_DISPLAY_ONLY = {0x1B, 0x3D, 0x02,};
    public static final byte[] SELECT_PERIPHERAL_DEVICE_DISABLE_DISPLAY = {0x1B, 0x3D, 0x01,};

    /* User-defined characters commands */
    public static final byte[] SELECT_USER_DEFINED_CHARACTERS = {0x1B, 0x25, 0x01};
    /**
     * Select and cancel differ only in the last byte, 0x01 versus 0x00. Define, store and restore
     * each end in 0x01 after their own second byte.
     */
    public static final byte[] CANCEL_USER_DEFINED_CHARACTERS = {0x1B, 0x25, 0x00,};
    public static final byte[] DEFINE_USER_DEFINED_CHARACTERS = {0x1B, 0x26, 0x01,};
    public static final byte[] DELETE_USER_DEFINED_CHARACTERS = {0x1B, 0x3F,};
    public static final byte[] STORE_USER_DEFINED_CHARACTERS = {0x1B, 0x73, 0x01,};
    public static final byte[] RESTORE_USER_DEFINED_CHARACTERS = {0x1B, 0x64, 0x01,};

    /* Setting commands */
    public static final byte[] SELECT_INTERNATIONAL_CODE_SET = {0x1B, 0x52,};
    public static final byte[] SELECT_CHARACTER_FONT_TABLE = {0x1B, 0x74,};
    public static final byte[] SELECT_CANCEL_WINDOW_RANGE = {0x1B, 0x57,};
    public static final byte[] OVERWRITE_MODE = {0x1F, 0x01,};
    public static final byte[] VERTICAL_SCROLL_MODE = {0x1F, 0x02,};
    public static final byte[] HORIZONTAL_SCROLL_MODE = {0x1F, 0x03,};
    public static final byte[] SET_BLINK_INTERVAL = {0x1F, 0x45,};
    public static final byte[] SET_DISPLAY_COUNTER = {0x1F, 0x54,};
    public static final byte[] DISPLAY_COUNTER = {0x1F, 0x55,};
    public static final byte[] BRIGHTNESS_ADJUSTMENT = {0x1F, 0x58,};
    public static final byte[] TURN_REVERSED_CHARACTER_MODE_ON = {0x1F, 0x72, 0x01,};
    public static final byte[] TURN_REVERSED_CHARACTER_MODE_OFF = {0x1F, 0x72, 0x00,};
    public static final byte[] EXECUTE_SELF_TEST = {0x1F, 0x40,};
    public static final byte[] START_END_MACRO_DEFINITION = {0x1F, 0x3A,};
    public static final byte[] EXECUTE_QUIT_DEFINED_MACRO = {0x1F, 0x5E,};
    /**
     * Cursor on and off follow the same pattern as the reversed character pair, ending in 0x01 for
     * on and 0x00 for off.
     */
    public static final byte[] SET_CURSOR_ON = {0x1F, 0x43, 0x01,};
    public static final byte[] SET_CURSOR_OFF = {0x1F, 0x43, 0x00,};
    /**
     * Setting and clearing blinking use the same third byte for a given line: 0x31 for the upper
     * line and 0x32 for the lower.
     */
    public static final byte[] SET_UPPER_LINE_BLINKING = {0x1F, 0x11, 0x31,};
    public static final byte[] SET_LOWER_LINE_BLINKING = {0x1F, 0x11, 0x32,};
    public static final byte[] CLEAR_UPPER_LINE_BLINKING = {0x1F, 0x12, 0x31,};
    public static final byte[] CLEAR_LOWER_LINE_BLINKING = {0x1F, 0x12, 0x32,};
    /**
     * The write and continuous-scroll commands all start with 1B 51, and the third byte selects
     * both the line and the action.
     */
    public static final byte[] WRITE_STRING_TO_UPPER_LINE = {0x1B, 0x51, 0x41,};
    public static final byte[] WRITE_STRING_TO_LOWER_LINE = {0x1B, 0x51, 0x42,};
    public static final byte[] UPPER_LINE_MESSAGE_SCROLL_CONTINUOUSLY = {0x1B, 0x51, 0x44};
    public static final byte[] LOWER_LINE_MESSAGE_SCROLL_CONTINUOUSLY = {0x1B, 0x51, 0x4F,};

    /* BCD control commands */
    public static final byte[] BCD_IMAGE_STORE = {0x1B, 0x49, 0x00,};
    /**
     * All four image commands share the prefix 1B 49. The last byte, from 0x00 to 0x03, selects
     * store, remove, remove all or display.
     */
    public static final byte[] BCD_IMAGE_REMOVE = {0x1B, 0x49, 0x01,};
    public static final byte[] BCD_IMAGE_REMOVE_ALL = {0x1B, 0x49, 0x02,};
    public static final byte[] BCD_IMAGE_DISPLAY = {0x1B, 0x49, 0x03,};
}
