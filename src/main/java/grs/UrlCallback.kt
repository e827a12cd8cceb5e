/*
 * Receives either a GrsResponse or a failure notice without details.
 */
package grs

import grsmodel.GrsResponse

interface UrlCallback {
    fun onResponse(response: GrsResponse)
    fun onRequestFailed()
}
