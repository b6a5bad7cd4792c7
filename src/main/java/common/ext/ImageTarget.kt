package common.ext

import com.bumptech.glide.request.target.ViewTarget

/**
 * Which way ImageLoaderKt.loadImage shows an image: a GIF request already bound to its view
 * ([GlideTarget]), or nothing yet, so the caller loads a bitmap itself ([EmptyTarget]).
 */
sealed class ImageTarget

class GlideTarget(val target: ViewTarget<*, *>) : ImageTarget() {
    /**
     * Starts the bound request again if it is neither running nor finished.
     */
    fun load() {
        val request = target.request ?: return
        if (!request.isRunning && !request.isComplete) {
            request.begin()
        }
    }
}

object EmptyTarget : ImageTarget()
