package pigeon.webview

/** What is known of an output surface. */
class SurfaceInfo(val hasTransform: Boolean)
