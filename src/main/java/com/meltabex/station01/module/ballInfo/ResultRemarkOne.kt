/*
 * Invoking it with (w, h) writes both values into the given PhotoData in place.
 */
package com.meltabex.station01.module.ballInfo

import com.meltabex.station01.entity.PhotoData

class ResultRemarkOne(private val data: PhotoData):
    (Int, Int) -> Unit by { w: Int, h: Int ->
        data.width = w
        data.height = h
    }
