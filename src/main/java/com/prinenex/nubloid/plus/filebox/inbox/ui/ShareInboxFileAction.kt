/*
 * A no-argument callback that, when invoked, hands its bound context and file entry to
 * ShareInboxFileUseCase.share.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import android.content.Context
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFileEntry
import com.prinenex.nubloid.plus.filebox.provider.inbox.domain.ShareInboxFileUseCase

internal class ShareInboxFileAction(
    private val ctx: Context,
    private val entry: InboxFileEntry
) : () -> Unit {
    override fun invoke() {
        ShareInboxFileUseCase.share(ctx, entry)
    }
}
