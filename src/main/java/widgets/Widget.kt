package widgets

/** A widget. */
class Widget
