/*
 * Builds the modal dialogs of the inbox screen. Each dialog keeps only its own input or navigation
 * state and hands the outcome back through callbacks, so the file work and the hiding of the
 * dialog are left to the caller. The text-entry dialogs trim their input and refuse a blank name
 * with a toast, so their callbacks never receive an empty name. The move dialog browses folders
 * below a root directory and reloads the list on the IO dispatcher whenever the browsed path
 * changes. It returns the directory it is showing at that moment.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.prinenex.nubloid.plus.filebox.provider.inbox.data.InboxFolderEntry
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Both the only button and an outside tap call onDismiss, so the caller decides when the dialog
 * disappears.
 */
@Composable
fun HelpDialog(
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("Fechar")
            }
        },
        title = {
            Text("Como funciona", fontWeight = FontWeight.SemiBold)
        },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text("• No celular, você navega como um explorador: Nubloid Files → Arquivos.")
                Text("• Ao abrir um arquivo, ele é baixado para o cache e o nome fica em “NAME[ID]”.")
                Text("• Para salvar de volta na nuvem, renomeie para exatamente “NAME[ID]” (vale só a extensão final).")
                Text("• // é um sinal de que o arquivo está na área de trabalho (read-only).")
                Text("• Foreground (imagem/vídeo/pdf): ao dar Play, abre + força 'Limpar' automático.")
                Text("• Help Dialog: (i) no topo direito.")
                Text("• Pastas servem para organização: não podem ter extensão e nomes reservados são bloqueados.")
                Text("• Para buscar todos os arquivos da inbox: ordene por data (mais recente).")
            }
        },
    )
}

/**
 * Only validates the name. onCreate does the actual creation. A blank or reserved name shows a
 * toast and keeps the dialog open.
 */
@Composable
fun CreateFolderDialog(
    ctx: Context,
    currentDirName: String,
    isReservedName: (String) -> Boolean,
    onCreate: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // rememberSaveable keeps the typed text across configuration changes such as rotation.
    var name by rememberSaveable { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = {
            name = ""
            onDismiss()
        },
        confirmButton = {
            TextButton(
                onClick = {
                    val cleaned = name.trim()
                    if (cleaned.isBlank()) {
                        // For example, input "   " trims to "", so this toast shows and onCreate
                        // is not called.
                        Toast.makeText(ctx, "Informe um nome válido.", Toast.LENGTH_LONG).show()
                        return@TextButton
                    }
                    if (isReservedName(cleaned)) {
                        Toast.makeText(ctx, "Este nome é reservado. Use outro nome.", Toast.LENGTH_LONG).show()
                        return@TextButton
                    }
                    onCreate(cleaned)
                    name = ""
                },
            ) { Text("Criar") }
        },
        dismissButton = {
            TextButton(
                onClick = {
                    name = ""
                    onDismiss()
                },
            ) { Text("Cancelar") }
        },
        title = { Text("Nova pasta", fontWeight = FontWeight.SemiBold) },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // ifBlank falls back to the root label when the current directory name is empty.
                Text(
                    text = "A pasta será criada em:\n${currentDirName.ifBlank { "Nubloid Files" }}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )

                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    singleLine = true,
                    placeholder = { Text("Nome da pasta") },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
    )
}

/**
 * Unlike folder creation, there is no reserved-name check here. The only check is for a blank
 * name.
 */
@Composable
fun RenameDialog(
    ctx: Context,
    currentName: String,
    initialValue: String,
    onRename: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // initialValue seeds the field on first composition only. A later change to initialValue does
    // not replace the remembered text.
    var name by rememberSaveable { mutableStateOf(initialValue) }

    AlertDialog(
        onDismissRequest = {
            name = ""
            onDismiss()
        },
        confirmButton = {
            TextButton(
                onClick = {
                    val clean = name.trim()
                    if (clean.isBlank()) {
                        Toast.makeText(ctx, "Informe um nome válido.", Toast.LENGTH_LONG).show()
                        return@TextButton
                    }
                    onRename(clean)
                    name = ""
                },
            ) { Text("Renomear") }
        },
        dismissButton = {
            TextButton(
                onClick = {
                    name = ""
                    onDismiss()
                },
            ) { Text("Cancelar") }
        },
        title = { Text("Renomear", fontWeight = FontWeight.SemiBold) },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "Nome atual:\n$currentName",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )

                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    singleLine = true,
                    placeholder = { Text("Novo nome") },
                    modifier = Modifier.fillMaxWidth(),
                )

                // This dialog never inspects extensions. The trimmed text goes to onRename
                // unchanged, so keeping the current extension is up to that callback.
                Text(
                    text = "Se você não informar extensão, o app preserva a extensão atual.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        },
    )
}

/**
 * This dialog only confirms. The counts are shown but not used, and onConfirm takes no arguments,
 * so the caller must already hold the selection. Neither button closes the dialog by itself.
 */
@Composable
fun DeleteSelectionDialog(
    foldersCount: Int,
    filesCount: Int,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) { Text("Excluir") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
        },
        title = { Text("Excluir selecionados") },
        text = {
            Text(
                "Você vai excluir:\n" +
                        "• $foldersCount pasta(s)\n" +
                        "• $filesCount arquivo(s)\n\n" +
                        "As pastas serão excluídas com todo o conteúdo.\n\nDeseja continuar?",
            )
        },
    )
}

/**
 * pickerPath is the only navigation state. Changing it reloads the list, and "Mover aqui" returns
 * whatever directory it currently names.
 */
@Composable
fun MoveToFolderDialog(
    ctx: Context,
    rootDir: File,
    onMoveTo: (File) -> Unit,
    onDismiss: () -> Unit,
) {
    // The path is stored as a string so the browsed location survives recreation. It starts at the
    // root.
    var pickerPath by rememberSaveable { mutableStateOf(rootDir.absolutePath) }
    // These use plain remember. After recreation they are rebuilt by the LaunchedEffect below.
    var folders by remember { mutableStateOf<List<InboxFolderEntry>>(emptyList()) }
    var loading by remember { mutableStateOf(false) }

    // Every call tries mkdirs when the path does not exist. This runs for the loader, the header
    // and the confirm button alike.
    fun pickerDir(): File {
        val f = File(pickerPath)
        if (!f.exists()) f.mkdirs()
        return f
    }

    // Compares the absolute paths as strings. At the root, the up button is hidden and the header
    // shows only the root label.
    fun isAtRoot(): Boolean =
        pickerDir().absolutePath == rootDir.absolutePath

    // The effect is keyed on pickerPath. Navigating cancels any load still running, so a list from
    // a previous folder is never assigned.
    LaunchedEffect(pickerPath) {
        loading = true
        val dir = pickerDir()
        // The load runs on Dispatchers.IO. The state writes after it happen back in the effect's
        // own context.
        val loaded = withContext(Dispatchers.IO) { loadFolders(ctx, dir) }
        // Sorting by absolute path keeps the order stable between loads; for example, /r/a comes
        // before /r/b.
        folders = loaded.sortedBy { it.dir.absolutePath }
        loading = false
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onMoveTo(pickerDir()) }) { Text("Mover aqui") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
        },
        title = { Text("Mover para…", fontWeight = FontWeight.SemiBold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Only the last path segment is shown, so /r/x/y appears as the root label
                // followed by "y".
                Text(
                    text = "Destino: " + if (isAtRoot()) "Nubloid Files" else "Nubloid Files / ${pickerDir().name}",
                    style = MaterialTheme.typography.bodyMedium,
                )

                if (!isAtRoot()) {
                    TextButton(
                        onClick = {
                            val parent = pickerDir().parentFile
                            pickerPath = when {
                                // The parent is used only if its path starts with the root path;
                                // otherwise the picker snaps back to rootDir. For example, with
                                // root /r, /r/a/b goes to /r/a and /r/a goes to /r.
                                parent != null && parent.absolutePath.startsWith(rootDir.absolutePath) ->
                                    parent.absolutePath
                                else -> rootDir.absolutePath
                            }
                        }
                    ) { Text("⬆ Subir") }
                }

                // While a load runs, the list is replaced by this message instead of showing the
                // previous folder's entries.
                if (loading) {
                    Text("Carregando pastas…", style = MaterialTheme.typography.bodySmall)
                } else if (folders.isEmpty()) {
                    Text("Nenhuma pasta aqui.", style = MaterialTheme.typography.bodySmall)
                } else {
                    LazyColumn {
                        // Rows are keyed by absolute path so they keep their identity when the
                        // list changes. A tap navigates into the folder, and "Mover aqui" is what
                        // confirms it.
                        items(folders, key = { it.dir.absolutePath }) { f ->
                            TextButton(
                                onClick = { pickerPath = f.dir.absolutePath },
                                modifier = Modifier.fillMaxWidth()
                            ) { Text("📁 ${f.displayName}") }
                        }
                    }
                }
            }
        },
    )
}
