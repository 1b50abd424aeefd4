/*
 * Describes one inbox folder, by its directory, name and modification time.
 */
package com.prinenex.nubloid.plus.filebox.provider.inbox.data

import java.io.File

data class InboxFolderEntry(
    val dir: File,
    val displayName: String,
    val lastModifiedUtcMs: Long
) {
    /**
     * Takes the name and timestamp from the directory; File.lastModified() gives 0 if it doesn't
     * exist.
     */
    constructor(dir: File) : this(dir, dir.name, dir.lastModified())
}
