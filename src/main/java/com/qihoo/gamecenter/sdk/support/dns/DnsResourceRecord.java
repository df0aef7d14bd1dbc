/*
 * Reads one resource record from a shared stream: owner name, type, class, TTL and data length. It
 * then hands the data bytes to DnsRecordData.decode and skips past them, so the next record starts
 * right after. Errors are caught inside load, leaving valid false. describe and describeVerbose
 * print the fields with names looked up from DnsConstants.
 */
package com.qihoo.gamecenter.sdk.support.dns;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.net.dns.core.TextFormatter;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * DNS资源记录
 *
 */
public class DnsResourceRecord {
    private static final String    LOG_TAG     = "DNSRRSection";
    /** is parsed DnsResourceRecord valid?*/
    public boolean valid    = false;
    /** resource domain name */
    public String  name;
    /** record type */
    public int     type;
    /** class */
    public int     rrClass;
    /** time to live  */
    public int     ttl;
    /** length of the record data */
    public int     rdLength;
    /** resource */
    public DnsRecordData     rdata;

    /**
     * 传入的 bytes 解析一个 DnsResourceRecord 对象
     *
     * @param dis   数据输入流
     * @param bytes raw 字节数组
     * @return DnsResourceRecord 对象
     */
    public static DnsResourceRecord parse(DataInputStream dis, byte[] bytes) {
        DnsResourceRecord answer = new DnsResourceRecord();
        answer.load(dis, bytes);
        return answer;
    }

    /**
     * 传入的 bytes 解析一个 DnsResourceRecord 对象
     *
     * @param dis   数据输入流
     * @param bytes raw 字节数组
     */
    public void load(DataInputStream dis, byte[] bytes) {
        try {
            name = DnsUtils.readName(dis, bytes);
            // Masking with 0xFFFF keeps the 16-bit type and class unsigned, so 0xFFFF reads as
            // 65535 instead of -1.
            type = dis.readShort() & 0xFFFF;
            rrClass = dis.readShort() & 0xFFFF;
            ttl = dis.readInt();
            // No mask here, so the value is signed and only positive lengths reach decoding.
            rdLength = dis.readShort();
            if (rdLength > 0) {
                // The data offset is derived from how much the stream has left, which matches the
                // position in bytes only when the stream ends at the end of the array. Example: a
                // 120-byte array with 30 bytes still available gives offset 90.
                rdata = DnsRecordData.decode(type, bytes, bytes.length - dis.available(), rdLength);
                // decode reads through a separate stream, so this skip is what moves the shared
                // stream past the record data.
                dis.skip(rdLength);
            }
            valid = true;
        } catch (Throwable e) {
            e.printStackTrace();
            SdkLog.logError(LOG_TAG, "doInit error: ", e);
        }
    }

    /**
     * 将包内容写入输出流
     *
     * @param out 输出流
     */
    public void write(DataOutputStream out) throws Throwable {

    }

    /**
     * 获取 DnsResourceRecord 描述
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("NAME: ").append(name).append("\n");
        sb.append("TYPE: ");
        DnsConstants.RecordType record_type = DnsConstants.RecordType.fromCode(type);
        // An unknown type prints its number with (Unknown) instead of failing.
        if (record_type == null) {
            sb.append(type).append(" (Unknown)");
        } else {
            sb.append(record_type.getCode()).append(" ").append(record_type.getName());
        }
        sb.append("\n");
        sb.append("TTL: ").append(ttl).append("\n");
        sb.append("RDATA:\n");
        if (rdata != null) {
            // This short form prints the data's verbose map, while describeVerbose below prints
            // the data's regular map.
            sb.append(TextFormatter.indent(rdata.toVerboseString(), 1));
        } else {
            sb.append("null");
        }
        sb.append("\n");
        return sb.toString();
    }

    /**
     * 获取 DnsResourceRecord 描述
     */
    public String describeVerbose() {
        StringBuilder sb = new StringBuilder();
        sb.append("NAME: ").append(name).append("\n");
        sb.append("TYPE: ");
        DnsConstants.RecordType record_type = DnsConstants.RecordType.fromCode(type);
        if (record_type == null) {
            sb.append(type).append(" (Unknown)");
        } else {
            sb.append(record_type.getCode()).append(" ").append(record_type.getName());
        }
        sb.append("\n");
        sb.append("CLASS: ");
        DnsConstants.DnsClass dnsClass = DnsConstants.DnsClass.fromCode(rrClass);
        if (dnsClass == null) {
            sb.append(rrClass).append(" (Unknown)");
        } else {
            sb.append(dnsClass.getCode()).append(" ").append(dnsClass.getName());
        }
        sb.append("\n");
        sb.append("TTL: ").append(ttl).append("\n");
        sb.append("RDLENGTH: ").append(rdLength).append("\n");
        sb.append("RDATA:\n");
        if (rdata != null) {
            sb.append(TextFormatter.indent(rdata.describe(), 1));
        } else {
            sb.append("null");
        }
        sb.append("\n");
        return sb.toString();
    }
}
