// Views of the layout, found by id, as the kotlin-android-extensions plugin provided them.
package kotlinx.android.synthetic.main.activity_sign

import android.app.Activity
import org.calnodex.activit.R

/**
 * cbAgree is an ImageView, not a CheckBox, so despite its name it has no checked state of its own.
 */
val Activity.cbAgree: android.widget.ImageView get() = findViewById(R.id.cbAgree)
val Activity.etConfirmPwd: android.widget.EditText get() = findViewById(R.id.etConfirmPwd)
val Activity.etImgCode: android.widget.EditText get() = findViewById(R.id.etImgCode)
val Activity.etPhone: android.widget.EditText get() = findViewById(R.id.etPhone)
val Activity.etPwd: android.widget.EditText get() = findViewById(R.id.etPwd)
val Activity.etVerifyCode: android.widget.EditText get() = findViewById(R.id.etVerifyCode)
/**
 * The search screen names its TransLayout loading, but here the id is transLayout, and each getter
 * always mirrors its id.
 */
val Activity.transLayout: com.colorful.library.widget.TransLayout get() = findViewById(R.id.transLayout)
