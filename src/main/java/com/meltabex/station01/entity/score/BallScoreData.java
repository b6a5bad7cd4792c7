/*
 * Holds a response extending BaseResData whose payload is a list of BallEntity, null until setData
 * runs.
 */
package com.meltabex.station01.entity.score;

import com.meltabex.station01.entity.BaseResData;

import java.util.List;

/**
 * 比分数据
 */
public class BallScoreData extends BaseResData {

    private List<BallEntity> data;

    public List<BallEntity> getData() {
        return data;
    }

    public void setData(List<BallEntity> data) {
        this.data = data;
    }
}
