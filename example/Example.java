package com.ibm.oti.crypto;

import java.security.Security;
import java.util.HexFormat;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

// Encrypts a text with PKCS5 padding and decrypts it with a second provider.
// Arguments: algorithm number, key in hex, IV in hex, text.
public class Example {

	public static void main(String[] args) throws Exception {
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
		int algorithm = Integer.parseInt(args[0]);
		Key key = new Key();
		key.key = HexFormat.of().parseHex(args[1]);
		byte[] iv = HexFormat.of().parseHex(args[2]);
		byte[] text = args[3].getBytes("UTF-8");

		JCEBasedProvider encryptor = new JCEBasedProvider(algorithm, key.key.length * 8);
		encryptor.cryptInit(key, Cipher.ENCRYPT_MODE, 2, iv);
		byte[] encrypted = encryptor.cryptUpdate(key, text, 0, text.length, true);
		System.out.println("ciphertext: " + HexFormat.of().formatHex(encrypted));

		JCEBasedProvider decryptor = new JCEBasedProvider(algorithm, key.key.length * 8);
		decryptor.cryptInit(key, Cipher.DECRYPT_MODE, 2, iv);
		byte[] decrypted = decryptor.cryptUpdate(key, encrypted, 0, encrypted.length, true);
		System.out.println("decrypted: " + new String(decrypted, "UTF-8"));
	}
}
