/*
 * Supplies the fixed titles, field labels and button labels for several dialogs: how-to-send help,
 * folder creation, renaming, deleting a selection and moving. Titles and field labels are plain
 * lambdas, while every button label carries a RowScope receiver so it can serve as a button's
 * content. Each dialog keeps its own confirm and cancel labels even where the text matches, so one
 * dialog's wording can change without touching another's.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsInboxUiDialogs {

    internal val gotItLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Entendi",
        )
    }

    internal val howToSendTitle: @Composable () -> Unit = {
        Text(
            text = "Como enviar arquivos",
        )
    }

    /**
     * The embedded \n breaks split the help into lines, with a blank line before the list. The •
     * characters render as literal bullets because Text applies no markup.
     */
    internal val howToSendText: @Composable () -> Unit = {
        Text(
            text = "No Android, selecione um arquivo e toque em Compartilhar.\nDepois escolha “Nubloid”.\n\nVocê poderá escolher:\n• Windows (enviar para o PC)\n• Android (salvar aqui em Nubloid Files)",
        )
    }

    internal val createFolderConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Criar",
        )
    }

    internal val createFolderCancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancelar",
        )
    }

    internal val createFolderTitle: @Composable () -> Unit = {
        Text(
            text = "Criar pasta",
        )
    }

    internal val folderNameLabel: @Composable () -> Unit = {
        Text(
            text = "Nome da pasta",
        )
    }

    internal val renameConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Renomear",
        )
    }

    internal val renameCancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancelar",
        )
    }

    internal val renameFileTitle: @Composable () -> Unit = {
        Text(
            text = "Renomear arquivo",
        )
    }

    /**
     * This is a field label for a text input. Unlike the buttons, it has no RowScope receiver, so
     * it matches a plain label slot.
     */
    internal val newNameLabel: @Composable () -> Unit = {
        Text(
            text = "Novo nome",
        )
    }

    internal val deleteSelectionConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Excluir",
        )
    }

    internal val deleteSelectionCancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancelar",
        )
    }

    internal val deleteSelectionTitle: @Composable () -> Unit = {
        Text(
            text = "Excluir itens selecionados?",
        )
    }

    internal val moveHereLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Mover aqui",
        )
    }

    internal val moveCancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancelar",
        )
    }

    internal val moveToTitle: @Composable () -> Unit = {
        Text(
            text = "Mover para…",
        )
    }

    /**
     * Like the other button labels, it carries a RowScope receiver, so it is passed as button
     * content rather than into a plain slot.
     */
    internal val upLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Subir",
        )
    }
}
