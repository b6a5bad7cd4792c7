/*
 * Edits match display settings for football or basketball, chosen by the "type" intent extra.
 * initView copies the current Score_extKt values into five toggles and a language radio group;
 * each toggle flips its own selected state when tapped. Save writes every choice to SpUtils
 * preferences and back into Score_extKt, then returns RESULT_OK. Nothing is stored before Save, so
 * leaving through the back area discards changes.
 */
package com.meltabex.station01.module.match;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltabex.station01.core.BaseAct;
import com.meltabex.station01.widget.MultipleLayout;
import com.meltabex.station01.widget.ToggleLayoutView;

import app.LayoutIds;
import app.ViewIds;
import app.util.SpUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BallSettingAct extends BaseAct {
   /**
    * Copy of the type extra: 1 means basketball, anything else football.
    */
   public int sportType;
   public Map<Integer, View> viewCache = new LinkedHashMap<>();

   @Override
   public int getLayoutResId() {
      return LayoutIds.activityBallSetting;
   }

   @Override
   public void initView() {
      // Any value other than 1, including the default 0, is treated as football, and the home/away
      // toggle then keeps its layout visibility.
      int type = this.getIntent().getIntExtra("type", 0);
      this.sportType = type;
      ((ToggleLayoutView) this.findCachedView(ViewIds.toggleCorner)).setSelected(Score_extKt.getCornerEnable());
      ((ToggleLayoutView) this.findCachedView(ViewIds.toggleCard)).setSelected(Score_extKt.getShowLive());
      ((ToggleLayoutView) this.findCachedView(ViewIds.toggleRank)).setSelected(Score_extKt.getShowOdds());
      ((ToggleLayoutView) this.findCachedView(ViewIds.toggleAlertAttention)).setSelected(Score_extKt.getAlertAttention());
      ((ToggleLayoutView) this.findCachedView(ViewIds.toggleHomeAway)).setSelected(Score_extKt.getShowAll());
      // Type 1 is basketball: show its own option and hide the football-only ones
      if (type == 1) {
         ((ToggleLayoutView) this.findCachedView(ViewIds.toggleHomeAway)).setVisibility(View.VISIBLE);
         ((ToggleLayoutView) this.findCachedView(ViewIds.toggleCorner)).setVisibility(View.GONE);
         ((ToggleLayoutView) this.findCachedView(ViewIds.toggleCard)).setVisibility(View.GONE);
         ((TextView) this.findCachedView(ViewIds.tvTitle)).setText("篮球设置");
      } else {
         ((TextView) this.findCachedView(ViewIds.tvTitle)).setText("足球设置");
      }

      RadioGroup languageGroup = (RadioGroup) this.findCachedView(ViewIds.rgLanguage);
      int checkedId;
      // Indexes 0 and 1 select the first two buttons; any other value, including one out of range,
      // selects the third.
      switch (Score_extKt.getSelectedIndex()) {
         case 0:
            checkedId = ViewIds.rbLanguage0;
            break;
         case 1:
            checkedId = ViewIds.rbLanguage1;
            break;
         default:
            checkedId = ViewIds.rbLanguage2;
      }

      languageGroup.check(checkedId);
   }

   @Override
   public void initData() {
      ((RelativeLayout) this.findCachedView(ViewIds.rlBack)).setOnClickListener(view -> this.finish());
      ((TextView) this.findCachedView(ViewIds.tvSave)).setOnClickListener(view -> {
         ((TextView) this.findCachedView(ViewIds.tvSave)).setEnabled(false);
         ((MultipleLayout) this.findCachedView(ViewIds.multipleLayout)).showProgress();
         // By now Save is disabled and progress is shown, so further taps do nothing. The reverse
         // mapping turns any checked id other than the first two, including -1 when nothing is
         // checked, into index 2.
         int checkedId = ((RadioGroup) this.findCachedView(ViewIds.rgLanguage)).getCheckedRadioButtonId();
         SpUtils.putInt(this, "match_language", checkedId == ViewIds.rbLanguage0 ? 0 : (checkedId == ViewIds.rbLanguage1 ? 1 : 2));
         SpUtils.putBoolean(this, "match_rank_enable", ((ToggleLayoutView) this.findCachedView(ViewIds.toggleRank)).isSelected());
         SpUtils.putBoolean(this, "match_corner_enable", ((ToggleLayoutView) this.findCachedView(ViewIds.toggleCorner)).isSelected());
         SpUtils.putBoolean(this, "match_card_enable", ((ToggleLayoutView) this.findCachedView(ViewIds.toggleCard)).isSelected());
         SpUtils.putBoolean(this, "match_basket_home_away", ((ToggleLayoutView) this.findCachedView(ViewIds.toggleHomeAway)).isSelected());
         // Reads back the index just written, so Score_extKt holds the same 0 to 2 value as the
         // preference.
         Score_extKt.setSelectedIndex(SpUtils.getInt(this, "match_language", 0));
         // The card toggle feeds ShowLive and the rank toggle feeds ShowOdds, matching the pairs
         // read in initView.
         Score_extKt.setShowLive(((ToggleLayoutView) this.findCachedView(ViewIds.toggleCard)).isSelected());
         Score_extKt.setCornerEnable(((ToggleLayoutView) this.findCachedView(ViewIds.toggleCorner)).isSelected());
         Score_extKt.setShowOdds(((ToggleLayoutView) this.findCachedView(ViewIds.toggleRank)).isSelected());
         Score_extKt.setShowAll(((ToggleLayoutView) this.findCachedView(ViewIds.toggleHomeAway)).isSelected());
         // Alert attention is written to preferences and to Score_extKt as the last pair, just
         // before the result is set.
         SpUtils.putBoolean(this, "match_alert_attention", ((ToggleLayoutView) this.findCachedView(ViewIds.toggleAlertAttention)).isSelected());
         Score_extKt.setAlertAttention(((ToggleLayoutView) this.findCachedView(ViewIds.toggleAlertAttention)).isSelected());
         // RESULT_OK tells the caller that settings were saved.
         this.setResult(RESULT_OK);
         this.finish();
      });
      ((ToggleLayoutView) this.findCachedView(ViewIds.toggleCard)).setOnClickListener(view ->
              ((ToggleLayoutView) this.findCachedView(ViewIds.toggleCard)).setSelected(!view.isSelected()));
      ((ToggleLayoutView) this.findCachedView(ViewIds.toggleCorner)).setOnClickListener(view ->
              ((ToggleLayoutView) this.findCachedView(ViewIds.toggleCorner)).setSelected(!view.isSelected()));
      ((ToggleLayoutView) this.findCachedView(ViewIds.toggleRank)).setOnClickListener(view ->
              ((ToggleLayoutView) this.findCachedView(ViewIds.toggleRank)).setSelected(!view.isSelected()));
      ((ToggleLayoutView) this.findCachedView(ViewIds.toggleAlertAttention)).setOnClickListener(view ->
              ((ToggleLayoutView) this.findCachedView(ViewIds.toggleAlertAttention)).setSelected(!view.isSelected()));
      ((ToggleLayoutView) this.findCachedView(ViewIds.toggleHomeAway)).setOnClickListener(view ->
              ((ToggleLayoutView) this.findCachedView(ViewIds.toggleHomeAway)).setSelected(!view.isSelected()));
   }

   @Override
   public void initParams() {
   }

   /**
    * Caches non-null views by id; a missing id returns null and is looked up again on the next
    * call.
    */
   public View findCachedView(int viewId) {
      Map<Integer, View> cache = this.viewCache;
      View view = cache.get(viewId);
      if (view == null) {
         view = this.findViewById(viewId);
         if (view != null) {
            cache.put(viewId, view);
         }
      }

      return view;
   }
}
