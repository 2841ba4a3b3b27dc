package ui

import futures.ResultCompleter
import pigeon.webview.RendererConfig
import processing.GlProcessor

/** Initialises the processor's renderer with config, then completes the completer; a failure fails it. */
class RendererInitTask(val processor: GlProcessor, val config: RendererConfig?, val completer: ResultCompleter) : Runnable {
    override fun run() {
        // A failed init fails the completer rather than escaping run().
        try {
            processor.renderer.init(config)
            completer.set(null)
        } catch (e: Exception) {
            completer.setException(e)
        }
    }
}
