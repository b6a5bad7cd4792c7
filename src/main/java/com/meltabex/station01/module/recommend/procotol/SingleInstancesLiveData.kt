/*
 * Keeps one shared copy of a list of LiveDetailsBean entries and sorts it by each entry's type
 * string into footData, basketData and otherData, so callers can fetch a group without sorting it
 * again. updateData must run first. Until it does, getListByType returns an empty group, or null
 * when the whole list is asked for.
 */
package com.meltabex.station01.module.recommend.procotol

import com.meltabex.station01.entity.LiveDetailsBean

class SingleInstancesLiveData private constructor() {
    private val footData by lazy { ArrayList<LiveDetailsBean>() }
    private val basketData by lazy { ArrayList<LiveDetailsBean>() }
    private val otherData by lazy { ArrayList<LiveDetailsBean>() }
    private var list: List<LiveDetailsBean>? = null
    private var currentPosition = 0

    companion object {
        private val instance: Lazy<SingleInstancesLiveData> = lazy {
            SingleInstancesLiveData()
        }

        fun getInstance(): SingleInstancesLiveData {
            return instance.value
        }
    }

    /**
     * Replaces the stored list and position, then rebuilds all three groups from scratch. For
     * example, types "1", "2", "5" and "-1" put one entry each into footData, basketData and
     * otherData and drop the last, and a repeated call with the same list gives no duplicates.
     */
    fun updateData(list: List<LiveDetailsBean>,position:Int) {
        this.currentPosition = position
        this.list = list
        footData.clear()
        basketData.clear()
        otherData.clear()
        if (list.isNotEmpty()) {
            list.forEach {
                when (it.type) {
                    "1" -> {
                        footData.add(it)
                    }
                    "2" -> {
                        basketData.add(it)
                    }
                    "-1" -> {
                        // entries of type -1 are left out of every group
                    }
                    else -> {
                        otherData.add(it)
                    }
                }
            }
        }

    }

    /**
     * The integer codes 1 to 3 each pick a group. Any other code, such as 0, returns the whole
     * list last passed to updateData.
     */
    fun getListByType(type: Int): List<LiveDetailsBean>? {
        return when (type) {
            1 -> {
                footData
            }
            2 -> {
                basketData
            }
            3 -> {
                otherData
            }
            else -> {
                this.list
            }
        }
    }
}
