package audio

import android.content.Context

/** The owner of a [WrappedPlayer] (its `ref`): gives the Context the player needs, e.g. for a wake lock. */
class PlayerOwner(val context: Context)
