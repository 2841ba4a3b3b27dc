package camera

/** Reopens its camera. */
class CameraReopener(val camera: CameraUnit)
