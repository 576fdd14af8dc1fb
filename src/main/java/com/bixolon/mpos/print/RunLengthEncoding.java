package com.bixolon.mpos.print;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * @class RunLengthEncoding
 * 
 * Run-length encoding (RLE) is a very simple form of data compression in which runs of data 
 * (that is, sequences in which the same data value occurs in many consecutive data elements) 
 * are stored as a single data value and count.
 */
public class RunLengthEncoding {
	private static final String TAG = RunLengthEncoding.class.getSimpleName();

	// ESCAPE COMMAND1 {nL} {nH} {dL} {dH}
	private static byte[] RLE_COMMAND1 = {0x08, 0x43, 0x52, 0, 0, 0, 0, 0};
	// ESCAPE COMMAND3 end of image data
	private static byte[] RLE_COMMAND3 = {0x08, 0x43, 0x52, (byte) 0xff, 0};

	/**
	 * The first band covers up to 600 rows; every later band covers 300 rows.
	 */
	private static int HEIGHT_OFFSET = 600;
	/**
	 * Output size beyond twice the input, the most a run can grow to (an isolated 0x00 or 0xff
	 * becomes two bytes); it leaves room for the band headers and trailers.
	 */
	private static int CAPACITY = 172032;
	
	/**
	 * Convert an array of bytes to a run length encoding image
	 * @param array is the array of bytes to process
	 * @param width is the width of image 
	 * @param height is the height of image
	 * @return the encoded array
	 */
	public static byte[] encode(byte[] array, int width, int height) {
		
		ByteBuffer byteBuffer = ByteBuffer.allocate(CAPACITY + 2 * array.length);

		int index = 0;
		int limit = 0;
		int length = 0;
		int height_offset = HEIGHT_OFFSET;
		int nW = 0;
		int nH = 0;
		boolean isFirst = true;

		int nWidth;
		// Bytes per row, rounded up to whole bytes; a width of 100 gives 13.
		if (width % 8 == 0)
			nWidth = (width/8);
		else 
			nWidth = (width/8+1);

		// Row width in dots split into low and high bytes; 13 bytes per row is 104 dots, so nW is
		// 104 and nH is 0.
		nW = (nWidth * 8)%256;
		nH = (nWidth * 8)/256;

		while (height > 0) {
			// Images taller than the current band are split, each band framed by its own
			// RLE_COMMAND1 header and RLE_COMMAND3 trailer.
			if (height > height_offset) {

				// copy RLE_COMMAND1 header to byteBuffer
				byteBuffer.put(RLE_COMMAND1);

				byteBuffer.put((byte) nW);
				byteBuffer.put((byte) nH);
				// The band height goes little-endian after the width; 600 is written as 88 then 2.
				byteBuffer.put((byte) (height_offset%256));
				byteBuffer.put((byte) (height_offset/256));

				// limit is the absolute end of this band in the source, so runs never cross into
				// the next band.
				limit += nWidth * height_offset;
				length = nWidth * height_offset;

				// compress returns the number of source bytes it stepped through, which moves
				// index to the start of the next band.
				index += compress(array, byteBuffer, length, index, limit);

				// copy RLE_COMMAND3 header to byteBuffer
				byteBuffer.put(RLE_COMMAND3);

				height -= height_offset;

				if (isFirst) {
					isFirst = false;
					height_offset = 300;
				}
			} else {
				// copy RLE_COMMAND1 header to byteBuffer
				byteBuffer.put(RLE_COMMAND1);

				byteBuffer.put((byte) nW);
				byteBuffer.put((byte) nH);
				byteBuffer.put((byte) (height%256));
				byteBuffer.put((byte) (height/256));

				limit += nWidth * height;
				length = nWidth * height;

				index += compress(array, byteBuffer, length, index, limit);

				// copy RLE_COMMAND3 header to byteBuffer
				byteBuffer.put(RLE_COMMAND3);

				height = 0;
			}
		}
		
		return Arrays.copyOfRange(byteBuffer.array(), 0, byteBuffer.position());
	}
	
	/**
	 * Compress an array of bytes using run length encoding
	 * @param array is the source array of bytes
	 * @param byteBuffer is the target array of bytes
	 * @param length is the number of bytes to compress
	 * @param index is the beginning of array to read from
	 * @param limit is the end position in the array
	 * @return the number of source bytes consumed
	 */
	private static int compress(byte[] array, ByteBuffer byteBuffer, int length, int index, int limit) {
		int i = 0;
		for (i = 0; i < length; i++) {
			int code_count = 0;
			// Only 0x00 and 0xff are run-coded, as the byte followed by a count; any other byte is
			// copied as is, so five zero bytes become 00 05.
			if (array[i+index] == 0x00) {
				code_count = getCodeCount(array, (byte)0x00, i+index, limit);
				byteBuffer.put((byte) 0x00);
				byteBuffer.put((byte) code_count);
				// Skips the rest of the run; the loop's own increment covers the last byte.
				i += code_count -1;
			} else if ((array[i+index]&0xff) == 0xff) {
				code_count = getCodeCount(array, (byte)0xff, i+index, limit);
				byteBuffer.put((byte) 0xff);
				byteBuffer.put((byte) code_count);
				i += code_count -1;
			} else {
				byteBuffer.put(array[i+index]);
			}
		}
		return i;
	}
	
	/**
	 * Get a count of byte coded
	 * @param array is the source array of bytes
	 * @param code is the code to count
	 * @param index is the beginning of array to read from
	 * @param limit is the end position in the array
	 * @return is count of bytes
	 */
	private static int getCodeCount(byte[] array, byte code, int index, int limit) {
		int i;
		int count = 0;

		for (i = index; i < limit; i++) {
			if (code == (byte)0x00 && code == array[i]) {			
				count++;
			} else if (code == (byte)0xff && code == array[i]) {
				count++;
			} else {
				break;
			}

			// Counts stop at 255 so the count fits one unsigned byte; a run of 300 zeros becomes
			// 00 FF then 00 2D.
			if (count == 255) {
				break;
			}

		}

		return count;
	}
	
	/**
	 * Label conversion
	 * @param array is the source array of bytes
	 * @param width is the width to of encoded array
	 * @param height is the height of encoded array
	 * @return is byte array of encoded data for label
	 */
	public static byte[] encodeforLabel(byte[] array, int width, int height) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(CAPACITY + 2 * array.length);

		int index = 0;
		int limit = 0;
		int height_offset = HEIGHT_OFFSET;
		boolean isFirst = true;

		int nWidth;
		if (width % 8 == 0)
			nWidth = (width/8);
		else 
			nWidth = (width/8+1);

		while (height > 0) {
			if (height > height_offset) {
				limit += nWidth * height_offset;

				index += compress(array, byteBuffer, nWidth*height_offset, index, limit);

				height -= height_offset;

				if (isFirst) {
					isFirst = false;
					height_offset = 300;
				}
			} else {
				limit += nWidth * height;

				index += compress(array, byteBuffer, nWidth*height, index, limit);

				height = 0;
			}
		}
		
		return Arrays.copyOfRange(byteBuffer.array(), 0, byteBuffer.position());
	}
}
