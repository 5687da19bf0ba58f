/*
 * Rebuilds an RSA public key from a Base64 string and uses it to decrypt data in fixed-size
 * chunks. The key is read either as an X.509 encoding or as a raw modulus paired with a fixed
 * exponent. getPublicKey produces the PublicKey that decryptByPublicKey consumes. Both methods
 * return null for the crypto failures they catch instead of throwing, so callers must check for
 * null.
 */
package com.garralin.cloudquery_leader.wyjz.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class Rsa {
    public static final String KEY_ALGORITHM = "RSA";
    private static final String RSA_PADDING = "RSA/ECB/PKCS1Padding"; //RSA加密，使用PKCS1垫于方式
    private static final int MAX_ENCRYPT_BLOCK = 117;
    /**
     * Each decrypt chunk must be one whole ciphertext block, so this size matches a 1024-bit key.
     */
    private static final int MAX_DECRYPT_BLOCK = 128;

    public static byte[]  decryptByPublicKey(byte[] data, PublicKey publicKey) throws Exception{
        // A null key returns null before any work; a null data array would instead throw at
        // data.length.
        if (publicKey == null)
            return null;
        try {
            Cipher cipher = Cipher.getInstance(RSA_PADDING);
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            int inputLen = data.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte [] cache;
            int i=0;
            //对输入的字节长度进行分段解析
            while (inputLen - offSet > 0 ){
                if (inputLen - offSet > MAX_DECRYPT_BLOCK){
                    cache = cipher.doFinal(data, offSet, MAX_DECRYPT_BLOCK);
                }else
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                out.write(cache, 0, cache.length);
                i++;
                // The offset is recomputed from the chunk count. For 300 bytes, chunks start at 0,
                // 128 and 256, and the last holds 44 bytes; the plaintexts are appended in order.
                // Empty input skips the loop and yields an empty array.
                offSet = i* MAX_DECRYPT_BLOCK;
            }
            byte [] restrandBytes = out.toByteArray();
            out.close();
            return restrandBytes;
        } catch (NoSuchAlgorithmException |NoSuchPaddingException |BadPaddingException|IllegalBlockSizeException|InvalidKeyException|IOException e) {
            // Only these exception types become a null result; any other exception propagates to
            // the caller.
            e.printStackTrace();
            return null;
        }
    }

    public static PublicKey getPublicKey(String publicKey, boolean isModulusExponent) throws Exception{
        // Decoding sits outside the try, so anything it throws reaches the caller rather than
        // producing null.
        byte[] keyBytes = Base64.decode(publicKey);

        try {
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            KeySpec keySpec;
            if (isModulusExponent){
                byte[] e = Base64.decode("AQAB");
                // Signum 1 reads the bytes as an unsigned big-endian number, so a high first byte
                // cannot make the modulus negative; the exponent comes from the fixed constant,
                // not from the input.
                BigInteger modulus  = new BigInteger( 1, keyBytes );
                BigInteger pubExp   = new BigInteger( 1, e );
                RSAPublicKeySpec rsaPubKey  =   new RSAPublicKeySpec( modulus, pubExp );
                keySpec = rsaPubKey;
            }else
                keySpec = new X509EncodedKeySpec(keyBytes);
            return keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException|InvalidKeySpecException e) {
            e.printStackTrace();
            return null;
        }
    }
}
