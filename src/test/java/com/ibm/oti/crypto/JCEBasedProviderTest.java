/*
 * Tests the JCE-backed providers by running data through cryptInit and two cryptUpdate calls,
 * checking the round trip and comparing ciphertexts with SunJCE ciphers. BouncyCastle is inserted
 * first in the provider list, so jdkCipher asks for SunJCE by name to get the reference.
 */
package com.ibm.oti.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JCEBasedProviderTest {

	/**
	 * These 40 bytes are a multiple of both 8 and 16, so PKCS5 adds a whole pad block and the
	 * ciphertext is 48 bytes for every block cipher tested.
	 */
	static final byte[] TEXT = "a record of more than two blocks of text".getBytes();

	@BeforeAll
	static void registerProvider() {
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
	}

	/**
	 * Gives a fixed byte pattern, so keys and IVs are the same for the provider and the JDK
	 * cipher.
	 */
	static byte[] bytes(int length) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) {
			b[i] = (byte) (i * 7 + 1);
		}
		return b;
	}

	// runs data through a provider in two cryptUpdate parts, the last final
	static byte[] crypt(JCEBasedProvider p, Key key, int operation, int padType, byte[] iv, byte[] data) throws IOException {
		p.cryptInit(key, operation, padType, iv);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(p.cryptUpdate(key, data, 0, data.length / 2, false));
		out.write(p.cryptUpdate(key, data, data.length / 2, data.length - data.length / 2, true));
		return out.toByteArray();
	}

	/**
	 * Uses a fresh provider for each direction, asserts decryption restores data, and returns the
	 * ciphertext for further checks.
	 */
	static byte[] roundTrip(int algorithm, byte[] keyBytes, int padType, byte[] iv, byte[] data) throws Exception {
		Key key = new Key();
		key.key = keyBytes;
		byte[] encrypted = crypt(new JCEBasedProvider(algorithm, keyBytes.length * 8), key, Cipher.ENCRYPT_MODE, padType, iv, data);
		assertArrayEquals(data, crypt(new JCEBasedProvider(algorithm, keyBytes.length * 8), key, Cipher.DECRYPT_MODE, padType, iv, encrypted));
		return encrypted;
	}

	static Cipher jdkCipher(int mode, String transformation, String name, byte[] keyBytes, byte[] iv) throws Exception {
		Cipher jdk = Cipher.getInstance(transformation, "SunJCE");
		// A null IV passes null parameters, which the RC4 case relies on.
		jdk.init(mode, new SecretKeySpec(keyBytes, name), iv == null ? null : new IvParameterSpec(iv));
		return jdk;
	}

	@Test
	void blockCiphersMatchTheJdkWithPKCS5() throws Exception {
		// Each row is the provider algorithm number, the JCE name, the key length in bytes and the
		// IV length, which equals the block size.
		Object[][] ciphers = { { 1, "DES", 8, 8 }, { 2, "DESede", 24, 8 }, { 3, "RC2", 16, 8 }, { 5, "AES", 16, 16 } };
		for (Object[] c : ciphers) {
			String name = (String) c[1];
			byte[] keyBytes = bytes((Integer) c[2]);
			byte[] iv = bytes((Integer) c[3]);
			Cipher jdk = jdkCipher(Cipher.ENCRYPT_MODE, name + "/CBC/PKCS5Padding", name, keyBytes, iv);
			// Padding type 2 must match PKCS5Padding byte for byte.
			assertArrayEquals(jdk.doFinal(TEXT), roundTrip((Integer) c[0], keyBytes, 2, iv, TEXT), name);
			assertEquals(jdk.getBlockSize(), new JCEBasedProvider((Integer) c[0], keyBytes.length * 8).getBlockLength(), name);
		}
	}

	@Test
	void sslAndTlsPadAWholeBlockForAlignedData() throws Exception {
		// Thirty-two bytes is two whole AES blocks, so both padding types must add a full 16-byte
		// block.
		byte[] keyBytes = bytes(16), iv = bytes(16), data = bytes(32);
		for (int padType = 3; padType <= 4; padType++) {
			byte[] encrypted = roundTrip(5, keyBytes, padType, iv, data);
			// Decrypting with NoPadding leaves the raw pad in bytes 32 to 47.
			byte[] decrypted = jdkCipher(Cipher.DECRYPT_MODE, "AES/CBC/NoPadding", "AES", keyBytes, iv).doFinal(encrypted);
			byte[] pad = Arrays.copyOfRange(decrypted, 32, 48);
			assertEquals(48, encrypted.length);
			assertEquals(15, pad[15]);
			// Both types end in 15; type 3 fills with 0 and type 4 with 15.
			assertEquals(padType == 4 ? 15 : 0, pad[0]);
		}
	}

	@Test
	void noPaddingTakesWholeBlocksOnly() throws Exception {
		roundTrip(5, bytes(16), 1, bytes(16), bytes(32));
		// Twenty bytes is not a multiple of 16, so unpadded AES must fail.
		assertThrows(IOException.class, () -> roundTrip(5, bytes(16), 1, bytes(16), bytes(20)));
	}

	@Test
	void badPaddingFailsOnDecryption() throws Exception {
		Key key = new Key();
		key.key = bytes(16);
		// Sixteen zero bytes encrypted without padding decrypt to a last byte of 0, which is no
		// valid PKCS5 length.
		byte[] encrypted = crypt(new JCEBasedProvider(5, 128), key, Cipher.ENCRYPT_MODE, 1, bytes(16), new byte[16]);
		assertThrows(IOException.class, () -> crypt(new JCEBasedProvider(5, 128), key, Cipher.DECRYPT_MODE, 2, bytes(16), encrypted));
	}

	@Test
	void rc4MatchesTheJdk() throws Exception {
		byte[] keyBytes = bytes(16);
		// RC4 takes no IV and no padding.
		assertArrayEquals(jdkCipher(Cipher.ENCRYPT_MODE, "RC4", "RC4", keyBytes, null).doFinal(TEXT), roundTrip(4, keyBytes, 1, null, TEXT));
	}

	@Test
	void nullCipherPassesDataThrough() throws Exception {
		// Algorithm 6 leaves the text unchanged.
		assertArrayEquals(TEXT, roundTrip(6, bytes(16), 1, null, TEXT));
	}

	@Test
	void unknownAlgorithmFails() {
		assertThrows(NoSuchAlgorithmException.class, () -> new JCEBasedProvider(9, 128));
	}

	@Test
	void rsaDecryptsWithThePrivateKeyOnly() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		Key publicKey = new Key();
		// RSA keys go in as encoded KeySpecs rather than raw bytes: X.509 for public, PKCS#8 for
		// private.
		publicKey.keySpec = new X509EncodedKeySpec(pair.getPublic().getEncoded());
		Key privateKey = new Key();
		privateKey.keySpec = new PKCS8EncodedKeySpec(pair.getPrivate().getEncoded());
		byte[] encrypted = crypt(new JCEBasedRSAProvider(0, 1024), publicKey, Cipher.ENCRYPT_MODE, 1, null, TEXT);
		assertArrayEquals(TEXT, crypt(new JCEBasedRSAProvider(0, 1024), privateKey, Cipher.DECRYPT_MODE, 1, null, encrypted));
		// The same ciphertext must fail to decrypt under the public key.
		assertThrows(IOException.class, () -> crypt(new JCEBasedRSAProvider(0, 1024), publicKey, Cipher.DECRYPT_MODE, 1, null, encrypted));
	}
}
