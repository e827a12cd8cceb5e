/*
 * Callback pair that a stream owner receives when Dart starts or stops listening.
 */
package channels

interface StreamHandler {
    fun onListen(sink: StreamSink)
    fun onCancel()
}
