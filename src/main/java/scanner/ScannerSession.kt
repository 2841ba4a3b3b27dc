package scanner

import android.graphics.SurfaceTexture

/** A scanner's camera, preview and texture, and whether a frame is being processed. */
class ScannerSession(var camera: Any?, var preview: Any?, var textureEntry: TextureEntry?) {
    var processing = false

    /**
     * Surface requests need this texture; without it no surface is made.
     */
    class TextureEntry(private val texture: SurfaceTexture) {
        fun surfaceTexture() = texture
    }
}
