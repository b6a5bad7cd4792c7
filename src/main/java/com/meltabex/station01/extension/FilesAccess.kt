package com.meltabex.station01.extension

import android.content.Context

/**
 * Same as context.checkAllFilesAccess().
 */
fun checkAllFilesAccess(context: Context): Boolean = context.checkAllFilesAccess()
