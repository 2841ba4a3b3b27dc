package instances

/** Picks which platform value to read: 24 target SDK, 25 min SDK, 26 device type, other installer. */
class InfoExtractor(val kind: Int)
