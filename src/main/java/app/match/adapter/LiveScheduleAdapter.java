/*
 * Backs an ExpandableListView of match schedules. Each group is a day from liveGroups showing its
 * date and an expand arrow, and each child is one match with teams, logos, a score or state label,
 * a row of anchor tiles and a reserve button. getGroup and getChild return null instead of
 * throwing, and an empty group still reports one child, so a placeholder row is drawn for it.
 * Tapping a match with anchors opens BallInfoActivity for the first anchor. The reserve button,
 * after a login check, posts to the appointment endpoint and, on code 200, flips the reservation
 * flag, updates push tags and redraws the list.
 */
package app.match.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mob.pushsdk.MobPush;
import com.meltabex.station01.entity.BaseResData;
import com.meltabex.station01.entity.live.LiveListData;
import com.meltabex.station01.entity.live.TVUser;
import com.meltabex.station01.module.ballInfo.BallInfoActivity;
import com.meltabex.station01.net.OkClientHelper;
import com.meltabex.station01.widget.LiveUserView;

import app.ColorIds;
import app.DrawableRes;
import app.LayoutIds;
import app.ViewIds;
import app.login.LoginUtils;
import app.net.ResultCallback;
import app.util.MatchStatusText;
import app.util.TimeFormatter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import androidx.core.content.ContextCompat;

import common.util.DisplayUtils;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class LiveScheduleAdapter extends BaseExpandableListAdapter {
    /**
     * Pixel width of each anchor tile, computed once in the constructor from the screen width at
     * that time.
     */
    public int itemWidth;
    public final Context context;
    /**
     * Kept as given. Counts and rows are read from it on each call, so edits appear after
     * notifyDataSetChanged.
     */
    public final List<LiveListData.LiveMatchEntity> liveGroups;

    public LiveScheduleAdapter(Context context, List<LiveListData.LiveMatchEntity> groups) {
        this.context = context;
        // Worked example: if the screen is 1080 wide and 20dp is 60, each anchor tile is (1080 - 60) /
        // 5.5 = 185 after int truncation.
        this.itemWidth = (int) ((DisplayUtils.Companion.getScreenWidth(context) - DisplayUtils.Companion.dp2px(context, 20.0F)) / 5.5);
        liveGroups = groups;
    }


    /**
     * Children are not selectable; taps are handled instead by the click listener that
     * getChildView sets on each row.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

        ItemViewHolder holder;

        // Rows are recycled through convertView, with an ItemViewHolder in the view tag caching
        // the looked-up children.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.liveGroupItem, parent, false);
            holder = new ItemViewHolder();
            holder.arrowView = convertView.findViewById(ViewIds.groupArrow);
            holder.dateText = (TextView) convertView.findViewById(ViewIds.groupDate);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
//根据isExpanded的值旋转箭头
        holder.arrowView.setRotation(isExpanded ? 180f : 0f);


        final LiveListData.LiveMatchEntity groupData = (LiveListData.LiveMatchEntity) getGroup(groupPosition);

        // getGroup returns null for a bad position. The try keeps such a row from throwing and
        // leaves the recycled row's previous date text in place.
        try {
            holder.dateText.setText(groupData.getDate());
        } catch (Exception e) {
        }

        return convertView;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // Child rows use a different layout from group rows but share the ItemViewHolder class;
        // only the child fields are filled here.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.liveChildItem, parent, false);
            holder = new ItemViewHolder();
            holder.childContent = convertView.findViewById(ViewIds.childContent);
            holder.emptyPlaceholder = convertView.findViewById(ViewIds.emptyPlaceholder);
            holder.anchorContainer = (LinearLayout) convertView.findViewById(ViewIds.anchorContainer);
            holder.stateText = (TextView) convertView.findViewById(ViewIds.matchState);
            holder.leagueText = (TextView) convertView.findViewById(ViewIds.leagueName);
            holder.homeTeamText = (TextView) convertView.findViewById(ViewIds.homeTeamName);
            holder.homeLogo = (ImageView) convertView.findViewById(ViewIds.homeLogo);
            holder.scoreText = (TextView) convertView.findViewById(ViewIds.score);
            holder.awayLogo = (ImageView) convertView.findViewById(ViewIds.awayLogo);
            holder.awayTeamText = (TextView) convertView.findViewById(ViewIds.awayTeamName);
            holder.extraView = convertView.findViewById(ViewIds.extraView);
            holder.matchTimeText = (TextView) convertView.findViewById(ViewIds.matchTime);
            holder.reserveButton = (TextView) convertView.findViewById(ViewIds.reserveButton);
            holder.startStatusText = (TextView) convertView.findViewById(ViewIds.startStatus);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        final LiveListData.LiveBean liveData = (LiveListData.LiveBean) getChild(groupPosition, childPosition);

        // A null child is the placeholder row that getChildrenCount adds for an empty group. For
        // example, an empty list reports one child, getChild(g, 0) fails inside its try and
        // returns null, and the row shows the empty placeholder with its click listener cleared.
        if (liveData == null) {
            holder.emptyPlaceholder.setVisibility(View.VISIBLE);
            holder.childContent.setVisibility(View.GONE);
            convertView.setOnClickListener(null);
        } else {
            holder.emptyPlaceholder.setVisibility(View.GONE);
            holder.childContent.setVisibility(View.VISIBLE);

            // The placeholder logo depends on tournament type: "1", "2" and any other value each
            // get their own drawable, and the same choice is made for both teams.
            Glide.with(context).load(liveData.getHome_logo()).apply(new RequestOptions().placeholder(liveData.getTournament_type().equals("1") ? DrawableRes.teamLogoTypeOne : liveData.getTournament_type().equals("2") ? DrawableRes.teamLogoTypeTwo : DrawableRes.teamLogoDefault)
            ).into(holder.homeLogo);
            Glide.with(context).load(liveData.getAway_logo()).apply(new RequestOptions().placeholder(liveData.getTournament_type().equals("1") ? DrawableRes.teamLogoTypeOne : liveData.getTournament_type().equals("2") ? DrawableRes.teamLogoTypeTwo : DrawableRes.teamLogoDefault)).into(holder.awayLogo);
            holder.leagueText.setText(liveData.getLeague_name_zh());
            // A league with a color string gets it parsed; an empty or null string falls back to
            // the default league color.
            if (!TextUtils.isEmpty(liveData.getColor())) {
                holder.leagueText.setTextColor(Color.parseColor(liveData.getColor()));
            } else {
                holder.leagueText.setTextColor(ContextCompat.getColor(context, ColorIds.leagueDefault));
            }
            // State 0 shows the reserve button, selected and labelled according to is_reservation,
            // and hides the state label. Any other state shows the label and hides the button.
            if (liveData.getState() == 0) {
                holder.reserveButton.setVisibility(View.VISIBLE);
                holder.reserveButton.setSelected(liveData.getIs_reservation() == 1);
                holder.reserveButton.setText(liveData.getIs_reservation() == 1 ? "已预" : "预约");
                holder.stateText.setVisibility(View.INVISIBLE);
                holder.startStatusText.setText("未开始");
            } else {
                holder.stateText.setVisibility(View.VISIBLE);
                holder.reserveButton.setVisibility(View.GONE);
                holder.startStatusText.setText("");
            }
            holder.homeTeamText.setText(liveData.getHome_team_zh());
            holder.awayTeamText.setText(liveData.getAway_team_zh());
            holder.matchTimeText.setText(TimeFormatter.formatTime(liveData.getMatch_time_int()));
            // State 0 always shows VS. Tournament types 1 and 2 show home:away, so scores 2 and 1
            // give 2:1. Any other type shows VS and a fixed live label in grey.
            if (liveData.getState() == 0) {
                holder.stateText.setTextColor(0xFF4B9DFF);
                holder.scoreText.setText("VS");
            } else if (liveData.getTournament_type().equals("1") || liveData.getTournament_type().equals("2")) {
                holder.scoreText.setText(liveData.getHome_score() + ":" + liveData.getAway_score());
                // && binds tighter than ||, so this condition reads as (state 2 and type 1) or
                // (type 2 and state 50).
                if (liveData.getState() == 2 && liveData.getTournament_type().equals("1") || (liveData.getTournament_type().equals("2") && liveData.getState() == 50)) {
                    holder.stateText.setTextColor(0xFF2677EF);
                } else {
                    holder.stateText.setTextColor(0xFFE73636);
                }
                // For type 1, states 1 and 3 show on_time followed by a minute mark, and an
                // on_time of 中场 becomes 46’. Other states use matchStatusLabel.
                if (liveData.getTournament_type().equals("1")) {
                    if (liveData.getState() == 1 || liveData.getState() == 3) {
                        if ("中场".equals(liveData.getOn_time())) {
                            holder.stateText.setText("46’");
                        } else {
                            holder.stateText.setText(liveData.getOn_time() + "’");
                        }
                    } else {
                        holder.stateText.setText(MatchStatusText.matchStatusLabel(liveData.getState()));
                    }
                } else {
                    // For type 2, state 50 shows a fixed label. States 1 to 4 in league "8" show a
                    // half label, one for states 1–2 and another for 3–4, plus on_time. Any other
                    // state shows quarterLabel, with on_time appended unless the state is -1.
                    if (liveData.getState() == 50) {
                        holder.stateText.setText("中场");
                    } else if ((liveData.getState() == 1 || liveData.getState() == 2 || liveData.getState() == 3 || liveData.getState() == 4) && "8".equals(liveData.getLeague_id())) {
                        holder.stateText.setText((liveData.getState() == 1 || liveData.getState() == 2 ? "上半场 " : "下半场 ") + liveData.getOn_time() + "’");
                    } else {
                        if (liveData.getState() == -1) {
                            holder.stateText.setText(MatchStatusText.quarterLabel(liveData.getState()));
                        } else {
                            holder.stateText.setText(MatchStatusText.quarterLabel(liveData.getState()) + " " + liveData.getOn_time() + "’");
                        }
                    }
                }
            } else {
                holder.stateText.setTextColor(0xFF8B8B8B);
                holder.scoreText.setText("VS");
                holder.stateText.setText("直播中");
            }
            // Recycled rows keep their old tiles, so the container is emptied before new tiles are
            // added.
            holder.anchorContainer.removeAllViews();
            if (liveData.getAnchor() != null && liveData.getAnchor().size() > 0) {
                // Width is the precomputed tile width.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                for (int i = 0; i < liveData.getAnchor().size(); i++) {
                    LiveUserView view = new LiveUserView(context, (TVUser) (liveData.getAnchor().get(i)), liveData);
                    holder.anchorContainer.addView(view, lp);

                }
            } else {
                // With no anchors, a single tile built with a null user is still added; -1 is
                // MATCH_PARENT.
                LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(itemWidth, -1);
                LiveUserView view = new LiveUserView(context, null, liveData);
                holder.anchorContainer.addView(view, lpp);
            }

            // Both listeners are reassigned on each bind, so they capture this row's liveData
            // rather than that of the row the view last showed.
            holder.reserveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAppointmentClick(liveData, v);
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLiveItemClick(liveData, groupPosition, v);
                }
            });
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        try {
            // Always returns at least 1. An empty list yields one placeholder child, and a bad
            // group position or a null list falls into the catch and also yields 1.
            return liveGroups.get(groupPosition).getList().size() == 0 ? 1 : liveGroups.get(groupPosition).getList().size();
        } catch (Exception e) {
        }
        return 1;
    }

    /**
     * Ids are plain positions, consistent with hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        try {
            return liveGroups.get(groupPosition);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        try {
            return liveGroups.get(groupPosition).getList().get(childPosition);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        // A null list gives zero groups, so no group or child methods are reached.
        return liveGroups == null ? 0 : liveGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    private void onLiveItemClick(LiveListData.LiveBean liveData, int groupPosition, View view) {
        // Matches without anchors only show the empty toast. Otherwise the first anchor's member
        // id and url go to BallInfoActivity together with the match's type, id and state.
        if (liveData.getAnchor() == null || liveData.getAnchor().size() <= 0) {
            showEmptyToast();
        } else {
            LiveListData.LiveMatchEntity group = (LiveListData.LiveMatchEntity) getGroup(groupPosition);
            if (group.getList() != null && group.getList().size() > 0) {
                context.startActivity(new Intent(context, BallInfoActivity.class)
                        .putExtra("type", liveData.getTournament_type())
                        .putExtra("id", liveData.getTournament_id())
                        .putExtra("state", liveData.getState())
                        .putExtra("memberId", liveData.getAnchor().get(0).getMember_id())
                        .putExtra("url", liveData.getAnchor().get(0).getUrl()));
            } else {
                showEmptyToast();
            }
        }
    }

    private void onAppointmentClick(LiveListData.LiveBean bean, View view) {
        // toggleAppointment runs only when isLoggedIn returns true.
        final boolean login = LoginUtils.isLoggedIn(context, true);
        if (login) {
            toggleAppointment(bean);
        }

    }

    public final void toggleAppointment(final LiveListData.LiveBean bean) {
        // opt_type is the opposite of the current flag: a reserved match (is_reservation 1) sends
        // "0", and an unreserved one sends "1".
        RequestBody body = new FormBody.Builder()
                .add("opt_type", bean.getIs_reservation() == 1 ? "0" : "1")
                .add("tournament_id", bean.getTournament_id())
                .add("tournament_type", bean.getTournament_type()).build();
        OkClientHelper.post(context, "appointment",
                body, BaseResData.class, new ResultCallback() {
                    @Override
                    public void onError(Object responseObj) {
                        // The response is read in onError, and onSuccess does nothing. The flag
                        // flips only when the returned code is 200. Example: is_reservation 1 with
                        // code 200 sets the flag to 0 and deletes the tag prod_m_ followed by the
                        // tournament id; a flip to 1 adds that tag instead.
                        BaseResData data = (BaseResData) responseObj;
                        if (data.getCode() == 200) {
                            bean.setIs_reservation(bean.getIs_reservation() == 1 ? 0 : 1);

                            if (bean.getIs_reservation() == 1) {
                                MobPush.addTags(new String[]{"prod_m_" + bean.getTournament_id()});
                            } else {
                                MobPush.deleteTags(new String[]{"prod_m_" + bean.getTournament_id()});
                            }
                            // The redraw needs an Activity context to reach the UI thread. With
                            // any other context the cast fails inside the try, so the flag and
                            // tags change without a redraw.
                            try {
                                ((Activity) context).runOnUiThread(() -> refreshList());
                            } catch (Exception e) {

                            }
                        }
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                    }

                    private void refreshList() {
                        notifyDataSetChanged();
                    }
                });
    }

    public final void showEmptyToast() {
        // Builds a toast with a custom layout; any failure while inflating or showing it is
        // swallowed.
        try {
            Toast toast = new Toast(context.getApplicationContext());
            View contentView = LayoutInflater.from(context).inflate(LayoutIds.toast, null);
            TextView span = contentView.findViewById(ViewIds.toastText);
            span.setText("暂无直播");
            toast.setView(contentView);
            toast.show();
        } catch (Exception e) {
        }
    }

    /**
     * One holder class serves both row kinds: group rows fill only arrowView and dateText, and
     * child rows fill the rest.
     */
    public static class ItemViewHolder {
        public View arrowView;
        public TextView dateText;
        public View emptyPlaceholder;
        public View childContent;
        public LinearLayout anchorContainer;
        public TextView stateText;
        public TextView leagueText;
        public TextView homeTeamText;
        public ImageView homeLogo;
        public TextView scoreText;
        public ImageView awayLogo;
        public TextView awayTeamText;
        public View extraView;
        public TextView matchTimeText;
        public TextView reserveButton;
        public TextView startStatusText;
    }
}
