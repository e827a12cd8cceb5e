/*
 * A memberless marker interface, passed to TabService.mayLaunchUrl.
 */
package session

interface TabCallback
