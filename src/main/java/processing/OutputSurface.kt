package processing

import core.DeferredSurface

/** A surface that a processor renders to. */
class OutputSurface : DeferredSurface()
