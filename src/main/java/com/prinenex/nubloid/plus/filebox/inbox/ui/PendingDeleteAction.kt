/*
 * A no-argument callback that binds a file entry when it is built and passes it to
 * setPendingDeleteSingle when invoked.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import androidx.compose.runtime.MutableState
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFileEntry

internal class PendingDeleteAction(
    private val entry: InboxFileEntry,
    private val pendingDeleteSingle: MutableState<InboxFileEntry?>
) : () -> Unit {
    override fun invoke() {
        setPendingDeleteSingle(pendingDeleteSingle, entry)
    }
}
