package modules

/** A part of a [fonts.ResourceChain]. */
interface Module
