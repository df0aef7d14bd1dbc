/*
 * Maps known domain names to configured IP lists, served through a per-process singleton.
 * getHostIp and isHijacked both seed the shared Random lazily and parse the host config into
 * domainMap once. The config is a DES-encrypted, Base64 string kept in a preferences file, with
 * the built-in JSON used when that is empty or unreadable. getHostIp prefers an IP from the SIM
 * carrier's block of a domain's list and otherwise picks any IP of the domain. isHijacked checks
 * the IP returned by FileUtils.lookupHostIp against the list and reports each new mismatch once,
 * while updateHosts fetches a fresh config at most once a day and clears hostsLoaded so the next
 * lookup re-parses it.
 */
package com.qihoo.gamecenter.sdk.common.domain;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.analytics.StatHelper;
import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.common.utils.Base64Utils;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class DomainHostManager {
	

	private static final String TAG = "DomainHostManager";
	/**
	 * Fallback config: each domain maps carrier keys (the DomainHosts KEY_ constants) to arrays of
	 * IPs, and a domain may omit a key, as login.example has no "2" entry.
	 */
	private static final String DEFAULT_HOSTS_JSON = "{\"api.box.example\":{\"1\":[\"203.0.113.1\"]," +
	    		"\"2\":[\"203.0.113.2\"],\"3\":[\"203.0.113.3\"]},\"daemon.relation.box.example\":{\"1\":[" +
	    		"\"203.0.113.1\"],\"2\":[\"203.0.113.4\"],\"3\":[\"203.0.113.5\"]},\"games.example\":{" +
	    		"\"1\":[\"203.0.113.6\"],\"2\":[\"203.0.113.7\"],\"3\":[\"203.0.113.6\"],\"4\":[\"203.0.113.6\"]}," +
	    		"\"pay.games.example\":{\"1\":[\"203.0.113.8\"],\"2\":[\"203.0.113.9\"],\"3\":" +
	    		"[\"203.0.113.8\"],\"4\":[\"203.0.113.8\"]},\"sdk.mobile.example\":{\"1\":[" +
	    		"\"203.0.113.6\"],\"2\":[\"203.0.113.7\"],\"3\":[\"203.0.113.6\"],\"4\"" +
	    		":[\"203.0.113.6\"]},\"msg.games.example\":{\"1\":[\"203.0.113.10\"],\"2\":[" +
	    		"\"203.0.113.11\"],\"3\":[\"203.0.113.10\"],\"4\":[\"203.0.113.10\"]},\"o" +
	    		"penapi.example\":{\"1\":[\"203.0.113.12\"],\"2\":[\"203.0.113.13\"],\"3\":[\"2" +
	    		"03.0.113.14\"]},\"login.example\":{\"1\":[\"203.0.113.15\"],\"3\":[\"203.0.1" +
	    		"13.16\"],\"4\":[\"203.0.113.16\"]},\"relation.box.example\":{\"1\":[\"203.0.113" +
	    		".1\"],\"2\":[\"203.0.113.2\"],\"3\":[\"203.0.113.3\"]}}";
    private static final String PREF_FILE_NAME = "qihoo_hosts_cfg";
    private static final String KEY_HOST_CFG = "host_cfg";
    private static final String KEY_UPDATE_TS = "host_cfg_update_ts";
    /**
     * Used by encryptString and decryptString both as the DES key and as the CBC IV, so a stored
     * config can be read back only with this same value.
     */
    private static final String CFG_KEY = "CHANGEME";

    /**
     * 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms; the int product fits before it widens to long.
     */
    private static final long ONE_DAY_MS = 1 * 24 * 60 * 60 * 1000;
    /**
     * Created lazily by initRandom, which getHostIp, isHijacked and updateHosts each call before
     * anything else.
     */
    private Random random = null;

    /**
     * Domain name to parsed DomainHosts, filled by loadHostsFromJson; a later load overwrites
     * entries with the same domain but leaves the others in place.
     */
    private HashMap<String, DomainHosts> domainMap = new HashMap<String, DomainHosts>();

    /**
     * Keys of the form host_ip that were already sent as hijack events; kept only in memory, so a
     * pair is reported at most once per manager instance.
     */
    private HashSet<String> reportedHijacks = new HashSet<String>();

    private Context appContext;

    /**
     * Keeps only the application context; a null context leaves appContext null, so getHostIp
     * returns null and isHijacked returns false.
     */
    private DomainHostManager(Context context) {
        if (null != context) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * Maps the SIM operator code to a carrier, trying the subscriber id with the same exact-match
     * test when the operator code matches nothing. Returns null if the SIM is not ready, no code
     * matches, or any call throws.
     */
    private DomainHosts.CarrierType getCarrierType() {

        SdkLog.logDebug(TAG, "get sp type...");

        try {
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context
                    .TELEPHONY_SERVICE);
            int state = tm.getSimState();
            SdkLog.logDebug(TAG, "simState=", state);
            if (TelephonyManager.SIM_STATE_READY == state) {
                DomainHosts.CarrierType ct = carrierForOperatorCode(tm.getSimOperator());
                if (null == ct) {
                    return carrierForOperatorCode(tm.getSubscriberId());
                }
                return ct;
            } else {
                SdkLog.logDebug(TAG, "sim card not ready!");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    private String extractHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            URL u = new URL(url);
            String host = u.getHost();
            return host;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the config string is not valid JSON, and loadHostsOnce then adds no
     * domains.
     */
    private JSONObject loadConfigObject() {
        String cfg = readConfigString();
        JSONObject j = null;
        try {
            j = new JSONObject(cfg);
        } catch (Throwable t) {
            SdkLog.logError(TAG, "", t.getLocalizedMessage());
            t.printStackTrace();
        }
        return j;
    }

    /**
     * Returns null when the context is missing, the host cannot be parsed, or the host is not in
     * the config.
     */
    public synchronized String getHostIp(String url) {

        initRandom();
        loadHostsOnce();

        if (null == appContext) {
            return null;
        }

        String host = extractHost(url);

        if (TextUtils.isEmpty(host)) {
            return null;
        }

        if (!domainMap.containsKey(host)) {
            return null;
        }

        DomainHosts domain = domainMap.get(host);
        if (null == domain) {
            return null;
        }

        String hostIp = null;

        // Carrier-based selection is skipped when FileUtils reports network type 1; otherwise the
        // SIM carrier's block is tried first.
        if (1 != FileUtils.getNetworkType(appContext)) {
            DomainHosts.CarrierType ct = getCarrierType();
            if (null != ct) {
               hostIp = domain.pickIpForCarrier(ct, random);
            }
        }

        // Falls back to any IP of the domain when no carrier was found or its block is empty. E.g.
        // login.example in the defaults has no "2" list, so a CHINA_UNICOM device lands here. The
        // result stays null only if the domain has no IPs at all.
        if (TextUtils.isEmpty(hostIp)) {
            hostIp = domain.pickRandomIp(random);
        }

        SdkLog.logDebug(TAG, "host ip is ", hostIp);

        return hostIp;
    }

    /**
     * True when the host is configured but resolves to an IP outside its list; unknown hosts,
     * empty URLs and empty lookups all count as not hijacked.
     */
    public synchronized boolean isHijacked(String url) {

        initRandom();
        loadHostsOnce();

        if (null == appContext) {
            return false;
        }

        String host = extractHost(url);

        if (TextUtils.isEmpty(host)) {
            return false;
        }

        if (!domainMap.containsKey(host)) {
            return false;
        }

        // Current resolution of the host as given by FileUtils.lookupHostIp; an empty result ends
        // the check.
        String curIp = FileUtils.lookupHostIp(host);

        if (TextUtils.isEmpty(curIp)) {
            return false;
        }

        if (QhSdkToggle.getInstance().isSandBox()) {
            SdkLog.logVerbose("host_ip", "domain = " + host + " -- ip = " + curIp);
            ArrayList<String> ipList = domainMap.get(host).getIps();
            for (String ip : ipList) {
                SdkLog.logDebug("host_ip", "--ipList = " + ip);
            }
        }

        DomainHosts domain = domainMap.get(host);
        // Compared against the whole list, not just the device carrier's block, so any configured
        // IP passes.
        if (domain.containsIp(curIp)) {
            return false;
        }

        // The stat event fires only the first time this host_ip pair is seen, but true is returned
        // on every call.
        if (markReported(host + "_" + curIp)) {
            HashMap<String, String> info = new HashMap<String, String>();
            info.put("domain_name", host);
            info.put("dns_ip", curIp);
            StatHelper.onEventWithParams(appContext, "360sdk_common_domain_name_hijack", info);
        }

        return true;
    }

    /**
     * Each call either returns early or starts one DomainHostConfigUpdateTask, which it does only
     * when a day has passed since the stored timestamp.
     */
    public synchronized void updateHosts() {
        initRandom();

        long lastTs = getLastUpdateTs();
        long ts = System.currentTimeMillis();

        // With no stored timestamp, one is invented at a random point in the past day. For an
        // interval of 6 h, lastTs is now minus 6 h and the first fetch becomes due 18 h later.
        if (lastTs <= 0) {
            SdkLog.logDebug(TAG, "first update!");
            long interval = Math.abs(random.nextLong()) % ONE_DAY_MS;
            SdkLog.logDebug(TAG, "init ts interval: ", interval);
            lastTs = ts - interval;
            SdkLog.logDebug(TAG, "init ts: ", lastTs);
            saveUpdateTs(lastTs);
        }

        // The invented timestamp is saved before this check, so it persists even when there is no
        // network.
        if (!FileUtils.isNetworkAvailable(appContext)) {
            return;
        }

        SdkLog.logDebug(TAG, "now: ", ts, " last: ", lastTs);
        if (ts - lastTs < ONE_DAY_MS) {
            return;
        }

        // The callback stores the new config only on success with a non-empty string, but it
        // always records the time, so a failed fetch waits another full day.
        DomainHostConfigUpdateTask task = new DomainHostConfigUpdateTask(appContext,
                new BaseTask.ResponseCallback<UpdateResult>() {
                    @Override
                    public void onResponse(int what, String errorMessage, UpdateResult data) {
                        if (null != data && data.isSuccess()) {
                            String cfg = data.getConfig();
                            if (!TextUtils.isEmpty(cfg)) {
                                saveConfig(cfg);
                            }
                        }
                        saveUpdateTs(System.currentTimeMillis());
                        // Makes the next getHostIp or isHijacked re-read the stored config.
                        // domainMap is not cleared, so domains absent from the new config keep
                        // their old entries.
                        hostsLoaded = false;
                    }
                });
        task.execute();
    }

    private static DomainHostManager instance;

    /**
     * The context is used only by the first call; later arguments are ignored.
     */
    public static synchronized DomainHostManager getInstance(Context context) {
        if (null == instance) {
            instance = new DomainHostManager(context);
        }
        return instance;
    }

    /**
     * readConfigString treats a stored empty string as no config and uses the defaults.
     */
    private void saveConfig(String cfg) {
        String encrypt = encryptString(cfg, CFG_KEY);
        PreferenceUtils.putStringInFile(appContext, KEY_HOST_CFG, encrypt, PREF_FILE_NAME);
    }

    /**
     * Adds one DomainHosts per top-level key; a value that is not an object throws out of the
     * loop, keeping the domains added before it.
     */
    private void loadHostsFromJson(JSONObject j) {
        try {
            for (Iterator<String> iter = j.keys(); iter.hasNext(); ) {
                String domain = iter.next();
                JSONObject cfg = j.getJSONObject(domain);
                DomainHosts dh = new DomainHosts();
                dh.setDomain(domain);
                dh.parseJson(cfg);
                domainMap.put(domain, dh);
            }

        } catch (Throwable t) {
            SdkLog.logError(TAG, "load json error!", t.getLocalizedMessage());
            t.printStackTrace();
        }
    }

    /**
     * Set true before parsing, so a config that fails to parse is not retried until the callback
     * in updateHosts resets it.
     */
    private boolean hostsLoaded = false;

    private void loadHostsOnce() {
        if (hostsLoaded) {
            return;
        }

        hostsLoaded = true;
        SdkLog.logDebug(TAG, "load hosts b");
        JSONObject j = loadConfigObject();
        if (null != j) {
            loadHostsFromJson(j);
        }
        SdkLog.logDebug(TAG, "load hosts e");
    }

    /**
     * Exact string match of a five-digit operator code against the constants below; any other
     * string, including a longer id, yields null.
     */
    private DomainHosts.CarrierType carrierForOperatorCode(String operator) {
        if (TextUtils.isEmpty(operator)) {
            return null;
        }
        if (MCC_CM_46000.equals(operator) || MCC_CM_46002.equals(operator) || MCC_CM_46007
                .equals(operator) || MCC_CM_46004.equals(operator)) {
            return DomainHosts.CarrierType.CHINA_MOBILE;
        } else if (MCC_CU_46001.equals(operator) || MCC_CU_46006.equals(operator) ||
                MCC_CU_46009.equals(operator)) {
            return DomainHosts.CarrierType.CHINA_UNICOM;
        } else if (MCC_CT_46003.equals(operator) || MCC_CT_46005.equals(operator) ||
                MCC_CT_46011.equals(operator)) {
            return DomainHosts.CarrierType.CHINA_TELECOM;
        }
        return null;
    }

    private static final String MCC_CM_46000 = "46000";
    private static final String MCC_CM_46002 = "46002";
    private static final String MCC_CM_46004 = "46004";
    private static final String MCC_CM_46007 = "46007";
    private static final String MCC_CU_46001 = "46001";
    private static final String MCC_CU_46006 = "46006";
    private static final String MCC_CU_46009 = "46009";
    private static final String MCC_CT_46003 = "46003";
    private static final String MCC_CT_46005 = "46005";
    private static final String MCC_CT_46011 = "46011";

    /**
     * Falls back to DEFAULT_HOSTS_JSON when nothing is stored or decryption yields an empty
     * string.
     */
    private String readConfigString() {
        String cfg = PreferenceUtils.getStringInFile(appContext, KEY_HOST_CFG, "",
                PREF_FILE_NAME);
        SdkLog.logDebug(TAG, "read from pre: ", cfg);
        if (!TextUtils.isEmpty(cfg)) {
            cfg = decryptString(cfg, CFG_KEY);
            SdkLog.logDebug(TAG, "decrypt cfg: ", cfg);
        }
        if (TextUtils.isEmpty(cfg)) {
            cfg = DEFAULT_HOSTS_JSON;
        }
        SdkLog.logDebug(TAG, "getConfigString: ", cfg);
        return cfg;
    }

    private long getLastUpdateTs() {
        return PreferenceUtils.getLongInFile(appContext, KEY_UPDATE_TS, 0L, PREF_FILE_NAME);
    }

    private void saveUpdateTs(long ts) {
        PreferenceUtils.putLongInFile(appContext, KEY_UPDATE_TS, ts, PREF_FILE_NAME);
    }

    /**
     * Returns true only on the first insertion of a key; duplicates and empty keys give false.
     */
    private boolean markReported(String key) {

        if (TextUtils.isEmpty(key)) {
            return false;
        }

        if (!reportedHijacks.contains(key)) {
            reportedHijacks.add(key);
            return true;
        }
        return false;
    }

    /**
     * Base64-decodes, then DES-decrypts. Any failure, including desDecrypt returning null (which
     * makes new String throw), ends in the catch and returns "".
     */
    private String decryptString(String data, String key) {

        String result = "";
        byte[] decode = null;
        try {
            decode = Base64Utils.decode(data.getBytes(), 0);
            result = new String(desDecrypt(decode, key.getBytes()));
        } catch (Throwable t) {
            SdkLog.logError(TAG, "", t);
        }
        return result;
    }

    /**
     * Inverse of decryptString: DES-encrypts the platform-default bytes of data, then
     * Base64-encodes them; returns "" if an exception escapes.
     */
    private String encryptString(String data, String key) {
        String result = "";
        byte[] encrypt = null, encode = null;
        try {
            encrypt = desEncrypt(data.getBytes(), key.getBytes());
            encode = Base64Utils.encode(encrypt, 0);
            result = new String(encode);
        } catch (Throwable t) {
            SdkLog.logError(TAG, "", t);
        }
        return result;
    }

    /**
     * Seeds the shared Random once from the current time, this object's identity hash, and up to
     * the last six digits of the device id.
     */
    private void initRandom() {
        if (null != random) {
            return;
        }
        SdkLog.logDebug(TAG, "init r b");
        int raw = 0;
        try {
            String sn = FileUtils.getDeviceId(appContext);
            sn = StringUtils.toDigitString(sn);
            // For the digit string "12345678", m is 6 and "345678" is parsed; an empty or null
            // string throws instead, leaving raw at 0.
            int m = Math.min(sn.length(), 6);
            raw = Integer.parseInt(sn.substring(sn.length() - m, sn.length()));
        } catch (Exception e) {
        }
        random = new Random(System.currentTimeMillis() + System.identityHashCode(this) + raw);
        SdkLog.logDebug(TAG, "init r e");
    }

    /**
     * DES in CBC mode with PKCS5 padding, with the key bytes also used as the 8-byte IV. Returns
     * null for empty input or on any exception, such as a key whose length is not 8 bytes.
     */
    private byte[] desDecrypt(byte[] buf, byte[] key) {
        byte[] outBuf = null;

        if (null != buf && buf.length > 0) {
            try {
                IvParameterSpec ivspec = new IvParameterSpec(key);

                SecretKeySpec skeySpec = new SecretKeySpec(key, "DES");

                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivspec);
                outBuf = cipher.doFinal(buf);
            } catch (Exception e) {
                SdkLog.logError(TAG, e);
            }
        }
        return outBuf;
    }

    /**
     * Encrypting counterpart of desDecrypt, with the same mode, padding and key-as-IV; returns
     * null on empty input or failure.
     */
    private byte[] desEncrypt(byte[] buf, byte[] key) {
        byte[] outBuf = null;
        if (null != buf && buf.length > 0) {
            try {
                IvParameterSpec ivspec = new IvParameterSpec(key);

                SecretKeySpec skeySpec = new SecretKeySpec(key, "DES");

                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec);
                outBuf = cipher.doFinal(buf);
            } catch (Exception e) {
                SdkLog.logError(TAG, e);
            }
        }
        return outBuf;
    }
}
