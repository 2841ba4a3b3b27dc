package core

/** Told when a reader has an image ready. */
interface ImageReadyListener {
    /**
     * Implementations receive only the reader, not the image itself.
     */
    fun onImageReady(reader: ImageProxyReader)
}
