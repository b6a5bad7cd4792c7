// Stand-in for the system file picker (ACTION_GET_CONTENT), an outside program: it answers the app
// with the file that the user picks there.
package support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/** Set what the user will pick; AppDriver hands it each picker request that the app starts. */
public final class FilePicker {
    private File picked;

    /** The user picks this file the next time the app opens the picker. */
    public void willPick(File file) {
        picked = file;
    }

    /** Answers a request to the picker with the picked file's Uri, or as cancelled; false when it is no picker request. */
    boolean answer(Activity caller, ShadowActivity.IntentForResult request) {
        // The gallery's picker (ACTION_PICK) answers here only when a file is set; else it waits for pickQrCode.
        if (!Intent.ACTION_GET_CONTENT.equals(request.intent.getAction())
                && !(Intent.ACTION_PICK.equals(request.intent.getAction()) && picked != null)) {
            return false;
        }
        shadowOf(caller).callOnActivityResult(request.requestCode, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picked == null ? null : new Intent().setData(Uri.fromFile(picked)));
        picked = null;
        return true;
    }
}
