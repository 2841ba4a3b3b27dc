package gl

/** Input texture formats. */
enum class TextureFormat { DEFAULT, YUV }
