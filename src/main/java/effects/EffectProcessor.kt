package effects

import processing.GlProcessor
import processing.GlRenderer

/** A GL processor that applies effects. */
class EffectProcessor(renderer: GlRenderer) : GlProcessor(renderer)
