/*
 * Callback that sets the shared picker path state to the entry directory's absolute path, so
 * composables reading that state recompose.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import androidx.compose.runtime.MutableState

import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFolderEntry

internal class FolderPickAction(private val entry: InboxFolderEntry, private val pickerPath: MutableState<String>) : () -> Unit {
        override fun invoke() {
            pickerPath.value = entry.dir.absolutePath
        }
    }
