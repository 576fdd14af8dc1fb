package com.bixolon.mpos;

import static com.bixolon.mpos.MPosControllerPrinterTest.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bixolon.mpos.utility.Command;
import com.bixolon.mpos.utility.CommandDisplay;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.hub.StandInHub;

/** The customer display (device 110) over TCP, against the stand-in hub. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MPosControllerBCDTest {

	@Test
	public void showsTextInThePrintersCodePageAndStoresShowsAndClearsImages() throws Exception {
		// Both the printer and the display are attached, since the display's text takes the
		// printer's code page.
		StandInHub hub = HubFixture.hub(10, 110);
		Context context = RuntimeEnvironment.getApplication();
		MPosControllerBCD display = new MPosControllerBCD();
		HubFixture.Events events = new HubFixture.Events();
		display.addStatusUpdateListener(events);

		assertEquals(0, display.selectInterface(1, HubFixture.address()));
		assertEquals(0, display.openService(context));
		// Events.next runs the main looper until the open reports 2001.
		assertEquals(2001, events.nextStatus());
		assertTrue(display.isOpen());
		assertEquals(110, display.getDeviceId());
		// Opening writes PNP_DISABLE to the hub itself, device 0, before any display command.
		assertArrayEquals(Command.PNP_DISABLE, hub.next(0, 2000));

		assertEquals(0, display.clearScreen());
		assertArrayEquals(CommandDisplay.CLEAR_DISPLAY, hub.next(110, 2000));
		// the printer's code page, 437 until the printer tells another: e-acute is 0x82
		assertEquals(0, display.displayString("Total 9.99 \u00e9"));
		// displayString ends the text with a line feed.
		assertArrayEquals(bytes("Total 9.99 ", 0x82, "\n"), hub.next(110, 2000));
		assertEquals(0, display.displayStringAtLine(display.UPPER_LINE, "Caf\u00e9"));
		// A line write has no line feed: the text sits between the line command and the cursor
		// return.
		assertArrayEquals(bytes(CommandDisplay.WRITE_STRING_TO_UPPER_LINE, "Caf", 0x82, CommandDisplay.MOVE_CURSOR_TO_LEFT_MOST), hub.next(110, 2000));
		assertEquals(0, display.displayStringAtLine(display.LOWER_LINE, "Thanks"));
		assertArrayEquals(bytes(CommandDisplay.WRITE_STRING_TO_LOWER_LINE, "Thanks", CommandDisplay.MOVE_CURSOR_TO_LEFT_MOST), hub.next(110, 2000));
		// the mode commands start with the unit separator
		assertEquals(0, display.directIO(CommandDisplay.OVERWRITE_MODE));
		assertArrayEquals(bytes(0x1F, 0x01), hub.next(110, 2000));

		// number, width in bytes, height, then the dots row by row
		assertEquals(0, display.storeImage(MPosControllerPrinterTest.picture(), 16, 1));
		// The picture is 16 dots by 2 rows. The bytes are number 1, 2 bytes a row, 2 rows, then
		// the rows FF 00 and 00 FF.
		assertArrayEquals(bytes(CommandDisplay.BCD_IMAGE_STORE, 1, 2, 2, 0xff, 0x00, 0x00, 0xff), hub.next(110, 2000));
		File file = File.createTempFile("picture", ".png");
		file.deleteOnExit();
		assertTrue(ImageIO.write(MPosControllerPrinterTest.pictureImage(), "png", file));
		assertEquals(0, display.storeImage(file.getPath(), 16, 2));
		// The same picture read from a PNG gives the same dots.
		assertArrayEquals(bytes(CommandDisplay.BCD_IMAGE_STORE, 2, 2, 2, 0xff, 0x00, 0x00, 0xff), hub.next(110, 2000));
		// The missing file returns 1004 and writes nothing; otherwise the next read below would
		// not be the display command.
		assertEquals(1004, display.storeImage(file.getPath() + ".missing", 16, 3));

		assertEquals(0, display.displayImage(8, 0, 2));
		assertArrayEquals(bytes(CommandDisplay.BCD_IMAGE_DISPLAY, 8, 0, 2), hub.next(110, 2000));
		assertEquals(0, display.clearImage(false, 1));
		assertArrayEquals(bytes(CommandDisplay.BCD_IMAGE_REMOVE, 1), hub.next(110, 2000));
		assertEquals(0, display.clearImage(true, 0));
		// Remove-all carries 5, not the 0 passed.
		assertArrayEquals(bytes(CommandDisplay.BCD_IMAGE_REMOVE_ALL, 5), hub.next(110, 2000));

		assertEquals(0, display.closeService(0));
		assertFalse(display.isOpen());
		// After close, displayString returns 1006.
		assertEquals(1006, display.displayString("closed"));
	}
}
