package core

/** Four values handed to a task together. */
class Slots(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?)
