/*
 * Builds signed request URLs for a reporting client, along with helpers for the payloads and
 * replies. createSignUrl drives the main path. It passes the DES key through RsaPublicCipher and
 * adds the result as rkey. getParamsSign then MD5-signs the sorted pairs, and getSignByDES
 * DES-encrypts that sign into signid. Finally every pair is appended as a query string.
 * parseResult undoes the reply side with the same DES key, and the remaining helpers compress,
 * inflate, hex-format and hand-build JSON. No mutable state is shared: every member is static,
 * apart from the pair class.
 */
package com.qihoo.sdk.ureport.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.RsaPublicCipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class UReportUtils {

    /**
     * A mutable name/value holder. Its toString output, the name and value joined with no
     * separator, is exactly what getParamsSign sorts and hashes, so changing toString changes
     * every signature.
     */
    public static class UrlNameValuePair {
        private String name;

        private String value;

        public UrlNameValuePair(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // Name "a" with value "1" gives "a1". A null value gives "anull" through string
            // concatenation.
            return name + value;

        }
    }

    private static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";

    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
            'E', 'F' };

    /**
     * Returns null for null or empty input and for any cipher failure, because every exception is
     * swallowed. The same array serves as key and IV, so it must be exactly 8 bytes long, as
     * generateDesKey produces; any other length makes init throw and the result null.
     */
    public static byte[] decryptDES(byte[] decryptString, byte[] decryptKey) {
        byte[] byteMi = null;
        try {
            if (decryptString != null && decryptString.length > 0) {
                IvParameterSpec zeroIv = new IvParameterSpec(decryptKey);
                SecretKeySpec key = new SecretKeySpec(decryptKey, "DES");
                Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
                cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
                byteMi = cipher.doFinal(decryptString);
            }
        } catch (Exception e) {
        }

        return byteMi;
    }

    /**
     * Mirror of decryptDES with the same 8-byte key rule and null-on-failure behaviour. PKCS5
     * padding rounds output up to the next multiple of 8: 13 input bytes become 16, and 16 become
     * 24.
     */
    public static byte[] encryptDES(byte[] encryptString, byte[] encryptKey) {
        byte[] encryptedData = null;

        try {
            if (encryptString != null && encryptString.length > 0) {
                IvParameterSpec zeroIv = new IvParameterSpec(encryptKey);
                SecretKeySpec key = new SecretKeySpec(encryptKey, "DES");
                Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
                cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
                encryptedData = cipher.doFinal(encryptString);
            }
        } catch (Exception e) {
        }

        return encryptedData;
    }

    /**
     * Takes the first 8 of the 32 hex characters from generateRandomString. If that falls back to
     * the 13-digit millisecond timestamp, substring(0, 8) still has enough characters.
     */
    public static String generateDesKey() {
        String randomString = generateRandomString();
        String desKey = randomString.substring(0, 8);
        return desKey;
    }

    /**
     * Deterministic: the key is the first 8 lowercase hex characters of the MD5 of the argument. A
     * null argument makes encode return null, and substring then throws NullPointerException.
     */
    public static String generateDesKey(String lastSeqCloud) {
        String encodeV = encode(lastSeqCloud);
        String desKey = encodeV.substring(0, 8);
        return desKey;
    }

    /**
     * Sixteen random bytes become 32 uppercase hex characters. Only if SHA1PRNG is unavailable
     * does it return the current time in decimal milliseconds instead.
     */
    public static String generateRandomString() {
        try {
            SecureRandom prng = SecureRandom.getInstance("SHA1PRNG");

            byte[] random = new byte[16];
            prng.nextBytes(random);
            return toHexString(random);
        } catch (NoSuchAlgorithmException e) {

        }

        return Long.toString(System.currentTimeMillis());
    }

    /**
     * Inflates a zlib stream in 1024-byte chunks until the inflater reports the end. compressed
     * must be non-null, since its length is read before the try. Any exception yields null, and
     * end() in the finally block always releases the inflater.
     */
    public static byte[] getGZipUncompress(byte[] compressed) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(compressed.length);

        Inflater inflater = new Inflater();
        byte[] bytesToWrite = null;

        try {
            inflater.setInput(compressed);
            byte[] buffer = new byte[1024];
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                out.write(buffer, 0, count);
            }

            bytesToWrite = out.toByteArray();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            inflater.end();
        }

        return bytesToWrite;
    }

    /**
     * Sorting the name+value strings makes the result independent of list order. Pairs (b,2),(a,1)
     * join to "a1b2", which is then MD5-hashed into 32 lowercase hex characters.
     */
    public static String getParamsSign(List<UrlNameValuePair> params) {
        List<String> paramList = new ArrayList<String>();
        for (UrlNameValuePair urlNameValuePair : params) {
            QLOG.debug("ReportLogic", "valuePair=" + urlNameValuePair.toString());
            paramList.add(urlNameValuePair.toString());
        }
        Collections.sort(paramList);
        StringBuilder joinString = new StringBuilder();
        for (String pair : paramList) {
            joinString.append(pair);
        }
        QLOG.debug("ReportLogic", "sss=" + joinString.toString());
        return encode(joinString.toString());
    }

    /**
     * Joins pairs in the given order as name=value separated by "&", without URL-encoding, then
     * DES-encrypts with desKey's bytes. [(sign,abc),(id,7)] becomes "sign=abc&id=7". An empty list
     * gives an empty string, for which encryptDES returns null.
     */
    public static byte[] getSignByDES(List<UrlNameValuePair> params, String desKey) {
        StringBuilder sb = new StringBuilder();
        byte[] desStr = null;
        for (int i = 0; i < params.size(); i++) {
            UrlNameValuePair param = params.get(i);
            sb
                    .append(param.getName())
                    .append("=")
                    .append(param.getValue());
            if (i != params.size() - 1) {
                sb.append("&");
            }
        }
        QLOG.debug("ReportLogic", "sb=" + sb.toString());
        desStr = encryptDES(sb.toString().getBytes(), desKey.getBytes());
        return desStr;

    }

    public static boolean isNetworkAvailable(Context context) {
        return FileUtils.isNetworkAvailable(context);
    }

    /**
     * Keeps the first value for a name: a later call with an existing name does nothing. An empty
     * name or a null list is ignored, while a null value is stored as given.
     */
    public static void makePair(List<UrlNameValuePair> params, String name, String value) {
        if (TextUtils.isEmpty(name) || null == params)
            return;
        for (int i = 0; i < params.size(); i++) {
            UrlNameValuePair valuePair = params.get(i);
            if (null != valuePair && !TextUtils.isEmpty(valuePair.getName()) && valuePair.getName().equals(name)) {
                return;
            }
        }
        params.add(new UrlNameValuePair(name, value));

    }

    /**
     * If decryptDES returns null, new String(null, ...) throws and sends control to the JSON
     * branch. Valid JSON input is re-serialised, and anything else is returned unchanged. Flag 0
     * is Base64.DEFAULT.
     */
    public static String parseResult(String resultStr, String resultKey) {
        if (resultStr == null || resultKey == null)
            return null;
        // Falls back to the raw input when it is neither encrypted nor JSON
        String jsonStr = resultStr;
        try {
            byte[] byteResult = Base64.decode(resultStr, 0);
            byte[] byteJson = decryptDES(byteResult, resultKey.getBytes());
            jsonStr = new String(byteJson, "UTF-8");
        } catch (Exception e) {
            try {
                JSONObject jsonObject = new JSONObject(resultStr);
                jsonStr = jsonObject.toString();
            } catch (Exception exception) {
            }
        }
        return jsonStr;
    }

    /**
     * Builds JSON text by concatenation. JSONArray and JSONObject values, and strings that parse
     * as a JSON object or array, are inserted raw. All other values are quoted through their
     * toString with no escaping. A null or empty map returns the four-letter string "null". Keys
     * are cast to String for String and JSON-typed values. {a:"x", b:"[1]"} yields
     * {"a":"x","b":[1]}, in the map's iteration order.
     */
    public static String simpleMapToJsonStr(Map data) {
        if (null != data && !data.isEmpty()) {
            String dataJson = "{";
            Object key = "";
            Object value = "";
            for (Object obj : data.keySet()) {
                key = obj;
                value = data.get(key);
                if (value instanceof JSONArray) {
                    if (((String) key).equals("rolename")) {
                        QLOG.debug("ReportLogic", "srolename=====" + value);
                    }
                    dataJson += "\"" + key + "\":" + value + ",";
                } else if (value instanceof JSONObject) {
                    if (((String) key).equals("rolename")) {
                        QLOG.debug("ReportLogic", "srolename=====" + value);
                    }
                    dataJson += "\"" + key + "\":" + value + ",";
                } else if (value instanceof String) {
                    try {
                        new JSONObject((String) value);
                        if (((String) key).equals("rolename")) {
                            QLOG.debug("ReportLogic", "srolename1=====" + value);
                        }
                        dataJson += "\"" + key + "\":" + value + ",";
                        continue;
                    } catch (Exception e) {

                    }

                    try {
                        new JSONArray((String) value);
                        if (((String) key).equals("rolename")) {
                            QLOG.debug("ReportLogic", "srolename2=====" + value);
                        }
                        dataJson += "\"" + key + "\":" + value + ",";
                    } catch (Exception e) {
                        dataJson += "\"" + key + "\":" + "\"" + data.get(key) + "\"" + ",";
                    }
                } else {
                    dataJson += "\"" + key + "\":" + "\"" + data.get(key) + "\"" + ",";
                }
            }
            // The map is non-empty here, so there is always a trailing comma to replace with the
            // closing brace.
            dataJson = dataJson.substring(0, dataJson.length() - 1) + "}";
            return dataJson;
        }
        return "null";
    }

    /**
     * Each byte becomes two uppercase digits, high nibble first. Masking before the unsigned shift
     * keeps sign extension out of the index, so (byte)0xA5 gives "A5".
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[bytes[i] & 0xf]);
        }
        return sb.toString();
    }

    /**
     * Uses compression level 4 and the platform default charset, and returns null on failure.
     * Output is zlib-wrapped, which is what getGZipUncompress's default Inflater expects.
     */
    public static byte[] getGZipCompressed(String text) {
        byte[] byteCopressed = null;
        try {
            byte[] input = text.getBytes();
            ByteArrayOutputStream out = new ByteArrayOutputStream(input.length);

            Deflater deflater = new Deflater();
            deflater.setLevel(4);
            deflater.setInput(input, 0, input.length);
            deflater.finish();
            byte[] buffer = new byte[1024];
            while (!deflater.finished()) {
                int count = deflater.deflate(buffer);
                out.write(buffer, 0, count);
            }

            deflater.end();
            byteCopressed = out.toByteArray();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteCopressed;
    }

    /**
     * Produces lowercase MD5 hex. Negative bytes are shifted up by 256 and values under 16 get a
     * leading zero, so the result is always 32 characters: byte 0x0a gives "0a". A null argument
     * returns null.
     */
    public static String encode(String aValue) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(aValue.getBytes());
            byte[] res = digest.digest();
            StringBuffer buff = new StringBuffer("");
            for (int i = 0; i < res.length; i++) {
                int byteValue = res[i];
                if (byteValue < 0)
                    byteValue += 256;
                if (byteValue < 16)
                    buff.append("0");
                buff.append(Integer.toHexString(byteValue));
            }
            return buff.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Appends rkey and signid to the caller's urlParams list itself, so reusing one list across
     * calls repeats those pairs. signParams and signIdParams feed only the signature and signid,
     * never the query string.
     */
    public static String createSignUrl(String baseUrl, List<UrlNameValuePair> urlParams,
                                       List<UrlNameValuePair> signParams, List<UrlNameValuePair> signIdParams,
                                       String desKey) {
        byte[] rkeyBytes = RsaPublicCipher.rsaPublicEncrypt(desKey.getBytes());

        String rkeyStr = new String(android.util.Base64.encode(rkeyBytes, android.util.Base64.DEFAULT));
        QLOG.debug("ReportLogic", "rkey=" + rkeyStr);
        // Base64.DEFAULT wraps lines, and the newlines are removed here before rkey joins the
        // signed pairs.
        rkeyStr = rkeyStr.replace("\n","");
        QLOG.debug("ReportLogic", "rkey=" + rkeyStr);
        if (urlParams == null) {
            urlParams = new ArrayList<UrlNameValuePair>();
        }
        urlParams.add(new UrlNameValuePair("rkey", rkeyStr));
        String signString = "";
        if (null == signParams || signParams.isEmpty()) {
            // rkey was added just above, so the MD5 sign always covers it along with the URL pairs
            // and any signParams.
            signString = getParamsSign(urlParams);
        } else {
            List<UrlNameValuePair> paramList = new ArrayList<UrlNameValuePair>();
            paramList.addAll(urlParams);
            paramList.addAll(signParams);
            signString = getParamsSign(paramList);
        }
        QLOG.debug("ReportLogic", "sign=" + signString);
        List<UrlNameValuePair> signIDParams = new ArrayList<UrlNameValuePair>();
        signIDParams.add(new UrlNameValuePair("sign", signString));
        if (null != signIdParams && !signIdParams.isEmpty()) {
            signIDParams.addAll(signIdParams);
        }
        byte[] signByte = getSignByDES(signIDParams, desKey);
        // Unlike rkey, signid keeps its Base64 line breaks. URLEncoder later percent-encodes them
        // in the query.
        String signid = new String(android.util.Base64.encode(signByte, android.util.Base64.DEFAULT));
        QLOG.debug("ReportLogic", "signid=" + signid);
        urlParams.add(new UrlNameValuePair("signid", signid));
        StringBuilder url = new StringBuilder();
        url.append(baseUrl);
        // "?" is added only if absent. Each pair gets a leading "&" unless the URL ends in "?".
        // Base "/r" with (a,1),(b,2) gives "/r?a=1&b=2", while base "/r?x=1" gives
        // "/r?x=1&a=1&b=2".
        if (-1 == url.indexOf("?")) {
            url.append("?");
        }

        for (int i = 0, len = urlParams.size(); i < len; i++) {
            if ('?' != url.charAt(url.length() - 1)) {
                url.append("&");
            }
            // Empty or null values skip encoding and produce "name=" or "name=null". Non-empty
            // values go through URLEncoder.
            if (TextUtils.isEmpty((urlParams.get(i)).getValue())) {
                url.append((urlParams.get(i)).getName() + "=" + (urlParams.get(i)).getValue());
            } else {
                url.append((urlParams.get(i)).getName() + "=" + URLEncoder.encode((urlParams.get(i)).getValue()));
            }

        }
        QLOG.debug("ReportLogic", "url=" + url.toString());
        return url.toString();
    }


}
