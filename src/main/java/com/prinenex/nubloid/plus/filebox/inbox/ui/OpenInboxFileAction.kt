/*
 * A no-argument callback that holds a context and a file entry and, when invoked, passes them to
 * OpenInboxFileUseCase.open.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import android.content.Context
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFileEntry
import com.prinenex.nubloid.plus.filebox.provider.inbox.domain.OpenInboxFileUseCase

internal class OpenInboxFileAction(
    private val ctx: Context,
    private val entry: InboxFileEntry
) : () -> Unit {
    override fun invoke() {
        OpenInboxFileUseCase.open(ctx, entry)
    }
}
