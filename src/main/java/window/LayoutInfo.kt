package window

/** A window's layout: its display features (folds, hinges). Equal infos are the same layout. */
data class LayoutInfo(val displayFeatures: List<Any?>)
