/*
 * A folder row's click handler: in selection mode it passes the folder path to
 * toggleSelectedFolder, otherwise it passes the folder's directory to navigateTo.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import androidx.compose.runtime.MutableState
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFolderEntry
import java.io.File

internal class FolderClickAction(
    private val selectionMode: Boolean,
    private val folderPath: String?,
    private val folder: InboxFolderEntry,
    private val selectedFolderPaths: MutableState<Set<String>>,
    private val rootDir: File,
    private val currentDirPath: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        if (selectionMode) {
            // folderPath must be non-null whenever selectionMode is true, or !! throws
            // NullPointerException.
            toggleSelectedFolder(selectedFolderPaths, folderPath!!)
        } else {
            navigateTo(rootDir, currentDirPath, folder.dir)
        }
    }
}
