/*
 * Adapts a javax.crypto Cipher to the Provider interface. The constructor picks a Cipher from the
 * integer algorithm code, cryptInit sets the direction and keys it, and cryptUpdate sends each
 * chunk to encryptImpl or decryptImpl, so cryptInit must run before any update. The block ciphers
 * run with NoPadding, so padding is built or stripped here through Util according to the inherited
 * padType. encryptCount carries the number of plaintext bytes fed since the last final block,
 * which fixes the final pad length.
 */
package com.ibm.oti.crypto;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.NullCipher;
import javax.crypto.spec.SecretKeySpec;

public class JCEBasedProvider extends Provider {
	/**
	 * Created in chooseCipher from the constructor and keyed in cipherInit; it is shared by every
	 * later update.
	 */
	Cipher cipher;
	/**
	 * Holds Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE once cryptInit has run, and picks the path
	 * in cryptUpdate and cipherInit.
	 */
	int jceOperation;
	/**
	 * Plaintext bytes passed to encryptImpl since the last final block; it is reset to zero on a
	 * final block or on failure.
	 */
	int encryptCount;
	
	public JCEBasedProvider(int algorithm, int keyLength) throws NoSuchAlgorithmException,NoSuchPaddingException {
		super(algorithm, keyLength);
		chooseCipher();
	}
	
	void chooseCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
		switch(getAlgorithm()) {
		case 6:
			// no encryption
			cipher = new NullCipher();
			break;
		case 4:
			// a stream cipher has no mode
			cipher = Cipher.getInstance(getAlgorithmName());
			break;
		default:
			// CBC with NoPadding leaves the pad to encryptImpl and decryptImpl.
			cipher = Cipher.getInstance(getAlgorithmName() + "/CBC/NoPadding");
			break;
		}
	}

	protected String getAlgorithmName() {
		switch(getAlgorithm()) {
		case 1:
			return "DES";
		case 2:
			return "DESede";
		case 3:
			return "RC2";
		case 4:
			return "RC4";
		case 5:
			return "AES";			
		}
		return "";
	}
	byte[] encryptImpl(byte[] buf, int offset, int len, boolean isFinalBlock) throws IOException {
		byte[] out;
		// Counted before update so the final block's pad length covers every byte of the message.
		encryptCount += len;
		try {
			out = cipher.update(buf, offset, len);
			// Cipher.update returns null when it produces no output, and an empty array keeps the
			// concatenation below valid.
			if (out == null) {
				out = new byte[0];
			}
		} catch (IllegalStateException e) {
			encryptCount = 0;
			throw new IOException(e.getMessage());
		}
		if (isFinalBlock) {
			byte[] finalOut;
			// With a block length of 8 and 21 bytes fed, finalLength is 5 and finalPadLen is 3.
			// With 16 bytes fed, finalLength is 0 and finalPadLen is 8, a whole block.
			int finalLength = encryptCount % getBlockLength();
			int finalPadLen = getBlockLength() - finalLength;
			byte[] pad = new byte[0];

			switch (padType) {
			// With no pad, the total input must already be a whole number of blocks, or doFinal
			// fails and an IOException is thrown.
			case 1:
				// Pad nothing
				break;
			case 2:
				pad = Util.padPKCS5(new byte[0], 0, 0, finalPadLen);
				break;
			case 3:
				pad = Util.padSSL(new byte[0], 0, 0, finalPadLen);
				break;
			case 4:
				pad = Util.padTLS10(new byte[0], 0, 0, finalPadLen);
				break;
			}

			try {
				// The pad goes through the cipher together with any buffered bytes, so it is
				// encrypted as part of the last block.
				finalOut = cipher.doFinal(pad);
			} catch (IllegalStateException e) {
				throw new IOException(e.getMessage());
			} catch (IllegalBlockSizeException e) {
				throw new IOException(e.getMessage());
			} catch (BadPaddingException e) {
				throw new IOException(e.getMessage());
			} finally {
				// Runs on success and on failure, so the next message counts from zero.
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
				// Flushes any input the cipher has buffered.
				fin = cipher.doFinal();
			} catch (IllegalStateException e) {
				throw new IOException(e.getMessage());
			} catch (IllegalBlockSizeException e) {
				throw new IOException(e.getMessage());
			} catch (BadPaddingException e) {
				throw new IOException(e.getMessage());
			}
			byte[] concatenation;
			if (fin != null && fin.length > 0) {
				concatenation = new byte[out.length + fin.length];
				System.arraycopy(out, 0, concatenation, 0, out.length);
				System.arraycopy(fin, 0, concatenation, out.length, fin.length);
			} else {
				concatenation = out;
			}
			byte[] finalOut = null;
			// Padding is removed only from the output of this final call. Chunks returned earlier
			// by non-final calls are passed back as they were decrypted.
			switch (padType) {
			case 1:
				finalOut = concatenation;
				break;
			case 2:
				finalOut = Util.unpadPKCS5(concatenation);
				break;
			case 3:
				finalOut = Util.unpadSSL(concatenation);
				break;
			case 4:
				finalOut = Util.unpadTLS10(concatenation);
				break;
			}
			return finalOut;
		} 
			return out;
	}
	void cryptInit(Key key, int operation, int padding, byte[] encoding) throws IOException {
		super.cryptInit(key, operation, padding, encoding);
		// Any operation other than ENCRYPT_MODE is treated as decryption.
		if (operation == Cipher.ENCRYPT_MODE) {
			jceOperation = Cipher.ENCRYPT_MODE;
		} else {
			jceOperation = Cipher.DECRYPT_MODE;
		}
		// Code 6 uses the NullCipher chosen in chooseCipher, which is not keyed here.
		if (getAlgorithm() == 6) return;
		cipherInit(key, encoding);		
	}
	
	void cipherInit(Key key, byte[] encoding) throws IOException {
		String algorithmName = getAlgorithmName();
		SecretKeySpec secret = new SecretKeySpec(key.key, algorithmName);
		AlgorithmParameters algParms = null;
		// The encoding holds the cipher's parameters; when it is null or empty, null parameters go
		// to Cipher.init.
		if (encoding != null && encoding.length > 0) {
			try {
				algParms = AlgorithmParameters.getInstance(algorithmName);
			} catch (NoSuchAlgorithmException e) {
				throw new IOException(e.getMessage());
			}
			algParms.init(encoding,"RAW");
		}
		try {
			cipher.init(jceOperation, secret, algParms);
		} catch (InvalidKeyException e) {
			throw new IOException(e.getMessage());
		} catch (InvalidAlgorithmParameterException e) {
			throw new IOException(e.getMessage());
		}		
	}

	byte[] cryptUpdate(Key key, byte[] buf, int offset, int len, boolean isFinalBlock) throws IOException {
		if (jceOperation == Cipher.ENCRYPT_MODE) {
			return encryptImpl(buf,offset,len,isFinalBlock);
		} else {
			return decryptImpl(buf,offset,len,isFinalBlock);
		}
	}

	void destroyKey(Key key) {
	}
	public int getBlockLength() {
		// a stream cipher's block is one byte
		return Math.max(cipher.getBlockSize(), 1);
	}
}
