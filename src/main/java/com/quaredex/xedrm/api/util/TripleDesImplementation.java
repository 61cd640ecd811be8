package com.quaredex.xedrm.api.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * TripleDES (DESede) encryption of a password, as the server takes it.
 * The key must be the one the server decrypts with.
 */
public class TripleDesImplementation {

	private static final String ALGORITHM = "DESede";
	private static final byte[] KEY = "xedrm-api-tripledes-key!".getBytes(StandardCharsets.US_ASCII);
	private static final TripleDesImplementation INSTANCE = new TripleDesImplementation();

	/**
	 * Returns the instance
	 * 
	 * @return TripleDesImplementation
	 */
	public static TripleDesImplementation getInstance() {
		return INSTANCE;
	}

	/**
	 * Encrypts the text
	 * 
	 * @param text plain text
	 * @return encrypted text, as Base64
	 * @throws GeneralSecurityException
	 */
	public String encryptText(String text) throws GeneralSecurityException {
		// Only the algorithm is named, so the provider's default mode and padding apply. The same
		// text always gives the same output.
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		// A new Cipher is made per call because Cipher isn't thread-safe, which lets the shared
		// INSTANCE be used from any thread.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, ALGORITHM));
		// The text is taken as UTF-8 bytes; the output uses standard Base64 with padding.
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}
}
