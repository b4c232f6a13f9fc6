// Stand-in for PRDownloader's OnDownloadListener: the end of a download, done or failed.
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
