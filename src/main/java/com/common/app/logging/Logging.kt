package com.common.app.logging

import app.util.FileLogger

/**
 * Appends this text, stamped with time (epoch ms), to the app's log file through FileLogger.
 */
fun String.log(time: Long) = FileLogger.log(this, time)
