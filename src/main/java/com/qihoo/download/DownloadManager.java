/*
 * Singleton that creates download tasks and submits each one as a RequestWorker to the two-thread
 * DownloadExecutor. It keeps tasks started through startTask in a map keyed by the url's MD5, and
 * it owns the listener list that CommonDownloadDelegate notifies. The listener and task-control
 * methods assert that they run on the main thread, and these asserts throw only in sandbox mode.
 * Both createTask and startTask submit work right away.
 */
package com.qihoo.download;

import android.text.TextUtils;

import com.qihoo.download.common.AppContextHolder;
import com.qihoo.download.common.SafeCheck;
import com.qihoo.download.task.DownloadTask;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;
import com.qihoo.http.RequestHandler;
import com.qihoo.http.RequestWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public class DownloadManager {
    public static DownloadManager instance=new DownloadManager();
    public static DownloadManager getInstance(){ return instance; }

    /**
     * CommonDownloadDelegate reads this list on the main thread; change it only through
     * addListener and removeListener.
     */
    public List<DownloadListener> listeners =new ArrayList<DownloadListener>();
    DownloadExecutor executor=new DownloadExecutor();
    /**
     * Only startTask adds entries here, so tasks made by createTask are not found by getTask.
     */
    public Map<String,DownloadTask> tasks =new HashMap<String,DownloadTask>();
    /**
     * Holds the last non-null handler passed to createTask and reuses it for later calls that pass
     * null; it stays null until some call supplies one.
     */
    private RequestHandler delegate =null;

    public void addListener(DownloadListener listener){
        SafeCheck.assertMainThread("");
        listeners.add(listener);
    }
    public void removeListener(DownloadListener listener){
        SafeCheck.assertMainThread("");
         listeners.remove(listener);
    }
    public DownloadTask getTask(String key){
        if(!TextUtils.isEmpty(key)){
          return  tasks.get(key);
        }
        return null;
    }

    public DownloadTask createTask(String url,String path ,RequestHandler lis){
    DownloadTask task=new DownloadTask();
    task.url=url;
    // Two tasks for the same url get the same key, and so the same file name and the same map
    // slot.
    task.key=StringUtils.md5Hex(url);
   task.path = path;
    if(TextUtils.isEmpty(task.path)){
        task.path= DownloadPathResolver.getInstance().resolvePath(task,false,false);
    }
    if(lis!=null)
        delegate=lis;
    Future f=executor.getExecutorService().submit(new RequestWorker(AppContextHolder.getAppContext(),task,delegate));
    task.future=f;
    return task;
}

    public void startTask(DownloadTask task) {
        SafeCheck.assertMainThread("");
        SafeCheck.assertTrue(!TextUtils.isEmpty(task.url));
        tasks.put(task.key,task);
        // taskState uses small literals: 1 for queued, 2 for paused and 3 for cancelled.
        task.taskState=1; // queued
        if(TextUtils.isEmpty(task.path)){
            task.path= DownloadPathResolver.getInstance().resolvePath(task,false,false);
        }
        // Each started task gets its own new CommonDownloadDelegate, unlike createTask, which uses
        // the shared delegate.
        Future f=executor.getExecutorService().submit(new RequestWorker(AppContextHolder.getAppContext(),task,new CommonDownloadDelegate()));
        task.future=f;
    }
    public void cancelTask(DownloadTask task){
        SafeCheck.assertMainThread("");
        if(task==null) return;
        // Cancelling only acts on work that has not finished, and cancel(true) also interrupts a
        // worker thread that is running.
        if(task.future!=null&&!task.future.isDone()){
            task.taskState=3; // cancelled
            task.future.cancel(true);
        }
    }
    public void pauseTask(DownloadTask task){
        SafeCheck.assertMainThread("");
        if(task==null) return;
        if(task.future!=null){
            // Pausing changes only taskState; the future is not cancelled here.
            task.taskState=2; // paused
        }
    }
}
