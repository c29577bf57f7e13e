/*
 * Turns plain text into Base64 RSA ciphertext using a Base64 X.509 public key, and returns null on
 * any failure.
 */
package com.cyvania.pathfinderacademy.utility;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtility {

    /**
     * Generates rsa encrypted string from plain text using public key
     */

    public static String encrypt(String plainText, String publicKeyStr) {
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKeyStr, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 padding limits the input to the key size in bytes minus 11, so a 2048-bit key
            // accepts at most 245 UTF-8 bytes. Longer text throws and the method returns null.
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
