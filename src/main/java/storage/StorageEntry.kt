package storage

import java.io.File

/** A content file found in the storage, with its resource id. */
data class StorageEntry(val file: File, val resourceId: String)
