/*
 * Checks that a transformation string splits at slashes into algorithm, mode and padding, that a
 * bare name counts as algorithm only, and that two parts are rejected.
 */
package com.ibm.oti.jce.support;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CipherTransformationTest {

	@Test
	void splitsAlgorithmModeAndPadding() {
		CipherTransformation full = new CipherTransformation("AES/CBC/PKCS5Padding");
		assertEquals("AES", full.getAlgorithm());
		assertEquals("CBC", full.getMode());
		assertEquals("PKCS5Padding", full.getPaddingScheme());
		assertFalse(full.specifiesAlgorithmOnly());

		CipherTransformation alone = new CipherTransformation("RC4");
		assertEquals("RC4", alone.getAlgorithm());
		assertTrue(alone.specifiesAlgorithmOnly());

		assertThrows(IllegalArgumentException.class, () -> new CipherTransformation("AES/CBC"));
	}
}
