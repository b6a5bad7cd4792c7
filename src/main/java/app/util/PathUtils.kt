package app.util

import java.io.File

class PathUtils {
    companion object {
        /**
         * True for a non-empty path of an existing local file.
         */
        fun isValid(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()
    }
}
