package pigeon.webview

/** Settings a renderer is initialised with. */
class RendererConfig
