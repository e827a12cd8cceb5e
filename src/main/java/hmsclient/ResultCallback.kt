/*
 * Makes aidl.ResultListener available in this package as ResultCallback.
 */
package hmsclient

typealias ResultCallback = aidl.ResultListener
