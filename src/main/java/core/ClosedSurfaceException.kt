package core

/** Raised when a requested surface was already closed. */
class ClosedSurfaceException(message: String, val surface: DeferredSurface) : Exception(message)
