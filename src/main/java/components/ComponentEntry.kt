package components

/** A registered component and its factory. */
class ComponentEntry(val factory: InstanceFactory)
