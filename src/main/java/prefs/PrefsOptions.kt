package prefs

/** Which preferences file to use; null selects "<package>_preferences". */
class PrefsOptions(val fileName: String?)
