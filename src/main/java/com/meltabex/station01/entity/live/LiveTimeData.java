package com.meltabex.station01.entity.live;

/**
 * One entry of LiveListData's date_list. No caller reads its fields yet.
 */
public class LiveTimeData {
}
