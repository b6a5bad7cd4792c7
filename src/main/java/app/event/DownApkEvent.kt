package app.event

/**
 * Progress of the update apk download. type 1: progress (a fraction, 1.0 when done), 2: finished,
 * the apk is at path and md5 is its expected checksum, 3: failed.
 */
class DownApkEvent(
    val type: Int,
    val progress: Float = 0f,
    val path: String? = null,
    val md5: String? = null
)
