/*
 * Maps an integer codepage constant to a java.nio.charset.Charset used to encode text. A single
 * static switch picks the result. Four multibyte codepages are looked up by name in the runtime's
 * charset registry, the others are built as new instances of the imported charset classes, and any
 * unlisted value falls back to the platform default. No state is kept between calls, so calls may
 * come in any order and from any caller without setup.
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
import com.bixolon.mpos.printer.charset.TCVN3;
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

import java.nio.charset.Charset;

public final class CharsetBuilder {
	
	/**
	 * Nothing is cached, so every call for a class-based codepage builds a new Charset object;
	 * callers that encode often can keep the returned value. An unlisted constant does not raise
	 * an error here but yields the default charset, so text is then encoded with whatever the
	 * device default is.
	 */
	public static Charset getCharset(int characterSet) {
		Charset charset;
		
		switch (characterSet) {
		// Charset.forName throws UnsupportedCharsetException when the runtime lacks the named
		// charset, so these four name lookups depend on the platform. The class-based cases below
		// are built with a constructor and do not go through this lookup.
		case BixolonConst.MPOS_CODEPAGE_SHIFTJIS/*JAPANESE*/:
			charset = Charset.forName("shift-jis");
			break;
		case BixolonConst.MPOS_CODEPAGE_GB2312/*CHINESE*/:
			// In the Java charset registry, euc-cn is an alias of GB2312, so this case resolves to
			// that encoding even though the constant is labelled Chinese only in the trailing
			// comment.
			charset = Charset.forName("euc-cn");
			break;

		case BixolonConst.MPOS_CODEPAGE_BIG5/*CHINESE*/:
			charset = Charset.forName("BIG5");
			break;
			
		case BixolonConst.MPOS_CODEPAGE_KSC5601/*KOREAN*/:
			// euc-kr is the registry name for the EUC encoding of the KS C 5601 Korean set, which
			// is why the KSC5601 constant maps to it.
			charset = Charset.forName("euc-kr");
			break;
			
		case BixolonConst.MPOS_CODEPAGE_KATAKANA:
			charset = new Katakana();
			break;
									
		case BixolonConst.MPOS_CODEPAGE_CP437:
			charset = new Cp437();
			break;
			
		case BixolonConst.MPOS_CODEPAGE_CP737:
			charset = new Cp737();
			break;
			
		case BixolonConst.MPOS_CODEPAGE_CP775:
			charset = new Cp775();
			break;
			
		case BixolonConst.MPOS_CODEPAGE_CP850:
			charset = new Cp850();
			break;
			
		case BixolonConst.MPOS_CODEPAGE_CP852:
			charset = new Cp852();
			break;
															
		case BixolonConst.MPOS_CODEPAGE_CP855:
			charset = new Cp855();
			break;
			
		case BixolonConst.MPOS_CODEPAGE_CP857:
			charset = new Cp857();
			break;
										
		case BixolonConst.MPOS_CODEPAGE_CP858:
			charset = new Cp858();
			break;

		case BixolonConst.MPOS_CODEPAGE_CP860:
			charset = new Cp860();
			break;
			
		case BixolonConst.MPOS_CODEPAGE_CP862:
			charset = new Cp862();
			break;
								
		case BixolonConst.MPOS_CODEPAGE_CP863:
			charset = new Cp863();
			break;
			
		case BixolonConst.MPOS_CODEPAGE_CP864:
			charset = new Cp864();
			break;
							
		case BixolonConst.MPOS_CODEPAGE_CP865:
			charset = new Cp865();
			break;

		case BixolonConst.MPOS_CODEPAGE_CP866:
			charset = new Cp866();
			break;
							
		case BixolonConst.MPOS_CODEPAGE_CP928:
			charset = new Cp928();
			break;	
			
		// Both TCVN constants fall through to the same charset class, so they produce identical
		// bytes here; any difference between the two must come from other code.
		case BixolonConst.MPOS_CODEPAGE_TCVN:
		case BixolonConst.MPOS_CODEPAGE_TCVN_CAPTIAL:
			charset = new TCVN3();
			break;
																
		case BixolonConst.MPOS_CODEPAGE_FARSI/*ARABIC*/:
			charset = new Farsi();
			break;
											
		case BixolonConst.MPOS_CODEPAGE_THAI42:
			charset = new Thai42();
			break;
								
		case BixolonConst.MPOS_CODEPAGE_THAI14:
			charset = new Thai14();
			break;
						
	
		case BixolonConst.MPOS_CODEPAGE_THAI11:
			charset = new Thai11();
			break;

		case BixolonConst.MPOS_CODEPAGE_THAI18:
			charset = new Thai18();
			break;
							
		case BixolonConst.MPOS_CODEPAGE_THAI16:
			charset = new Thai16();
			break;
		
	
		case BixolonConst.MPOS_CODEPAGE_KHMER/*CAMBODIA*/:
			charset = new KhmerCambodia();
			break;	
			
		case BixolonConst.MPOS_CODEPAGE_WPC1250:
			charset = new Windows1250();
			break;

		case BixolonConst.MPOS_CODEPAGE_WPC1251:
			charset = new Windows1251();
			break;

		case BixolonConst.MPOS_CODEPAGE_WPC1252:
			charset = new Windows1252();
			break;
							
		case BixolonConst.MPOS_CODEPAGE_WPC1253:
			charset = new Windows1253();
			break;
			
	
		case BixolonConst.MPOS_CODEPAGE_WPC1254:
			charset = new Windows1254();
			break;
		
		case BixolonConst.MPOS_CODEPAGE_WPC1255:
			charset = new Windows1255();
			break;

		case BixolonConst.MPOS_CODEPAGE_WPC1256:
			charset = new Windows1256();
			break;

		case BixolonConst.MPOS_CODEPAGE_WPC1257:
			charset = new Windows1257();
			break;

		case BixolonConst.MPOS_CODEPAGE_WPC1258:
			charset = new Windows1258();
			break;
			
		
		default:
			// Charset.defaultCharset depends on the device and its settings, so an unrecognized
			// codepage can give different bytes on different devices.
			charset = Charset.defaultCharset();
			break;
		} // end of switch
		
		return charset;
	}
	
	
}
