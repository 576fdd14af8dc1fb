package com.bixolon.mpos.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bixolon.mpos.printer.charset.Cp437;
import com.bixolon.mpos.utility.CommandPrinter;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class FarsiTextTest {

	private static final String ESC = "\u001b|";
	private static final String MEEM = "\u0645";

	/** Integers and chars are single bytes, byte arrays go as they are. */
	private static byte[] bytes(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object part : parts) {
			byte[] b = part instanceof byte[] ? (byte[]) part
					: new byte[] { (byte) (part instanceof Character ? (Character) part : (Integer) part) };
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}

	@Test
	public void lettersTakeTheirFormFromTheirNeighbours() {
		// ain ain ain, space, ain: initial, medial, final, isolated, right to left
		assertArrayEquals(bytes(0xE1, ' ', 0xE2, 0xE3, 0xE4), FarsiBuilder.UnicodeToIran("\u0639\u0639\u0639 \u0639"));
		// "salam": initial seen, lam with alef as one glyph, isolated meem (alef joins no letter after it)
		assertArrayEquals(bytes(0xF4, 0xF2, 0xA8), FarsiBuilder.UnicodeToIran("\u0633\u0644\u0627\u0645"));
	}

	@Test
	public void everyLineRunsRightToLeftWithBracketsMirrored() {
		assertArrayEquals(bytes('(', 'b', 'a', ')', ' ', 0xF4, '\n', 0xF4),
				FarsiBuilder.UnicodeToIran(MEEM + " (ab)\n" + MEEM));
		assertEquals(0, FarsiBuilder.UnicodeToIran("").length);
	}

	@Test
	public void forEngKeepsLatinAndDigitRunsLeftToRight() {
		assertArrayEquals(bytes(0xF4, ' ', 'a', 'b', ' ', '1', '2', ' ', 0xF4),
				FarsiBuilderforEng.UnicodeToIranforEng(MEEM + " ab 12 " + MEEM));
	}

	@Test
	public void sizeByteDollarIsCopiedAsIs() {
		// triple width (0x20) with five-fold height (0x04) is size byte '$'
		byte[] out = EscapeSequenceBuilder.build(ESC + "1C" + ESC + "3hC" + ESC + "5vCA", new Cp437(), 437);

		assertArrayEquals(bytes(CommandPrinter.SELECT_CHARACTER_CODE_TABLE_USA, CommandPrinter.CHARACTER_SIZE, 0x00,
				CommandPrinter.CHARACTER_SIZE, 0x20, CommandPrinter.CHARACTER_SIZE, '$', 'A'), out);
	}

	@Test
	public void farsiTextAndCommandsStayInOrder() {
		byte[] out = EscapeSequenceBuilder.build(MEEM + ESC + "bC" + MEEM + ESC + "!bC" + MEEM, null, 27);

		assertArrayEquals(bytes(CommandPrinter.SELECT_CHARACTER_CODE_TABLE_FARSI, 0xF4, CommandPrinter.EMPHASIZED_ON,
				0xF4, CommandPrinter.EMPHASIZED_OFF, 0xF4), out);
		// the suffix form of the paper cut
		assertArrayEquals(bytes(CommandPrinter.SELECT_CHARACTER_CODE_TABLE_FARSI, 0xF4,
				CommandPrinter.SELECT_CUT_MODE_CUT_PAPER_EXECUTE_PARTIAL_CUT), EscapeSequenceBuilder.build(MEEM + "P" + ESC, null, 27));
	}
}
