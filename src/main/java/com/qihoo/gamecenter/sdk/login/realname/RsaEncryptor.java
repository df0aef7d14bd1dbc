package com.qihoo.gamecenter.sdk.login.realname;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用 X.509 编码的 RSA 公钥加密数据（PKCS#1 填充）。
 */
public class RsaEncryptor {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private final PublicKey publicKey;

    public RsaEncryptor(byte[] x509PublicKey) throws Exception {
        KeyFactory factory = KeyFactory.getInstance("RSA");
        this.publicKey = factory.generatePublic(new X509EncodedKeySpec(x509PublicKey));
    }

    public byte[] encrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }
}
