/*
 * A single shared instance drives Android's DownloadManager for DownloadTask objects. create must
 * run first: it stores the context, handler and fallback listener, registers a receiver for
 * download-complete broadcasts and starts a poll every five seconds on the handler. startDownload
 * enqueues a request, or keeps an id the system still holds, and registers the task in a map keyed
 * by that id. Both the poll and the receiver query the system and pass each row to
 * checkDownloadStatusLocked. That method maps the status, copies finished files into the task's
 * location and reports to the task, or to the listener when no task matches. All map access holds
 * the instance lock.
 */
package com.transsion.kolun.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.transsion.kolun.KolunBuild;
import com.transsion.kolun.util.KolunLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;

public class SystemDownloader implements IDownloader {
    private static final String TAG = "Downloader";
    private static final boolean DEBUG = KolunBuild.IS_DEBUGGABLE;
    /**
     * One period serves both the first poll scheduled by create and each rescheduled poll.
     */
    private final long CHECK_INTERVAL_IN_MILLIS = 5000L;

    /**
     * Created eagerly, so every caller of getInstance shares the same context, map and receiver.
     */
    private static SystemDownloader sInstance = new SystemDownloader();

    public static SystemDownloader getInstance() {
        return sInstance;
    }

    private SystemDownloader() {

    }

    private Context mContext;
    private Handler mHandler;
    /**
     * Maps a DownloadManager id to its task. Entries are added by startDownload and removed by
     * stopDownload or once a successful row has been handled.
     */
    private final HashMap<Long, DownloadTask> mDownloadInfoMap =
            new HashMap<Long, DownloadTask>();
    private DownloadManager mDownloadManager;
    private IDownloadListener mListener;
    private BroadcastReceiver mReceiver;

    /**
     * The next poll is posted before any work, so polling continues even when the map is empty or
     * the query fails. The chain stops only when it runs and finds mHandler null, as it does after
     * recycle.
     */
    private void checkAllDownloadStatus(DownloadManager mgr) {
        if (mgr == null) return;
        DownloadManager.Query query = new DownloadManager.Query();

        if (mHandler != null) {
            mHandler.postDelayed(() ->  checkAllDownloadStatus(mDownloadManager), CHECK_INTERVAL_IN_MILLIS);
        }

        // Ids are copied under the lock because startDownload and stopDownload change the map. The
        // cursor walk takes the lock again, since each row reads and updates the map.
        synchronized (this){
            Set<Long> allKeys = mDownloadInfoMap.keySet();
            int size = allKeys.size();
            // With no registered tasks nothing is queried, but the next poll is already scheduled.
            if (size <= 0){
                return;
            }

            // The keys are copied into an array for the id filter; a map holding ids 12 and 15
            // yields a filter of {12, 15} and at most two cursor rows.
            long[] allDownloadIds = new long[size];
            int i = 0;
            for (long id : allKeys) {
                allDownloadIds[i++] = id;
            }
            query.setFilterById(allDownloadIds);
        }

        synchronized (this) {
            Cursor c = mgr.query(query);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        do {
                            checkDownloadStatusLocked(c);
                        } while (c.moveToNext());
                    }
                } finally {
                    c.close();
                }
            }
        }
    }

    /**
     * Called from the completion receiver through the handler. Ids not in the map are ignored
     * here, so broadcasts for unregistered downloads never reach the fallback listener by this
     * path.
     */
    private void checkDownloadStatus(DownloadManager mgr, long downLoadId) {
        if (mgr == null) return;

        synchronized (this) {
            if (mDownloadInfoMap.get(downLoadId) == null) {
                return;
            }

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(new long[]{downLoadId});
            Cursor c = mgr.query(query);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        checkDownloadStatusLocked(c);
                    }
                } finally {
                    c.close();
                }
            }
        }
    }

    /**
     * The caller must hold the instance lock and have the cursor on a row; the map is read and may
     * be changed here.
     */
    private void checkDownloadStatusLocked(Cursor c) {
        final long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        final DownloadTask task = mDownloadInfoMap.get(id);

        final int originStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
        final String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

        // Stays STANDBY for any system status that none of the cases below matches.
        int status = DownloadTask.DownloadStatus.STATUS_STANDBY;
        KolunLog.v(DEBUG, TAG, "checkDownloadStatusUnchecked [" + id + "] = " + originStatus);
        switch (originStatus) {
            case DownloadManager.STATUS_PENDING:
                status = DownloadTask.DownloadStatus.STATUS_PENDING;
                break;
            case DownloadManager.STATUS_RUNNING:
                status = DownloadTask.DownloadStatus.STATUS_RUNNING;
                break;
            case DownloadManager.STATUS_PAUSED:
                status = DownloadTask.DownloadStatus.STATUS_PAUSED;
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                status = DownloadTask.DownloadStatus.STATUS_SUCCESSFUL;
                break;
            case DownloadManager.STATUS_FAILED:
                status = DownloadTask.DownloadStatus.STATUS_FAILED;
                break;
        }

        // A row without a task reaches the fallback listener only when it is SUCCESSFUL or FAILED;
        // other states are dropped silently.
        if (task == null) {
            KolunLog.d(DEBUG, TAG, "Can't find download info, id = " + id + ", notify non special listener");
            if (mListener != null) {
                if (originStatus == DownloadManager.STATUS_SUCCESSFUL) {
                    mListener.onSuccess(c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)), c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)));
                } else if (originStatus == DownloadManager.STATUS_FAILED) {
                    mListener.onFailed(c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)), c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)));
                }
            }
            return;
        }

        final long totalSize = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        final long downloadedSize = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        final long reasonCode = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_REASON));
        // On success the system copy is streamed into the task's own location. The record is
        // removed in finally, so even a failed copy stops further polling of this id, and the
        // task then receives FAILED below.
        if (originStatus == DownloadManager.STATUS_SUCCESSFUL) {
            // With no context, as after recycle, the method returns before removing the record or
            // notifying the task, so a later poll handles this row again.
            if (mContext == null) return;
            final File dst = task.getDownloadedFile();

            KolunLog.v(TAG, "copy downloaded file form " + localUri);
            KolunLog.v(DEBUG, TAG, "copy downloaded file form " + localUri + " to " + dst);
            Uri uri = Uri.parse(localUri);
            try  {
                try (AssetFileDescriptor assetFileDescriptor = mContext.getContentResolver().openAssetFileDescriptor(uri, "r")) {
                    try(InputStream in = assetFileDescriptor.createInputStream();
                        OutputStream out = new FileOutputStream(dst)) {
                        // The file is copied in 16 KB chunks; a 1 MB file takes 64 full reads.
                        byte[] buf = new byte[1024 * 16];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    } catch (IOException e) {
                        KolunLog.e(TAG, "Failed to copy downloaded file form " + localUri + ", " + e);
                        status = DownloadTask.DownloadStatus.STATUS_FAILED;
                    }
                }
            } catch (IOException e) {
                KolunLog.e(TAG, "Failed to copy downloaded file form " + localUri + ", " + e);
                status = DownloadTask.DownloadStatus.STATUS_FAILED;
            } finally {
                // delete the record
                mDownloadInfoMap.remove(id);
            }
        }

        // The total is set before notifying, so the log line in onStatusChanged and later
        // getProcess calls use the new total.
        task.setTotalSize(totalSize);
        task.onStatusChanged(status, downloadedSize, reasonCode);
    }

    /**
     * Only a call made while mContext is null takes effect; later calls ignore their arguments and
     * return the same instance. After recycle the next call sets everything up again, including a
     * new DownloadManager lookup.
     */
    @Override
    public IDownloader create(Context context, Handler handler, IDownloadListener listener) {
        synchronized (this) {
            if (mContext == null) {
                mContext = context;
                mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                mHandler = handler;
                mListener = listener;
                mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // When the extra is missing the id comes back as -1 and the broadcast is
                        // ignored.
                        final long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
                        if (id != -1L) {
                            // The check is posted to the handler's thread rather than run in
                            // onReceive, and mHandler is read when the broadcast arrives.
                            mHandler.post(() -> checkDownloadStatus(mDownloadManager, id));
                        }
                    }
                };
                mContext.registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                mHandler.postDelayed(() -> checkAllDownloadStatus(mDownloadManager), CHECK_INTERVAL_IN_MILLIS);
            }
            return this;
        }
    }

    /**
     * The DownloadManager reference and the registered tasks are kept; the completion receiver is
     * unregistered, and a later create sets a new context, handler and receiver.
     */
    @Override
    public void recycle() {
        synchronized (this) {
            if (mReceiver != null) {
                // mContext is non-null here because create sets it together with the receiver.
                mContext.unregisterReceiver(mReceiver);
                mReceiver = null;
            }
            mContext = null;
            mHandler = null;
            mListener = null;
        }
    }

    /**
     * Throws a RuntimeException through checkNotNull if create has not run, since that call sits
     * outside the try. A task whose id the system still reports as pending, running, paused or
     * successful keeps that id. Otherwise a new request is enqueued and its id replaces the old
     * one. In both cases the task is then registered in the map.
     */
    @Override
    public void startDownload(DownloadTask info) {
        if (info == null)
            return;

        synchronized (this) {
            KolunLog.v(TAG, "startDownload " + info.downloadLink + " " + info.fileName);
            checkNotNull(mContext, mDownloadManager, mHandler);
            final DownloadManager.Request req;
            try {
                boolean isInDQ = false;
                // If the id has no row in the system, the status stays FAILED and a new request is
                // enqueued.
                int status = DownloadManager.STATUS_FAILED;
                if (info.getDownloadTaskId() != -1L){
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(new long[]{info.getDownloadTaskId()});
                    Cursor c = mDownloadManager.query(query);
                    if (c != null) {
                        try {
                            if (c.moveToFirst()){
                                status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            }
                        } finally {
                            c.close();
                        }
                    }

                    if (status == DownloadManager.STATUS_PENDING ||
                            status == DownloadManager.STATUS_RUNNING ||
                            status == DownloadManager.STATUS_PAUSED ||
                            status == DownloadManager.STATUS_SUCCESSFUL) {

                        isInDQ = true;
                        KolunLog.v(TAG, "startDownload, this download has been add download queue, and status is " + status);
                    }
                }

                if (!isInDQ) {
                    req = new DownloadManager.Request(Uri.parse(info.downloadLink));
                    // Mobile data is allowed only for WIFI_AND_DATA; every other policy value is
                    // limited to Wi-Fi.
                    if (info.downLoadPolicy == DownloadTask.DOWNLOAD_POLICY_ONLY_WIFI) {
                        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                    } else if (info.downLoadPolicy == DownloadTask.DOWNLOAD_POLICY_WIFI_AND_DATA) {
                        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    } else {
                        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                    }

                    if (info.cookieHeader != null) {
                        req.addRequestHeader("Cookie", info.cookieHeader);
                    }

                    if (info.hideNotification) {
                        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                        req.setVisibleInDownloadsUi(false);
                    }

                    if (info.getTitle() != null) {
                        req.setTitle(info.getTitle());
                    }

                    if (info.getDescription() != null) {
                        req.setDescription(info.getDescription());
                    }

                    final long id = mDownloadManager.enqueue(req);
                    info.setDownloadTaskId(id);
                }

                // The same lock is already held, so this nested block only re-enters it.
                synchronized (this) {
                    mDownloadInfoMap.put(info.getDownloadTaskId(), info);
                }
            } catch (IllegalArgumentException | IllegalStateException | NullPointerException e) {
                KolunLog.w(TAG, "Failed to start startDownload " + info + ", " + e);
            }
        }
    }

    /**
     * The map entry goes first, so no later poll or broadcast reports to this task. The id is then
     * removed from the system queue.
     */
    @Override
    public void stopDownload(DownloadTask info) {
        if (info == null) return;
        synchronized (this) {
            checkNotNull(mDownloadManager);
            mDownloadInfoMap.remove(Long.valueOf(info.getDownloadTaskId()));
            mDownloadManager.remove(new long[]{info.getDownloadTaskId()});
        }
    }

    /**
     * A null array passes, but any null element logs a stack trace and throws with the message
     * that create must be called first.
     */
    private void checkNotNull(Object... objs) {
        if (objs == null) return;
        for (Object obj : objs) {
            if (obj == null) {
                KolunLog.w(TAG, "null pointer exception ", new Throwable());
                throw new RuntimeException("invoke create first !!!");
            }
        }
    }
}
