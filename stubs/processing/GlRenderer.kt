// Stand-in for the OpenGL renderer, which can't run here: keeps the init state, GL thread, input
// format and bound texture that the processor's callers read and change.
package processing

import gl.GlChecks
import gl.TextureFormat
import pigeon.webview.RendererConfig

class GlRenderer {
    var initState = false
    var glThread: Thread? = null
    var config: RendererConfig? = null
    var inputFormat = TextureFormat.DEFAULT
    var textureId = 1
    var boundTexture = 0
    var bindCount = 0

    fun init(config: RendererConfig?) {
        GlChecks.checkState(initState, false)
        this.config = config
        glThread = Thread.currentThread()
        initState = true
    }

    fun bindTexture(id: Int) {
        boundTexture = id
        bindCount++
    }

    fun release() {
        initState = false
    }
}
