/*
 * Encrypts a file with password-based PBEWithMD5AndDES into path + ".bin". It writes a fresh
 * random 8-byte salt first, then the ciphertext of the input streamed in 64-byte chunks. This
 * salt-then-ciphertext layout is what FileDecryptor reads back. The input file is left in place,
 * and AppUtils.writeEncryptedFile deletes it afterwards.
 */
package com.dorvinex.yourmove.h;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class FileEncryptor {
	
	public static void encryptFile(String path,
			String passwordStr) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		
		int count;
		
		input = new FileInputStream(path);
		output = new FileOutputStream(path + ".bin");
		
		PBEKeySpec keySpec = new PBEKeySpec(passwordStr.toCharArray());
		
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
		SecretKey key = keyFactory.generateSecret(keySpec);

		byte[] salt = new byte[8];
		SecureRandom random = new SecureRandom();

		// A new salt on each call means equal content and password still give different files.
		random.nextBytes(salt);
		
		PBEParameterSpec paramSpec = new PBEParameterSpec(salt, 100);
		
		Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
		cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);

		byte[] outBytes = null, buf = new byte[64];
		// the salt is stored in front of the encrypted data
		output.write(salt);
		
		while ((count = input.read(buf)) != -1) {
		    outBytes = cipher.update(buf, 0, count);
		    if (outBytes != null)
		        output.write(outBytes);
		}
		
		// doFinal pads the last block to a multiple of 8 bytes, always adding 1 to 8 bytes. A
		// 20-byte input thus gives 24 ciphertext bytes, 32 with the salt, and a 16-byte input also
		// gives 24.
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
