/*
 * Stand-in for the SM4 helper library that the H5 crypto SDK (jsbridge.CryptoJsSdk) calls:
 * SM4/ECB/PKCS7 over BouncyCastle's SM4 engine, the key being the 16 UTF-8 bytes of the key
 * string, the cipher text hex.
 */
package sm4;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;

public class Sm4Cipher {

    public static class Sm4Codec {

        public static String encrypt(String key, String content) throws Exception {
            byte[] out = run(true, key, content.getBytes(StandardCharsets.UTF_8));
            return Hex.toHexString(out);
        }

        public static String decrypt(String key, String content) throws Exception {
            byte[] out = run(false, key, Hex.decode(content));
            return new String(out, StandardCharsets.UTF_8);
        }

        private static byte[] run(boolean encrypt, String key, byte[] input) throws Exception {
            PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine());
            cipher.init(encrypt, new KeyParameter(key.getBytes(StandardCharsets.UTF_8)));
            byte[] out = new byte[cipher.getOutputSize(input.length)];
            int len = cipher.processBytes(input, 0, input.length, out, 0);
            len += cipher.doFinal(out, len);
            byte[] result = new byte[len];
            System.arraycopy(out, 0, result, 0, len);
            return result;
        }
    }
}
