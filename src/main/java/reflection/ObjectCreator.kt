/*
 * Gives InstanceFactory a second name, so both names denote one type.
 */
package reflection

typealias ObjectCreator = reflect.InstanceFactory
