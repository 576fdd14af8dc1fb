package com.bixolon.mpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bixolon.mpos.utility.Command;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.hub.StandInHub;

@RunWith(RobolectricTestRunner.class)
public class MPosControllerScannerTest {

	@Test
	public void opensDeliversScansAndCloses() throws Exception {
		StandInHub hub = HubFixture.hub(10, 30, 40, 41);
		Context context = RuntimeEnvironment.getApplication();
		MPosControllerScanner scanner = new MPosControllerScanner();
		HubFixture.Events events = new HubFixture.Events();
		scanner.addStatusUpdateListener(events);
		scanner.addDataListener(events);

		assertEquals(0, scanner.selectInterface(1, HubFixture.address()));
		assertEquals(0, scanner.openService(context));
		assertEquals(2001, events.nextStatus());
		assertTrue(scanner.isOpen());
		// The search ends on slot 40, and the open sends PNP_DISABLE and then device info for slot
		// 40 with 1, both on channel 0.
		assertEquals(40, scanner.getDeviceId());
		assertArrayEquals(Command.PNP_DISABLE, hub.next(0, 2000));
		assertArrayEquals(new byte[] {Command.READ_DEVICE_INFO[0], 40, 1}, hub.next(0, 2000));

		hub.send(40, "4006381333931".getBytes());
		// Bytes sent from slot 40 reach the data listener unchanged.
		assertArrayEquals("4006381333931".getBytes(), events.nextData());
		byte[] command = {0x1B, 'i'};
		assertEquals(0, scanner.directIO(command));
		assertArrayEquals(command, hub.next(40, 2000));

		assertEquals(0, scanner.closeService(0));
		assertFalse(scanner.isOpen());
		// Closing sends the same device-info request, this time with 2.
		assertArrayEquals(new byte[] {Command.READ_DEVICE_INFO[0], 40, 2}, hub.next(0, 2000));
		HubFixture.idleUntil(() -> hub.peers() == 0); // the last device closed: the link goes

		// a given slot and the MSR on the one link, then a lost link: both hear it, both open again
		MPosControllerMSR msr = new MPosControllerMSR();
		HubFixture.Events msrEvents = new HubFixture.Events();
		msr.addStatusUpdateListener(msrEvents);
		for (int round = 0; round < 2; round++) {
			assertEquals(0, msr.openService(context));
			assertEquals(2001, msrEvents.nextStatus());
			assertEquals(1006, scanner.openService(45, context)); // not attached: the slot it had is not taken instead
			assertEquals(0, scanner.openService(41, context));
			assertEquals(2001, events.nextStatus());
			assertEquals(41, scanner.getDeviceId());
			// With both the MSR and the scanner open, the hub counts one peer, so the two share
			// the link.
			HubFixture.idleUntil(() -> hub.peers() == 1);
			hub.dropPeers();
			// Dropping the link gives 2000 to both listeners; both services are then closed so the
			// next round opens from scratch.
			assertEquals(2000, events.nextStatus());
			assertEquals(2000, msrEvents.nextStatus());
			assertFalse(scanner.isOpen());
			assertFalse(msr.isOpen());
			scanner.closeService(0);
			msr.closeService(0);
		}
	}
}
