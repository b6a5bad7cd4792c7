/*
 * Shows a non-cancelable, centered privacy consent prompt. Its body text carries two tappable
 * ranges that open the in-app web page activity with a title and address, one for the user
 * agreement and one for the privacy policy. Agreeing writes "privacy_status" as true to shared
 * preferences. Both agree and disagree then forward the clicked view to the dialog's listener and
 * dismiss, so the listener must check which button was pressed.
 */
package app.dialog;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meltabex.station01.module.other.PrivacyWebAct;

import app.ColorIds;
import app.LayoutIds;
import app.ViewIds;
import app.init.BaseDialog;
import app.util.SpUtils;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 隐私协议弹窗
 */
public final class PrivacyAgreementDialog extends BaseDialog {
    public PrivacyAgreementDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_privacy_agreement;
    }

    @Override
    public void initView() {
        // Back press cannot close it, so the dialog ends only through one of the two choices.
        setCancelable(false);
        ((TextView) findViewById(ViewIds.tvAgree)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PrivacyAgreementDialog.onAgreeClick(PrivacyAgreementDialog.this, view);
            }
        });
        ((TextView) findViewById(ViewIds.tvDisagree)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PrivacyAgreementDialog.onDisagreeClick(PrivacyAgreementDialog.this, view);
            }
        });
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // Copies the layout's text so spans can be added to it. The offsets below index into this
        // copied text.
        spannableStringBuilder.append(((TextView) findViewById(ViewIds.tvPrivacyContent)).getText());
        // 用户协议链接
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Context context = PrivacyAgreementDialog.this.getContext();
                AnkoInternals.internalStartActivity(context, PrivacyWebAct.class,
                        new Pair[]{TuplesKt.to("title", "用户协议"),
                        TuplesKt.to("url", "https://legal.example/user_protocol.html")});
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Drops the default link underline. The colour comes from the separate foreground
                // span instead.
                ds.setUnderlineText(false);
            }
        }, 14, 20, 18);
        // Characters 14 up to 20 (end excluded) carry both the click handler and the primary
        // colour; flag 18 is SPAN_INCLUSIVE_INCLUSIVE. If the layout text is edited, these offsets
        // have to move with it, or other words become the link.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), ColorIds.colorPrimary)), 14, 20, 18);
        // 隐私政策链接
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Context context = PrivacyAgreementDialog.this.getContext();
                AnkoInternals.internalStartActivity(context, PrivacyWebAct.class,
                        new Pair[]{TuplesKt.to("title", "隐私政策"),
                        TuplesKt.to("url", "https://legal.example/android_privacy.html")});
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 21, 27, 18);
        // Same treatment for 21 up to 27. setSpan throws if an end offset passes the text length.
        // The LinkMovementMethod set below routes taps to these spans, and highlight colour 0
        // hides the tap highlight.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), ColorIds.colorPrimary)), 21, 27, 18);
        ((TextView) findViewById(ViewIds.tvPrivacyContent)).setText(spannableStringBuilder);
        ((TextView) findViewById(ViewIds.tvPrivacyContent)).setAutoLinkMask(1);
        ((TextView) findViewById(ViewIds.tvPrivacyContent)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) findViewById(ViewIds.tvPrivacyContent)).setHighlightColor(0);
        initCenterWindow();
    }

    public static final void onAgreeClick(PrivacyAgreementDialog privacyAgreementDialog, View view) {
        // Only agreement is stored. Disagreeing leaves the stored value untouched.
        SpUtils.put(privacyAgreementDialog.getContext(), "privacy_status", true);
        View.OnClickListener listener = privacyAgreementDialog.getOnClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        privacyAgreementDialog.dismiss();
    }

    public static final void onDisagreeClick(PrivacyAgreementDialog privacyAgreementDialog, View view) {
        // This is the same listener as agree, so the caller tells the two apart by the view it
        // receives.
        View.OnClickListener listener = privacyAgreementDialog.getOnClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        privacyAgreementDialog.dismiss();
    }
}
