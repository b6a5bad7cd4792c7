package com.meltabex.station01.extension

import java.io.File

/**
 * Copies src over dst, creating dst's directory. Failures throw.
 */
fun copyFile(src: File, dst: File) {
    src.copyTo(dst, overwrite = true)
}
