package com.bixolon.mpos.service;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public final class TripleDes {

    /**
     * Converts a byte array of ASCII hex digits to a byte array of hex values. Input parameter hex =
     * {0x30,0x31,0x32,0x33,0x34,0x35,0x36,0x37} Output hex = {0x01, 0x23, 0x45,
     * 0x67}
     *
     * @param hex byte array to convert
     * @return result of conversion
     */
    private static byte[] toHexBytes(byte[] hex) {
        ByteBuffer result = ByteBuffer.allocate(hex.length);
        for (int i = 0; i < hex.length; i += 2) {
            result.put((byte) ((convertToHex(hex[i]) << 4) | convertToHex(hex[i + 1])));
        }

        return Arrays.copyOfRange(result.array(), 0, result.position());
    }

    /**
     * Converts from ASCII character to hex
     *
     * @param data ASCII character
     * @return hex value of input parameter
     */
    private static byte convertToHex(byte data) {
        if ((data >= 0x30) && (data <= 0x39)) {
            return (byte) (data - 0x30);
        } else if ((data >= 0x41) && (data <= 0x46)) {
            return (byte) (data - 0x41 + 0x0a);
        } else {
            return (byte) (data - 0x61 + 0x0a);
        }
    }

    /**
     * Returns a copy of the byte array zero-padded to a multiple of 8, or the array itself
     * if its size already is one. input parameter
     * hex = {0x01, 0x23, 0x45, 0x67} output result =
     * {0x01,0x23,0x45,0x67,0x00,0x00,0x00,0x00}
     *
     * @param hex byte array hex to pad
     */
    private static byte[] padding(byte[] hex) {
        if ((hex.length % 8) != 0) {
            ByteBuffer result = ByteBuffer.allocate(hex.length + (8 - (hex.length % 8)));
            result.put(hex);
            hex = result.array();
        }

        return hex;
    }

    /**
     * Decrypts parameter data
     *
     * @param data single encrypted data
     * @param key  single decryption key
     * @return single decrypted data
     */
    public static byte[] decrypt(byte[] data, String key) {
        Cipher myDesCipher = null;

        try {
            myDesCipher = Cipher.getInstance("DESEDE/ECB/NoPadding");
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            return null;
        } catch (NoSuchPaddingException e1) {
            e1.printStackTrace();
            return null;
        }

        byte[] keyValue = key.getBytes();
        DESedeKeySpec keySpec = null;
        try {
            keySpec = new DESedeKeySpec(keyValue);
        } catch (InvalidKeyException e1) {
            e1.printStackTrace();
            return null;
        }

        SecretKeyFactory keyFactory = null;
        SecretKey skey = null;
        try {
            keyFactory = SecretKeyFactory.getInstance("DESEDE");
            skey = keyFactory.generateSecret(keySpec);
        } catch (InvalidKeySpecException e1) {
            e1.printStackTrace();
            return null;
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            return null;
        }

        try {
            myDesCipher.init(Cipher.DECRYPT_MODE, skey);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return null;
        }

        byte[] hex = padding(toHexBytes(data));

        byte[] result = null;
        try {
            result = myDesCipher.doFinal(hex);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return result;
    }
}
