/*
 * Each construct call returns a new, empty ArrayDeque, usable as a queue or a stack.
 */
package loaders

import java.util.ArrayDeque
import modules.Module
import reflect.InstanceFactory

/** Chain module; as a factory it makes queues. */
class DefaultLoader : Module, InstanceFactory {
    override fun construct(): Any? = ArrayDeque<Any>()
}
