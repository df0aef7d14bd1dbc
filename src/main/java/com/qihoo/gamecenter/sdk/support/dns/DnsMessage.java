/*
 * Builds outgoing DNS queries and decodes received DNS messages into a header plus four record
 * lists. createQuery sets up a header and one IN-class question. toBytes then serializes it
 * through write in wire order: header, questions, answers, authorities, additionals. parse hands a
 * byte range to load, which reads the header first and then uses its four counts to pull entries
 * from one shared stream, each sub-parser advancing it in turn. describe and summarize render the
 * state as indented text and expect header to be set.
 */
package com.qihoo.gamecenter.sdk.support.dns;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.net.dns.core.TextFormatter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

public class DnsMessage {
    private static final String LOG_TAG = "DNSMessage";
    /**
     * is parsed message valid
     */
    public boolean valid = false;
    /**
     * Null until initQuery or load sets it; describe and summarize dereference it without a check.
     */
    public DnsHeader header;
    /**
     * The four lists fill in wire order during load, and write emits them in the same order.
     */
    public ArrayList<DnsQuerySection> questions = new ArrayList<>();
    public ArrayList<DnsResourceRecord> answers = new ArrayList<>();
    public ArrayList<DnsResourceRecord> authorities = new ArrayList<>();
    public ArrayList<DnsResourceRecord> additionals = new ArrayList<>();

    /**
     * 工厂方法，用于解析接收到的DNS相应包
     *
     * @param data   需要解析的对象
     * @param offset 起始解析位置
     * @param length 解析长度
     * @return 解析后的对象
     */
    public static DnsMessage parse(byte[] data, int offset, int length) {
        // Never returns null; a failed parse yields a message whose valid stays false, possibly
        // with some sections already filled.
        DnsMessage m = new DnsMessage();
        m.load(data, offset, length);
        return m;
    }

    /**
     * 工厂方法，建立标准查询包
     */
    public static DnsMessage createQuery(int id, String name, DnsConstants.RecordType type) {
        DnsMessage m = new DnsMessage();
        m.initQuery(id, name, type);
        return m;
    }

    /**
     * 构建查询包
     *
     * @param id   标识
     * @param name 查询的域名
     * @param type 查询的类型
     */
    public void initQuery(int id, String name, DnsConstants.RecordType type) {
        valid = true;

        // build the header
        this.header = DnsHeader.create(id, 1);

        // build the query section
        DnsQuerySection qs = DnsQuerySection.create(name, type, DnsConstants.DnsClass.emIn);

        // build the message
        questions.add(qs);
    }

    /**
     * 生成描述 Message 的 byte 数组数据
     */
    public byte[] toBytes() {
        // Stays null if writing throws, so callers get null rather than partial bytes.
        byte[] ret = null;
        DataOutputStream dos = null;
        try {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            dos = new DataOutputStream(bs);
            write(dos);
            ret = bs.toByteArray();

        } catch (Throwable e) {
            e.printStackTrace();
            SdkLog.logError(LOG_TAG, "toBytes error: ", e);
        } finally {
            try {
                // Any error from close is swallowed and does not change the return value.
                if (dos != null) dos.close();
            } catch (Throwable e) {
            }
        }
        return ret;
    }

    /**
     * 获取 Message 的描述
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();

        sb.append("VALID: ").append(valid).append("\n");
        sb.append("header: ").append("\n");
        // Throws if header is null, for example after a load that failed before the header was
        // read.
        sb.append(TextFormatter.indent(header.describe(), 1)).append("\n");

        // Entries are numbered from 1 within each list, so two answers print as Answer Section 1
        // and Answer Section 2.
        int index = 1;
        for (DnsQuerySection qs : questions) {
            sb.append("Question Section ").append(index).append(" :").append("\n");
            sb.append(TextFormatter.indent(qs.describeVerbose(), 1));
            ++index;
        }
        sb.append("\n");

        index = 1;
        for (DnsResourceRecord answer : answers) {
            sb.append("Answer Section ").append(index).append(" :").append("\n");
            sb.append(TextFormatter.indent(answer.describeVerbose(), 1));
            ++index;
        }
        sb.append("\n");

        index = 1;
        for (DnsResourceRecord auth : authorities) {
            sb.append("Authority Record ").append(index).append(" :").append("\n");
            sb.append(TextFormatter.indent(auth.describeVerbose(), 1));
            ++index;
        }
        sb.append("\n");

        index = 1;
        for (DnsResourceRecord add : additionals) {
            sb.append("Additional Record: ").append(index).append(" :").append("\n");
            sb.append(TextFormatter.indent(add.describeVerbose(), 1));
            ++index;
        }
        sb.append("\n");
        return sb.toString();
    }

    /**
     * 解析包
     *
     * @param bytes  包数据
     * @param offset 起始位置
     * @param length 解析长度
     */
    public void load(byte[] bytes, int offset, int length) {
        DataInputStream dis = null;
        try {
            // The stream covers only the given range, but the whole array is passed on so
            // compressed names can follow pointers, which are offsets from index 0 of bytes.
            dis = new DataInputStream(new ByteArrayInputStream(bytes, offset, length));

            this.header = DnsHeader.parse(dis, bytes);

            // Example: counts 1, 2, 0, 1 read one question, two answers, no authority and one
            // additional, all back to back from the same stream, so these loops must keep this
            // order.
            for (int i = 0; i < header.qdCount; ++i) {
                DnsQuerySection dqs = DnsQuerySection.parse(dis, bytes);
                questions.add(dqs);
            }

            for (int i = 0; i < header.anCount; ++i) {
                // Question and record parsers catch their own errors, so a malformed entry is
                // still added with its own valid flag false and the loop goes on.
                DnsResourceRecord dsa = DnsResourceRecord.parse(dis, bytes);
                answers.add(dsa);
            }

            for (int i = 0; i < header.nsCount; ++i) {
                DnsResourceRecord auth = DnsResourceRecord.parse(dis, bytes);
                authorities.add(auth);
            }

            for (int i = 0; i < header.arCount; ++i) {
                DnsResourceRecord dar = DnsResourceRecord.parse(dis, bytes);
                additionals.add(dar);
            }
            // Reached only if nothing threw up to here; entries added before an exception remain
            // in the lists.
            valid = true;
        } catch (Throwable e) {
            e.printStackTrace();
            SdkLog.logError(LOG_TAG, "load error: ", e);
        } finally {
            try {
                if (dis != null) dis.close();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * 获取 Message 的摘要
     */
    public String summarize() {

        StringBuilder sb = new StringBuilder();

        sb.append(header.summarize());
        // Opcode 0 lists only the questions; any other opcode lists the three record sections
        // instead.
        if (header.opcode.code == 0) {
            // 标准查询
            for (DnsQuerySection qs : questions) {
                sb.append(qs.describe());
            }
        } else {
            for (DnsResourceRecord answer : answers) {
                String summary = answer.describe();
                // Records whose describe returns empty text are left out along with their heading.
                if (!TextUtils.isEmpty(summary)) {
                    sb.append("ANSWER: ").append("\n");
                    sb.append(TextFormatter.indent(summary, 1));
                }
            }

            for (DnsResourceRecord auth : authorities) {
                String summary = auth.describe();
                if (!TextUtils.isEmpty(summary)) {
                    sb.append("AUTH: ").append("\n");
                    sb.append(TextFormatter.indent(summary, 1));
                }
            }

            for (DnsResourceRecord add : additionals) {
                String summary = add.describe();
                if (!TextUtils.isEmpty(summary)) {
                    sb.append("ADD: ").append("\n");
                    sb.append(TextFormatter.indent(summary, 1));
                }
            }
        }
        return sb.toString();
    }

    /**
     * 将包内容写入输出流
     *
     * @param out 输出流
     */
    private void write(DataOutputStream out) throws Throwable {
        // Order matches load so each section lands where a reader expects it.
        header.write(out);
        for (DnsQuerySection qs : questions) {
            qs.write(out);
        }
        for (DnsResourceRecord answer : answers) {
            answer.write(out);
        }
        for (DnsResourceRecord auth : authorities) {
            auth.write(out);
        }
        for (DnsResourceRecord add : additionals) {
            add.write(out);
        }
    }
}
