/*
 * Declares an empty interface, so implementers take on no members.
 */
package common

interface EventStore
