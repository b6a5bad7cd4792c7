/*
 * Shows a confirmation screen after registration or a password reset; the "type" extra picks the
 * message, and both the back area and the done button only finish the activity.
 */
package com.meltabex.station01.module.login;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltabex.station01.core.BaseNormalActivity;

import app.LayoutIds;
import app.ViewIds;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LoginStatusCallActivity extends BaseNormalActivity {
   /**
    * Cache for findCachedView, keyed by view id.
    */
   public Map<Integer, View> viewCache = new LinkedHashMap<>();

   @Override
   public int getLayoutResId() {
      return LayoutIds.activityLoginStatusCall;
   }

   @Override
   public void initView() {
      // Defaults to 1, so a missing extra shows the registration success message; any other value
      // shows the password reset message.
      int type = this.getIntent().getIntExtra("type", 1);
      ((TextView) this.findCachedView(ViewIds.tvStatus)).setText(type == 1 ? "恭喜你,注册成功" : "重置密码成功");
   }

   @Override
   public void initData() {
      ((RelativeLayout) this.findCachedView(ViewIds.rlBack)).setOnClickListener(view -> this.finish());
      ((TextView) this.findCachedView(ViewIds.tvDone)).setOnClickListener(view -> this.finish());
   }

   @Override
   public void initParams() {
      // FLAG_TRANSLUCENT_NAVIGATION
      this.getWindow().addFlags(134217728);
   }

   /**
    * Caches non-null views by id; null results are not cached and are looked up again on the next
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
