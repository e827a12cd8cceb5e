/*
 * Keeps one pending dead-key accent across calls and merges it into the next base character with
 * KeyCharacterMap.getDeadChar.
 */
package keyboard

import android.view.KeyCharacterMap

/** Combines dead-key accents with the next character; [combining] is the pending accent (0 = none). */
class CharacterCombiner(private var combining: Int, flag: Byte) {
    /** The character to report for [codePoint]: an accent is kept pending, a base character gets it applied. */
    fun applyCombiningCharacter(codePoint: Int): Char {
        var character = codePoint.toChar()
        // A code point carrying the accent flag is stored without the flag; a second accent is
        // combined with the one already pending.
        if (codePoint and KeyCharacterMap.COMBINING_ACCENT != 0) {
            val plain = codePoint and KeyCharacterMap.COMBINING_ACCENT_MASK
            // The returned Char keeps only the low 16 bits of the code point, so the flag bit
            // never appears in the result.
            combining = if (combining != 0) KeyCharacterMap.getDeadChar(combining, plain) else plain
        } else if (combining != 0) {
            val combined = KeyCharacterMap.getDeadChar(combining, codePoint)
            // getDeadChar returns 0 when the pair has no combined form; the base character is then
            // returned as is and the accent is dropped. For example, a pending acute accent
            // followed by "e" returns "é".
            if (combined > 0) character = combined.toChar()
            combining = 0
        }
        return character
    }
}
