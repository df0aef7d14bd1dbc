/*
 * Base for typed record data: decode picks a concrete subclass for a record type code, creates it
 * reflectively and has it parse a byte range. Subclasses implement parseData, report results
 * through addField and mark success with setParsed. describe and toVerboseString then format the
 * two collected maps as key: value lines.
 */
package com.qihoo.gamecenter.sdk.support.dns;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * dns解析返回的资源信息抽象基类
 *
 */
public abstract class DnsRecordData {
    private static final String LOG_TAG = "DNSRRData";
    private HashMap<String, String> fields = new HashMap<>();

    /**
     * 解析返回资源
     *
     * @param type   需要解析的资源类型
     * @param data   数据源
     * @param offset 解析起点
     * @param length 解析的数据长度
     * @return 如果解析成功，返回 DnsRecordData 对象，否则返回 null
     */
    public static DnsRecordData decode(int type, byte[] data, int offset, int length) {
        try {
            // A type code that fromCode does not know yields null there, and the resulting
            // exception lands in the catch, so decode returns null; null is also returned when the
            // type has no data class.
            Class c = DnsConstants.RecordType.fromCode(type).getRdataClass();
            if (c != null) {
                // newInstance needs an accessible no-argument constructor in the subclass;
                // otherwise it throws and decode returns null.
                DnsRecordData d = (DnsRecordData) c.newInstance();
                d.parse(data, offset, length);
                return d;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            SdkLog.logError(LOG_TAG, "decode error: ", e);
        }
        return null;
    }

    private HashMap<String, String> verboseFields = new HashMap<>();
    private boolean parsed = false;

    /**
     * 获取详细模式下的字段描述
     */
    public final String toVerboseString() {
        return format(verboseFields);
    }

    /**
     * 标识数据是否解析成功
     */
    public final boolean isParsed() {
        return parsed;
    }

    /**
     * 获取解析资源描述
     */
    public final String describe() {
        return format(fields);
    }

    protected abstract void parseData(DataInputStream dis, byte[] bytes);

    /**
     * setter method
     * @param parsed 数据解析成功为 true ,否则为 false
     */
    protected final void setParsed(boolean parsed) {
        this.parsed = parsed;
    }

    /**
     * 解析缓冲区数据
     *
     * @param data   输入流
     * @param offset 解析起始位置
     * @param length 解析长度
     */
    public final void parse(byte[] data, int offset, int length) {
        // parseData gets a stream limited to the record's bytes plus the full array, so names
        // inside record data can follow compression pointers.
        parseData(new DataInputStream(new ByteArrayInputStream(data, offset, length)), data);
    }

    /**
     * 根据需求添加字段描述
     *
     * @param isVerbose  是否是详细模式
     * @param field_name 字段名称
     * @param value      字段值
     */
    protected final void addField(boolean isVerbose, String field_name, String value) {
        // A field with an empty name stays out of the normal map but still enters the verbose map
        // when isVerbose is true.
        if (!TextUtils.isEmpty(field_name)) {
            fields.put(field_name, value);
        }
        if (isVerbose) {
            verboseFields.put(field_name, value);
        }
    }

    /**
     * 将字段信息集合格式化为字符串
     *
     * @param fieldsMap 字段信息集合
     * @return 成功返回map中的信息，否则返回空字串
     */
    private String format(Map<String, String> fieldsMap) {
        String ret = "";
        if (!fieldsMap.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            // HashMap iteration order is unspecified, so lines can come out in any order; a null
            // or empty value prints the key alone, for example a bare X line.
            Iterator<String> iter = fieldsMap.keySet().iterator();

            while (iter.hasNext()) {
                String key = iter.next();
                String val = fieldsMap.get(key);
                sb.append(key);
                if (!TextUtils.isEmpty(val)) {
                    sb.append(": ").append(val);
                }
                sb.append("\n");
            }
            ret = sb.toString();
        }
        return ret;
    }
}
