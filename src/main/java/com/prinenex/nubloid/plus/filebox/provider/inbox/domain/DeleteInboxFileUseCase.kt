/*
 * Deletes inbox entries through InboxRepository, one at a time or in bulk, and counts the
 * deletions that succeed.
 */
package com.prinenex.nubloid.plus.filebox.provider.inbox.domain

import android.content.Context
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFileEntry
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxRepository

object DeleteInboxFileUseCase {

    fun delete(entry: InboxFileEntry): Boolean {
        return InboxRepository.delete(entry)
    }

    /**
     * ctx is not used; this overload only forwards to delete(entry).
     */
    fun delete(ctx: Context, entry: InboxFileEntry): Boolean {
        return delete(entry)
    }

    fun deleteMany(entries: List<InboxFileEntry>): Int {
        var ok = 0
        // A failed deletion doesn't stop the loop, and it isn't counted: if 3 of 5 deletions
        // return true, the result is 3.
        entries.forEach { e ->
            if (delete(e)) ok++
        }
        return ok
    }

    fun deleteAll(ctx: Context): Int {
        // Deletes what InboxRepository.list returns, not the recursive set from listAllInboxFiles.
        return deleteMany(InboxRepository.list(ctx))
    }
}
