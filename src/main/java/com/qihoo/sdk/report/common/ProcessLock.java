package com.qihoo.sdk.report.common;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashSet;
import java.util.Set;

/**
 * A named lock held across threads and processes of the app: a file lock on files/qhstat/&lt;name&gt;.lock,
 * plus a set of the lock files held in this process (a file lock does not exclude threads of one process).
 * tryLock never waits; unlock and close release it.
 */
public final class ProcessLock
{
    private static final Set<String> HELD = new HashSet<String>();

    private final String key;
    private final File file;
    private RandomAccessFile raf;
    private FileLock fileLock;
    private boolean held;

    private ProcessLock(File file)
    {
        this.key = file.getAbsolutePath();
        this.file = file;
    }

    public static ProcessLock obtain(Context context, String name)
    {
        return new ProcessLock(ConfigUtils.getFile(context, name + ".lock"));
    }

    public boolean tryLock()
    {
        synchronized (HELD)
        {
            if (held)
            {
                return true;
            }
            if (HELD.contains(key))
            {
                return false;
            }
            try
            {
                if (raf == null)
                {
                    raf = new RandomAccessFile(file, "rw");
                }
                FileChannel channel = raf.getChannel();
                fileLock = channel.tryLock();
            }
            catch (Exception e)
            {
                fileLock = null;
            }
            if (fileLock == null)
            {
                return false;
            }
            HELD.add(key);
            held = true;
            return true;
        }
    }

    public void unlock()
    {
        synchronized (HELD)
        {
            if (!held)
            {
                return;
            }
            try
            {
                fileLock.release();
            }
            catch (Exception e)
            {
                // released with the channel at the latest
            }
            fileLock = null;
            HELD.remove(key);
            held = false;
        }
    }

    public void close()
    {
        unlock();
        if (raf != null)
        {
            try
            {
                raf.close();
            }
            catch (Exception e)
            {
                // nothing left to release
            }
            raf = null;
        }
    }
}
