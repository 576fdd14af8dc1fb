package com.bixolon.mpos.print;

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
	 * Maps a printer code page or character set number to the Charset used for encoding text for
	 * the printer.
	 */
	public static Charset getCharset(int characterSet) {
		Charset charset;
		
		switch (characterSet) {
		// 932, 936, 950 and 949 are looked up by name from the platform; forName throws if the
		// runtime lacks that charset.
		case 932/*JAPANESE*/:
			charset = Charset.forName("shift-jis");
			break;
		case 936/*CHINESE*/:
			charset = Charset.forName("euc-cn");
			break;

		case 950/*CHINESE*/:
			charset = Charset.forName("BIG5");
			break;
			
		case 949/*KOREAN*/:
			charset = Charset.forName("euc-kr");
			break;
			
		// Code 1 and the single-digit and two-digit codes below are printer character table
		// numbers, not Windows code pages.
		case 1/*KATAKANA*/: 
			charset = new Katakana();
			break;
									
		case 437/*PC437*/:
			charset = new Cp437();
			break;
			
		case 737/*PC737*/:
			charset = new Cp737();
			break;
			
		case 775/*PC775*/:
			charset = new Cp775();
			break;
			
		case  850/*PC850*/:
			charset = new Cp850();
			break;
			
		case  852/*PC852*/:
			charset = new Cp852();
			break;
															
		case  855/*PC855*/:
			charset = new Cp855();
			break;
			
		case  857/*PC857*/:
			charset = new Cp857();
			break;
										
		case  858/*PC858*/:
			charset = new Cp858();
			break;

		case  860/*PC860*/:
			charset = new Cp860();
			break;
			
		case  862/*PC862*/:
			charset = new Cp862();
			break;
								
		case  863/*PC863*/:
			charset = new Cp863();
			break;
			
		case  864/*PC864*/:
			charset = new Cp864();
			break;
							
		case  865/*PC865*/:
			charset = new Cp865();
			break;

		case  866/*PC866*/:
			charset = new Cp866();
			break;
							
		case  928/*PC928*/:
			charset = new Cp928();
			break;	
			
		// Both 49 and 50 share the TCVN3 encoding.
		case 49:
		case 50:
			charset = new TCVN3();
			break;
																
		case  27/*ARABIC*/:
			charset = new Farsi();
			break;
											
		case  23/*THAI 42*/:
			charset = new Thai42();
			break;
								
		case  31/*THAI 14*/: 
			charset = new Thai14();
			break;
						
	
		case  34/*THAI 11*/:
			charset = new Thai11();
			break;

		case  35/*THAI 18*/:
			charset = new Thai18();
			break;
							
		case  39/*THAI 16*/:
			charset = new Thai16();
			break;
		
	
		case  42/*CAMBODIA*/:
			charset = new KhmerCambodia();
			break;	
			
		case 1250/*WPC1250*/:
			charset = new Windows1250();
			break;

		case 1251/*WPC1251*/:
			charset = new Windows1251();
			break;

		case 1252/*WPC1252*/:
			charset = new Windows1252();
			break;
							
		case 1253/*WPC1253*/:
			charset = new Windows1253();
			break;
			
	
		case 1254/*WPC1254*/:
			charset = new Windows1254();
			break;
		
		case 1255/*WPC1255*/:
			charset = new Windows1255();
			break;

		case 1256/*WPC1256*/:
			charset = new Windows1256();
			break;

		case 1257/*WPC1257*/:
			charset = new Windows1257();
			break;

		case 1258/*WPC1258*/:
			charset = new Windows1258();
			break;
			
		
		// Any unknown number falls back to the device's default charset instead of failing, so
		// text may print with wrong glyphs.
		default:
			charset = Charset.defaultCharset();
			break;
		} // end of switch
		
		return charset;
	}
	
	
}
