/*
 * Describes one download request and keeps the progress last reported for it. A caller makes it
 * through a build overload, may set a title, description and listener, and hands it to the
 * downloader. SystemDownloader.startDownload sets the id after enqueueing. Each status check then
 * sets the total size and calls onStatusChanged with the mapped status, bytes so far and reason
 * code. The request fields are final, while id, status, sizes and reason change as reports arrive.
 */
package com.transsion.kolun.download;

import com.transsion.kolun.util.KolunLog;

import java.io.File;

public class DownloadTask {
    private static final String TAG = "DownloadTask";
    private static boolean DEBUG = true;
    /**
     * SystemDownloader.startDownload treats any policy value other than these two like ONLY_WIFI.
     */
    public static final int DOWNLOAD_POLICY_ONLY_WIFI = 0;
    public static final int DOWNLOAD_POLICY_WIFI_AND_DATA = 1;

    /**
     * startDownload queries the system only when this is not -1, and replaces it with the new id
     * whenever it enqueues a request.
     */
    private long mDownloadId = -1; // -1: unknown
    public final long downLoadPolicy;
    public final String downloadLink;
    public final String fileName;
    /**
     * Directory half of the destination path; getDownloadedFile joins it with fileName, and a
     * successful download is copied there.
     */
    public final String location;
    public final String cookieHeader;
    public final boolean hideNotification;
    /**
     * onStatusChanged compares reports against this value, so a first report of STANDBY does not
     * reach the listener.
     */
    private int mStatus = DownloadStatus.STATUS_STANDBY;
    private long mReasonCode;
    private long mTotalSize = -1; // -1: unknown
    private long mDownloadedSize = -1; // -1: unknown
    /**
     * Only one listener is held; listen replaces the previous one, and null stops notifications.
     */
    private IStatusListener mListener;
    private String mTitle;
    private String mDescription;

    public interface IStatusListener {
        void onStatusChanged(int status);
    }

    /**
     * These codes are this class's own values, not DownloadManager's; SystemDownloader maps the
     * system codes onto them and uses STANDBY for any system status it does not recognise.
     */
    public interface DownloadStatus {
        int STATUS_PENDING = -1;
        int STATUS_RUNNING = 0;
        int STATUS_PAUSED = -2;
        int STATUS_SUCCESSFUL = 1;
        int STATUS_FAILED = -3;
        int STATUS_STANDBY = 2;
        int STATUS_CANCEL = 3;
    }

    private DownloadTask(String url, String name, String location, int downLoadPolicy,
                         boolean invisibility, String cookieHeader) {
        this.downloadLink = url;
        this.fileName = name;
        this.location = location;
        this.cookieHeader = cookieHeader;
        this.hideNotification = invisibility;
        this.downLoadPolicy = downLoadPolicy;
    }

    /**
     * Every build overload that takes no policy uses ONLY_WIFI; those without the flag or cookie
     * use false and null.
     */
    public static DownloadTask build(String url, String name, String location,
                                     boolean invisibility, String cookieHeader) {
        return new DownloadTask(url, name, location, DOWNLOAD_POLICY_ONLY_WIFI, invisibility, cookieHeader);
    }

    public static DownloadTask build(String url, String name, String location, boolean invisibility) {
        return new DownloadTask(url, name, location, DOWNLOAD_POLICY_ONLY_WIFI, invisibility, null);
    }

    public static DownloadTask build(String url, String name, String location) {
        return new DownloadTask(url, name, location, DOWNLOAD_POLICY_ONLY_WIFI, false, null);
    }

    public static DownloadTask build(String url, String name, String location, int downLoadPolicy) {
        return new DownloadTask(url, name, location, downLoadPolicy, false, null);
    }

    public static DownloadTask build(String url, String name, String location, int downLoadPolicy, boolean invisibility) {
        return new DownloadTask(url, name, location, downLoadPolicy, invisibility, null);
    }

    public static DownloadTask build(String url, String name, String location, int downLoadPolicy, boolean invisibility, String cookieHeader) {
        return new DownloadTask(url, name, location, downLoadPolicy, invisibility, cookieHeader);
    }


    public void listen(final IStatusListener l) {
        this.mListener = l;
    }

    public void setDownloadTaskId(long downloadId) {
        this.mDownloadId = downloadId;
    }

    public long getDownloadTaskId() {
        return this.mDownloadId;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public void setTotalSize(long size) {
        mTotalSize = size;
    }

    public long getDownloadedSize() {
        return mDownloadedSize;
    }

    /**
     * Gives the fraction done, e.g. 512 of 2048 bytes gives 0.25; while either size is still -1
     * (unknown) or zero the result is 0.
     */
    public double getProcess() {
        if (mTotalSize > 0 && mDownloadedSize > 0) {
            return (double) mDownloadedSize / mTotalSize;
        }
        return 0D;
    }

    public int getStatus() {
        return mStatus;
    }

    public long getReasonCode() {
        return mReasonCode;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Size and reason are stored on every report, but the listener fires only when the status
     * value changes. Repeated RUNNING reports with growing byte counts therefore reach the
     * listener once, and callers read progress through getDownloadedSize or getProcess.
     * SystemDownloader calls this while holding its own lock, so the listener runs under that
     * lock.
     */
    public void onStatusChanged(final int newStatus, final long downloadedSize, final long reasonCode) {
        mReasonCode = reasonCode;
        mDownloadedSize = downloadedSize;
        KolunLog.d(DEBUG, TAG, "onStatusChanged => " + newStatus + " " + downloadedSize + "/" + mTotalSize + " " + reasonCode);

        if (mStatus != newStatus) {
            mStatus = newStatus;
            if (mListener != null) {
                mListener.onStatusChanged(newStatus);
            }
        }
    }

    /**
     * Only builds the path from location and fileName; the file may not exist yet.
     */
    public File getDownloadedFile() {
        return new File(location, fileName);
    }

    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append("DownloadTask {");
        buffer.append(" id=" + this.mDownloadId);
        buffer.append(" location=" + this.location);
        buffer.append(" url=" + this.downloadLink);
        buffer.append(" listener=" + this.mListener);
        buffer.append(" status=" + mStatus);
        buffer.append(" reasonCode=" + this.mReasonCode);
        buffer.append(" " + mDownloadedSize + "/" + mTotalSize);
        buffer.append(" }");
        return buffer.toString();
    }
}
