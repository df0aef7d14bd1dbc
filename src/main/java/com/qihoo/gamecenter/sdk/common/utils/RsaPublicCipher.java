/*
 * Encrypts bytes with a fixed Base64-encoded RSA public key, building one RsaCipher on first use
 * and reusing it for later calls. Failures in setup or in encryption are printed and give null.
 */
package com.qihoo.gamecenter.sdk.common.utils;

public class RsaPublicCipher {
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDYVdFA7AueC2diNT/RP+EksTpyv6JLJfT23c2O6TWY0IyLwjGe4VL48GPJhCQcbzzNbEbiMIjVSP0yOilosruoJaxBANLhsODZ5IfRAazGeXxe7rlIvFF8baXubmvL93HUFLvC7bcotE04pol15Aa1jfQzT6jpXZsoXuLPh+vzZwIDAQAB";

    private static RsaCipher rsaCipher;

    public static byte[] rsaPublicEncrypt(byte[] data) {
        // If setup fails, rsaCipher stays null, the encrypt call below throws, and the method
        // returns null; the next call tries setup again.
        if (rsaCipher == null) {
            try {
                byte[] publicKey = Base64Utils.decode(PUBLIC_KEY.getBytes("UTF-8"), 0);
                rsaCipher = new RsaCipher(publicKey);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        try {
            return rsaCipher.encrypt(data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
