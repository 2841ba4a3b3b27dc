package pigeon.webview

import core.ImageProxyReader

/** A reader that queues images. */
class ImageQueueReader : ImageProxyReader
