/*
 * Plain settings for a player's audio; buildAttributes turns the usage and content type into a new
 * AudioAttributes on each call, defaulting to media and music.
 */
package playback

import android.media.AudioAttributes

/** How a player's audio is used; [stayAwake] asks for a partial wake lock while it plays. */
class AudioContextSettings(
    val stayAwake: Boolean = false,
    val usageType: Int = AudioAttributes.USAGE_MEDIA,
    val contentType: Int = AudioAttributes.CONTENT_TYPE_MUSIC,
) {
    fun buildAttributes(): AudioAttributes =
        AudioAttributes.Builder().setUsage(usageType).setContentType(contentType).build()
}
