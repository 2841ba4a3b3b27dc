package pigeon.webview

/** Answers requests for a Surface. */
interface SurfaceRequestHandler {
    /**
     * Handling may leave request.surface null, as with a session lacking a texture.
     */
    fun handleSurfaceRequest(request: PendingSurfaceRequest)
}
