/*
 * Operations a bound client uses to start a download and receive its result.
 */
package com.lordavia.gifmaker.service;

public interface DownloadController {

    void download(boolean checkType,String gifURL);

    void setListener(DownLoadPictureService.DownloadListener listener);
}
