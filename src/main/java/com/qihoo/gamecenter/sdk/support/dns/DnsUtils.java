/*
 * Static helpers for DNS wire format: writeName encodes a dotted name as length-prefixed labels,
 * readName decodes one and follows compression pointers into the whole message, and toHexString
 * dumps bytes for logging.
 */
package com.qihoo.gamecenter.sdk.support.dns;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * dns数据工具类
 *
 */
public class DnsUtils {
    private static final String LOG_TAG = "DNSUtils";

    /**
     * 将地址按 label 写入到输出流中
     *
     * @param name 域名地址
     * @param out  输出流
     */
    public static void writeName(String name, DataOutputStream out) throws Throwable {
        String[] labels = name.split("\\.");
        for (String label : labels) {
            out.writeByte(label.length());
            out.write(label.getBytes());
        }
        out.writeByte(0);
    }

    /**
     * 从输入流中读取一个完整的域名信息
     *
     * @param dis   输入流
     * @param bytes 域名的byte格式
     */
    public static String readName(DataInputStream dis, byte[] bytes) throws Throwable {
        StringBuilder sb = new StringBuilder();
        // Each pointer target is recorded, and meeting one again ends the read, so a pointer chain
        // that loops back cannot spin forever.
        Set<Integer> visitedPositions = new HashSet<>();
        DataInputStream in = dis;
        while (in.available() > 0) {
            int labelLength = in.readByte() & 0xFF;
            if (labelLength == 0) {
                break;
            }

            String label;
            if ((labelLength & 0xC0) == 0xC0) {
                // compressed label: the remaining 14 bits point into the whole message
                int position = labelLength & 0x3F;
                position <<= 8;
                // The low 6 bits of the first byte and all 8 of the second form a 14-bit offset,
                // so 0xC0 0x0C points to 12.
                position |= in.readByte() & 0xFF;

                if (!visitedPositions.add(position)) {
                    SdkLog.logDebug(LOG_TAG, "readDomainName repeated compressed label: ", position);
                    break;
                }

                // Reading switches to a new stream over bytes from that offset, so the caller's
                // stream stays just after the two pointer bytes, where the name ends in the
                // message.
                int len = bytes.length - position;
                SdkLog.logDebug(LOG_TAG, "read compressed labels: ", position, " ", len);

                in = new DataInputStream(new ByteArrayInputStream(bytes, position, len));
                continue;
            } else if (labelLength <= 64) {
                // read the label
                byte[] labelBuf = new byte[labelLength];
                in.read(labelBuf);
                label = new String(labelBuf);
            } else {
                // Other lengths above 64 are logged and add no label.
                SdkLog.logDebug(LOG_TAG, "readDomainName invalid labelen: ", labelLength);
                label = null;
            }

            if (!TextUtils.isEmpty(label)) {
                sb.append(label).append(".");
            }
        }
        String str = sb.toString();
        if (str.length() > 0) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * 从输入流中读取一个label信息
     *
     * @param dis   输入流
     * @param bytes label的byte格式
     * @return label的String格式
     */
    public static String readLabel(DataInputStream dis, byte[] bytes) throws Throwable {
        // Unlike readName, this follows no pointers and reads exactly one length-prefixed label.
        int labelLength = dis.readByte() & 0xFF;
        byte[] labelBuf = new byte[labelLength];
        dis.read(labelBuf);
        return new String(labelBuf);
    }

    /**
     * bytes 十六进制输出
     */
    public static String toHexString(byte[] bytes) {
        String str = "";
        if (bytes != null && bytes.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Each byte is masked to 0..255 first, so -1 prints as 0xff; null or empty input
                // gives an empty string.
                sb.append(String.format("0x%02x ", Integer.valueOf(b & 0xFF)));
            }
            str = sb.toString();
        }
        return str;
    }
}
