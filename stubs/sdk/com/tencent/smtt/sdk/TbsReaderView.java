// Stand-in for the Tencent X5 (TBS) SDK (not served by the registry): only the members this app
// calls. preOpen answers from the extension: the document types that the app hands it (word, excel,
// ppt, pdf, txt) open; without an X5 core nothing is drawn, so the view stays an empty FrameLayout.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class TbsReaderView extends FrameLayout {

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
    }

    public boolean preOpen(String fileExt, boolean isDownload) {
        return java.util.List.of("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt").contains(fileExt);
    }

    public void openFile(Bundle bundle) {
    }

    public void onStop() {
    }
}
