/*
 * Gives the inbox code one place to list, create, delete and move inbox files and folders, with
 * each method handing its work to FileBoxInboxRepository. Only list and listAllInboxFiles start
 * from the inbox root directory. The other methods act on the directory or entry they are given.
 * Their results, null or false included, come straight from the delegate.
 */
package com.prinenex.nubloid.plus.filebox.provider.inbox.data

import android.content.Context
import com.prinenex.nubloid.plus.filebox.provider.data.FileBoxInboxRepository
import java.io.File

object InboxRepository {

    fun list(ctx: Context): List<InboxFileEntry> {
        val root = FileBoxInboxRepository.inboxRootDir(ctx)
        return FileBoxInboxRepository.listFilesInDir(ctx, root)
    }

    fun listFilesInDir(ctx: Context, dir: File): List<InboxFileEntry> {
        return FileBoxInboxRepository.listFilesInDir(ctx, dir)
    }

    fun listFolders(ctx: Context, dir: File): List<InboxFolderEntry> {
        return FileBoxInboxRepository.listFolders(ctx, dir)
    }

    /** Every file under the inbox, its category folders included. */
    fun listAllInboxFiles(ctx: Context): List<InboxFileEntry> {
        // walkTopDown yields the root first, then each nested directory, and the filter keeps only
        // directories, so each one is listed on its own and the files come out grouped by folder
        // in walk order.
        return FileBoxInboxRepository.inboxRootDir(ctx).walkTopDown().filter { it.isDirectory }
            .flatMap { FileBoxInboxRepository.listFilesInDir(ctx, it) }.toList()
    }

    /** The folders (reserved ones left out) and the files of dir. */
    fun listCurrentDirEntries(ctx: Context, dir: String): Pair<List<File>, List<InboxFileEntry>> {
        return FileBoxInboxRepository.listFolders(ctx, File(dir)).map { it.dir } to
            FileBoxInboxRepository.listFilesInDir(ctx, File(dir))
    }

    fun createFolder(ctx: Context, dir: File, name: String): InboxFolderEntry? {
        return FileBoxInboxRepository.createFolder(ctx, dir, name)
    }

    fun delete(entry: InboxFileEntry): Boolean {
        return FileBoxInboxRepository.deleteFile(entry)
    }

    fun deleteFolder(ctx: Context, dir: File): Boolean {
        return FileBoxInboxRepository.deleteFolder(ctx, dir)
    }

    fun moveFile(ctx: Context, file: File, targetDir: File): Boolean {
        return FileBoxInboxRepository.moveFile(ctx, file, targetDir)
    }

    fun moveFolder(ctx: Context, folderDir: File, targetDir: File): Boolean {
        return FileBoxInboxRepository.moveFolder(ctx, folderDir, targetDir)
    }
}
