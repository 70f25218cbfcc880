/*
 * Receives finished downloads that have no registered task, by URI and description.
 */
package com.transsion.kolun.download;

public interface IDownloadListener {
    void onSuccess(final String url, final String description);

    void onFailed(final String url, final String description);
}
