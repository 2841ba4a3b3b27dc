package pigeon.webview

import core.DeferredSurface

/** The surface of a camera stream. */
class StreamSurface : DeferredSurface()
