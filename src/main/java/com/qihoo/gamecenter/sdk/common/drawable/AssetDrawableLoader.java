/*
 * Decodes images stored in packed .dat asset bundles into Drawables, choosing among up to four
 * density variants encoded in a packed int index. The high 16 bits of that index hold one nibble
 * per density (240, 320, 480, 640 dpi). initDensityConfig runs lazily on first load and sets the
 * order in which those nibbles are tried for the current screen. The loaders take the first
 * variant present, read its byte range through the bundle's offset table, scale it to the screen
 * density and memoize the Bitmap in a shared LRU cache. Bundle names are first resolved against
 * the files listed under the 360sdk_res asset folder, with a fallback match, and that mapping is
 * memoized; helpers build state backgrounds for Views from the same bundle.
 */
package com.qihoo.gamecenter.sdk.common.drawable;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.CollectionUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 从asset中的打包资源文件(.dat)按索引读取图片并生成Drawable
 */
public class AssetDrawableLoader {
    private static final String TAG = "GSDrawable";
    /**
     * Holds a single 0x4 bit placed in the 16-bit nibble layout for the screen's own bucket, e.g.
     * 0x4000 for 240 dpi; each loader shifts it by densityOffsets and then by 16 to form a test
     * mask.
     */
    private static int densityFactor;
    /**
     * Zero until initDensityConfig runs; every loader checks it to initialize lazily.
     */
    private static int screenDensityDpi;
    /**
     * Nibble shifts tried in priority order: a positive value moves the bit right toward the
     * higher-dpi nibbles, zero or negative moves it left. Example for 480 dpi: {0,-2,-1,1} tries
     * 480, 240, 320, then 640.
     */
    private static int[] densityOffsets;
    /**
     * Shared by all loaders, keyed by a bundle path concatenated with the resolved entry index.
     */
    private static BitmapLruCache<String, Bitmap> bitmapCache;
    private static List<String> assetResList; //asset目录下存在的资源名称列表
    /**
     * In the high 16 bits of a packed index, the nibbles from the top down describe the 240, 320,
     * 480 and 640 dpi variants. In each nibble, 0x4 is the present flag, 0x3 is an offset added to
     * the low-16-bit base index, and 0x8 is the nine-patch flag.
     */
    private static final int MASK_TOP_NIBBLE = 0xf0000000;
    private static final int MASK_BYTE_3 = 0x0f000000;
    private static final int MASK_BYTE_2 = 0x00f00000;
    private static final int MASK_BYTE_1 = 0x000f0000;
    private static final int MASK_LOW_16 = 0x0000ffff;
    private static final int NINE_PATCH_FLAG = 0x08;
    /**
     * One nibble is four bits, so each step of a densityOffsets value moves the mask by one
     * density.
     */
    private static final int NIBBLE_SHIFT = 4;
    private static final int INDEX_MASK = 0x03;
    private static HashMap<String, String> resNameMap; //接口资源映射本地资源表--暂时不支持多线程
    
    /**
     * Resolves respath to an existing asset via resolveAssetName, decodes the chosen density
     * variant of the packed entry, and wraps it as a NinePatchDrawable or BitmapDrawable. Returns
     * null for index 0, an unresolvable bundle, a read failure or an undecodable image.
     */
    public static Drawable loadDrawableFromAssets(Context context, String respath, int indexInFile) {
        if (indexInFile == 0) {
            return null;
        }

        // Initialization must come before the loop, which reads densityOffsets and densityFactor.
        if (screenDensityDpi == 0) {
            initDensityConfig(context);
        }

        // These defaults apply when no nibble matches: entry 0 of the table, decoded as 240 dpi
        // and not as a nine-patch.
        int dpi = 240;
        boolean isNinePatch = false;
        int realIndexInFile = 0;

        // 按屏幕密度的优先顺序查找索引中存在的密度位
        for (int i = 0; i < densityOffsets.length; ++i) {
            // Trace for a 240 dpi screen: offset 0 gives 0x4000, which shifts to 0x40000000 (top
            // nibble, 240 dpi); offset 1 gives 0x400, which shifts to 0x04000000 (320 dpi).
            int mask = (densityOffsets[i] > 0 ? (densityFactor >> (densityOffsets[i] * NIBBLE_SHIFT))
                    : (densityFactor << (-densityOffsets[i] * NIBBLE_SHIFT)));
            mask <<= 16;

            // Every bit of mask must be set, that is, the present flag of that density's nibble.
            if ((indexInFile & mask) != mask) {
                continue;
            }

            realIndexInFile = (indexInFile & MASK_LOW_16);
            // For the top nibble the shift by 28 brings it down to the low bits. The branches
            // below shift their own nibble down instead, and only the low four bits of rawValue
            // are used afterwards.
            int rawValue = indexInFile >> 28;

            if ((MASK_BYTE_3 & mask) == mask) {
                dpi = 320;
                rawValue = indexInFile >> 24;
            } else if ((MASK_BYTE_2 & mask) == mask) {
                dpi = 480;
                rawValue = indexInFile >> 20;
            } else if ((MASK_BYTE_1 & mask) == mask) {
                dpi = 640;
                rawValue = indexInFile >> 16;
            }

            // Example: index 0x4000000A has top nibble 0x4 (offset 0), so the entry is 10. A
            // nibble of 0xE (present, nine-patch, offset 2) on base 10 selects entry 12 as a
            // nine-patch.
            realIndexInFile += (rawValue & INDEX_MASK);
            isNinePatch = (rawValue & NINE_PATCH_FLAG) == NINE_PATCH_FLAG;
            break;
        }

        // The lookup key is the requested path plus the entry index, so a cached entry skips name
        // resolution and file reading entirely.
        Bitmap bitmap = bitmapCache.get(respath + realIndexInFile);
        if (null == bitmap) {
            long startTime = System.currentTimeMillis();
            // Name resolution runs only on a cache miss, and it may return a different bundle name
            // than the one requested.
            String resname = resolveAssetName(context, respath);
            SdkLog.logDebug(TAG, "检查名耗时：" + (System.currentTimeMillis() - startTime));
            if (TextUtils.isEmpty(resname)) {
                return null;
            }
            SdkLog.logDebug(TAG, "最终的resname=" + resname);
            DataInputStream dis = null;
            try {
                dis = new DataInputStream(context.getAssets().open(resname));
                int endOffset;
                int startOffset;
                int bufferSize;
                final byte[] rawData;

                // The bundle starts with a table of big-endian ints; entry n starts where the nth
                // int points and ends where the (n+1)th int points. Example: n=3 reads the ints at
                // bytes 12 and 16, leaving the stream at byte 20, so the next skip moves it on to
                // startOffset.
                dis.skip(realIndexInFile * 4);
                startOffset = dis.readInt();
                endOffset = dis.readInt();
                bufferSize = endOffset - startOffset;
                dis.skip(startOffset - (realIndexInFile * 4 + 8));
                rawData = new byte[bufferSize];

                // A read call may return fewer bytes than requested, so the loop runs until the
                // buffer is full. If the stream ends early, the loop stops and the unfilled tail
                // stays zero.
                for (int totalReaded = 0; ; ) {
                    int readed = 0;

                    readed = dis.read(rawData, totalReaded, bufferSize - totalReaded);

                    if (-1 == readed) {
                        break;
                    }

                    totalReaded += readed;

                    if (totalReaded == bufferSize) {
                        break;
                    }
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                // inDensity is the variant's density and inTargetDensity is the screen's, so
                // BitmapFactory scales the image; e.g. a 320 dpi variant on a 480 dpi screen is
                // enlarged by 1.5.
                options.inTargetDensity = screenDensityDpi;
                options.inDensity = dpi;
                bitmap = BitmapFactory.decodeByteArray(rawData, 0, bufferSize, options);

                if (null == bitmap) {
                    return null;
                }

                bitmapCache.put(resname + realIndexInFile, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // The stream is closed on every path, including the early null return after a
                // failed decode.
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (Exception e) {
                        SdkLog.logError(TAG, e.toString());
                    }
                }
            }
        }

        Drawable drawable = null;

        if (isNinePatch) {
            // The nine-patch chunk comes from the decoded bitmap itself, and the padding is read
            // from fixed offsets inside it.
            final byte[] chunk = bitmap.getNinePatchChunk();
            final Rect padding = new Rect();
            readNinePatchPadding(chunk, padding);
            drawable = new NinePatchDrawable(context.getResources(), bitmap, chunk, padding, null);
        } else {
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        }

        return drawable;
    }

    /**
     * Records the screen dpi and picks the nibble search order. Screens at 160 and 120 dpi use the
     * same 240, 320, 480, 640 order as 240 dpi, while unlisted densities try 240, 480, 320, 640.
     */
    public static void initDensityConfig(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenDensityDpi = metrics.densityDpi;

        switch (screenDensityDpi) {
            case 480:
                densityFactor = 0x40;
                densityOffsets = new int[]{0, -2, -1, 1};
                break;
            case 640:
                densityFactor = 0x04;
                densityOffsets = new int[]{0, -3, -2, -1};
                break;
            case 320:
                densityFactor = 0x400;
                densityOffsets = new int[]{0, -1, 1, 2};
                break;
            case 240:
                densityFactor = 0x4000;
                densityOffsets = new int[]{0, 1, 2, 3};
                break;
            case 160:
                densityFactor = 0x40000;
                densityOffsets = new int[]{1, 2, 3, 4};
                break;
            case 120:
                densityFactor = 0x400000;
                densityOffsets = new int[]{2, 3, 4, 5};
                break;
            default:
                densityFactor = 0x4000;
                densityOffsets = new int[]{0, 2, 1, 3};
                break;
        }
        // The cache is created only once, so later calls refresh only the density settings. Its
        // capacity argument is a third of maxMemory, capped to fit an int.
        if (bitmapCache == null) {
            long target = Runtime.getRuntime().maxMemory();
            bitmapCache = new BitmapLruCache<String, Bitmap>((int) Math.min(target / 3, Integer.MAX_VALUE));
        }
    }

    /**
     * Reads the four ints at byte offsets 12, 16, 20 and 24 of the chunk into left, right, top and
     * bottom, in that order.
     */
    public static void readNinePatchPadding(byte[] data, Rect padding) {
        padding.left = readIntLittleEndian(data, 0x0c);
        padding.right = readIntLittleEndian(data, 0x10);
        padding.top = readIntLittleEndian(data, 0x14);
        padding.bottom = readIntLittleEndian(data, 0x18);
    }

    /**
     * Assembles four bytes with the one at offset as least significant; e.g. bytes 05 00 00 00
     * give 5.
     */
    private static int readIntLittleEndian(byte[] data, int offset) {
        int p0 = (int)data[offset + 0];
        int p1 = (((int)data[offset + 1]) << 8);
        int p2 = (((int)data[offset + 2]) << 16);
        int p3 = (((int)data[offset + 3]) << 24);
        return p3 | p2 | p1 | p0;
    }
    
    /**
     * Loads three entries from the default bundle and installs a state list as the View's
     * background. Any failure is only logged, and if it occurs before setViewBackground the
     * background stays unchanged.
     */
    public static void applyStateBackground(Context context, View v, int defaultRid, int pressRid, int disableRid) {
        try {
            Drawable defaultBtnBg = loadDrawableById(context, defaultRid);
            Drawable pressBtnBg = loadDrawableById(context, pressRid);
            Drawable disableBtnBg = loadDrawableById(context, disableRid);

            // StateListDrawable uses the first state set the View's state satisfies, so order
            // matters. Pressed or focused enabled views get the pressed image and plain enabled
            // views the default one. A focused disabled view gets the pressed image, and the empty
            // set added last catches everything else.
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressBtnBg);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, pressBtnBg);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, defaultBtnBg);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, pressBtnBg);
            stateListDrawable.addState(new int[]{}, disableBtnBg);
            setViewBackground(v, stateListDrawable);
        } catch (Exception e) {
            SdkLog.logError(TAG, e.toString());
        }
    }

    public static void setViewBackground(View v, Drawable d) {
        v.setBackgroundDrawable(d);
    }
    
    /**
     * Maps packed ids onto the fixed bundle path, and resolveAssetName later maps that path to a
     * listed file; an id of 0 means no image.
     */
    public static Drawable loadDrawableById(Context context, int resId) {
        if (resId == 0) {
            return null;
        }

        return loadDrawableFromAssets(context, "360sdk_res/res_" + 806 + ".dat", resId);
    }

    /**
     * Lists the 360sdk_res asset folder on first use, and again whenever the cached list is empty
     * (e.g. after a failed listing), then checks for an exact file name.
     */
    private static boolean isResExist(Context context, String filename) {
        SdkLog.logDebug(TAG, "========isResExist========" + filename);
        if (assetResList == null) {
            assetResList = new ArrayList<String>();
            try {
                assetResList = Arrays.asList(context.getAssets().list("360sdk_res"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (assetResList.size() <= 0) {
            try {
                assetResList = Arrays.asList(context.getAssets().list("360sdk_res"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        SdkLog.logDebug(TAG, "========resList size========" + assetResList.size());
        try {
            return assetResList.contains(filename);

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 解析指定的资源Id
     */
    private static String parseResIdFromName(String resFileName) {
        // Accepts only names longer than ten characters of the form res_<a>_<b>.dat, with the
        // extension matched case-insensitively, and returns <b>. For example, res_790_1.dat gives
        // 1, while res_790_1_2.dat gives null.
        if (null == resFileName || resFileName.length() <= 10) {
            return null;
        }

        String[] array = resFileName.split("\\.");
        if (array == null || array.length != 2) {
            return null;
        }

        String ext = array[1];
        if (ext == null || ext.length() <= 0) {
            return null;
        }

        if (ext.compareToIgnoreCase("dat") != 0) {
            return null;
        }

        String part1 = array[0];
        if (part1 == null || part1.length() <= 0) {
            return null;
        }

        array = part1.split("_");

        if (array.length != 3) {
            return null;
        }

        String prefix = array[0];
        String sdkVersion = array[1];
        String id = array[2];

        if (!"res".equals(prefix)) {
            return null;
        }

        if (!TextUtils.isEmpty(id)) {
            return id;
        }

        return null;
    }

    //只查找asset目录下的资源文件
    private static String findMatchingResName(String resFileName) {
        SdkLog.logDebug(TAG, "========getListResName resFileName========:" + resFileName);
        SdkLog.logDebug(TAG, "========getListResName resList========:" + assetResList);

        // Relies on assetResList having been filled by isResExist, which resolveAssetName calls
        // first.
        if (assetResList == null || assetResList.size() < 1) {
            return null;
        }

        if (TextUtils.isEmpty(resFileName)) {
            return null;
        }

        // Below version 792, matching uses the last underscore part only: requesting res_800_1.dat
        // returns the first listed file of the form res_<x>_1.dat.
        if (SDKVersion.SDK_NEW_VERSION_CODE < 792) {
            //获取当前请求的资源的编号，只有编号
            String start = parseResIdFromName(resFileName);
            SdkLog.logDebug(TAG, "========getListResName start========:" + start);
            if (TextUtils.isEmpty(start)) {
                return null;
            }
            SdkLog.logDebug(TAG, "========getListResName 查找========");
            for (int i = 0; i < assetResList.size(); i++) {
                String localResName = assetResList.get(i);
                String local = parseResIdFromName(localResName);
                if (start.equals(local)) {
                    //已经找到了。
                    SdkLog.logDebug(TAG, "========getListResName 查找到了本地资源========：" + localResName);
                    return localResName;
                }
            }
        } else {
            // From version 792 on, the requested name only has to be of the form res_<x>.dat.
            // Every listed res_<y>.dat then becomes a candidate, whatever y is.
            String end = parseResSuffix(resFileName);
            if (TextUtils.isEmpty(end) || "null".equals(end)) {
                return null;
            }
            SdkLog.logDebug(TAG, "========getListResName >792查找========");
            List<String> results = new ArrayList<String>();
            for (int i = 0; i < assetResList.size(); i++) {
                String localResName = assetResList.get(i);
                String local = parseResSuffix(localResName);
                if (!TextUtils.isEmpty(local)) {
                    results.add(localResName);
                }
            }
            // The sort is lexicographic on whole names, so the last one is the greatest string;
            // e.g. res_806.dat ranks above res_1000.dat.
            Collections.sort(results);
            //取最后一个
            if (!CollectionUtils.isEmpty(results)) {
                String resname = results.get(results.size() - 1);
                SdkLog.logDebug(TAG, "========getListResName >792查找到了本地资源========：" + resname);
                return resname;
            }
        }

        return null;
    }

    /**
     * Two-part counterpart of parseResIdFromName: res_806.dat gives 806, and res_790_1.dat gives
     * null.
     */
    public static String parseResSuffix(String resFileName) {
        if (null == resFileName || resFileName.length() <= 10) {
            return null;
        }

        String[] array = resFileName.split("\\.");
        if (array == null || array.length != 2) {
            return null;
        }

        String ext = array[1];
        if (ext == null || ext.length() <= 0) {
            return null;
        }

        if (ext.compareToIgnoreCase("dat") != 0) {
            return null;
        }

        String part1 = array[0];
        if (part1 == null || part1.length() <= 0) {
            return null;
        }

        array = part1.split("_");

        if (array.length != 2) {
            return null;
        }

        String prefix = array[0];
        String id = array[1];

        if (!"res".equals(prefix)) {
            return null;
        }

        if (!TextUtils.isEmpty(id)) {
            return id;
        }

        return null;
    }

    public static Drawable loadDrawableForVersion(Context context, String respath, int indexInFile) {
        // Below version 792, respath is ignored and the bundle res_<code>_1.dat is used instead,
        // with code taken from SDKVersion.SDK_NEW_VERSION_CODE.
        if (SDKVersion.SDK_NEW_VERSION_CODE < 792) {
            String path = "360sdk_res/res_" + SDKVersion.SDK_NEW_VERSION_CODE + "_1.dat";
            SdkLog.logDebug("tag_res7dat", "respath:" + path);
            Drawable drawable = loadDrawableFromAssets(context, path, indexInFile);
            SdkLog.logDebug("tag_res7dat", "drawable:" + drawable);
            return drawable;
        }
        return loadDrawableFromAssets(context, respath, indexInFile);
    }

    /**
     * 从指定的AssetManager中加载资源文件里的图片
     */
    public static Drawable loadDrawableFromManager(Context context, String respath, int indexInFile, AssetManager am) {
        // Decodes the same way as loadDrawableFromAssets but reads respath directly from the given
        // AssetManager, with no name resolution, so the cache lookup and the store use the same
        // key.
        if (indexInFile == 0 || null == am) {
            return null;
        }

        if (screenDensityDpi == 0) {
            initDensityConfig(context);
        }

        int dpi = 240;
        boolean isNinePatch = false;
        int realIndexInFile = 0;

        // 按屏幕密度的优先顺序查找索引中存在的密度位
        for (int i = 0; i < densityOffsets.length; ++i) {
            int mask = (densityOffsets[i] > 0 ? (densityFactor >> (densityOffsets[i] * NIBBLE_SHIFT))
                    : (densityFactor << (-densityOffsets[i] * NIBBLE_SHIFT)));
            mask <<= 16;

            if ((indexInFile & mask) != mask) {
                continue;
            }

            realIndexInFile = (indexInFile & MASK_LOW_16);
            int rawValue = indexInFile >> 28;

            if ((MASK_BYTE_3 & mask) == mask) {
                dpi = 320;
                rawValue = indexInFile >> 24;
            } else if ((MASK_BYTE_2 & mask) == mask) {
                dpi = 480;
                rawValue = indexInFile >> 20;
            } else if ((MASK_BYTE_1 & mask) == mask) {
                dpi = 640;
                rawValue = indexInFile >> 16;
            }

            realIndexInFile += (rawValue & INDEX_MASK);
            isNinePatch = (rawValue & NINE_PATCH_FLAG) == NINE_PATCH_FLAG;
            break;
        }

        // The cache is shared with the other loader and keyed only by path and index, so the same
        // path opened through different AssetManagers shares entries.
        Bitmap bitmap = bitmapCache.get(respath + realIndexInFile);
        if (null == bitmap) {
            DataInputStream dis = null;
            try {
                dis = new DataInputStream(am.open(respath));
                int endOffset;
                int startOffset;
                int bufferSize;
                final byte[] rawData;

                dis.skip(realIndexInFile * 4);
                startOffset = dis.readInt();
                endOffset = dis.readInt();
                bufferSize = endOffset - startOffset;
                dis.skip(startOffset - (realIndexInFile * 4 + 8));
                rawData = new byte[bufferSize];

                for (int totalReaded = 0; ; ) {
                    int readed = 0;

                    readed = dis.read(rawData, totalReaded, bufferSize - totalReaded);

                    if (-1 == readed) {
                        break;
                    }

                    totalReaded += readed;

                    if (totalReaded == bufferSize) {
                        break;
                    }
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inTargetDensity = screenDensityDpi;
                options.inDensity = dpi;
                bitmap = BitmapFactory.decodeByteArray(rawData, 0, bufferSize, options);

                if (null == bitmap) {
                    return null;
                }

                bitmapCache.put(respath + realIndexInFile, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (Exception e) {
                        SdkLog.logError(TAG, e.toString());
                    }
                }
            }
        }

        Drawable drawable = null;

        if (isNinePatch) {
            final byte[] chunk = bitmap.getNinePatchChunk();
            final Rect padding = new Rect();
            readNinePatchPadding(chunk, padding);
            drawable = new NinePatchDrawable(context.getResources(), bitmap, chunk, padding, null);
        } else {
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        }

        return drawable;
    }

    /**
     * 读取资源文件中指定索引的原始数据
     */
    public static byte[] loadRawResBytes(Context context, String respath, int indexInFile) {
        // Decodes the index like the drawable loaders but ignores the dpi and nine-patch bits. It
        // reads from respath without resolution or caching and returns the raw bytes of the entry.
        if (screenDensityDpi == 0) {
            initDensityConfig(context);
        }

        if (indexInFile == 0) {
            return null;
        }

        int realIndexInFile = 0;

        for (int i = 0; i < densityOffsets.length; ++i) {
            // mask is a long here, but the values tested are the same as in the int version, since
            // every mask fits in 31 bits.
            long mask = (densityOffsets[i] > 0 ? (densityFactor >> (densityOffsets[i] * NIBBLE_SHIFT))
                    : (densityFactor << (-densityOffsets[i] * NIBBLE_SHIFT)));
            mask <<= 16;

            if ((indexInFile & mask) != mask) {
                continue;
            }

            realIndexInFile = (indexInFile & MASK_LOW_16);
            int rawValue = indexInFile >> 28;

            if ((MASK_BYTE_3 & mask) == mask) {
                rawValue = indexInFile >> 24;
            } else if ((MASK_BYTE_2 & mask) == mask) {
                rawValue = indexInFile >> 20;
            } else if ((MASK_BYTE_1 & mask) == mask) {
                rawValue = indexInFile >> 16;
            }

            realIndexInFile += (rawValue & INDEX_MASK);

            break;
        }

        DataInputStream dis = null;

        try {
            int endOffset;
            int startOffset;
            int bufferSize;
            final byte[] rawData;

            dis = new DataInputStream(context.getAssets().open(respath));
            dis.skip(realIndexInFile * 4);
            startOffset = dis.readInt();
            endOffset = dis.readInt();
            bufferSize = endOffset - startOffset;
            dis.skip(startOffset - (realIndexInFile * 4 + 8));
            rawData = new byte[bufferSize];

            for (int totalReaded = 0; ; ) {
                int readed = dis.read(rawData, totalReaded, bufferSize - totalReaded);

                if (-1 == readed) {
                    break;
                }

                totalReaded += readed;

                if (totalReaded == bufferSize) {
                    break;
                }
            }

            return rawData;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception e) {
                    SdkLog.logError(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 返回本地asset中可用的资源路径，结果缓存在映射表中；找不到时返回null
     *
     * @param resname 请求的资源路径
     */
    public static String resolveAssetName(Context context, String resname) {
        // Returns resname unchanged when its file name is listed in 360sdk_res, otherwise a
        // matched fallback prefixed with 360sdk_res/, or null.
        SdkLog.logDebug(TAG, "========assetResIsExist start========：" + resname);
        if (resNameMap == null) {
            resNameMap = new HashMap<String, String>();
        }

        //先查找有没有映射过，如果映射过，并且有值就直接取值返回
        if (resNameMap.containsKey(resname) && !TextUtils.isEmpty(resNameMap.get(resname))) {
            SdkLog.logDebug(TAG, resname + ",映射过，并且映射后的值为：" + resNameMap.get(resname));
            return resNameMap.get(resname);
        }

        SdkLog.logDebug(TAG, resname + ",没有映射过，判断是否在本地存在，存在直接映射");

        String filename = resname;
        // The folder is stripped only when there is exactly one slash, e.g. 360sdk_res/res_806.dat
        // becomes res_806.dat; other paths are compared whole against the listed names.
        if (!TextUtils.isEmpty(resname) && resname.startsWith("360sdk_res")) {
            String[] rr = resname.split("/");
            if (rr.length == 2) {
                filename = rr[1];
            }
        }
        SdkLog.logDebug(TAG, "========assetResIsExist filename========" + filename);
        if (isResExist(context, filename)) {
            resNameMap.put(resname, resname);
            SdkLog.logDebug(TAG, resname + ",本地存在，直接映射");
            return resname;
        } else {
            SdkLog.logDebug(TAG, "========不存在，重新读取母包版本号，重新查找下映射资源========");
            // findMatchingResName may return null, and isResExist then reports that name as
            // absent, so the miss is recorded as an empty string.
            filename = findMatchingResName(filename);
            SdkLog.logDebug(TAG, "========本地现有映射编号资源========" + filename);
            if (isResExist(context, filename)) {
                filename = "360sdk_res/" + filename;
                SdkLog.logDebug(TAG, "========本地现有编号资源存在 并映射成功，返回名========:" + filename);
                resNameMap.put(resname, filename);
                return filename;
            } else {
                resNameMap.put(resname, "");
            }
            SdkLog.logDebug(TAG, "========本地现有编号资源不存在========");
        }
        return null;
    }
}
