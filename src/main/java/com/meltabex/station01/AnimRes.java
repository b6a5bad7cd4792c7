package com.meltabex.station01;

import org.calnodex.activit.R;

/** Ids of the app's anim resources, under the names the code uses. */
public final class AnimRes {
    public static final int anim_enter = R.anim.anim_enter;
    public static final int pic_enter = R.anim.pic_enter;

    private AnimRes() {
    }
}
