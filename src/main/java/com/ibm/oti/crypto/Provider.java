/*
 * Base for cipher providers: it stores the algorithm number, and cryptInit records the padding
 * type in padType for cryptUpdate implementations, so cryptInit comes before cryptUpdate.
 */
package com.ibm.oti.crypto;

import java.io.IOException;

public abstract class Provider {
	private int algorithm;
	int padType;

	public Provider(int algorithm, int keyLength) {
		this.algorithm = algorithm;
	}

	public int getAlgorithm() {
		return algorithm;
	}

	void cryptInit(Key key, int operation, int padding, byte[] encoding) throws IOException {
		padType = padding;
	}

	abstract byte[] cryptUpdate(Key key, byte[] buf, int offset, int len, boolean isFinalBlock) throws IOException;

	abstract void destroyKey(Key key);

	public abstract int getBlockLength();
}
