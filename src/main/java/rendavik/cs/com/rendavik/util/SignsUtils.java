/*
 * Static RSA signing helper: it decodes the key text into a PKCS#8 spec, rebuilds the private key
 * through KeyFactory, and feeds the content's UTF-8 bytes to a SHA1withRSA Signature.
 */
package rendavik.cs.com.rendavik.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignsUtils {
    private static final String ALGORITHM = "RSA";
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /**
     * 用Base64的PKCS#8私钥对内容做RSA签名，返回Base64；私钥读不出时返回null
     */
    public static String sign(String content, String privateKey) {
        try {
            // Base64.DEFAULT decoding accepts key text wrapped over several lines, as the test's
            // DEFAULT-encoded key is.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the signature on one line with no trailing newline.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
