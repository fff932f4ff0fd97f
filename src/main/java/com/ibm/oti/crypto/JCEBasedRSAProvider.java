/*
 * Specialises the JCE-backed provider for RSA with a fixed RSA/ECB/PKCS1Padding cipher. The key
 * comes from key.keySpec through KeyFactory: a public key for encryption and a private key for
 * decryption. The cipher does the PKCS#1 padding itself, so both data paths pass bytes straight
 * through update and doFinal with no Util padding step. Key and factory failures are rethrown as
 * IOException, as in the superclass.
 */
package com.ibm.oti.crypto;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class JCEBasedRSAProvider extends JCEBasedProvider {
	
	public JCEBasedRSAProvider(int algorithm, int keyLength) throws NoSuchAlgorithmException, NoSuchPaddingException {

		super(algorithm,keyLength);
		// The superclass constructor already reaches this override by virtual dispatch, and this
		// call puts a fresh instance of the same transformation in place.
		chooseCipher();
	}
	
	void chooseCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
		cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	}

	/**
	 * The encoding argument is not used, because the RSA cipher is initialised without extra
	 * parameters.
	 */
	void cipherInit(Key key, byte[] encoding) throws IOException {
		try {
			// Encryption needs the public half and decryption the private half, both built from
			// the same keySpec.
			if (jceOperation == Cipher.ENCRYPT_MODE) {
				cipher.init(jceOperation,KeyFactory.getInstance("RSA").generatePublic(key.keySpec));
			} else {
				cipher.init(jceOperation,KeyFactory.getInstance("RSA").generatePrivate(key.keySpec));
			}
		} catch (InvalidKeyException e) {
			throw new IOException(e.getMessage());
		} catch (InvalidKeySpecException e) {
			throw new IOException(e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e.getMessage());
		}
	}
	protected String getAlgorithmName() {
		return "RSA";
	}
	/**
	 * Unlike the superclass, this adds no pad and does not use encryptCount to size one, because
	 * PKCS#1 padding happens inside doFinal.
	 */
	byte[] encryptImpl(byte[] buf, int offset, int len, boolean isFinalBlock) throws IOException {
		byte[] out;
		encryptCount += len;
		try {
			out = cipher.update(buf, offset, len);
			// A null from update becomes an empty array so the concatenation with doFinal's output
			// works.
			if (out == null) {
				out = new byte[0];
			}
		} catch (IllegalStateException e) {
			encryptCount = 0;
			throw new IOException(e.getMessage());
		}
		if (isFinalBlock) {
			byte[] finalOut;
			try {
				// doFinal with no argument handles the buffered input, and its output is appended
				// after the update output.
				finalOut = cipher.doFinal();
			} catch (IllegalStateException e) {
				throw new IOException(e.getMessage());
			} catch (IllegalBlockSizeException e) {
				throw new IOException(e.getMessage());
			} catch (BadPaddingException e) {
				throw new IOException(e.getMessage());
			} finally {
				// Resets the counter even when doFinal fails, so the next message counts from
				// zero.
				encryptCount = 0;
			}
			byte[] concatenation = new byte[out.length + finalOut.length];
			System.arraycopy(out, 0, concatenation, 0, out.length);
			System.arraycopy(finalOut, 0, concatenation, out.length,
					finalOut.length);
			return concatenation;
		} 
			return out;
	}
	byte[] decryptImpl(byte[] buf, int offset, int len, boolean isFinalBlock) throws IOException {
		byte[] out;
		try {
			out = cipher.update(buf, offset, len);
			if (out == null) {
				out = new byte[0];
			}
		} catch (IllegalStateException e) {
			throw new IOException(e.getMessage());
		}
		if (isFinalBlock) {
			byte[] fin;
			try {
				fin = cipher.doFinal();
			} catch (IllegalStateException e) {
				throw new IOException(e.getMessage());
			} catch (IllegalBlockSizeException e) {
				throw new IOException(e.getMessage());
			} catch (BadPaddingException e) {
				throw new IOException(e.getMessage());
			}
			byte[] concatenation;
			// The padding has already been stripped by the cipher, so the decrypted bytes are
			// returned without a Util unpad step.
			if (fin != null && fin.length > 0) {
				concatenation = new byte[out.length + fin.length];
				System.arraycopy(out, 0, concatenation, 0, out.length);
				System.arraycopy(fin, 0, concatenation, out.length, fin.length);
			} else {
				concatenation = out;
			}
			return concatenation;
		} 
			return out;
	}
}
