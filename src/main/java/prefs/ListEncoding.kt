package prefs

/** How a stored string list is encoded; sent to Dart as its ordinal. */
enum class ListEncoding { JSON_ENCODED, PLATFORM_ENCODED, UNEXPECTED_STRING }
