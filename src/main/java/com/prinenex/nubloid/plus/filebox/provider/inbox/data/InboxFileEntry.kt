/*
 * Describes one inbox file: name, UTC modification time, nullable MIME and size.
 */
package com.prinenex.nubloid.plus.filebox.provider.inbox.data

import java.io.File

data class InboxFileEntry(
    val file: File,
    val displayName: String,
    val lastModifiedUtcMs: Long,
    val mime: String?,
    val sizeBytes: Long
)
