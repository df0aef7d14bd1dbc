/*
 * Holds one game's listing, version and download state as a mutable bean that Android can pass
 * between components as a Parcelable. Setters fill the fields, and derived getters turn raw byte
 * counts into megabyte text and percentages, turn speed into KB/s or MB/s text, and pick which of
 * three download addresses applies from the type field. Only twenty fields survive parceling, and
 * writeToParcel and the Parcel constructor must keep them in the same order. The logo bitmap is
 * decoded from the local logo path on demand and cached until recycleLogo releases it.
 */
package com.qihoo.gamecenter.sdk.suspend.localapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.qihoo.gamecenter.sdk.common.utils.StreamUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class GameApp implements Parcelable {
    private String appName;
    private String appicon;
    private String rating;
    private int versionCode;
    private int category;
    private int infoId;
    private long updateSize;//更新文件大小
    private boolean hazeDiff;//是否为差分升级
    private long diffSize;//差分升级包大小
    private boolean needWriteDataBase;
    private String updateDownLoadUrl;//更新包下载地址
    private String updateNotes;  //更新说明
    private int operateType;
    private String operateType2;
    private String id;
    private String backupUrl;
    private String backupPath;
    private String strategy;
    private String patchInfo;
    /**
     * Numeric text parsed by getDownloadTimesText and getDownloadTimesShort; null or empty counts
     * as zero there.
     */
    private String downloadTimes;
    private boolean selected;
    private String diffUrl; //差分包url
    private String softId;
    private String shareUrl;
    private String gift;
    private String baikeName;
    private String baikeAlias;
    private String unique;
    /**
     * Compared with versionCode by isUpdatable.
     */
    private int onLineVersionCode;
    private String onLineVersionName;
    private long lastTriggerTime = 0;  // 最近一次触发下载的时间
    private long lastDownloadTime;
    private String endState;
    private String versionName;

    /**
     * Download address chosen by getAppUrl and matched by equals when type is TYPE_URL.
     */
    private String url;
    /**
     * Selects TYPE_URL, TYPE_UPDATE or TYPE_DIFF; the default 0 matches none of them, so getAppUrl
     * returns an empty string until setType is called.
     */
    private int type;
    private String packageName;
    private String updateWords;  // 更新提示文字

    private int hasGift;
    private int hasStrategy;
    private String sourceDir;
    private String shortWords;

    /**
     * Starts at STATUS_UNKNOWN and is meant to hold one of the STATUS_ constants.
     */
    private int status = -1;  //状态
    private long fileSize = 0;//文件大小
    private long downSize = 0;//下载大小
    /**
     * Interpreted by getSpeedText: values from 0 to 999 are printed as KB/s, others are divided by
     * 1024 and printed as MB/s.
     */
    private long speed = 0;

    private long lastTriggerDuration = 0;    // 最近触发下载的时长

    private String fromUrl;
    // 下载地址类型，决定 getAppUrl() 返回哪个地址
    public static final int TYPE_URL = 1;
    public static final int TYPE_UPDATE = 2;
    public static final int TYPE_DIFF = 3;
    // 下载状态
    public static final int STATUS_UNKNOWN = -1;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_FINISHED = 3;
    private String savePath;  // 包存储路径
    /**
     * File path that getLogoBitmap opens; exposed through getLogoPath and setLogoPath.
     */
    private String localLogo;
    private int hasFetched;
    private boolean temp;
    private boolean isLocal;
    /**
     * Cache filled by getLogoBitmap and cleared by recycleLogo; it is not parceled.
     */
    private Bitmap logoBitmap;
    private String sourceUrl;
    private String logoUrl;

    public GameApp() {
    }

    public String getId() {
        return id;
    }

    public String getBackupUrl() {
        return backupUrl;
    }

    public String getBackupPath() {
        return backupPath;
    }

    public String getStrategy() {
        return strategy;
    }

    public long getLastTriggerDuration() {
        return lastTriggerDuration;
    }

    public long getLastTriggerTime() {
        return lastTriggerTime;
    }

    public String getLogoPath() {
        return localLogo;
    }

    /**
     * Returns the cached bitmap while it is live, otherwise decodes the file at the logo path
     * again; a missing file prints the stack trace and yields null, and the cache then stays empty
     * so the next call retries.
     */
    public Bitmap getLogoBitmap() {
        if (logoBitmap == null || logoBitmap.isRecycled()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(this.getLogoPath());
                // Assigns and returns in one step so that a successful decode is cached; if
                // decodeStream cannot decode the data it returns null and the cache stays null.
                return logoBitmap = BitmapFactory.decodeStream(in);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs on success and on failure alike; the decoded bitmap no longer needs the
                // stream, so closing it here is harmless.
                StreamUtils.closeQuietly(in);
            }
        }
        return logoBitmap;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getOnLineVersionCode() {
        return onLineVersionCode;
    }

    public String getOnLineVersionName() {
        return onLineVersionName;
    }

    public int getOperateType() {
        return operateType;
    }

    public String getOperateType2() {
        return operateType2;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Both sizes are divided by the same 1024 * 1024, so the ratio equals downSize / fileSize in
     * bytes; the result is truncated to an int and is not clamped to 100.
     */
    public int getPercentOfDownload() {
        int percent;

        double mFileSize = Double.valueOf(this.fileSize) / 1024 / 1024;
        double mDownSize = Double.valueOf(this.downSize) / 1024 / 1024;

        // Guards against dividing by zero: a fileSize of 0 or below gives 0. Example: fileSize
        // 2097152 and downSize 524288 give 2.0 and 0.5 MB, so 0.25 * 100 = 25.
        if (mFileSize > 0)
            percent = (int) ((double) (mDownSize / mFileSize) * 100);
        else
            percent = 0;

        return percent;
    }

    public String getRating() {
        return rating;
    }

    public String getSavePath() {
        return savePath;
    }

    /**
     * Gives how many bytes the diff package saves against the full update; a diffSize of 0 means
     * no diff is known and returns 0. Example: updateSize 10000000 and diffSize 3000000 return
     * 7000000.
     */
    public long getUpdateDelta() {
        if (diffSize == 0) {
            return 0;
        } else {
            return updateSize - diffSize;
        }
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getFromUrl() {
        return fromUrl;
    }

    public String getShortWords() {
        return shortWords;
    }

    public String getUpdateNotes() {
        return updateNotes;
    }

    public String getSoftId() {
        return softId;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public long getSpeedValue() {
        return speed;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getPatchInfo() {
        return patchInfo;
    }

    public String getUnique() {
        return unique;
    }

    public String getAppIcon() {
        return appicon;
    }

    public String getAppName() {
        return appName;
    }

    public long getLastDownloadTime() {
        return lastDownloadTime;
    }

    public String getBaikeName() {
        return baikeName;
    }

    public String getUpdateWords() {
        return updateWords;
    }

    public int getInfoId() {
        return infoId;
    }

    public long getDiffSize() {
        return diffSize;
    }

    /**
     * Two apps are equal when their package names match, or when the address selected by this
     * object's type matches the same field of the other object; each check only sets the flag, so
     * any one match is enough.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o){
            return true;
        }
        if(o == null){
            return false;
        }
        GameApp gameapp = (GameApp) o;
        boolean isEqueal = false;
        if(this.packageName != null && this.packageName.equals(gameapp.packageName)){
            isEqueal = true;
        }
        // Only this object's type is checked, not the other object's type.
        if(this.url != null && this.url.equals(gameapp.url) && this.type == TYPE_URL){
            isEqueal = true;
        }
        if(this.updateDownLoadUrl != null && this.updateDownLoadUrl.equals(gameapp.updateDownLoadUrl) && this.type == TYPE_UPDATE){
            isEqueal = true;
        }
        if(this.diffUrl != null && this.diffUrl.equals(gameapp.diffUrl) && this.type == TYPE_DIFF){
            isEqueal = true;
        }
        return isEqueal;
    }

    public String getDiffUrl() {
        return diffUrl;
    }

    public long getUpdateSize() {
        return updateSize;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getBaikeAlias() {
        return baikeAlias;
    }

    public int getType() {
        return type;
    }

    /**
     * Mixes packageName and url with the multiplier 31, counting a null field as 0; type,
     * updateDownLoadUrl and diffUrl do not take part.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((packageName == null) ? 0 : packageName.hashCode());
        result = prime * result + ((url == null) ? 0 : url.hashCode());
        return result;
    }

    public String getVersionName() {
        return versionName;
    }

    public long getDownSize() {
        return downSize;
    }

    public int getCategory() {
        return category;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Strictly lower local code means an update exists; equal codes return false.
     */
    public boolean isUpdatable() {
        return versionCode < onLineVersionCode;
    }

    public boolean isHazeDiff() {
        return hazeDiff;
    }

    /**
     * Values below 10000 are parsed again with Integer.valueOf, so they must be whole numbers,
     * while larger values are divided by 10000 and truncated. Example: "25000" becomes 2 and gives
     * the ten-thousand form; "800" gives 800 directly.
     */
    public String getDownloadTimesText() {
        // "".equals(null) is false, so a null value also reaches the null check and takes the zero
        // branch.
        if (!"".equals(this.downloadTimes) && this.downloadTimes != null) {
            double mTimes = Double.valueOf(this.downloadTimes);
            if (mTimes < 10000) {
                return "本周" + Integer.valueOf(this.downloadTimes) + "次下载";
            } else {
                return "本周" + (int)(Double.valueOf(this.downloadTimes) / 10000) + "万次下载";
            }
        } else {
            return "本周0次下载";
        }
    }

    public String getUpdateUrlValue() {
        return updateDownLoadUrl;
    }

    public boolean isNeedWriteDataBase() {
        return needWriteDataBase;
    }

    public String getDownloadTimes() {
        return downloadTimes;
    }

    public String getEndState() {
        return endState;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public boolean isTemp() {
        return temp;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Returns the field that matches type; any other type gives an empty string rather than null,
     * though the chosen field itself may still be null.
     */
    public String getAppUrl() {
        if (getType() == TYPE_URL) {
            return url;
        } else if (getType() == TYPE_UPDATE) {
            return updateDownLoadUrl;
        } else if (getType() == TYPE_DIFF) {
            return diffUrl;
        }

        return "";
    }

    /**
     * Frees the cached bitmap's pixel memory and clears the cache, so any bitmap handed out
     * earlier must not be drawn afterwards; the next getLogoBitmap call decodes the file again.
     */
    public void recycleLogo() {
        if (logoBitmap == null) {
            return;
        }
        logoBitmap.recycle();
        logoBitmap = null;
    }

    /**
     * Formats bytes as megabytes with two decimals. Example: 1572864 / 1024 / 1024 = 1.5, giving
     * "1.50MB". String.format uses the default locale, so the decimal separator can differ.
     */
    public String getFileSizeText() {
        String text;

        // 文件大小: fileSize. 获得多少M
        double mTxFileSize = Double.valueOf(this.fileSize) / 1024 / 1024;
        text = String.format("%.2f", mTxFileSize) + "MB";

        return text;
    }

    /**
     * Same formatting as getFileSizeText, applied to diffSize.
     */
    public String getDiffSizeText() {
        String text;

        // 文件大小: diffSize. 获得多少M
        double mTxFileSize = Double.valueOf(this.diffSize) / 1024 / 1024;
        text = String.format("%.2f", mTxFileSize) + "MB";

        return text;
    }

    /**
     * Same formatting as getFileSizeText, applied to downSize.
     */
    public String getDownSizeText() {
        // 下载大小: downSize 已下载多少M
        double mTxDownSize = (double)downSize / 1024 / 1024;

        return String.format("%.2f", mTxDownSize) + "MB";
    }

    /**
     * Same parsing and thresholds as getDownloadTimesText, but without the weekly prefix. Example:
     * "12000" becomes 1 with the ten-thousand suffix.
     */
    public String getDownloadTimesShort() {
        if (!"".equals(this.downloadTimes) && this.downloadTimes != null) {
            double mTimes = Double.valueOf(this.downloadTimes);
            if (mTimes < 10000) {
                return Integer.valueOf(this.downloadTimes) + "次下载";
            } else {
                return (int)(Double.valueOf(this.downloadTimes) / 10000) + "万次下载";
            }
        } else {
            return "0次下载";
        }
    }

    /**
     * Prints most fields for logging; logoBmp shows the Bitmap object's own toString rather than
     * any pixel data.
     */
    @Override
    public String toString() {
        return "GameApp [gift=" + gift + ", url=" + url + ", savePath="
                + savePath + ", status=" + status + ", fileSize=" + fileSize
                + ", downSize=" + downSize + ", appicon=" + appicon
                + ", appName=" + appName + ", packageName=" + packageName
                + ", speed=" + speed
                + ", needWriteDataBase=" + needWriteDataBase + ", rating="
                + rating + ", lastTriggerDuration=" + lastTriggerDuration
                + ", localLogo=" + localLogo + ", logoBmp=" + logoBitmap
                + ", versionName=" + versionName + ", shortWords=" + shortWords
                + ", download_times=" + downloadTimes + ", baikeName="
                + baikeName + ", end_state=" + endState + ", unique=" + unique
                + ", logoUrl=" + logoUrl + ", onLineVersionCode="
                + onLineVersionCode + ", onLineVersionName="
                + onLineVersionName + ", updateDownLoadUrl="
                + updateDownLoadUrl + ", diffUrl=" + diffUrl
                + ", updateWords=" + updateWords + ", diff_size=" + diffSize
                + ", update_size=" + updateSize + ", hazeDiff=" + hazeDiff
                + ", category=" + category + ", baikename=" + baikeAlias
                + ", hasGift=" + hasGift + ", hasStrategy=" + hasStrategy
                + ", id=" + id + ", downloadurl=" + "" + ", versionCode="
                + versionCode + ", soft_id=" + softId + ", lastTriggerTime="
                + lastTriggerTime + ", operateType=" + operateType
                + ", isLocal=" + isLocal + ", operateType2=" + operateType2
                + ", temp=" + temp + ", sourceDir=" + sourceDir
                + ", hasFetched=" + hasFetched + "]";
    }

    /**
     * Negative speeds and speeds of 1000 or more take the MB/s branch. Example: 2048 gives
     * "2.00MB/s", 1000 gives 0.9765625, shown as "0.98MB/s", and 512 gives "512KB/s".
     */
    public String getSpeedText() {
        String speedText;
        if (speed >= 0 && speed < 1000) {
            speedText = speed + "KB/s";
        } else {
            speedText = String.format("%.2f", (double)speed / 1024) + "MB/s";
        }

        return speedText;
    }

    /**
     * Same formatting as getFileSizeText, applied to updateSize.
     */
    public String getUpdateSizeText() {
        String text;

        // 文件大小: updateSize 获得多少M
        double mTxUpdateSize = Double.valueOf(this.updateSize) / 1024 / 1024;
        text = String.format("%.2f", mTxUpdateSize) + "MB";

        return text;
    }

    public String getGift() {
        return gift;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes twenty fields in a fixed order that the Parcel constructor reads back in the same
     * order; flags are ignored. Fields not written, such as versionCode, diffSize and the logo
     * path, come back as defaults after unparceling, so isUpdatable then compares 0 with
     * onLineVersionCode.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(url);
        out.writeString(updateDownLoadUrl);
        out.writeString(diffUrl);
        out.writeInt(type);
        out.writeString(savePath);
        out.writeInt(status);
        out.writeLong(fileSize);
        out.writeLong(downSize);
        out.writeString(appicon);
        out.writeString(appName);
        out.writeString(packageName);
        out.writeLong(speed);
        out.writeString(sourceDir);
        out.writeInt(onLineVersionCode);
        out.writeString(shareUrl);
        out.writeString(backupUrl);
        out.writeString(backupPath);
        out.writeString(strategy);
        out.writeString(updateNotes);
        out.writeString(patchInfo);
    }

    /**
     * Used by Android to rebuild instances from a Parcel; newArray supplies typed arrays of the
     * requested size.
     */
    public static final Parcelable.Creator<GameApp> CREATOR = new Parcelable.Creator<GameApp>() {
        @Override
        public GameApp createFromParcel(Parcel in) {
            return new GameApp(in);
        }

        @Override
        public GameApp[] newArray(int size) {
            return new GameApp[size];
        }
    };

    /**
     * Reads in exactly the order used by writeToParcel; adding, removing or reordering a field on
     * one side without the other shifts every later value into the wrong field.
     */
    public GameApp(Parcel source) {
        this.url = source.readString();
        this.updateDownLoadUrl = source.readString();
        this.diffUrl = source.readString();
        this.type = source.readInt();
        this.savePath = source.readString();
        this.status = source.readInt();
        this.fileSize = source.readLong();
        this.downSize = source.readLong();
        this.appicon = source.readString();
        this.appName = source.readString();
        this.packageName = source.readString();
        this.speed = source.readLong();
        this.sourceDir = source.readString();
        this.onLineVersionCode = source.readInt();
        this.shareUrl = source.readString();
        this.backupUrl = source.readString();
        this.backupPath = source.readString();
        this.strategy = source.readString();
        this.updateNotes = source.readString();
        this.patchInfo = source.readString();
    }

    public int getHasFetched() {
        return hasFetched;
    }

    public int getHasGift() {
        return hasGift;
    }

    public int getHasStrategy() {
        return hasStrategy;
    }

    public void setPatchInfo(String patchinfo) {
        this.patchInfo = patchinfo;
    }

    public void setBackupUrl(String backupUrl) {
        this.backupUrl = backupUrl;
    }

    public void setUpdateDownLoadUrl(String updateDownLoadUrl) {
        this.updateDownLoadUrl = updateDownLoadUrl;
    }

    public void setUpdateWords(String updateWords) {
        this.updateWords = updateWords;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setAppIcon(String appicon) {
        this.appicon = appicon;
    }

    public void setBaikeName(String baikeName) {
        this.baikeName = baikeName;
    }

    public void setBaikeAlias(String baikeAlias) {
        this.baikeAlias = baikeAlias;
    }

    public void setBackupPath(String backupPath) {
        this.backupPath = backupPath;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setDiffUrl(String diffUrl) {
        this.diffUrl = diffUrl;
    }

    public void setDownloadTimes(String downloadTimes) {
        this.downloadTimes = downloadTimes;
    }

    public void setEndState(String endState) {
        this.endState = endState;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUnique(String unique) {
        this.unique = unique;
    }

    /**
     * Changing the path does not clear the cached bitmap, so getLogoBitmap keeps returning the old
     * image until recycleLogo is called.
     */
    public void setLogoPath(String localLogo) {
        this.localLogo = localLogo;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setOnLineVersionName(String onLineVersionName) {
        this.onLineVersionName = onLineVersionName;
    }

    public void setShortWords(String shortWords) {
        this.shortWords = shortWords;
    }

    /**
     * Stores the text returned by getUpdateNotes.
     */
    public void setNotes(String updateNotes) {
        this.updateNotes = updateNotes;
    }

    public void setSoftId(String softId) {
        this.softId = softId;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDiffSize(long diffSize) {
        this.diffSize = diffSize;
    }

    /**
     * Byte count read by getPercentOfDownload and getDownSizeText.
     */
    public void setDownSize(long downSize) {
        this.downSize = downSize;
    }

    /**
     * Byte count read by getPercentOfDownload and getFileSizeText; 0 makes the percentage 0.
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setHasStrategy(int hasStrategy) {
        this.hasStrategy = hasStrategy;
    }

    public void setLastTriggerTime(long lastTriggerTime) {
        this.lastTriggerTime = lastTriggerTime;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    /**
     * Expects one of the STATUS_ constants; the value is written to the parcel.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setInfoId(int infoId) {
        this.infoId = infoId;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setOperateType2(String operateType2) {
        this.operateType2 = operateType2;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setFromUrl(String fromUrl) {
        this.fromUrl = fromUrl;
    }

    public void setLastDownloadTime(long lastDownloadTime) {
        this.lastDownloadTime = lastDownloadTime;
    }

    /**
     * Only TYPE_URL, TYPE_UPDATE and TYPE_DIFF have meaning for getAppUrl and equals.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setHasFetched(int hasFetched) {
        this.hasFetched = hasFetched;
    }

    public void setHasGift(int hasGift) {
        this.hasGift = hasGift;
    }

    public void setLastTriggerDuration(long lastTriggerDuration) {
        this.lastTriggerDuration = lastTriggerDuration;
    }

    public void setOnLineVersionCode(int onLineVersionCode) {
        this.onLineVersionCode = onLineVersionCode;
    }

    /**
     * getSpeedText labels values below 1000 as KB/s.
     */
    public void setSpeed(long speed) {
        this.speed = speed;
    }

    /**
     * Together with diffSize, this feeds getUpdateDelta.
     */
    public void setUpdateSize(long updateSize) {
        this.updateSize = updateSize;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setHazeDiff(boolean hazeDiff) {
        this.hazeDiff = hazeDiff;
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public void setNeedWriteDataBase(boolean needWriteDataBase) {
        this.needWriteDataBase = needWriteDataBase;
    }

    public void setTemp(boolean temp) {
        this.temp = temp;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
