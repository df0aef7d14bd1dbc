package com.qihoo.sdk.report.history;

import android.content.Context;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.common.ConfigUtils;
import com.qihoo.sdk.report.common.Constants;
import com.qihoo.sdk.report.common.FileHelper;
import com.qihoo.sdk.report.common.ReportUtils;
import com.qihoo.sdk.report.upload.ReportUploader;

import java.io.File;
import java.util.Arrays;

/**
 * Event batches the server did not take, kept as files under files/qhstat/history (at most
 * MAX_FILES, the oldest dropped first) and sent again, oldest first, on each upload.
 */
public final class HistoryManager
{
    private static final String TAG = "HistoryManager";
    private static final int MAX_FILES = 20;

    public static HistoryManager instance;

    private final Context context;
    private final File dir;

    private HistoryManager(Context context)
    {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.dir = ConfigUtils.getFile(this.context, "history");
    }

    public static synchronized void init(Context context)
    {
        if (instance == null)
        {
            instance = new HistoryManager(context);
        }
    }

    /** Uploading stops in safe mode: nothing is sent. */
    public static boolean shouldStop(Context context)
    {
        return QHConfig.isSafeModel(context);
    }

    public synchronized void save(String body)
    {
        if (!dir.exists() && !dir.mkdirs())
        {
            return;
        }
        File[] files = sortedFiles();
        for (int i = 0; i <= files.length - MAX_FILES; i++)
        {
            files[i].delete();
        }
        try
        {
            FileHelper.writeFile(new File(dir, System.currentTimeMillis() + "_" + System.nanoTime() + ".json"), body);
        }
        catch (Exception e)
        {
            ReportUtils.logError(TAG, "save", e);
        }
    }

    /** Sends the kept batches; stops at the first one the server does not take. */
    public synchronized void upload()
    {
        for (File file : sortedFiles())
        {
            try
            {
                String body = FileHelper.readFile(file);
                if (body != null)
                {
                    ReportUploader.post(ReportUploader.buildRequest(context, body), Constants.UPLOAD_URL);
                }
                file.delete();
            }
            catch (Exception e)
            {
                ReportUtils.logDebug(TAG, "history upload stopped: " + e);
                return;
            }
        }
    }

    private File[] sortedFiles()
    {
        File[] files = dir.listFiles();
        if (files == null)
        {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }
}
