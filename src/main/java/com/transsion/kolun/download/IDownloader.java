package com.transsion.kolun.download;

import android.content.Context;
import android.os.Handler;

/**
 * A downloader: created once with the listener that hears of each task's end, then asked to
 * start and stop tasks, and recycled when done.
 */
public interface IDownloader {
    IDownloader create(Context context, Handler handler, IDownloadListener listener);

    void recycle();

    void startDownload(DownloadTask info);

    void stopDownload(DownloadTask info);
}
