/*
 * A callback that passes its folder path to toggleSelectedFolder. folderPath must be non-null when
 * invoked, or !! throws.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import androidx.compose.runtime.MutableState

internal class ToggleSelectedFolderAction(
    private val folderPath: String?,
    private val selectedFolderPaths: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        toggleSelectedFolder(selectedFolderPaths, folderPath!!)
    }
}
