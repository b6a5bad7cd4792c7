// Stand-in for the Tencent X5 (TBS) SDK (not served by the registry): only the members this app
// calls. No X5 core is downloaded, so these are never called.
package com.tencent.smtt.sdk;

public interface TbsListener {
    void onDownloadFinish(int errorCode);

    void onInstallFinish(int errorCode);

    void onDownloadProgress(int progress);
}
