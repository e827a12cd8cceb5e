package input

/** A view whose key events go to a keyboard manager (see [HostView]). */
interface KeyEventHost
