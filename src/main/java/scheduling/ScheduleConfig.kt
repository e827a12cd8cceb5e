/*
 * An empty open class with no members, so any content comes from subclasses.
 */
package scheduling

open class ScheduleConfig
