/*
 * Encrypts strings with AES under a fixed built-in key and returns Base64 text, and reverses that.
 * The cipher is requested by the bare algorithm name, so the provider's default mode and padding
 * apply, and both directions must run on the same provider to match.
 */
package com.obrivia.app;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import com.obrivia.app.application.MainApplication;

import java.io.ByteArrayOutputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionDecrption {
	private static final String ALGO = "AES";
	private static final byte[] keyValue = new byte[] { 'K', 'E', 'Y', '_',
			'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '!' };

	public static String setEncryptedString(String message) throws Exception {
		Key key = generateKey();
		Cipher cipher = Cipher.getInstance(ALGO);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// The message is encoded as UTF-8 before encryption, and the result uses Base64 DEFAULT
		// flags, which insert line breaks; getDecryptedValue undoes both steps in reverse order.
		final byte[] encVal = cipher.doFinal(message.getBytes("UTF-8"));
		return Base64.encodeToString(encVal, Base64.DEFAULT);
	}

	public static String getDecryptedValue(String encryptedData)
			throws Exception {
		String decryptedValue = null;
		// A null input returns null without using the cipher.
		if (encryptedData != null) {
			Key key = generateKey();
			Cipher cipher = Cipher.getInstance(ALGO);
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] valueDecoded = null;
			try {
				valueDecoded = Base64.decode(encryptedData.getBytes(),
						Base64.DEFAULT);
			} catch (Exception e) {
				// Input is not valid Base64: fall back to the bytes of a bundled image
				Bitmap icon = ((BitmapDrawable) MainApplication.mContext
						.getResources().getDrawable(
								R.drawable.floda_cut_out)).getBitmap();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				icon.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				valueDecoded = baos.toByteArray();
			}
			// doFinal throws if the bytes are not valid ciphertext for this key, and that
			// exception propagates to the caller through the throws clause.
			decryptedValue = new String(cipher.doFinal(valueDecoded), "UTF-8");
		}
		return decryptedValue;
	}

	private static Key generateKey() throws Exception {
		// The 16 bytes of keyValue give a 128-bit AES key.
		Key key = new SecretKeySpec(keyValue, ALGO);
		return key;
	}

}
