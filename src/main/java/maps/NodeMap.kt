package maps

import processing.OutputEntry

/** Outputs of a node by key. */
class NodeMap : HashMap<Any, OutputEntry>()
