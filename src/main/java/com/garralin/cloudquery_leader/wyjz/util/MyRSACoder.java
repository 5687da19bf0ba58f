/*
 * Wraps RSA operations where every key arrives as a Base64 string. Private keys are parsed as
 * PKCS#8 and public keys as X.509. Each call builds its own KeyFactory, Cipher or Signature, so
 * the methods share no state and need no call order. The four cipher methods run one doFinal over
 * the whole input, so the data must fit a single RSA block. sign and verify form a pair: sign
 * yields a Base64 MD5withRSA signature, which verify checks against the matching public key.
 */
package com.garralin.cloudquery_leader.wyjz.util;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class MyRSACoder
{
	public static final String KEY_ALGORITHM = "RSA";
	private static final String PRIVATE_KEY = "RSAPrivateKey";
	private static final String PUBLIC_KEY = "RSAPublicKey";
	public static final String SIGNATURE_ALGORITHM = "MD5withRSA";

	/**
	 * Despite the name this only decodes Base64 text into raw bytes; every key-taking method below
	 * passes its key string through here first, so a bad key string fails at this step.
	 */
	public byte[] decryptBASE64(String paramString)
	{
		return Base64.decode(paramString);
	}

	public byte[] decryptByPrivateKey(byte[] paramArrayOfByte, String paramString)
			throws Exception
	{
		byte[] arrayOfByte1 = decryptBASE64(paramString);
		PKCS8EncodedKeySpec localPKCS8EncodedKeySpec = new PKCS8EncodedKeySpec(arrayOfByte1);
		KeyFactory localKeyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		PrivateKey localPrivateKey = localKeyFactory.generatePrivate(localPKCS8EncodedKeySpec);
		// The transformation is the key factory's algorithm name, plain "RSA", so mode and padding
		// are whatever the provider defaults to for that name.
		Cipher localCipher = Cipher.getInstance(localKeyFactory.getAlgorithm());
		// Mode 2 is Cipher.DECRYPT_MODE.
		localCipher.init(2, localPrivateKey);
		// A single doFinal over all the input, so the ciphertext must be exactly one RSA block;
		// unlike Rsa.decryptByPublicKey, nothing here splits longer data.
		byte[] arrayOfByte2 = localCipher.doFinal(paramArrayOfByte);
		return arrayOfByte2;
	}

	/**
	 * Inverse of encryptByPrivateKey: the X.509 public key undoes data encrypted with the matching
	 * PKCS#8 private key.
	 */
	public byte[] decryptByPublicKey(byte[] paramArrayOfByte, String paramString)
			throws Exception
	{
		byte[] arrayOfByte1 = decryptBASE64(paramString);
		X509EncodedKeySpec localX509EncodedKeySpec = new X509EncodedKeySpec(arrayOfByte1);
		KeyFactory localKeyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		PublicKey localPublicKey = localKeyFactory.generatePublic(localX509EncodedKeySpec);
		Cipher localCipher = Cipher.getInstance(localKeyFactory.getAlgorithm());
		localCipher.init(2, localPublicKey);
		byte[] arrayOfByte2 = localCipher.doFinal(paramArrayOfByte);
		return arrayOfByte2;
	}

	public String encryptBASE64(byte[] paramArrayOfByte)
	{
		// new String(byte[]) uses the platform default charset; sign relies on this to turn
		// signature bytes into text.
		return new String(Base64.encode(paramArrayOfByte));
	}

	public byte[] encryptByPrivateKey(byte[] paramArrayOfByte, String paramString)
			throws Exception
	{
		byte[] arrayOfByte1 = decryptBASE64(paramString);
		PKCS8EncodedKeySpec localPKCS8EncodedKeySpec = new PKCS8EncodedKeySpec(arrayOfByte1);
		KeyFactory localKeyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		PrivateKey localPrivateKey = localKeyFactory.generatePrivate(localPKCS8EncodedKeySpec);
		Cipher localCipher = Cipher.getInstance(localKeyFactory.getAlgorithm());
		// Mode 1 is Cipher.ENCRYPT_MODE.
		localCipher.init(1, localPrivateKey);
		byte[] arrayOfByte2 = localCipher.doFinal(paramArrayOfByte);
		return arrayOfByte2;
	}

	public byte[] encryptByPublicKey(byte[] paramArrayOfByte, String paramString)
			throws Exception
	{
		byte[] arrayOfByte1 = decryptBASE64(paramString);
		X509EncodedKeySpec localX509EncodedKeySpec = new X509EncodedKeySpec(arrayOfByte1);
		KeyFactory localKeyFactory = KeyFactory.getInstance("RSA");
		PublicKey localPublicKey = localKeyFactory.generatePublic(localX509EncodedKeySpec);
		// Unlike the other cipher methods, this one names the transformation explicitly, so the
		// installed provider must support that exact mode and padding string or getInstance
		// throws.
		Cipher localCipher = Cipher.getInstance("RSA/None/PKCS1Padding");
		localCipher.init(1, localPublicKey);
		byte[] arrayOfByte2 = localCipher.doFinal(paramArrayOfByte);
		return arrayOfByte2;
	}

	public KeyPair productRSAKey()
			throws NoSuchAlgorithmException
	{
		KeyPairGenerator localKeyPairGenerator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
		// A 1024-bit modulus gives 128-byte blocks; with PKCS#1 v1.5 padding one encrypt call
		// takes at most 128 - 11 = 117 bytes of plaintext.
		localKeyPairGenerator.initialize(1024);
		KeyPair localKeyPair = localKeyPairGenerator.generateKeyPair();
		return localKeyPair;
	}

	public String sign(byte[] paramArrayOfByte, String paramString)
			throws Exception
	{
		byte[] arrayOfByte1 = decryptBASE64(paramString);
		PKCS8EncodedKeySpec localPKCS8EncodedKeySpec = new PKCS8EncodedKeySpec(
				arrayOfByte1);
		KeyFactory localKeyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		PrivateKey localPrivateKey = localKeyFactory.generatePrivate(localPKCS8EncodedKeySpec);
		// MD5withRSA hashes the data with MD5 and signs the digest; verify uses the same constant,
		// so changing it on one side breaks the other.
		Signature localSignature = Signature.getInstance(SIGNATURE_ALGORITHM);
		localSignature.initSign(localPrivateKey);
		localSignature.update(paramArrayOfByte);
		byte[] arrayOfByte2 = localSignature.sign();
		// The signature is returned as Base64 text, which is the form verify takes as its third
		// argument.
		return encryptBASE64(arrayOfByte2);
	}

	/**
	 * paramString1 is the Base64 X.509 public key and paramString2 the Base64 signature from sign.
	 * A mismatch returns false, while a malformed key throws.
	 */
	public boolean verify(byte[] paramArrayOfByte, String paramString1, String paramString2)
			throws Exception
	{
		byte[] arrayOfByte1 = decryptBASE64(paramString1);
		X509EncodedKeySpec localX509EncodedKeySpec = new X509EncodedKeySpec(arrayOfByte1);
		KeyFactory localKeyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		PublicKey localPublicKey = localKeyFactory.generatePublic(localX509EncodedKeySpec);
		Signature localSignature = Signature.getInstance(SIGNATURE_ALGORITHM);
		localSignature.initVerify(localPublicKey);
		localSignature.update(paramArrayOfByte);
		boolean bool = localSignature.verify(decryptBASE64(paramString2));
		return bool;
	}
}
