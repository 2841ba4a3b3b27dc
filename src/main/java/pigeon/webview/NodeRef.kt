package pigeon.webview

/** Refers to a node. */
class NodeRef(val node: Any?)
