/*
 * Encrypts strings to hex and decrypts hex back, using password-based ciphers held in static state
 * that every caller shares. init(App) must run first because the salt is built from the device's
 * Android ID through the app's content resolver. encrypt and decrypt repeat key setup if their
 * cipher is still null. Since the salt depends on the device, a device with another Android ID
 * derives a different key.
 */
package com.valtavo.matkatv.service;

import android.provider.Settings;

import com.valtavo.matkatv.App;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class EncryptionService {

    private static final String SEED = "seed";
    private static final String HEX = "0123456789ABCDEF";

    /**
     * Set by init(App); getAndroidID reads it when the salt is first built.
     */
    private static App app;
    private static Cipher ecipher;
    private static Cipher dcipher;

    /**
     * Built once from the Android ID and reused by every later key setup.
     */
    private static byte[] salt;

    public static void init(App app) {
        EncryptionService.app = app;
        init(SEED);
    }

    private static void init(String passPhrase) {
        // toByte reads the ID as pairs of hex digits.
        if (salt == null) salt = toByte(getAndroidID());

        try {
            // The key spec and the parameter spec use the same salt and iteration count of 100, so
            // dcipher reverses what ecipher produces.
            KeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(), salt, 100);
            SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);

            ecipher = Cipher.getInstance(key.getAlgorithm());
            dcipher = Cipher.getInstance(key.getAlgorithm());

            AlgorithmParameterSpec paramSpec = new PBEParameterSpec(salt, 100);

            ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);

        } catch (InvalidAlgorithmParameterException e) {
            System.out.println("EXCEPTION: InvalidAlgorithmParameterException");
        } catch (InvalidKeySpecException e) {
            System.out.println("EXCEPTION: InvalidKeySpecException");
        } catch (NoSuchPaddingException e) {
            System.out.println("EXCEPTION: NoSuchPaddingException");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("EXCEPTION: NoSuchAlgorithmException");
        } catch (InvalidKeyException e) {
            System.out.println("EXCEPTION: InvalidKeyException");
        }
    }

    private static String getAndroidID() {
        return Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Encrypts the UTF-8 bytes of str and returns the result as uppercase hex, two characters per
     * byte. Returns null if encoding or doFinal throws.
     */
    public static String encrypt(String str) {
        if (ecipher == null) init(SEED);

        try {
            byte[] utf8 = str.getBytes("UTF8");
            byte[] enc = ecipher.doFinal(utf8);
            return toHex(enc);

        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reverses encrypt: parses the hex into bytes, decrypts, and reads the result as UTF-8.
     * Returns null on padding or block-size errors, as with input not made by encrypt under the
     * same key.
     */
    public static String decrypt(String str) {
        if (dcipher == null) init(SEED);

        try {
            byte[] dec = toByte(str);
            byte[] utf8 = dcipher.doFinal(dec);
            return new String(utf8, "UTF8");

        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses each pair of hex digits into one byte, so "1F0A" gives 0x1F, 0x0A. Length is halved,
     * so an odd last character is ignored. A non-hex pair throws NumberFormatException, which the
     * catch blocks here do not handle.
     */
    private static byte[] toByte(String hexString) {
        int length = hexString.length() / 2;
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    /**
     * A null buffer gives an empty string.
     */
    private static String toHex(byte[] buf) {
        if (buf == null) return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) appendHex(result, buf[i]);
        return result.toString();
    }

    /**
     * Emits the high nibble, then the low one. The 0x0f mask after the shift removes sign
     * extension, so byte -1 (0xFF) gives "FF".
     */
    private static void appendHex(StringBuffer sb, byte b) {
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }
}
