package com.bixolon.mpos.print;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.nio.ByteBuffer;

public final class BitmapManager {
	
	private static final String TAG = "BitmapManager";

	public static final int MODE_GSV0 = 0;
	public static final int MODE_ESC_8DOT = 8;
	public static final int MODE_ESC_24DOT = 24;
	
	/**
	 * Expands the 5-bit red field of an RGB 565 word to 8 bits and adds half a step, so 0xF800
	 * gives 0xF8 + 4 = 252.
	 */
	private static int r(final int color) {
		return ((color & 0xf800) >> 8) + 4; 
	}
	
	/**
	 * Expands the 6-bit green field to 8 bits plus half a step, so 0x07E0 gives 0xFC + 2 = 254.
	 */
	private static int g(final int color) {
		return ((color &  0x07e0) >> 3) + 2 ; 
	}
	      
	/**
	 * Expands the 5-bit blue field to 8 bits plus half a step, so 0x001F gives 0xF8 + 4 = 252.
	 */
	private static int b(final int color) {
		return ((color &  0x001f) << 3) + 4 ; 
	}
	
	private static int word(final byte high, final byte low) {
		return ((high & 0xff) << 8) |  (low & 0xff);
	}
	
	/**
	 * Gets height of image
	 * In order to keep aspect ratio, height is proportionally resized.
	 * @param bitmap image to be printed
	 * @param widthOfImage width of image to be printed
	 * @return height of image.
	 */
	public static int getBitmapHeight(Bitmap bitmap, int widthOfImage) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Scales height by the same factor as width; for a 400x300 bitmap printed 200 wide the
		// result is 150. The cast truncates, so a very thin image can come out 0 rows high.
		double ratio = (double)widthOfImage / width;
		return (int) (height * ratio);
	}
	
	/**
	 * Converts image to byte array.<br/>
	 * Dithering feature is applied automatically in order to keep image quality.
	 * @param bitmap image to be printed
	 * @param widthOfImage width of image to be printed
	 * @param brightness brightness of image. (from 0 to 100)<br/>
	 * Add 10000 to <code>brightness</code> parameter then it will apply autolevel feature.<br/>  
	 * Autolevel feature generally makes picture brighter than origin image.<br/>
	 * For example, to add autolevel feature, You can set this parameter from 10000 to 10100.
	 * @param bitimage_mode bitmap image mode
	 * @return byte array for bit image printing
	 */
	public static byte[] bitmap2printerData(final Bitmap bitmap, int widthOfImage, int brightness, int bitimage_mode) {
		// Brightness 10000 to 10100 turns on autolevel and switches dithering to two levels; 0 to
		// 100 keeps four gray levels.
		boolean isAutoLevel = false;
		int colorDepth = 2;
		
		if (brightness >= 10000) {
			isAutoLevel = true;
			brightness -= 10000;
			colorDepth = 1;
		}
		// Brightness 0 becomes 1 and then 99; 100 becomes 0, under which no dot prints.
		if (brightness == 0) {
			brightness = 1;
		}
		if (brightness > 0 && brightness <= 100) {
			// Inverts brightness into a darkness threshold percent, e.g. 30 gives 70, which makes
			// any channel under 178 print.
			brightness = 100 - brightness;
		}
		
		byte[] image = null;
		int imageHeight = getBitmapHeight(bitmap, widthOfImage);
			
		image = bitmap2Bytes(bitmap, widthOfImage, imageHeight);
		convertToGray(image, widthOfImage, imageHeight, isAutoLevel);
		makeDiffusionImageData(image, widthOfImage, imageHeight, colorDepth);
		// The mode value doubles as the band height in dots for ESC *; any value other than 8 or
		// 24 yields headerless raster data.
		switch (bitimage_mode) {
		case MODE_ESC_8DOT:
		case MODE_ESC_24DOT:
			image = makeMonoImageData(image, widthOfImage, imageHeight, brightness, bitimage_mode);
			break;
		case MODE_GSV0:
		default:
			image = makeMonoGsvData(image, widthOfImage, imageHeight, brightness, false);
			break;
		}
			
		return image;
	}
		
	/**
	 * Converts image to byte array.<br/>
	 * Dithering feature is applied automatically in order to keep image quality.
	 * @param bitmap image to be printed
	 * @param widthOfImage width of image to be printed
	 * @param brightness brightness of image. (from 0 to 100)<br/>
	 * Add 10000 to <code>brightness</code> parameter then it will apply autolevel feature.<br/>  
	 * Autolevel feature generally makes picture brighter than origin image.<br/>
	 * For example, to add autolevel feature, You can set this parameter from 10000 to 10100.
	 * @param escStar whether ESC * 24-dot image data is made instead of raster data
	 * @return byte array for bit image printing
	 */
	public static byte[] bitmap2printerData(final Bitmap bitmap, int widthOfImage, int brightness, boolean escStar) {
		boolean isAutoLevel = false;
		int colorDepth = 2;
		
		// Unlike the overload above, brightness is passed on as given, so here a higher value
		// makes more dots print.
		if (brightness >= 10000) {
			isAutoLevel = true;
			brightness -= 10000;
			colorDepth = 1;
		}
		
		byte[] image = null;
		int imageHeight = getBitmapHeight(bitmap, widthOfImage);
			
		image = bitmap2Bytes(bitmap, widthOfImage, imageHeight);
		convertToGray(image, widthOfImage, imageHeight, isAutoLevel);
		makeDiffusionImageData(image, widthOfImage, imageHeight, colorDepth);
		if (escStar) {
			image = makeMonoImageData(image, widthOfImage, imageHeight, brightness);
		} else {
			image = makeMonoGsvData(image, widthOfImage, imageHeight, brightness, false);
		}
			
		return image;
	}
	
	/**
	 * Converts bitmap to byte array.
	 * @param bitmap Bitmap image
	 * @param widthOfImage width of image to be printed
	 * @param heightOfImage height of image to be printed
	 * @return byte array
	 */
	private static byte[] bitmap2Bytes(final Bitmap bitmap, int widthOfImage, int heightOfImage) {
		
		// The white fill is drawn first so transparent pixels of the source land on white paper
		// instead of black.
		Bitmap tmp = Bitmap.createScaledBitmap(bitmap, widthOfImage, heightOfImage, true);
		
		// RGB_565 keeps exactly 2 bytes per pixel, which the buffer size below and
		// byteBuffer2Bytes both rely on.
		final Bitmap bmResult = Bitmap.createBitmap(tmp.getWidth(), tmp.getHeight(), Bitmap.Config.RGB_565);
		
		final Paint alphaPaint = new Paint();
		alphaPaint.setDither(false);
		
		Paint bkPaint = new Paint();
		bkPaint.setColor(Color.WHITE);
		
		final Canvas canvas = new Canvas();
		canvas.setBitmap(bmResult);
		
		canvas.drawRect(0, 0, widthOfImage, heightOfImage, bkPaint);
		canvas.drawBitmap(tmp, 0, 0, alphaPaint);		
		
		// createScaledBitmap may return the source itself when no scaling is needed; that case is
		// not recycled so the caller's bitmap stays usable.
		if(tmp.hashCode() != bitmap.hashCode())
			tmp.recycle();
		
		// Must hold width * height * 2 bytes or copyPixelsToBuffer throws.
		final ByteBuffer dataRgb = ByteBuffer.allocate(widthOfImage * heightOfImage * 2);
		bmResult.copyPixelsToBuffer(dataRgb);
		
		if (bitmap.hashCode() != bmResult.hashCode()) {
			bmResult.recycle();
		}
		
		dataRgb.position(0);
		
		byte[] data = byteBuffer2Bytes(dataRgb, dataRgb.remaining(), widthOfImage, heightOfImage);
		
		dataRgb.clear();
		
        return data;		
    }	
	
	/**
	 * Widens RGB 565 pixels to 4 bytes R, G, B, A; the output is sized from width and height, so
	 * length must be at most width * height * 2.
	 */
	public static byte[] byteBuffer2Bytes(final ByteBuffer input, int length, int width, int height) {
		
		final byte[] bytes = new byte[width * height * 4];
		int j=0;
		
		for(int i=0; i<length; i+=2) {
			// The low byte comes first in the buffer, so bytes i and i+1 are swapped to rebuild
			// the 16-bit word.
			int color565 = word(input.get(i+1), input.get(i));
		
			int red   = r(color565),
				g = g(color565),
				b   =  b(color565);
			
				bytes[j++] = (byte) red;	// Red
				bytes[j++] = (byte) g;		// Green
				bytes[j++] = (byte) b;		// Blue
				bytes[j++] = (byte) 0xFF;	// Alpha			
		}
		
		return bytes; 
	}
	
	/**
	 * Converts image to gray.
	 * @param ptr original image
	 * @param width width of image to be printed
	 * @param height height of image to be printed
	 * @param bUseAutoLevel Whather autolevel is used or not.
	 */
	public static void convertToGray(final byte[] ptr, final int width, final int height, final boolean bUseAutoLevel) {
		/*Grayscale of pixel : k = 0.2125*r + 0.7154*g + 0.0721*b */
		double k;
		/*Histogram for pixel's grayscale.*/
		int[] nHistogramNumbers = new int[256];
		int r, g, b;

		for(int nHeight = 0; nHeight < height; nHeight++) {
			for(int nWidth = 0; nWidth < width; nWidth++) {
				
			    r = ptr[(width * nHeight + nWidth)*4 + 0];
			    g = ptr[(width * nHeight + nWidth)*4 + 1];
			    b = ptr[(width * nHeight + nWidth)*4 + 2];
			 
			    // Channels are read as unsigned 0..255 through byte2Int; the weights sum to 1, so
			    // k stays within 0..255.
			    k = 0.2125*byte2Int((byte)r) + 0.7154*byte2Int((byte)g) + 0.0721*byte2Int((byte)b);
										
				ptr[(width * nHeight + nWidth) * 4 ] = (byte) k;
				ptr[(width * nHeight + nWidth) * 4 + 1] = ptr[(width * nHeight + nWidth) * 4 + 0];
				ptr[(width * nHeight + nWidth) * 4 + 2] = ptr[(width * nHeight + nWidth) * 4 + 0];
				
				/*Add to histogram's database.*/
				nHistogramNumbers[ptr[(width * nHeight + nWidth) *4 +0] & 0x0000FF]++;
			}
		}

		if(bUseAutoLevel) {
			// Maps a cumulative count to 0..255; with 100 pixels k2 = 2.55, so a value reached by
			// half the pixels maps to 128.
			float k2 = (float)(255.0/(width * height));
			
			//Convert to Cumulative Distribution Function
			for(int i = 1; i < 256;i++) {
				nHistogramNumbers[i] += nHistogramNumbers[i-1];
			}

			for(int nHeight = 0; nHeight < height;nHeight++) {
				for(int nWidth = 0; nWidth < width;nWidth++) {
					//Get color into int by cutting sign bits off
					int colorInt = (ptr[(width * nHeight + nWidth) * 4 + 0] & 0x000000FF);
					colorInt = nHistogramNumbers[colorInt];
									
					byte nNewColor = (byte) (Math.round((colorInt * k2)));
					if (nNewColor > 255) {
						nNewColor = (byte) 255;
					}
					
					ptr[(width * nHeight + nWidth) * 4 + 0] = nNewColor;
					ptr[(width * nHeight + nWidth) * 4 + 1] = ptr[(width * nHeight + nWidth) * 4 + 0];
					ptr[(width * nHeight + nWidth) * 4 + 2] = ptr[(width * nHeight + nWidth) * 4 + 0];
				}
			}
		}
	}

	/**
	 * Depth 1 quantizes to black or white; depth 2 to four levels, e.g. 100 gives 1 * 64 + 32 =
	 * 96; depth 3 to eight levels.
	 */
	public static int getNearest(int c, int colorDepth) {
		int nBaseColor = 0;
		switch(colorDepth) {
		case 1:
			nBaseColor = (c < 128) ? 0 : 255;
			break;
		case 2:
			nBaseColor = (byte)(c/64) * 64 + 32;			
			break;
		case 3:
			nBaseColor = (byte)(c/32) * 32 + 16;
			break;
		default:
			nBaseColor = (c < 128) ? 0 : 255;
		}
		return nBaseColor;
	}

	/**
	 * Error diffusion on the gray value in byte 0 of each pixel, left to right, top to bottom; it
	 * spreads to the right and to the three pixels below, clamped to 0..255.
	 */
	public static void makeDiffusionImageData(final byte[] ptr,final int width,final int height,final int colorDepth) {
		int nErr;
		double temp;
		int r;

		for(int nHeight = 0; nHeight < height;nHeight++) {
			for(int nWidth = 0; nWidth < width;nWidth++) {

			    r = byte2Int(ptr[((width * nHeight + nWidth)*4+0)]);
			   
				nErr = r - getNearest(r, colorDepth);
				
				ptr[((width * nHeight + nWidth)*4+0)] = (byte) getNearest(r, colorDepth);				

				if(nWidth + 1 < width) {
					temp = 0.4375*nErr 
						+ byte2Int(ptr[((width * nHeight +  nWidth + 1)*4+0)]);
					if(temp < 0) {
						ptr[((width * nHeight + nWidth + 1)*4+0)] = 0;
					}else if(temp >= 0 && temp < 255) {
						ptr[((width * nHeight + nWidth + 1)*4+0)] = (byte)Math.round(temp);
					}else{
						ptr[((width * nHeight + nWidth + 1)*4+0)] = (byte)255;
					}
				}
					
				if(nHeight+1 < height && nWidth-1 >= 0) {
					temp = 0.1875*nErr  
						+ byte2Int(ptr[(width *  (nHeight +1 )+ (nWidth - 1))*4+0]);
					if(temp < 0) {
						ptr[((width *(nHeight +1) + (nWidth - 1))*4+0)] = 0;
					}else if(temp >= 0 && temp < 255) {
						ptr[((width *(nHeight +1) + (nWidth - 1))*4+0)] = (byte)Math.round(temp);
					}else{
						ptr[((width *(nHeight +1) + (nWidth - 1))*4+0)] = (byte)255;
					}		
				}
					
				if(nHeight+1 < height) {
					temp = 0.3125 *nErr
						+ byte2Int(ptr[(width * ( nHeight+1) + nWidth)*4+0]);
					if(temp < 0) {
						ptr[((width * ( nHeight+1) + nWidth)*4+0)] = 0;
					}else if(temp >= 0 && temp < 255) {
						ptr[((width * ( nHeight+1) + nWidth)*4+0)] = (byte)Math.round(temp);
					}else{
						ptr[((width * ( nHeight+1) + nWidth)*4+0)] = (byte)255;
					}		
				}
					
				if(nHeight + 1 < height && nWidth + 1 < width) {
					temp = 0.0625 * nErr 
						+ byte2Int(ptr[(width * (nHeight +1) + (nWidth + 1))*4+0]);
					if(temp < 0) {
						ptr[((width * (nHeight +1) + (nWidth + 1))*4+0)] = 0;
					}else if(temp >= 0 && temp < 255) {
						ptr[((width * (nHeight +1) + (nWidth + 1))*4+0)] = (byte)Math.round(temp);
					}else{
						ptr[((width * (nHeight +1) + (nWidth + 1))*4+0)] = (byte)255;
					}		
				}
					
				// Bytes 1 and 2 copy the quantized gray so later stages can test all three
				// channels alike.
				ptr[((width * nHeight + nWidth)*4+0)] = (byte) getNearest(r, colorDepth);
				ptr[((width * nHeight + nWidth)*4+1)] = ptr[((width * nHeight + nWidth)*4+0)];
				ptr[((width * nHeight + nWidth)*4+2)] = ptr[((width * nHeight + nWidth)*4+0)];
			}
		}
	}
	
	private static byte getMonoDot(byte dotR, byte dotG, byte dotB, int brightThreshold) {
		
	    byte result;
	 	    
		// brightThreshold is a percent; 50 gives 127, and a dot stays blank only when all three
		// channels exceed it.
		int threshold = (brightThreshold*255)/100; 
		
		if( (byte2Int(dotR) > threshold) && 
			(byte2Int(dotG) > threshold) && 
			(byte2Int(dotB) > threshold)) { 
			result = (byte) 0;
		} else {
			result = (byte) 1;
		}		
	
		return result; 
	}
	
	public static byte[] makeMonoImageData(final byte[] ptr, final int width, final int height, final int brightness, int bitimage_density) {
		// Bands are rounded up, so a 50-row image at 24 dots makes 3 bands and the last is padded
		// with blank dots.
		int nLines = (height / bitimage_density) + ((height % bitimage_density) !=0 ? 1 : 0);
		// Each band holds 5 ESC * header bytes, width * density / 8 data bytes and 3 ESC J bytes.
		int resultLength = ((bitimage_density/8 * width) + 5 + 3) * nLines;
		byte[] result = new byte[resultLength];
		byte[] dots = new byte[bitimage_density];
		int j = 0;
				
		for(int i = 0; i < height; i +=bitimage_density) {

			// ESC *
			result[j++] = 0x1B;
			result[j++] = 0x2A;
			
			if(bitimage_density == BitmapManager.MODE_ESC_24DOT) {
				// ESC * mode 33 is 24-dot double density and mode 1 is 8-dot double density.
				result[j++] = 33;
			} else if(bitimage_density == BitmapManager.MODE_ESC_8DOT) {
				result[j++] = 1;
			}
						
			// Graphics Dimension
			result[j++] = (byte)(width % 256);
			result[j++] = (byte)(width / 256);
			
			// Bitmap Data
			for(int k = 0; k < width; k++) {
			
				// Get Dot Data
				for(int l = 0 ; l < bitimage_density; l++) {
					if( (i+l) < height) {
						dots[l] = getMonoDot(
								ptr[((width * (i+l) + k)*4+0)],
								ptr[((width * (i+l) + k)*4+1)],
								ptr[((width * (i+l) + k)*4+2)],
								brightness);
					} else {
						dots[l] = 0x00;
					}
				}

				// Pack dots into bytes, most significant bit first
				for(int l = 0; l < (bitimage_density/8); l++) {
					byte temp = 0x00;
					if(dots[l*8+0] == 1)
					    temp = (byte)(temp | 0x80);
					if(dots[l*8+1] == 1)
					    temp = (byte)(temp | 0x40);
					if(dots[l*8+2] == 1)
					    temp = (byte)(temp | 0x20);
					if(dots[l*8+3] == 1)
					    temp = (byte)(temp | 0x10);
					if(dots[l*8+4] == 1)
					    temp = (byte)(temp | 0x08);
					if(dots[l*8+5] == 1)
					    temp = (byte)(temp | 0x04);
					if(dots[l*8+6] == 1)
					    temp = (byte)(temp | 0x02);
					if(dots[l*8+7] == 1)
					    temp = (byte)(temp | 0x01);
					result[j++] = temp;
				}
				
			}

			
			// ESC J: print and feed paper
			result[j++] = 0x1B;
			result[j++] = 0x4A;
			
			if(bitimage_density == BitmapManager.MODE_ESC_24DOT) {
				// Feeds exactly one band height so consecutive bands meet without gaps.
				result[j++] = 24;
			} else if(bitimage_density == BitmapManager.MODE_ESC_8DOT) {
				result[j++] = 8;
			}
			
		}
		return result;
	}

	public static byte[] makeMonoImageData(final byte[] ptr, final int width, final int height, final int brightness) {
		int nLines = (height / 24) + ((height % 24) !=0 ? 1 : 0);
		int resultLength = ((width * 3) + 5 + 3) * nLines;
		byte[] result = new byte[resultLength];
		byte[] dots = new byte[24];
		int j = 0;
				
		for(int i = 0; i < height; i +=24) {

			// ESC *
			result[j++] = 0x1B;
			result[j++] = 0x2A;
			result[j++] = 33;
						
			// Graphics Dimension
			result[j++] = (byte)(width % 256);
			result[j++] = (byte)(width / 256);
			
			// Bitmap Data
			for(int k = 0; k < width; k++) {
				// Get Dot Data
				for(int l = 0 ; l < 24; l++) {
					if( (i+l) < height) {
						dots[l] = getMonoDot(
								ptr[((width * (i+l) + k)*4+0)],
								ptr[((width * (i+l) + k)*4+1)],
								ptr[((width * (i+l) + k)*4+2)],
								brightness);
					} else {
						dots[l] = 0x00;
					}
				}

				// Pack dots into bytes, most significant bit first
				for(int l = 0; l < 3; l++) {
					byte temp = 0x00;
					if(dots[l*8+0] == 1)
					    temp = (byte)(temp | 0x80);
					if(dots[l*8+1] == 1)
					    temp = (byte)(temp | 0x40);
					if(dots[l*8+2] == 1)
					    temp = (byte)(temp | 0x20);
					if(dots[l*8+3] == 1)
					    temp = (byte)(temp | 0x10);
					if(dots[l*8+4] == 1)
					    temp = (byte)(temp | 0x08);
					if(dots[l*8+5] == 1)
					    temp = (byte)(temp | 0x04);
					if(dots[l*8+6] == 1)
					    temp = (byte)(temp | 0x02);
					if(dots[l*8+7] == 1)
					    temp = (byte)(temp | 0x01);
					result[j++] = temp;
				}
			}

			// ESC J: print and feed paper
			result[j++] = 0x1B;
			result[j++] = 0x4A;
			result[j++] = 24;
		}
		return result;
	}
	
	/**
	 * Returns n as 32 binary digits in groups of four, e.g. 5 gives "0000 0000 0000 0000 0000 0000
	 * 0000 0101 ".
	 */
	public static String log(final int n) {
		int leadingZeros = Integer.numberOfLeadingZeros(n);		
		String s = ""; 
		String s2 = "";
		
		for(int i=0; i<leadingZeros; i++) 
			s += "0";
		s += Integer.toBinaryString(n);
		
		for(int i=0; i<32; i+=4)
			s2 += s.substring(i, i+4) + " ";
		
		return s2;
	}
	
	static int byte2Int(byte n) {
		return (n & 0x000000FF);
	}

	/**
	 * Rounds up to whole bytes, so a width of 10 needs 2.
	 */
	public static int bytesOfWidth(int width) {
		return (width / 8) + (width % 8 != 0 ? 1 : 0);
	}

	public static byte[] makeMonoGsvData(final byte[] ptr, final int width, final int height, final int brightness, boolean makeGsCommand) {
		
		int j = 0;
		int r, g, b, threshold;

		int bytesOfWidth = bytesOfWidth(width);
		
		// The 8-byte GS v 0 header is added only when makeGsCommand is set; each row is padded to
		// a whole byte.
		byte[] result = new byte[makeGsCommand ? (8 + (bytesOfWidth * height)) : (bytesOfWidth * height) ];

		if(makeGsCommand) {
			// GS v 0 raster bit image header
			result[j++] = 0x1D;		// GS
			result[j++] = 0x76;		// v
			result[j++] = 0x30;		// 0
			result[j++] = 0x00;		// m
	
			result[j++] = (byte)(bytesOfWidth % 256);
			result[j++] = (byte)(bytesOfWidth / 256);
	
	
			result[j++] = (byte)(height % 256);
			result[j++] = (byte)(height / 256); 
		}		

		
		for(int nHeight = 0; nHeight < height; nHeight++) {
			int k = 0;
			for(int nWidth = 0; nWidth < width; nWidth++) {
				
			    r = byte2Int(ptr[(width * nHeight + nWidth)*4 + 0]);
			    g = byte2Int(ptr[(width * nHeight + nWidth)*4 + 1]);
			    b = byte2Int(ptr[(width * nHeight + nWidth)*4 + 2]);
			    
			    // A dot prints when any channel falls under brightness percent of 255; brightness
			    // 0 prints none.
			    threshold = (int) ((255 * brightness)/100.0);
				 			
				if(((r < threshold) || (g < threshold) || (b < threshold))) {
					// Bit 7 is the leftmost dot of each byte; adding works as OR because each bit
					// is set once on a zeroed array.
					result[j] = (byte)(result[j] + (1 << (7-nWidth % 8)));
				}
				
				if(k==7) {
					k=0;
					j++;
				} else
					k++;
					
			}
			// Moves to a new byte for the next row when the width is not a multiple of 8.
			if(k != 0)
				j++;
		}
		
		return result;
	}

	

}
