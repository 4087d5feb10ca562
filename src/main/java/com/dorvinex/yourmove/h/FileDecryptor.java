/*
 * Reverses FileEncryptor. It reads an 8-byte salt from the head of the file, then derives a
 * PBEWithMD5AndDES key from the password with 100 iterations. The remaining bytes are streamed
 * through the cipher into path + ".dcr", which AppUtils.readEncryptedFile reads and then deletes.
 */
package com.dorvinex.yourmove.h;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class FileDecryptor {
	
	public static void decryptFile(String path,
			String passwordStr) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		
		int count;
		
		input = new FileInputStream(path);
		output = new FileOutputStream(path + ".dcr");
		
		PBEKeySpec keySpec = new PBEKeySpec(passwordStr.toCharArray());
		
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
		SecretKey key = keyFactory.generateSecret(keySpec);

		// the first 8 bytes of the file hold the salt
		byte[] salt = new byte[8];
		
		input.read(salt);
		
		// Salt and iteration count must match FileEncryptor's values. Otherwise the derived key
		// differs and doFinal normally fails on padding.
		PBEParameterSpec paramSpec = new PBEParameterSpec(salt, 100);
		
		Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
		cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);

		byte[] outBytes = null, buf = new byte[64];
		
		// Input is consumed in 64-byte chunks. update may return null while it holds back a
		// partial block.
		while ((count = input.read(buf)) != -1) {
		    outBytes = cipher.update(buf, 0, count);
		    if (outBytes != null)
		        output.write(outBytes);
		}
		
		// doFinal processes the held-back final block and strips the padding. A wrong password
		// usually surfaces here as BadPaddingException.
		outBytes = cipher.doFinal();
		
		if (outBytes != null)
		    output.write(outBytes);
		
		input.close();
		output.flush();
		output.close();
	}
	
	/**
	 * The streams are static fields shared by all calls, not locals.
	 */
	private static FileInputStream input;
	private static FileOutputStream output;
}
