/*
 * Receives a download outcome: either the saved file and whether it is a GIF, or an error.
 */
package com.lordavia.gifmaker.h;

import java.io.File;

public interface DownloadCallback {

    void onComplete(File file, boolean isGif);

    void onError();
}
