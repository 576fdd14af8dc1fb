/*
 * Collects the integer codes and string keys that the mPOS utility code passes around: connection
 * states, process identifiers, message identifiers, result codes, label status bit masks, hub
 * custom device types and key names. The class has no methods and holds no logic, and every member
 * except mPNP is a public static final constant. The int and String constants are compile-time
 * constants, so Java copies their values into each class that uses them, and changing a value here
 * means recompiling those users too. Numbers repeat across groups, so a code should be compared
 * only against constants of its own group.
 */
package com.bixolon.mpos.utility;

public class MPosProcess
{
    /**
     * Connection states 1000 to 1002 reuse the numbers of PROCESS_NONE, PROCESS_RESPONSE and
     * PROCESS_GET_PRINTER_ID. An int holding 1001 therefore reads as connecting or as a response
     * depending only on which group it is checked against.
     */
    public static final int STATE_NONE                                                  = 1000;
    public static final int STATE_CONNECTING                                            = 1001;
    public static final int STATE_CONNECTED                                             = 1002;

    /**
     * Process codes in this block run without gaps from 1000 up to 1031 at
     * PROCESS_GET_LABEL_PRINTER_FIRMWARE, so 1032 is the first unused value after the block.
     */
    public static final int PROCESS_NONE                                                = 1000;
    public static final int PROCESS_RESPONSE                                                = 1001;

    public static final int PROCESS_GET_PRINTER_ID                                              = 1002;
    public static final int PROCESS_GET_DEVICE_LIST                                             = 1003;
    public static final int PROCESS_GET_DEVICE_LIST_PNP_ENABLE                                    = 1004;
    public static final int PROCESS_GET_DEVICE_LIST_PNP_DISABLE                                  = 1005;
    public static final int PROCESS_GET_PRINTER_DATA                                            = 1006;
    public static final int PROCESS_GET_MSR_DATA                                                = 1007;
    public static final int PROCESS_GET_BARCODE_DATA                                            = 1008;
    public static final int PROCESS_GET_HUB_DATA                                                = 1009;
    public static final int PROCESS_GET_MSR_MASTERKEY                                           = 1010;
    public static final int PROCESS_GET_MSR_RUNNINGKEY                                          = 1011;

    public static final int PROCESS_CHECK_CONNECTED_PRINTER_MODEL                               = 1012;
    public static final int PROCESS_CHECK_CONNECTED_PRINTER_CODEPAGE                            = 1013;
    public static final int PROCESS_CHECK_CONNECTED_MPOS_FIRMWARE                               = 1014;
    public static final int PROCESS_CHECK_CONNECTED_PRINTER_FIRMWARE                            = 1015;
    public static final int PROCESS_GET_DEVICE_ID                                               = 1016;
    public static final int PROCESS_COMPLETE_GET_DEVICE_ID                                      = 1017;

    public static final int PROCESS_CONNECTED                                                   = 1018;

    public static final int PROCESS_GET_LABEL_PRINTER_DATA                                      = 1019;
    public static final int PROCESS_GET_POS_PRINTER_DATA                                         = 1020;
    public static final int PROCESS_GET_HID_DEVICE_DATA                                          = 1021;
    public static final int PROCESS_GET_UNREGISTERED_USB_TO_SERIAL_DATA                          = 1022;
    public static final int PROCESS_GET_MPOS_DATA                                                = 1023;
    public static final int PROCESS_GET_MPOS_ID                                                  = 1024;
    public static final int PROCESS_GET_RFID_DATA                                                = 1025;
    public static final int PROCESS_GET_DALLASKEY_DATA                                           = 1026;
    public static final int PROCESS_GET_NFC_DATA                                                 = 1027;
    public static final int PROCESS_GET_USB_TO_SERIAL_DATA                                      = 1028;
    public static final int PROCESS_GET_SCALE_DATA                                               = 1029;
    public static final int PROCESS_GET_LABEL_PRINTER_MODEL                                               = 1030;
    public static final int PROCESS_GET_LABEL_PRINTER_FIRMWARE                                               = 1031;

    ////////////// START :: Message Setting
    public static final int MESSAGE_STATE_CHANGE                                                = 1;
    /**
     * Message codes count up from 1 at MESSAGE_STATE_CHANGE to 39 at MESSAGE_FIND_MATCH_USB_ID.
     * Value 25 is taken by PROCESS_EXECUTE_DIRECT_IO, which sits inside this run, and values 10
     * and 11 are also used by the two TRANSACTION_ constants below.
     */
    public static final int MESSAGE_READ                                                      = 2;
    public static final int MESSAGE_WRITE                                                      = 3;
    public static final int MESSAGE_DEVICE_NAME                                             = 4;
    public static final int MESSAGE_TOAST                                                    = 5;
    public static final int MESSAGE_LOG                                                    = 6;
    public static final int MESSAGE_BLUETOOTH_DEVICE_SET                                                    = 7;
    public static final int MESSAGE_NETWORK_DEVICE_SET                                                    = 8;
    public static final int MESSAGE_USB_DEVICE_SET                                                    = 9;
    public static final int MESSAGE_USB_SERIAL_SET                                                    = 10;

    /**
     * Error messages 11 to 13 continue the same sequence rather than using a separate range, so
     * one switch over message codes can handle them alongside the read and write codes.
     */
    public static final int MESSAGE_ERROR_OUT_OF_MEMORY                                               = 11;
    public static final int MESSAGE_ERROR_NV_MEMORY_CAPACITY                                               = 12;
    public static final int MESSAGE_ERROR_INVALID_ARGUMENT                                               = 13;

    public static final int MESSAGE_COMPLETE_PROCESS_BITMAP                                                = 14;
    public static final int MESSAGE_PRINT_COMPLETE                                        = 15;

    public static final int MESSAGE_READ_PRINTER                                                    = 16;
    public static final int MESSAGE_READ_MSR                                                = 17;
    public static final int MESSAGE_READ_BARCODE_READER                                                = 18;
    public static final int MESSAGE_READ_RFID                                                = 19;
    public static final int MESSAGE_READ_DALLASKEY                                                = 20;
    public static final int MESSAGE_READ_NFC                                                = 21;
    public static final int MESSAGE_READ_HUB_CONNECTED_DEVICES_LIST                                  = 22;
    public static final int MESSAGE_READ_HUB_CONNECTED_DEVICES_ID                                  = 23;
    public static final int MESSAGE_READ_DATA_TOAST                                  = 24;

    /**
     * Despite its PROCESS_ prefix, this code is 25. It fills the gap between
     * MESSAGE_READ_DATA_TOAST (24) and MESSAGE_COMPLETE_PROCESS_DIRECT_IO_RESPONSE (26) instead of
     * using a process range such as 1000 upward.
     */
    public static final int PROCESS_EXECUTE_DIRECT_IO                                  = 25;


    /**
     * Transaction codes 10 and 11 equal MESSAGE_USB_SERIAL_SET and MESSAGE_ERROR_OUT_OF_MEMORY, so
     * a single switch cannot carry case labels for both names of the same number.
     */
    public static final int TRANSACTION_CONNECTED_READ_MASTER_KEY                          = 10;
    public static final int TRANSACTION_CONNECTED_READ_RUNNING_KEY                          = 11;

    public static final int MESSAGE_COMPLETE_PROCESS_DIRECT_IO_RESPONSE                    = 26;

    public static final int MESSAGE_READ_HID_DEVICE                                                = 27;
    public static final int MESSAGE_READ_NO_DEVICE                                                = 28;
    public static final int MESSAGE_READ_USB_TO_SERIAL_DEVICE                    = 29;
    public static final int MESSAGE_READ_MPOS                                                = 30;
    public static final int MESSAGE_COMPLETE_DOWNLOAD_FIRMWARE                                                = 31;
    public static final int MESSAGE_FAIL_FIRMWARE_UPDATE                                               = 32;
    public static final int MESSAGE_READ_HUB_DEVICE_LIST_PNP_ENABLE                    = 33;
    public static final int MESSAGE_GET_CUSTOM_DEVICE                    = 34;
    public static final int MESSAGE_ADD_CUSTOM_DEVICE                    = 35;
    public static final int MESSAGE_DEL_CUSTOM_DEVICE                    = 36;
    public static final int MESSAGE_RE_INIT_CUSTOM_DEVICE                    = 37;
    public static final int MESSAGE_GET_LIST_USB_ID                    = 38;
    public static final int MESSAGE_FIND_MATCH_USB_ID                    = 39;
    ////////////// END :: Message Setting

    public static final int	PROCESS_GET_STATUS		=                101;
    /**
     * Status and service process codes form their own block from 101 to 113, so they never equal a
     * PROCESS_ code from the 1000 block, the 200 block or the 300 block.
     */
    public static final int	PROCESS_GET_STATUS1		=                102;
    public static final int	PROCESS_GET_STATUS2		=                103;
    public static final int	PROCESS_ASB_ENABLED		=                104;
    public static final int	PROCESS_ASB_DISABLED		=                105;
    public static final int	PROCESS_AUTO_STATUS_BACK		=                106;
    public static final int	PROCESS_GET_NV_IMAGE_KEY_CODES		=                107;
    public static final int	PROCESS_DEFINE_NV_IMAGE		=                108;
    public static final int	PROCESS_REMOVE_NV_IMAGE		=                109;
    public static final int	PROCESS_UPDATE_MPOS_FIRMWARE		=                110;
    public static final int	PROCESS_UPDATE_PRINTER_FIRMWARE		=                111;

    /**
     * Reboot uses 400, outside the 101 to 113 run around it, so it also avoids the custom codes
     * 300 to 305.
     */
    public static final int	PROCESS_MPOS_REBOOT		=                400;

    /**
     * Battery status (113) is declared before open service (112). Only the values matter, so the
     * order of these two lines has no effect.
     */
    public static final int	PROCESS_GET_BATT_STATUS		=                113;
    public static final int	PROCESS_OPEN_SERVICE		=                112;

    /**
     * These two failure codes carry the MESSAGE_ prefix but sit at 321 and 322, next to the custom
     * device codes 300 to 305 rather than in the 1 to 39 message run.
     */
    public static final int	MESSAGE_FAIL_FIRMWARE_UPDATE_SELECT_BFS		=                321;
    public static final int	MESSAGE_FAIL_FIRMWARE_UPDATE_MUST_DOWNLOAD_BRIDGE		=                322;


    ////////////// START :: Label Message Setting
    public static final int MESSAGE_RESULT_SUCCESS               = 0;
    /**
     * Result codes start at 0 for success on the line above, and each failure is a positive number
     * from 1 to 6.
     */
    public static final int MESSAGE_RESULT_FAIL_UNKNOWN_REASON   = 1;
    public static final int MESSAGE_RESULT_FAIL_ERROR_API        = 2;
    /**
     * Shares the value 3 with MESSAGE_RESULT_FAIL_UNKNOW_DEVICETYPE on the next line. A received 3
     * therefore matches both names, and a switch may list only one of them, since duplicate case
     * constants do not compile.
     */
    public static final int MESSAGE_RESULT_FAIL_CLOSE_COMMUNICATION = 3;
    public static final int MESSAGE_RESULT_FAIL_UNKNOW_DEVICETYPE    = 3;
    public static final int MESSAGE_RESULT_FAIL_OVERLAP_ID        = 4;
    public static final int MESSAGE_RESULT_FAIL_NO_SEARCH_ID      = 5;
    public static final int MESSAGE_RESULT_FAIL_LIST_FULL         = 6;
    ////////////// END :: Label Message Setting

    ////////////// START :: Custom Device Process Setting

    public static final int	PROCESS_CUSTOM_GET_CUSTOM_DEVICE		=                300;
    /**
     * Custom device process codes run consecutively from 300 to 305.
     */
    public static final int	PROCESS_CUSTOM_ADD_CUSTOM_DEVICE		=                301;
    public static final int	PROCESS_CUSTOM_DEL_CUSTOM_DEVICE		=                302;
    public static final int	PROCESS_CUSTOM_RE_INIT_CUSTOM_DEVICE		=                303;
    public static final int	PROCESS_CUSTOM_LIST_USB_ID		=                304;
    public static final int	PROCESS_CUSTOM_FIND_MATCH_USB_ID		=                305;

    ////////////// END :: Custom Device Process Setting


    ////////////// START :: Label Process Setting
    public static final int PROCESS_LABEL_GET_STATUS     = 201;
    /**
     * Label process codes continue from 201 through 206. The printer info name and draw text codes
     * below take 150 and 151, under this run.
     */
    public static final int PROCESS_LABEL_GET_STATUS_1BYTE      = 202;
    public static final int PROCESS_LABEL_GET_STATUS_2BYTE     = 203;
    public static final int PROCESS_LABEL_GET_INFORMATION_MODEL_NAME   = 204;
    public static final int PROCESS_LABEL_GET_INFORMATION_LABEL_FIRMWARE_VERSION   = 205;
    public static final int PROCESS_LABEL_EXECUTE_DIRECT_IO = 206;
    public static final int PROCESS_LABEL_PRINTER_INFO_NAME = 150;
    public static final int PROCESS_LABEL_PRINTER_DRAW_TEXT = 151;

    /**
     * Label status values are single-bit masks (0x80, 0x40, 0x20, 0x10, 0x08, 0x04) tested with a
     * bitwise AND. STATUS_NORMAL is 0, so an AND with it is always 0, and it compares equal only
     * to a status with no bits set.
     */
    public static final int          MPOS_LABEL_STATUS_STATUS_NORMAL                    = 0x00;
    /**
     * The cast makes this -128, not 128, because 0x80 as a byte is -128 and widens to the int
     * 0xFFFFFF80. The test (status & this) != 0 still picks out bit 7 whether the status byte was
     * sign-extended or masked to 0 to 255. By contrast, status == this holds only for a
     * sign-extended byte.
     */
    public static final int          MPOS_LABEL_STATUS_PRINTER_PAPEREMPTY               = (byte) 0x80;
    public static final int          MPOS_LABEL_STATUS_PRINTER_TPH_OVERHEAT             = 0x10;
    public static final int          MPOS_LABEL_STATUS_PRINTER_CUTTER_JAMMED            = 0x20;
    /**
     * Uses the same bit, 0x20, as CUTTER_JAMMED above, so the mask alone cannot tell these two
     * conditions apart.
     */
    public static final int          MPOS_LABEL_STATUS_PRINTER_PAUSED_IN_PEELER_UNIT    = 0x20;
    public static final int          MPOS_LABEL_STATUS_PRINTER_COVEROPEN                = 0x40;
    public static final int          MPOS_LABEL_STATUS_PRINTER_GAP_ERROR                = 0x08;
    public static final int          MPOS_LABEL_STATUS_PRINTER_RIBBON_END               = 0x04;
    /**
     * This 0x40 and the -128 on the next line repeat the masks of COVEROPEN and PAPEREMPTY, so a
     * set bit matches both names in each pair.
     */
    public static final int          MPOS_LABEL_STATUS_PRINTER_PRINTING_IN_IMAGE_BUFFER = 0x40;
    public static final int          MPOS_LABEL_STATUS_PRINTER_BUILDING_IN_IMAGE_BUFFER = (byte) 0x80;

    /**
     * These two identifier values, 80 and 81, fall outside every other numbered run in this class.
     */
    public static final int          MPOS_ID_MODEL_NAME       = 80;
    public static final int          MPOS_ID_FIRMWARE_VERSION      = 81;

    ////////////// END :: Label Process Setting

    ///////////////////////////////////////// Hub Custom Device Type /////////
    public static final int CUSTOM_DEV_POS_PRINTER = 0;
    /**
     * Hub custom device types are consecutive from 0 to 7, so each one fits as an index into an
     * array of length 8.
     */
    public static final int CUSTOM_DEV_LABEL_PRINTER   = 1;
    public static final int CUSTOM_DEV_MSR = 2;
    public static final int CUSTOM_DEV_BARCODE_SCANNER = 3;
    public static final int CUSTOM_DEV_RFID = 4;
    public static final int CUSTOM_DEV_DALLASKEY = 5;
    public static final int CUSTOM_DEV_NFC = 6;
    public static final int CUSTOM_DEV_BCD_DISPLAY = 7;


    ////////////// START :: Key Setting
    public static final String KEY_STRING_PRINTER_ID = "printer_id";
    /**
     * All key names are distinct strings, so values stored under different keys in one map never
     * replace each other.
     */
    public static final String KEY_STRING_DEVICE_NAME = "device_name";
    public static final String KEY_STRING_DEVICE_LIST = "device_list";
    public static final String KEY_STRING_TOAST = "toast";
    public static final String KEY_STRING_USB_ID_LIST = "usb_id_list";
    public static final String KEY_STRING_GET_CUSTOM_DEVICE = "get_custom_device";
    public static final String KEY_STRING_FIND_DEV_MATCH_USB_ID = "find_dev_match_usb_id";

    public static final String KEY_STRING_MPOS_ID = "mpos_id";
    public static final String KEY_STRING_DIRECT_IO = "direct_io";
    /**
     * Sits among the key strings even though it lacks the KEY_STRING_ prefix.
     */
    public static final String NV_IMAGE_KEY_CODES = "nv_image_key_codes";

    /**
     * This is the only mutable member: a single static flag shared by every user of the class. It
     * is false until some code assigns it, and nothing in this class writes it.
     */
    public static boolean mPNP = false;
    ////////////// END :: Key Setting
}
