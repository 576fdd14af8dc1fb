package com.bixolon.mpos.service;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class TripleDesTest {

	@Test
	public void decryptsAHexEncodedBlockWithATwentyFourCharacterKey() {
		// "Track 2!" under keys "ABCDEFGH", "IJKLMNOP", "QRSTUVWX" (EDE, ECB), as openssl computes it
		byte[] plain = TripleDes.decrypt("D43EE151C8B0DF7E".getBytes(), "ABCDEFGHIJKLMNOPQRSTUVWX");

		assertArrayEquals("Track 2!".getBytes(), plain);
	}
}
