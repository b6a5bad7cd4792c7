/*
 * Enum of seven constants; getAll returns a new array of them in declaration order each call.
 */
package com.meltabex.station01.module.ballInfo;

public enum BallType {
    Room, Match, Odds, Analyst, Anchor, Live, Chat;

    public static final BallType[] getAll() {
        return new BallType[]{Room, Match, Odds, Analyst, Anchor, Live, Chat};
    }
}
