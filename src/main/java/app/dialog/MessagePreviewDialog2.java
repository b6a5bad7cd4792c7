/*
 * Shows a centered, non-cancelable preview of one chat message with the sender's avatar and
 * nickname, plus confirm and cancel buttons. The caller fills the message, avatar URL, nickname
 * and sender type through setData. initView then reads those fields and uses the message's
 * content_type to decide which content view to reveal. Confirm forwards the click to the dialog's
 * listener and closes, while cancel only closes.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meltabex.station01.entity.msg.MsgBean;
import com.meltabex.station01.widget.CustomRoundImageView;
import com.meltabex.station01.widget.EmojiTextView;

import app.DrawableRes;
import app.LayoutIds;
import app.StyleRes;
import app.ViewIds;
import app.init.BaseDialog;
import app.net.UrlUtils;


/**
 * 消息预览确认弹窗
 */
public final class MessagePreviewDialog2 extends BaseDialog {
    /**
     * When this is null, no content area is revealed and only the avatar, nickname and buttons are
     * set up.
     */
    public MsgBean message;
    public String avatarUrl;
    public String nickname;
    /**
     * Compared with "friend" to pick the avatar fallback. Any other value, including null, gets
     * the group fallback image.
     */
    public String fromType;

    public MessagePreviewDialog2(Context context) {
        super(context, StyleRes.CenterDialog);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_message_preview2;
    }

    @Override
    public void initView() {
        setCancelable(false);
        // The avatar URL passes through getImageUrl before loading. The error drawable appears
        // only when that load fails.
        Glide.with(getContext()).load(app.support.ChatMessageKt.getImageUrl(this.avatarUrl)).apply(new RequestOptions().error("friend".equals(this.fromType) ? DrawableRes.default_avatar_friend : DrawableRes.default_avatar_group)).into((CustomRoundImageView) findViewById(ViewIds.ivAvatar));
        // A null or empty nickname leaves the layout's own nickname text in place.
        if (!TextUtils.isEmpty(this.nickname)) {
            ((TextView) findViewById(ViewIds.tvNickname)).setText(this.nickname);
        }
        if (this.message != null) {
            String content_type = this.message.getContent_type();
            if (content_type != null) {
                // Each case makes only its own views visible. An unknown type leaves every content
                // view in its layout state.
                switch (content_type) {
                    case "img":
                        ((ImageView) findViewById(ViewIds.ivContent)).setVisibility(View.VISIBLE);
                        Glide.with(getContext()).load(this.message.getContent()).into((ImageView) findViewById(ViewIds.ivContent));
                        break;
                    case "txt": {
                        ((EmojiTextView) findViewById(ViewIds.tvContent)).setVisibility(View.VISIBLE);
                        EmojiTextView emojiTextView = (EmojiTextView) findViewById(ViewIds.tvContent);
                        emojiTextView.setEmojiText(this.message.getContent());
                        break;
                    }
                    // File messages show a fixed placeholder label instead of their content.
                    case "file":
                        ((EmojiTextView) findViewById(ViewIds.tvContent)).setVisibility(View.VISIBLE);
                        ((EmojiTextView) findViewById(ViewIds.tvContent)).setText("[文件]");
                        break;
                    case "video":
                        ((ImageView) findViewById(ViewIds.ivContent)).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(ViewIds.ivPlay)).setVisibility(View.VISIBLE);
                        // 取视频首帧作为封面
                        if (!UrlUtils.Companion.isWebUrl(this.message.getLocalAudioPath())) {
                            // This branch is reached only when the local path is not a web URL. A
                            // content value that is a web URL gets the frame suffix, and anything
                            // else is handed to Glide unchanged.
                            if (!UrlUtils.Companion.isWebUrl(this.message.getContent())) {
                                Glide.with(getContext()).load(this.message.getContent()).into((ImageView) findViewById(ViewIds.ivContent));
                                break;
                            } else {
                                Glide.with(getContext()).load(this.message.getContent() + "?vframe/jpg/offset/0").into((ImageView) findViewById(ViewIds.ivContent));
                                break;
                            }
                        } else {
                            // When the local path is a web URL, it takes priority over the content
                            // value.
                            Glide.with(getContext()).load(this.message.getLocalAudioPath() + "?vframe/jpg/offset/0").into((ImageView) findViewById(ViewIds.ivContent));
                            break;
                        }
                    case "voice": {
                        ((LinearLayout) findViewById(ViewIds.llVoice)).setVisibility(View.VISIBLE);
                        // The remark is shown as seconds. Null or empty shows "00:01", a single
                        // character such as "7" is padded to "00:07", and two characters such as
                        // "42" give "00:42".
                        String remark = this.message.getRemark();
                        ((TextView) findViewById(ViewIds.tvDuration)).setText(remark == null || remark.length() == 0 ? "00:01" : remark.length() == 1 ? "00:0" + remark : "00:" + remark);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        ((TextView) findViewById(ViewIds.tvCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MessagePreviewDialog2.onCancelClick(MessagePreviewDialog2.this, view);
            }
        });
        ((TextView) findViewById(ViewIds.tvConfirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MessagePreviewDialog2.onConfirmClick(MessagePreviewDialog2.this, view);
            }
        });
        initCenterWindow();
    }

    public static final void onCancelClick(MessagePreviewDialog2 messagePreviewDialog2, View view) {
        messagePreviewDialog2.dismiss();
    }

    public static final void onConfirmClick(MessagePreviewDialog2 messagePreviewDialog2, View view) {
        // The listener gets the confirm button's view and runs before dismiss. With no listener
        // set, confirm behaves like cancel.
        View.OnClickListener listener = messagePreviewDialog2.getOnClickListener();
        if (listener != null) {
            listener.onClick(view);
        }
        messagePreviewDialog2.dismiss();
    }

    /**
     * Only stores the values and touches no views, so call it before the view is built for them to
     * appear.
     */
    public final MessagePreviewDialog2 setData(MsgBean message, String avatarUrl, String nickname, String fromType) {
        this.message = message;
        this.avatarUrl = avatarUrl;
        this.nickname = nickname;
        this.fromType = fromType;
        return this;
    }
}
