/*
 * Holds one domain's IPs as a single list laid out in carrier blocks, with one SpRange per carrier
 * recording where its block starts and how many IPs it holds. parseJson builds both from a JSON
 * object keyed by the KEY_ constants, always appending in the order unicom, telecom, mobile,
 * other. pickIpForCarrier draws from one block, and pickRandomIp draws from the whole list.
 */
package com.qihoo.gamecenter.sdk.common.domain;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class DomainHosts {

    public static final String TAG = "DomainHosts";

    public static final String KEY_TELECOM = "3";
    public static final String KEY_UNICOM = "2";
    public static final String KEY_MOBILE = "1";
    public static final String KEY_OTHER = "4";

    /**
     * Ordinals index spRanges. SP_COUNT is only a count, so the constructor makes SpRanges for the
     * four real types alone, and SP_COUNT must not be passed to pickIpForCarrier.
     */
    public enum CarrierType {
        CHINA_UNICOM, CHINA_TELECOM, CHINA_MOBILE, OTHER, SP_COUNT
    }

    private String domain;

    private ArrayList<String> ips = new ArrayList<String>();
    private ArrayList<SpRange> spRanges = new ArrayList<SpRange>();

    public DomainHosts() {
        for (int i = 0; i < CarrierType.SP_COUNT.ordinal(); ++i) {
            spRanges.add(new SpRange());
        }
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Uniform pick over all IPs regardless of carrier; returns null when the list is empty.
     */
    public String pickRandomIp(Random random) {
        SdkLog.logDebug(TAG, "get a random ip for domain ", domain);

        if (ips.size() <= 0) {
            SdkLog.logDebug(TAG, "no ip in ", domain);
            return null;
        }

        int idx = Math.abs(random.nextInt()) % ips.size();
        String s = ips.get(idx);
        SdkLog.logDebug(TAG, "get ip ", s, " for domain ", domain);
        return s;
    }

    /**
     * Returns the live list, not a copy, so changing it shifts the carrier ranges.
     */
    public ArrayList<String> getIps() {
        return ips;
    }

    /**
     * Returns null when the carrier's block is unset, empty, or reaches past the end of the list.
     */
    public String pickIpForCarrier(CarrierType spType, Random random) {

        SdkLog.logDebug(TAG, "get a random ip for domain ", domain, " sp ", spType.ordinal());

        SpRange r = spRanges.get(spType.ordinal());
        if (null == r || r.start < 0 || r.count <= 0) {
            SdkLog.logDebug(TAG, "no ip for domain ", domain, " and sp ", spType.ordinal());
            return null;
        }

        if (r.start >= ips.size() || r.start + r.count - 1 >= ips.size()) {
            SdkLog.logError(TAG, "sp idx out of range for domain ", domain, " sp ", spType
                    .ordinal(), " s ", r.start, " c ", r.count, " list size ", ips.size());
            return null;
        }

        // With unicom [a] and telecom [b, c], telecom's range is start 1, count 2, so idx is 1 or
        // 2.
        int idx = r.start + Math.abs(random.nextInt()) % r.count;
        String s = ips.get(idx);
        SdkLog.logDebug(TAG, "get ip ", s, " for domain ", domain, " and sp ", spType.ordinal());

        return s;
    }

    public boolean containsIp(String ip) {
        return ips.contains(ip);
    }

    /**
     * -1 marks a range that was never parsed, and pickIpForCarrier treats it as having no IPs.
     */
    private class SpRange {
        public int start = -1;
        public int count = -1;
    }

    /**
     * Expects a fresh instance: it appends to ips and takes each start from the current size, so a
     * second call would add the IPs again. E.g. {"1":[a],"2":[b],"3":[c]} gives ips [b, c, a] with
     * unicom 0/1, telecom 1/1, mobile 2/1 and other 3/0.
     */
    public void parseJson(JSONObject j) {
        try {

            JSONArray unicom = j.optJSONArray(KEY_UNICOM);
            JSONArray telecom = j.optJSONArray(KEY_TELECOM);
            JSONArray mobile = j.optJSONArray(KEY_MOBILE);
            JSONArray others = j.optJSONArray(KEY_OTHER);

            SpRange unicomRange = spRanges.get(CarrierType.CHINA_UNICOM.ordinal());
            SpRange telecomRange = spRanges.get(CarrierType.CHINA_TELECOM.ordinal());
            SpRange mobileRange = spRanges.get(CarrierType.CHINA_MOBILE.ordinal());
            SpRange otherRange = spRanges.get(CarrierType.OTHER.ordinal());

            // Each count comes from the list size after appending, so a missing key leaves a count
            // of 0, and a partly failed addIps counts only what it added.
            addIps(unicom, ips);
            unicomRange.start = 0;
            unicomRange.count = ips.size();

            telecomRange.start = ips.size();
            addIps(telecom, ips);
            telecomRange.count = ips.size() - telecomRange.start;

            mobileRange.start = ips.size();
            addIps(mobile, ips);
            mobileRange.count = ips.size() - mobileRange.start;

            otherRange.start = ips.size();
            addIps(others, ips);
            otherRange.count = ips.size() - otherRange.start;

        } catch (Throwable t) {
            SdkLog.logError(TAG, "fromJSON error!", t.getLocalizedMessage());
            t.printStackTrace();
        }
    }

    /**
     * Appends each element as a string; a null or empty array adds nothing, and an exception
     * partway through keeps the elements already added.
     */
    private void addIps(JSONArray array, List<String> list) {

        if (null == array || null == list) {
            return;
        }

        try {
            int l = array.length();
            if (l <= 0) {
                return;
            }

            for (int i = 0; i < l; i++) {
                list.add(array.getString(i));
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
