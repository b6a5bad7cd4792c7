/*
 * Builds a confirmation preview before messages are sent: a header of recipient avatars, a body
 * that previews the message by its content type, and Cancel and Send buttons. Callers fill the
 * public fields through setData, or through setData$default for Kotlin defaults. initViews reads
 * these fields to choose between a single avatar with a name and a scrolling row of avatars. It
 * then chooses between a per-type preview and a summary line with a count when no message is
 * given. Send shows the loading view and calls the BaseDialog click listener but leaves the dialog
 * open; Cancel dismisses it.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltabex.station01.entity.msg.MsgBean;
import com.meltabex.station01.widget.CustomRoundImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.BaseRequestOptions;
import common.util.DisplayUtils;
import app.DrawableRes;
import app.LayoutIds;
import app.StyleRes;
import app.ViewIds;
import app.init.BaseDialog;
import app.net.UrlUtils;
import app.util.PathUtils;

import java.util.List;

public final class MessagePreviewDialog extends BaseDialog {
    /**
     * Fallback drawable ids, matched to urls by position, used as Glide error images only when
     * type is null.
     */
    public List<Integer> avatarIds;
    public String content;
    public MsgBean message;
    /**
     * Count embedded in the summary line shown when message is null.
     */
    public int withholdCount;
    /**
     * Avatar urls. Exactly one url selects the single-avatar header; any other count, including
     * zero or null, selects the scrolling row.
     */
    public String[] urls;
    /**
     * "friend" picks the friend default avatar; any other non-null value picks the group default
     * for every avatar.
     */
    public String type;

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_forward_preview;
    }

    public MessagePreviewDialog(Context context) {
        super(context, StyleRes.CenterDialogStyle);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void initViews() {
        // Back press cannot close the dialog, so it ends only through its Cancel handler or a
        // caller's dismiss.
        setCancelable(false);
        String[] strArr = this.urls;
        if (strArr != null) {
            if (strArr.length == 1) {
                CustomRoundImageView avatarView = (CustomRoundImageView) findViewById(ViewIds.ivAvatar);
                com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(getContext());
                // The single url goes through getImageUrl before loading, as every avatar url in
                // the row does below.
                RequestBuilder<Drawable> request = requestManager.load(app.support.ChatMessageKt.getImageUrl(this.urls[0]));
                int errorRes = 0;
                BaseRequestOptions options = new com.bumptech.glide.request.RequestOptions().circleCrop();
                String str = this.type;
                // Error-image choice: a non-null type wins over avatarIds. With type null and
                // avatarIds set, the first id is used. If neither applies, errorRes keeps its
                // initial value.
                if (str != null) {
                    errorRes = "friend".equals(str) ? DrawableRes.default_avatar_friend : DrawableRes.default_avatar_group;
                } else if (this.avatarIds != null) {
                    Integer num = this.avatarIds.get(0);
                    if (num != null) {
                        errorRes = num;
                    }
                }
                // circleCrop shapes the loaded avatar, and the error image stands in when loading
                // fails.
                request.apply(options.error(errorRes)).into(avatarView);
                // The name line is filled only in the single-avatar layout and only for non-empty
                // content.
                if (!TextUtils.isEmpty(this.content)) {
                    ((TextView) findViewById(ViewIds.tvName)).setText(this.content);
                }
            } else {
                ((LinearLayout) findViewById(ViewIds.llSingle)).setVisibility(View.GONE);
                ((HorizontalScrollView) findViewById(ViewIds.hsvAvatars)).setVisibility(View.VISIBLE);
            }
        } else {
            ((LinearLayout) findViewById(ViewIds.llSingle)).setVisibility(View.GONE);
            ((HorizontalScrollView) findViewById(ViewIds.hsvAvatars)).setVisibility(View.VISIBLE);
        }
        String[] avatarUrls = this.urls;
        // Runs only while the avatar row is visible, which the branches above ensure whenever urls
        // does not hold exactly one entry.
        if (avatarUrls != null && ((HorizontalScrollView) findViewById(ViewIds.hsvAvatars)).getVisibility() == View.VISIBLE) {
            // Each avatar is a 36 dp square. One LayoutParams object is shared by every added
            // view, and its 5 dp start margin is set again on each pass.
            int size = (int) DisplayUtils.Companion.dp2px(getContext(), 36.0f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
            for (int index = 0; index < avatarUrls.length; index++) {
                CustomRoundImageView avatarView = new CustomRoundImageView(getContext());
                RequestBuilder<Drawable> request = com.bumptech.glide.Glide.with(getContext()).load(app.support.ChatMessageKt.getImageUrl(avatarUrls[index]));
                int errorRes = 0;
                BaseRequestOptions options = new com.bumptech.glide.request.RequestOptions().circleCrop();
                String str2 = this.type;
                if (str2 != null) {
                    errorRes = "friend".equals(str2) ? DrawableRes.default_avatar_friend : DrawableRes.default_avatar_group;
                } else if (this.avatarIds != null) {
                    // With type null, avatarIds is read at the same index as urls, so it must hold
                    // at least as many entries as urls.
                    Integer num2 = this.avatarIds.get(index);
                    if (num2 != null) {
                        errorRes = num2;
                    }
                }
                request.apply(options.error(errorRes)).into(avatarView);
                layoutParams.setMarginStart((int) DisplayUtils.Companion.dp2px(getContext(), 5.0f));
                ((LinearLayout) findViewById(ViewIds.llAvatars)).addView(avatarView, layoutParams);
            }
        }
        // A null message skips the per-type preview and shows the summary line with withholdCount
        // instead.
        MsgBean msgBean = this.message;
        if (msgBean != null) {
            String content_type = msgBean.getContent_type();
            if (content_type != null) {
                // Only the matching preview widget is made visible; an unknown or null content
                // type sets no preview.
                switch (content_type) {
                    case "img": {
                        ((ImageView) findViewById(ViewIds.ivImage)).setVisibility(View.VISIBLE);
                        com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(getContext());
                        // The content string is loaded directly as the image source, without
                        // getImageUrl.
                        requestManager.load(this.message.getContent()).into((ImageView) findViewById(ViewIds.ivImage));
                        break;
                    }
                    case "txt": {
                        ((TextView) findViewById(ViewIds.tvContent)).setVisibility(View.VISIBLE);
                        TextView textView = (TextView) findViewById(ViewIds.tvContent);
                        textView.setText(this.message.getContent());
                        break;
                    }
                    // Files get a fixed placeholder label rather than their content.
                    case "file": {
                        ((TextView) findViewById(ViewIds.tvContent)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(ViewIds.tvContent)).setText("[文件]");
                        break;
                    }
                    case "video": {
                        ((ImageView) findViewById(ViewIds.ivImage)).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(ViewIds.ivPlay)).setVisibility(View.VISIBLE);
                        // Prefer the local file, then the content path, for the video thumbnail
                        if (PathUtils.Companion.isValid(this.message.getLocalAudioPath())) {
                            // Each branch applies the same 100 dp override, so only the source
                            // differs.
                            BaseRequestOptions request = com.bumptech.glide.Glide.with(getContext()).load(this.message.getLocalAudioPath());
                            ((RequestBuilder) request.override((int) DisplayUtils.Companion.dp2px(getContext(), 100.0f))).into((ImageView) findViewById(ViewIds.ivImage));
                        } else if (PathUtils.Companion.isValid(this.message.getContent())) {
                            BaseRequestOptions request = com.bumptech.glide.Glide.with(getContext()).load(this.message.getContent());
                            ((RequestBuilder) request.override((int) DisplayUtils.Companion.dp2px(getContext(), 100.0f))).into((ImageView) findViewById(ViewIds.ivImage));
                        } else {
                            BaseRequestOptions request = com.bumptech.glide.Glide.with(getContext()).load(this.message.getContent());
                            ((RequestBuilder) request.override((int) DisplayUtils.Companion.dp2px(getContext(), 100.0f))).into((ImageView) findViewById(ViewIds.ivImage));
                        }
                        break;
                    }
                    case "voice": {
                        ((LinearLayout) findViewById(ViewIds.llVoice)).setVisibility(View.VISIBLE);
                        TextView durationView = (TextView) findViewById(ViewIds.tvDuration);
                        String duration;
                        // The remark is read as a seconds count and formatted as 00:ss. Empty
                        // gives 00:01, "7" becomes 00:07 and "42" stays 00:42; longer values are
                        // appended unchanged.
                        if (TextUtils.isEmpty(this.message.getRemark())) {
                            duration = "00:01";
                        } else {
                            String seconds;
                            if (this.message.getRemark().length() == 1) {
                                seconds = "0" + this.message.getRemark();
                            } else {
                                seconds = this.message.getRemark();
                            }
                            duration = "00:" + seconds;
                        }
                        durationView.setText(duration);
                        break;
                    }
                    default:
                        break;
                }
            }
        } else {
            ((TextView) findViewById(ViewIds.tvContent)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(ViewIds.tvContent)).setText("[逐条转发]共" + this.withholdCount + "条消息");
        }
        ((TextView) findViewById(ViewIds.tvCancel)).setOnClickListener(view -> dismissOnClick(this, view));
        ((TextView) findViewById(ViewIds.tvSend)).setOnClickListener(view -> onConfirmClick(this, view));
        setupCenterWindow();
    }

    public static final void dismissOnClick(MessagePreviewDialog dialog, View view) {
        // Cancel only dismisses; the click listener is not told.
        dialog.dismiss();
    }

    /**
     * Shows the loading overlay and hands the Send view to the listener but does not dismiss. The
     * dialog stays open with the loading view until something else closes it.
     */
    public static final void onConfirmClick(MessagePreviewDialog dialog, View view) {
        dialog.findViewById(ViewIds.loadingView).setVisibility(View.VISIBLE);
        View.OnClickListener listener = dialog.getClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
    }

    // Applies Kotlin default arguments selected by the bit mask
    public static MessagePreviewDialog setData$default(MessagePreviewDialog dialog, MsgBean message, String[] urls, String content, int count, List list, String type, int mask, Object marker) {
        // Bits 8, 0x10 and 0x20 reset count, avatarIds and type to 0, null and null; the first
        // three arguments have no defaults. For mask 0x30, count is kept while avatarIds and type
        // become null.
        return dialog.setData(message, urls, content, (mask & 8) != 0 ? 0 : count, (mask & 0x10) != 0 ? null : list, (mask & 0x20) != 0 ? null : type);
    }

    /**
     * Only stores the values and returns this for chaining. initViews reads them, so they must be
     * set before it runs to reach the views.
     */
    public final MessagePreviewDialog setData(MsgBean message, String[] urls, String content, int count, List<Integer> avatarIds, String type) {
        this.message = message;
        this.urls = urls;
        this.content = content;
        this.withholdCount = count;
        this.type = type;
        this.avatarIds = avatarIds;
        return this;
    }
}
