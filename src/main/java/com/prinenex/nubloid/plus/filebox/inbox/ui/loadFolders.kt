package com.prinenex.nubloid.plus.filebox.inbox.ui

import android.content.Context

import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFolderEntry
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxRepository

import java.io.File

/** Lista subpastas diretas de [dir] via [InboxRepository]. */
internal suspend fun loadFolders(ctx: Context, dir: File): List<InboxFolderEntry> =
    InboxRepository.listFolders(ctx, dir)
