package core

/** A source of camera images. */
interface ImageProxyReader
