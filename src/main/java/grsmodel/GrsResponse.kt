package grsmodel

/** A GRS server's answer; [body] is its JSON text. */
class GrsResponse(val body: String?)
