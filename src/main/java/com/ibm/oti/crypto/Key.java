/*
 * Holds a cipher key, either as raw bytes or as a KeySpec.
 */
package com.ibm.oti.crypto;

import java.security.spec.KeySpec;

public class Key {
	byte[] key;
	KeySpec keySpec;
}
