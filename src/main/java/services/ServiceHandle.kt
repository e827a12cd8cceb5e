/*
 * A marker interface that declares no members.
 */
package services

interface ServiceHandle
