/*
 * Keeps the current printer text style and converts it into ESC/POS-style command bytes and
 * encoded text. Every field is static, so all FontAttribute instances share one style. Each setter
 * records the plain value and replaces the matching byte-array field with a command from
 * CommandPrinter. The getters hand back whatever array was stored last. getTextEncodingValue turns
 * a string into bytes using the code page chosen through setTextEncoding, so the encoding must be
 * set before text is converted.
 */
package com.bixolon.mpos.print;

import com.bixolon.BixolonConst;
import com.bixolon.mpos.printer.charset.Cp437;
import com.bixolon.mpos.printer.charset.Cp737;
import com.bixolon.mpos.printer.charset.Cp775;
import com.bixolon.mpos.printer.charset.Cp850;
import com.bixolon.mpos.printer.charset.Cp852;
import com.bixolon.mpos.printer.charset.Cp855;
import com.bixolon.mpos.printer.charset.Cp857;
import com.bixolon.mpos.printer.charset.Cp858;
import com.bixolon.mpos.printer.charset.Cp860;
import com.bixolon.mpos.printer.charset.Cp862;
import com.bixolon.mpos.printer.charset.Cp863;
import com.bixolon.mpos.printer.charset.Cp864;
import com.bixolon.mpos.printer.charset.Cp865;
import com.bixolon.mpos.printer.charset.Cp866;
import com.bixolon.mpos.printer.charset.Cp928;
import com.bixolon.mpos.printer.charset.Farsi;
import com.bixolon.mpos.printer.charset.Katakana;
import com.bixolon.mpos.printer.charset.KhmerCambodia;
import com.bixolon.mpos.printer.charset.Thai11;
import com.bixolon.mpos.printer.charset.Thai14;
import com.bixolon.mpos.printer.charset.Thai16;
import com.bixolon.mpos.printer.charset.Thai18;
import com.bixolon.mpos.printer.charset.Thai42;
import com.bixolon.mpos.printer.charset.Windows1250;
import com.bixolon.mpos.printer.charset.Windows1251;
import com.bixolon.mpos.printer.charset.Windows1252;
import com.bixolon.mpos.printer.charset.Windows1253;
import com.bixolon.mpos.printer.charset.Windows1254;
import com.bixolon.mpos.printer.charset.Windows1255;
import com.bixolon.mpos.printer.charset.Windows1256;
import com.bixolon.mpos.printer.charset.Windows1257;
import com.bixolon.mpos.printer.charset.Windows1258;
import com.bixolon.mpos.utility.CommandPrinter;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * @class FontAttribute
 * @brief A class that controls the font
 */
public class FontAttribute {

	/**
	 * Fully qualified class name, unlike the simple name used elsewhere.
	 */
	public static final String TAG = FontAttribute.class.getName();

	/**
	 * Starts at CP437, so getTextEncodingValue works with no setTextEncoding call.
	 */
	public static int textEncoding = BixolonConst.MPOS_CODEPAGE_CP437;
	/**
	 * Hold the last argument passed to each setter, even one that matched no case in its switch.
	 */
	public static int fontType, fontSize, fontAlignment;
	public static boolean fontBold, fontUnderline, fontReverse;

	/**
	 * These start as zero-filled placeholders of the sizes shown. A setter replaces the whole
	 * reference rather than writing into the array, so until a setter runs, the getters return
	 * only zeros.
	 */
	public static byte[] byFontType = new byte [4];
	public static byte[] byFontSize = new byte [3];
	public static byte[] byBold = new byte [3];
	public static byte[] byUnderline = new byte [3];
	public static byte[] byReverse = new byte [3];
	public static byte[] byAlignment = new byte [3];

	/**
	 * Returns the font type
	 * @return The font type
	 */
	public byte[] getFontType() {
		// Returns the stored reference itself, not a copy, so a caller that changes the bytes
		// changes the shared state.
		return byFontType;
	}

	/**
	 * Set the font type
	 * @param type The type of font
	 */
	public void setFontType(int type) {
		// The int is stored before the switch, so an unknown type updates fontType while
		// byFontType keeps the previous command.
		fontType = type;
		switch(fontType) {
		case BixolonConst.MPOS_FONT_TYPE_A: byFontType = CommandPrinter.DEVICE_FONT_A;
		break;
		case BixolonConst.MPOS_FONT_TYPE_B: byFontType = CommandPrinter.DEVICE_FONT_B;
		break;
		case BixolonConst.MPOS_FONT_TYPE_C: byFontType = CommandPrinter.DEVICE_FONT_C;
		break;
		}
	}

	/**
	 * Returns the font size
	 * @return The font size
	 */
	public byte[] getFontSize() {
		return byFontSize;
	}

	/**
	 * Set the font size
	 * @param size The size of font
	 */
	public void setFontSize(int size) {
		fontSize = size;
		// Three bytes: the CHARACTER_SIZE command followed by one parameter byte. A longer
		// CHARACTER_SIZE would make the second put throw BufferOverflowException.
		ByteBuffer bysize = ByteBuffer.allocate(3); 
		bysize.put(CommandPrinter.CHARACTER_SIZE);
		// Only the low eight bits of size are sent; for example, 0x11 stays 17, while 300 becomes
		// 44.
		bysize.put((byte)size);
		// array() returns the full three-byte backing array regardless of the buffer position, and
		// it is a new array on every call.
		byFontSize = bysize.array();
	}	

	/**
	 * Returns the bold setting
	 * @return The bold setting
	 */
	public byte[] getBold() {
		return byBold;
	}

	/**
	 * Set the bold settings
	 * @param bold The bold setting on or off
	 */
	public void setBold(boolean bold) {
		// The boolean mirrors the command choice below; each setter in this group keeps both forms
		// in step.
		fontBold = bold;
		if (bold){
			byBold = CommandPrinter.EMPHASIZED_ON;
		} else {
			byBold = CommandPrinter.EMPHASIZED_OFF;
		}
	}

	/**
	 * Returns the underline setting
	 * @return The underline setting
	 */
	public byte[] getUnderline() {
		return byUnderline;
	}

	/**
	 * Set the underline settings
	 * @param underline The underline setting on or off
	 */
	public void setUnderline(boolean underline) {
		fontUnderline = underline;
		if (underline){
			// Turning underline on always picks the one-dot thickness; no thicker setting can be
			// chosen through this setter.
			byUnderline = CommandPrinter.UNDERLINE_1DOT_THICK;
		} else {
			byUnderline = CommandPrinter.UNDERLINE_OFF;
		}
	}

	/**
	 * Returns the reverse setting
	 * @return The reverse setting
	 */
	public byte[] getReverse() {
		return byReverse;
	}

	/**
	 * Set the reverse settings
	 * @param reverse The reverse setting on or off
	 */
	public void setReverse(boolean reverse) {
		fontReverse = reverse;
		if (reverse){
			byReverse = CommandPrinter.REVERSE_ON;
		} else {
			byReverse = CommandPrinter.REVERSE_OFF;
		}
	}

	/**
	 * Returns the alignment
	 * @return The alignment
	 */
	public byte[] getAlignment() {
		return byAlignment;
	}

	/**
	 * Set the alignment
	 * @param alignment The alignment (Left, Center, Right)
	 */
	public void setAlignment(int alignment) {
		fontAlignment = alignment;
		// As with setFontType, a value other than the three alignment constants leaves byAlignment
		// unchanged.
		switch(fontAlignment) {
		case BixolonConst.MPOS_ALIGNMENT_LEFT: byAlignment = CommandPrinter.ALIGNMENT_LEFT;
		break;
		case BixolonConst.MPOS_ALIGNMENT_CENTER: byAlignment = CommandPrinter.ALIGNMENT_CENTER;
		break;
		case BixolonConst.MPOS_ALIGNMENT_RIGHT: byAlignment = CommandPrinter.ALIGNMENT_RIGHT;
		break;
		}
	}

	/**
	 * Returns the text encoding value
	 * @return text encoding value
	 */
	public int getTextEncoding() {
		return textEncoding;
	}

	/**
	 * Set the text encoding value
	 * @param encoding text encoding value
	 */
	public void setTextEncoding(int encoding) {
		// No check is made here; an unsupported value surfaces only later, when
		// getTextEncodingValue returns null.
		textEncoding = encoding;
	}

	/**
	 * Returns the value of text data converted in the corresponding value according to encoding method
	 * @param str text data string
	 * @return value of text data converted according to encoding method
	 */
	public byte[] getTextEncodingValue(String str)
	{
		// Stays null, and is returned as null, when textEncoding matches no case or a
		// named-charset lookup fails.
		byte[] src = null;
		
		// Reads the shared static encoding, so a setTextEncoding call from any instance changes
		// the output of every later call.
		switch (textEncoding)
		{
			case BixolonConst.MPOS_CODEPAGE_KATAKANA:
				src = str.getBytes(new Katakana());
				break;
			case BixolonConst.MPOS_CODEPAGE_THAI42:
				src = str.getBytes(new Thai42());
				break;
			case BixolonConst.MPOS_CODEPAGE_FARSI:
			// Both Farsi code pages share one encoder, so they produce identical bytes.
			case BixolonConst.MPOS_CODEPAGE_FARSI_II:
				src = str.getBytes(new Farsi());
				break;
			case BixolonConst.MPOS_CODEPAGE_THAI14:
				src = str.getBytes(new Thai14());
				break;
			case BixolonConst.MPOS_CODEPAGE_THAI11:
				src = str.getBytes(new Thai11());
				break;
			case BixolonConst.MPOS_CODEPAGE_THAI18:
				src = str.getBytes(new Thai18());
				break;
			case BixolonConst.MPOS_CODEPAGE_THAI16:
				src = str.getBytes(new Thai16());
				break;
			case BixolonConst.MPOS_CODEPAGE_KHMER:
				src = str.getBytes(new KhmerCambodia());
				break;
			case BixolonConst.MPOS_CODEPAGE_CP437:
				// Cases like this one use the bundled Charset classes, where a null str throws
				// NullPointerException because nothing catches it.
				src = str.getBytes(new Cp437());
				break;
			case BixolonConst.MPOS_CODEPAGE_CP737:
				src = str.getBytes(new Cp737());
				break;
			case BixolonConst.MPOS_CODEPAGE_CP775:
				src = str.getBytes(new Cp775());
				break;
			case BixolonConst.MPOS_CODEPAGE_CP850:
				src = str.getBytes(new Cp850());
				break;
			case BixolonConst.MPOS_CODEPAGE_CP852:
				src = str.getBytes(new Cp852());
				break;
			case BixolonConst.MPOS_CODEPAGE_CP855:
				src = str.getBytes(new Cp855());
				break;
			case BixolonConst.MPOS_CODEPAGE_CP857:
				src = str.getBytes(new Cp857());
				break;
			case BixolonConst.MPOS_CODEPAGE_CP858:
				src = str.getBytes(new Cp858());
				break;
			case BixolonConst.MPOS_CODEPAGE_CP860:
				src = str.getBytes(new Cp860());
				break;
			case BixolonConst.MPOS_CODEPAGE_CP862:
				src = str.getBytes(new Cp862());
				break;
			case BixolonConst.MPOS_CODEPAGE_CP863:
				src = str.getBytes(new Cp863());
				break;
			case BixolonConst.MPOS_CODEPAGE_CP864:
				src = str.getBytes(new Cp864());
				break;
			case BixolonConst.MPOS_CODEPAGE_CP865:
				src = str.getBytes(new Cp865());
				break;
			case BixolonConst.MPOS_CODEPAGE_CP866:
				src = str.getBytes(new Cp866());
				break;
			case BixolonConst.MPOS_CODEPAGE_CP928:
				src = str.getBytes(new Cp928());
				break;
			case BixolonConst.MPOS_CODEPAGE_SHIFTJIS:
				try {
					// This and the other multibyte pages look up the JVM charset by name.
					// UnsupportedEncodingException is printed rather than thrown, leaving src
					// null, and a null str is also caught here, giving null.
					src = str.getBytes("SHIFT_JIS");
				} catch (UnsupportedEncodingException | NullPointerException e) {
					e.printStackTrace();
				}
				break;
			case BixolonConst.MPOS_CODEPAGE_GB2312:
				try {
					src = str.getBytes("GB2312");
				} catch (UnsupportedEncodingException | NullPointerException e) {
					e.printStackTrace();
				}
				break;
			case BixolonConst.MPOS_CODEPAGE_KSC5601:
				try {
					src = str.getBytes("EUC_KR");
				} catch (UnsupportedEncodingException | NullPointerException e) {
					e.printStackTrace();
				}
				break;
			case BixolonConst.MPOS_CODEPAGE_BIG5:
				try {
					src = str.getBytes("BIG5");
				} catch (UnsupportedEncodingException | NullPointerException e) {
					e.printStackTrace();
				}
				break;
			case BixolonConst.MPOS_CODEPAGE_WPC1250:
				src = str.getBytes(new Windows1250());
				break;
			case BixolonConst.MPOS_CODEPAGE_WPC1251:
				src = str.getBytes(new Windows1251());
				break;
			case BixolonConst.MPOS_CODEPAGE_WPC1252:
				src = str.getBytes(new Windows1252());
				break;
			case BixolonConst.MPOS_CODEPAGE_WPC1253:
				src = str.getBytes(new Windows1253());
				break;
			case BixolonConst.MPOS_CODEPAGE_WPC1254:
				src = str.getBytes(new Windows1254());
				break;
			case BixolonConst.MPOS_CODEPAGE_WPC1255:
				src = str.getBytes(new Windows1255());
				break;
			case BixolonConst.MPOS_CODEPAGE_WPC1256:
				src = str.getBytes(new Windows1256());
				break;
			case BixolonConst.MPOS_CODEPAGE_WPC1257:
				src = str.getBytes(new Windows1257());
				break;
			case BixolonConst.MPOS_CODEPAGE_WPC1258:
				src = str.getBytes(new Windows1258());
				break;
			case BixolonConst.MPOS_CODEPAGE_GB18030:
				try {
					src = str.getBytes("GB18030");
				} catch (UnsupportedEncodingException | NullPointerException e) {
					e.printStackTrace();
				}
				break;
		}

		// Callers must handle null as well as an empty array; an empty str yields zero bytes.
		return src;
	}
}
