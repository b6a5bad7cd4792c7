package com.meltabex.station01.entity.score;

import com.meltabex.station01.entity.BaseResData;

import java.util.ArrayList;
import java.util.List;

/** The leagues of a day's score list: the hot ones, then all, each with its number of matches. */
public class LeagueData extends BaseResData {
    public Leagues data;

    public static class Leagues {
        public List<SelectionBase> hot = new ArrayList<>();
        public List<SelectionBase> leagueList = new ArrayList<>();
    }
}
