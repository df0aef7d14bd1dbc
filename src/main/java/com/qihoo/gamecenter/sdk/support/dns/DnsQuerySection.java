package com.qihoo.gamecenter.sdk.support.dns;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One question entry: a name plus 16-bit type and class codes.
 */
public class DnsQuerySection {
    private static final String LOG_TAG = "DNSQuerySection";
    /**
     * is parsed DnsQuerySection valid
     */
    public boolean valid = false;
    /**
     * domain name to query
     */
    public String name;
    /**
     * query type.see #DnsConstants.RecordType
     */
    public int type;
    /**
     * query class.see #DnsConstants.DnsClass
     */
    public int qclass;

    /**
     * 工厂方法，根据指定参数创建DNS段对象
     *
     * @param domain 需要查询 域名
     * @param type   从 #DnsConstants.RecordType 定义中确定
     * @param qclass 从 #DnsConstants.DnsClass 定义中确定
     * @return DnsQuerySection 对象
     */
    public static DnsQuerySection create(String domain, DnsConstants.RecordType type, DnsConstants.DnsClass qclass) {

        DnsQuerySection qs = new DnsQuerySection();
        qs.init(domain, type, qclass);
        return qs;
    }

    /**
     * build DnsQuerySection
     *
     * @param domain domain name
     * @param type   query type
     * @param qclass query class
     */
    public void init(String domain, DnsConstants.RecordType type, DnsConstants.DnsClass qclass) {
        valid = true;
        this.name = domain;
        this.type = type.getCode();
        this.qclass = qclass.getCode();
    }

    /**
     * 工厂方法，解析指定的字节缓冲，创建DnsQuerySection对象
     *
     * @param dis 数据输入流
     * @param raw 原始字节数组
     * @return DnsQuerySection 对象
     */
    public static DnsQuerySection parse(DataInputStream dis, byte[] raw) {
        DnsQuerySection ret = new DnsQuerySection();
        ret.load(dis, raw);
        return ret;
    }

    /**
     * 解析指定的字节缓冲，创建DnsQuerySection对象
     *
     * @param dis   数据输入流
     * @param bytes 解析数据
     */
    public void load(DataInputStream dis, byte[] bytes) {
        try {
            name = DnsUtils.readName(dis, bytes);
            // Masking with 0xFFFF keeps the unsigned 16-bit value, so a code such as 0x8001 reads
            // as 32769 rather than a negative number.
            type = dis.readShort() & 0xFFFF;                // type
            qclass = dis.readShort() & 0xFFFF;                // class

            // Set only after name, type and class were all read; on an exception the entry stays
            // with valid false and the stream position is wherever reading stopped.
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
        DnsUtils.writeName(name, out);
        // writeShort keeps only the low 16 bits of type and qclass.
        out.writeShort(type);
        out.writeShort(qclass);
    }

    /**
     * 获取简要描述
     */
    public String describe() {
        // One line in the form name|TYPE|CLASS followed by a newline.
        return name + "|" + DnsConstants.RecordType.nameOf(type) + "|" + DnsConstants.DnsClass.nameOf(qclass) + "\n";
    }

    /**
     * 获取描述
     */
    public String describeVerbose() {
        StringBuilder sb = new StringBuilder();
        sb.append("QNAME: ").append(name).append("\n");
        sb.append("QTYPE: ").append(type).append(" ").append(DnsConstants.RecordType.nameOf(type)).append("\n");
        sb.append("QCLASS: ").append(qclass).append(" ").append(DnsConstants.DnsClass.nameOf(qclass)).append("\n");
        return sb.toString();
    }
}
