package com.qihoo.gamecenter.sdk.support.dns;

import com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records.AddressData;
import com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records.CNameData;
import com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records.HInfoData;
import com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records.MInfoData;
import com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records.MbData;
import com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records.MdData;
import com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records.MfData;
import com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records.MgData;
import com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records.MrData;
import com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records.MxData;
import com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records.NsData;
import com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records.NullData;
import com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records.PtrData;
import com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records.SoaData;
import com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records.TxtData;
import com.qihoo.gamecenter.sdk.support.network.diagnosis.tools.dns.records.WksData;

/**
 * DNS codes (RFC 1035): record types with the class that decodes their RDATA, and classes.
 */
public class DnsConstants {

    /**
     * Record (and query) types 1 to 16.
     */
    public enum RecordType {
        emA(1, "A", AddressData.class),
        emNs(2, "NS", NsData.class),
        emMd(3, "MD", MdData.class),
        emMf(4, "MF", MfData.class),
        emCName(5, "CNAME", CNameData.class),
        emSoa(6, "SOA", SoaData.class),
        emMb(7, "MB", MbData.class),
        emMg(8, "MG", MgData.class),
        emMr(9, "MR", MrData.class),
        emNull(10, "NULL", NullData.class),
        emWks(11, "WKS", WksData.class),
        emPtr(12, "PTR", PtrData.class),
        emHInfo(13, "HINFO", HInfoData.class),
        emMInfo(14, "MINFO", MInfoData.class),
        emMx(15, "MX", MxData.class),
        emTxt(16, "TXT", TxtData.class);

        private final int code;
        private final String name;
        private final Class<? extends DnsRecordData> rdataClass;

        RecordType(int code, String name, Class<? extends DnsRecordData> rdataClass) {
            this.code = code;
            this.name = name;
            this.rdataClass = rdataClass;
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public Class<? extends DnsRecordData> getRdataClass() {
            return rdataClass;
        }

        /**
         * The type with this code, null when unknown.
         */
        public static RecordType fromCode(int code) {
            for (RecordType t : values()) {
                if (t.code == code) {
                    return t;
                }
            }
            return null;
        }

        /**
         * The type's name, or the bare number for an unknown code (as "TYPE99").
         */
        public static String nameOf(int code) {
            RecordType t = fromCode(code);
            return t == null ? "TYPE" + code : t.name;
        }
    }

    /**
     * Classes: IN (the internet) and the historic ones.
     */
    public enum DnsClass {
        emIn(1, "IN"),
        emCs(2, "CS"),
        emCh(3, "CH"),
        emHs(4, "HS");

        private final int code;
        private final String name;

        DnsClass(int code, String name) {
            this.code = code;
            this.name = name;
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public static DnsClass fromCode(int code) {
            for (DnsClass c : values()) {
                if (c.code == code) {
                    return c;
                }
            }
            return null;
        }

        public static String nameOf(int code) {
            DnsClass c = fromCode(code);
            return c == null ? "CLASS" + code : c.name;
        }
    }
}
