package com.prinenex.nubloid.plus.filebox.inbox.ui

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.prinenex.nubloid.plus.filebox.provider.NubloidFileProviderUtils
import com.prinenex.nubloid.plus.filebox.provider.data.FileBoxInboxRepository
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFileEntry
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFolderEntry
import com.prinenex.nubloid.plus.filebox.provider.inbox.domain.ShareInboxFileUseCase
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Nubloid Files: folders first, then the files of the current folder under the inbox root; a filter
 * other than Todos lists its kind from the whole inbox, received files included. In
 * MANAGE mode files are opened, renamed, shared, moved, deleted and imported; in PICK mode the
 * chosen files go to [InboxPickConfig.onSendUris] as content URIs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InboxScreen(
    mode: InboxMode = InboxMode.MANAGE,
    pickConfig: InboxPickConfig? = null,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val rootDir = remember { FileBoxInboxRepository.inboxRootDir(ctx) }
    val currentDirPath = rememberSaveable { mutableStateOf<String?>(rootDir.absolutePath) }
    val isLoading = remember { mutableStateOf(false) }
    val folders = remember { mutableStateOf(emptyList<InboxFolderEntry>()) }
    val allItems = remember { mutableStateOf(emptyList<InboxFileEntry>()) }
    val items = remember { mutableStateOf(emptyList<InboxFileEntry>()) }
    val query = rememberSaveable { mutableStateOf("") }
    val queryDebounced = remember { mutableStateOf("") }
    val filter = rememberSaveable { mutableStateOf(InboxFilter.ALL) }
    val sort = rememberSaveable { mutableStateOf(InboxSort.NEWEST) }
    val selectedPaths = remember { mutableStateOf(emptySet<String>()) }
    val selectedFolderPaths = remember { mutableStateOf(emptySet<String>()) }
    val pendingDeleteSingle = remember { mutableStateOf<InboxFileEntry?>(null) }
    val pendingRename = remember { mutableStateOf<InboxFileEntry?>(null) }
    val importInProgress = remember { mutableStateOf(false) }
    var searchOpen by rememberSaveable { mutableStateOf(false) }
    var sortMenu by remember { mutableStateOf(false) }
    var filterMenu by remember { mutableStateOf(false) }
    var plusMenu by remember { mutableStateOf(false) }
    var showCreate by remember { mutableStateOf(false) }
    var showHelp by remember { mutableStateOf(false) }
    var showHowTo by remember { mutableStateOf(false) }
    var showMove by remember { mutableStateOf(false) }
    var showDeleteSelection by remember { mutableStateOf(false) }

    fun reload() = reloadInboxState(
        scope, isLoading, currentDirPath, ctx, folders, allItems, queryDebounced, filter, sort, items
    )

    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        if (uris.isNotEmpty()) {
            scope.launch {
                pickOtherLocationsImport(
                    ctx, uris, importInProgress, currentDirPath, scope, isLoading,
                    folders, allItems, queryDebounced, filter, sort, items,
                )
            }
        }
    }

    // A new folder drops the MANAGE selection (it names entries of the folder left) and lists again.
    LaunchedEffect(currentDirPath.value) {
        if (mode == InboxMode.MANAGE) {
            selectedPaths.value = emptySet()
            selectedFolderPaths.value = emptySet()
        }
        reload()
    }
    LaunchedEffect(query.value) {
        delay(300)
        queryDebounced.value = query.value
    }
    LaunchedEffect(queryDebounced.value, filter.value, sort.value) {
        applyInboxFilters(queryDebounced, allItems, filter, sort, currentDirPath, items)
    }

    // No path (a filter other than Todos) lists the whole inbox, which reads as its root.
    val shownDir = currentDirPath.value?.let(::File) ?: rootDir
    val isAtRoot = shownDir.absolutePath == rootDir.absolutePath
    val dirName = if (isAtRoot) "" else shownDir.name
    val selectionMode = selectedPaths.value.isNotEmpty() || selectedFolderPaths.value.isNotEmpty()
    val selectedFiles = allItems.value.filter { it.file.absolutePath in selectedPaths.value }
    val selectedFolders = folders.value.filter { it.dir.absolutePath in selectedFolderPaths.value }
    val goUp = { navigateTo(rootDir, currentDirPath, shownDir.parentFile ?: rootDir) }

    BackHandler(enabled = !isAtRoot || mode == InboxMode.PICK) {
        if (!isAtRoot) goUp() else pickConfig?.onClose?.invoke()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(dirName.ifBlank { "Nubloid Files" }) },
                navigationIcon = {
                    if (!isAtRoot) TextButton(onClick = goUp, content = ComposableSingletonsInboxUiDialogs.upLabel)
                },
                actions = {
                    IconButton(onClick = { showHelp = true }) {
                        Icon(Icons.Outlined.Info, contentDescription = "Ajuda")
                    }
                },
            )
        },
        floatingActionButton = {
            if (mode == InboxMode.MANAGE && !selectionMode) {
                Box {
                    FloatingActionButton(onClick = { plusMenu = true }, content = ComposableSingletonsInboxScreen.moreOptionsIcon)
                    DropdownMenu(expanded = plusMenu, onDismissRequest = { plusMenu = false }) {
                        DropdownMenuItem(text = ComposableSingletonsInboxScreen.createFolderItemText, onClick = { plusMenu = false; showCreate = true })
                        DropdownMenuItem(
                            text = ComposableSingletonsInboxScreen.importFilesItemText,
                            onClick = { plusMenu = false; importLauncher.launch(arrayOf("*/*")) },
                        )
                        DropdownMenuItem(text = ComposableSingletonsInboxScreen.howToSendItemText, onClick = { plusMenu = false; showHowTo = true })
                    }
                }
            }
        },
        bottomBar = {
            if (mode == InboxMode.PICK) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    TextButton(onClick = { pickConfig?.onClose?.invoke() }, content = ComposableSingletonsInboxScreen.cancelLabel)
                    Button(
                        enabled = selectedPaths.value.isNotEmpty(),
                        onClick = {
                            val uris = selectedPaths.value.map { NubloidFileProviderUtils.toContentUri(ctx, File(it)) }
                            pickConfig?.onSendUris?.invoke(uris)
                        },
                    ) { Text("Enviar (${selectedPaths.value.size})") }
                }
            } else if (selectionMode) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    IconButton(onClick = { ShareInboxFileUseCase.shareMany(ctx, selectedFiles) }, content = ComposableSingletonsInboxScreen.shareSelectedIcon)
                    IconButton(onClick = { showMove = true }, content = ComposableSingletonsInboxScreen.moveSelectedIcon)
                    IconButton(onClick = { showDeleteSelection = true }, content = ComposableSingletonsInboxScreen.deleteSelectedIcon)
                    TextButton(
                        onClick = {
                            selectedPaths.value = emptySet()
                            selectedFolderPaths.value = emptySet()
                        },
                        content = ComposableSingletonsInboxScreen.clearSelectionLabel,
                    )
                }
            }
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Box {
                    IconButton(onClick = { sortMenu = true }, content = ComposableSingletonsInboxScreen.sortIcon)
                    DropdownMenu(expanded = sortMenu, onDismissRequest = { sortMenu = false }) {
                        InboxSort.entries.forEach { s ->
                            DropdownMenuItem(text = { Text(s.label) }, onClick = { sort.value = s; sortMenu = false })
                        }
                    }
                }
                IconButton(
                    onClick = {
                        searchOpen = !searchOpen
                        if (!searchOpen) query.value = ""
                    },
                    content = ComposableSingletonsInboxScreen.searchIcon,
                )
                Box {
                    IconButton(onClick = { filterMenu = true }, content = ComposableSingletonsInboxScreen.filterIcon)
                    DropdownMenu(expanded = filterMenu, onDismissRequest = { filterMenu = false }) {
                        InboxFilter.entries.forEach { f ->
                            DropdownMenuItem(text = { Text(f.label) }, onClick = {
                                filter.value = f
                                filterMenu = false
                                currentDirPath.value = if (f == InboxFilter.ALL) rootDir.absolutePath else null
                            })
                        }
                    }
                }
                if (mode == InboxMode.MANAGE) {
                    IconButton(onClick = { importLauncher.launch(arrayOf("*/*")) }, content = ComposableSingletonsInboxScreen.otherLocationsIcon)
                }
                IconButton(onClick = { reload() }, content = ComposableSingletonsInboxScreen.refreshIcon)
            }
            if (searchOpen) {
                OutlinedTextField(
                    value = query.value,
                    onValueChange = { query.value = it },
                    singleLine = true,
                    placeholder = ComposableSingletonsInboxScreen.searchPlaceholder,
                    leadingIcon = ComposableSingletonsInboxScreen.searchFieldIcon,
                    trailingIcon = { IconButton(onClick = { query.value = "" }, content = ComposableSingletonsInboxScreen.clearSearchIcon) },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                )
            }
            if (isLoading.value || importInProgress.value) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            if (!isLoading.value && folders.value.isEmpty() && allItems.value.isEmpty()) {
                TextButton(onClick = { showHowTo = true }, content = ComposableSingletonsInboxScreen.howToSendLabel)
            }

            // The lists are read once here, so the counts below always match what the item contents hold.
            val folderList = folders.value
            val fileList = items.value
            val folderSelection = mode == InboxMode.MANAGE && selectionMode
            val folderContent = FolderItemContent(
                folderList, mode == InboxMode.PICK, folderSelection, rootDir, currentDirPath, selectedFolderPaths
            )
            val itemContent = InboxItemContent(
                fileList, mode, selectionMode, ctx, selectedPaths, pendingDeleteSingle, pendingRename
            )
            LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Called, not handed over as the item lambda: a class's composable invoke does not stand in for one.
                items(folderList.size, key = { "d:" + folderList[it].dir.absolutePath }) { index -> folderContent(this, index) }
                item(content = ComposableSingletonsInboxScreen.foldersFilesSpacer)
                items(fileList.size, key = { "f:" + fileList[it].file.absolutePath }) { index -> itemContent(this, index) }
            }
        }
    }

    pendingDeleteSingle.value?.let { entry ->
        AlertDialog(
            onDismissRequest = { pendingDeleteSingle.value = null },
            title = ComposableSingletonsInboxScreen.deleteFileTitle,
            text = { Text(entry.displayName) },
            confirmButton = {
                TextButton(
                    onClick = {
                        pendingDeleteSingle.value = null
                        scope.launch(Dispatchers.IO) {
                            deleteInboxFileAndReload(
                                entry, scope, isLoading, currentDirPath, ctx,
                                folders, allItems, queryDebounced, filter, sort, items,
                            )
                        }
                    },
                    content = ComposableSingletonsInboxScreen.deleteLabel,
                )
            },
            dismissButton = {
                TextButton(onClick = { pendingDeleteSingle.value = null }, content = ComposableSingletonsInboxScreen.cancelLabel)
            },
        )
    }

    pendingRename.value?.let { entry ->
        key(entry) {
            RenameDialog(
                ctx = ctx,
                currentName = entry.displayName,
                initialValue = entry.file.nameWithoutExtension,
                onRename = { requested ->
                    pendingRename.value = null
                    scope.launch(Dispatchers.IO) {
                        renameAndNotify(
                            entry, requested, ctx, scope, isLoading, currentDirPath,
                            folders, allItems, queryDebounced, filter, sort, items,
                        )
                    }
                },
                onDismiss = { pendingRename.value = null },
            )
        }
    }

    if (showCreate) {
        CreateFolderDialog(
            ctx = ctx,
            currentDirName = dirName,
            isReservedName = FileBoxInboxRepository::isReservedFolderName,
            onCreate = { name ->
                showCreate = false
                scope.launch(Dispatchers.IO) {
                    createFolderAndReload(
                        ctx, name, currentDirPath, scope, isLoading,
                        folders, allItems, queryDebounced, filter, sort, items,
                    )
                }
            },
            onDismiss = { showCreate = false },
        )
    }

    if (showMove) {
        MoveToFolderDialog(
            ctx = ctx,
            rootDir = rootDir,
            onMoveTo = { target ->
                showMove = false
                val files = selectedFiles
                val dirs = selectedFolders
                selectedPaths.value = emptySet()
                selectedFolderPaths.value = emptySet()
                scope.launch(Dispatchers.IO) {
                    moveSelectedItems(
                        files, ctx, target, dirs, scope, isLoading, currentDirPath,
                        folders, allItems, queryDebounced, filter, sort, items,
                    )
                }
            },
            onDismiss = { showMove = false },
        )
    }

    if (showDeleteSelection) {
        DeleteSelectionDialog(
            foldersCount = selectedFolders.size,
            filesCount = selectedFiles.size,
            onConfirm = {
                showDeleteSelection = false
                val files = selectedFiles
                val dirs = selectedFolders.map { it.dir }
                selectedPaths.value = emptySet()
                selectedFolderPaths.value = emptySet()
                scope.launch(Dispatchers.IO) {
                    deleteFilesAndFolders(
                        files, dirs, ctx, scope, isLoading, currentDirPath,
                        folders, allItems, queryDebounced, filter, sort, items,
                    )
                }
            },
            onDismiss = { showDeleteSelection = false },
        )
    }

    if (showHelp) HelpDialog(onDismiss = { showHelp = false })

    if (showHowTo) {
        AlertDialog(
            onDismissRequest = { showHowTo = false },
            title = ComposableSingletonsInboxUiDialogs.howToSendTitle,
            text = ComposableSingletonsInboxUiDialogs.howToSendText,
            confirmButton = {
                TextButton(onClick = { showHowTo = false }, content = ComposableSingletonsInboxUiDialogs.gotItLabel)
            },
        )
    }
}
