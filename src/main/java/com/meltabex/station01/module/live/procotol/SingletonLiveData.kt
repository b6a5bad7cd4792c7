/*
 * getInstance hands out one lazily created shared instance that keeps the most recently set list
 * of live match entries in memory; getList returns null until setList runs.
 */
package com.meltabex.station01.module.live.procotol

import com.meltabex.station01.entity.live.LiveListData

class SingletonLiveData {
    companion object {
        private val instances: SingletonLiveData by lazy { SingletonLiveData() }

        fun getInstance(): SingletonLiveData {
            return instances
        }
    }

    private var list: List<LiveListData.LiveMatchEntity>? = null

    fun getList(): List<LiveListData.LiveMatchEntity>? {
        return list
    }

    fun setList(list: List<LiveListData.LiveMatchEntity>) {
        this.list = list
    }
}
