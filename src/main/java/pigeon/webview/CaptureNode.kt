package pigeon.webview

import maps.NodeMap

/** A processing node with its outputs. */
class CaptureNode(val outputs: NodeMap?)
