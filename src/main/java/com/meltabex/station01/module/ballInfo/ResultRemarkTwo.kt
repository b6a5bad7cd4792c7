/*
 * Calling it with width and height overwrites those two fields on the wrapped PhotoData.
 */
package com.meltabex.station01.module.ballInfo

import com.meltabex.station01.entity.PhotoData

class ResultRemarkTwo(private val data: PhotoData):
    (Int, Int) -> Unit by { w: Int, h: Int ->
        data.width = w
        data.height = h
    }
