package images

import core.ImageProxyReader

/** A reader that wraps another image source. */
class ReaderWrapper : ImageProxyReader
