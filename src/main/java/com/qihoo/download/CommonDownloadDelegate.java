/*
 * Passes request-worker callbacks on to the listeners registered with DownloadManager. Progress
 * and finish calls made on a worker thread are reposted to the main looper, and each listener gets
 * the task cast to DownloadTask. canHandle looks at the file already on disk to decide whether the
 * download can be skipped, and sets downloadedSize so that a partial file can be resumed. The
 * delegate keeps no per-task state, since the task objects carry it all.
 */
package com.qihoo.download;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import com.qihoo.download.common.FileHelper;
import com.qihoo.download.common.ThreadUtils;
import com.qihoo.download.task.DownloadTask;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.http.RequestHandler;
import com.qihoo.http.RequestTask;

public class CommonDownloadDelegate implements RequestHandler {
    private final Handler mainHandler;
    private String TAG;
    /**
     * Captured once at construction and compared with the calling thread's id to tell worker
     * callbacks apart from main-thread ones.
     */
    private final long mainThreadId;

    public CommonDownloadDelegate(){
        this.TAG="CommonDownloadDelegate";
        mainHandler = new Handler(Looper.getMainLooper());
        mainThreadId= ThreadUtils.getMainThreadId();

    }


    @Override
    public int process(RequestTask task) {
        SdkLog.logDebug(TAG, "CommonDownloadDelegate onProgressChanged "+task.responseCode+" "+task.downloadedSize+" " +
                task.totalSize+" "+task.url);
        // Listeners are notified only when the call comes from a thread other than the main one; a
        // call made on the main thread only logs and returns 0.
        if(Thread.currentThread().getId()!=mainThreadId){
            mainHandler.post(new Runnable(){
                @Override
                public void run() {
                    // This runs on the main thread, which is the same thread addListener and
                    // removeListener assert they run on.
                    for(DownloadListener listener:DownloadManager.getInstance().listeners){
                        if(listener!=null){
                            listener.onProgress((DownloadTask)task);
                        }
                    }

                }
            });
        }
         return 0;
    }

    @Override
    public boolean canHandle(RequestTask task) {
        // Example with totalSize 1000: a file length of 0 or less gives false with downloadedSize
        // 0. A 1000-byte file that verifies gives true with downloadedSize 1000, while one that
        // fails verification is deleted and reset to 0. A 1200-byte file is deleted and reset to
        // 0. A 400-byte file gives false with downloadedSize 400, which is where the download
        // resumes.
        long fsize=FileHelper.getFileLength(task.path);
        if(fsize<=0) {
            task.downloadedSize =0;
            return false;
        }
        if(fsize==task.totalSize) {
            if (FileVerifier.getInstance().verify(task)) {
                task.downloadedSize =  task.totalSize;
                return true;
            }else{
                FileHelper.deleteFile(task.path);
                task.downloadedSize=0;
                return false;
            }
        }
        if(fsize>task.totalSize) {
            FileHelper.deleteFile(task.path);
            task.downloadedSize=0;
        }else{
            task.downloadedSize=fsize;
        }
        return false;
    }


    @Override
    public int process(RequestTask task, boolean hasTask) {
        // hasTask is used as the success flag and is copied into a final local so that the posted
        // Runnable can capture it.
        final boolean suc = hasTask;
        if(Thread.currentThread().getId()!=mainThreadId){
            SdkLog.logDebug(TAG, "onFinishDownload "+FileHelper.getFileLength(task.path));
            mainHandler.post(new Runnable(){
                @Override
                public void run() {
                    if(suc){
                        // On success, responseCode is set to 200 before any listener sees the
                        // task.
                        task.responseCode=200;
                    }
                    // The loop iterates over a copy of the list, so a listener that removes itself
                    // inside onFinish does not disturb it.
                    for(DownloadListener listener:new ArrayList<DownloadListener>(DownloadManager.getInstance().listeners)){
                        if(listener!=null){
                            listener.onFinish((DownloadTask)task,suc);
                        }
                    }
                }
            });
        }
        return 0;
    }
}
