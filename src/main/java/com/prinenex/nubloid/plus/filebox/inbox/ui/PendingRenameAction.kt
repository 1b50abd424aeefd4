/*
 * A no-argument callback that passes its bound file entry and the pendingRename state to
 * setPendingRename when invoked.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import androidx.compose.runtime.MutableState
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFileEntry

internal class PendingRenameAction(
    private val entry: InboxFileEntry,
    private val pendingRename: MutableState<InboxFileEntry?>
) : () -> Unit {
    override fun invoke() {
        setPendingRename(pendingRename, entry)
    }
}
