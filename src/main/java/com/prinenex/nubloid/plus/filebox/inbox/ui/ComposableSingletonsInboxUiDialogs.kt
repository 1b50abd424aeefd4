package com.prinenex.nubloid.plus.filebox.inbox.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Fixed titles, field labels and button contents for the inbox dialogs. Each is built once and
 * shared, since none reads state. Per-item values such as the current name have to come from the
 * caller.
 */
internal object ComposableSingletonsInboxUiDialogs {

    internal val `lambda$_144283648`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Entendi",
        )
    }

    internal val `lambda$_1461859129`: @Composable () -> Unit = {
        Text(
            text = "Como enviar arquivos",
        )
    }

    /**
     * Text lays out the \n breaks and bullet characters exactly as written, so the message's line
     * structure lives in this string. The one blank line separates the sharing steps from the list
     * of choices.
     */
    internal val `lambda$1650090632`: @Composable () -> Unit = {
        Text(
            text = "No Android, selecione um arquivo e toque em Compartilhar.\nDepois escolha “Nubloid”.\n\nVocê poderá escolher:\n• Windows (enviar para o PC)\n• Android (salvar aqui em Nubloid Files)",
        )
    }

    internal val `lambda$_2141550005`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Criar",
        )
    }

    internal val `lambda$_41811575`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancelar",
        )
    }

    internal val `lambda$158502692`: @Composable () -> Unit = {
        Text(
            text = "Criar pasta",
        )
    }

    internal val `lambda$_1544378956`: @Composable () -> Unit = {
        Text(
            text = "Nome da pasta",
        )
    }

    internal val `lambda$_1046900467`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Renomear",
        )
    }

    internal val `lambda$_661038065`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancelar",
        )
    }

    internal val `lambda$_223017964`: @Composable () -> Unit = {
        Text(
            text = "Renomear arquivo",
        )
    }

    internal val `lambda$1272335236`: @Composable () -> Unit = {
        Text(
            text = "Novo nome",
        )
    }

    internal val `lambda$_1741749396`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Excluir",
        )
    }

    internal val `lambda$_1403461846`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancelar",
        )
    }

    /**
     * Plural title for deleting a selection. The single-file delete title is kept with the inbox
     * screen content.
     */
    internal val `lambda$1197180933`: @Composable () -> Unit = {
        Text(
            text = "Excluir itens selecionados?",
        )
    }

    internal val `lambda$_1220745159`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Mover aqui",
        )
    }

    internal val `lambda$1751043191`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancelar",
        )
    }

    internal val `lambda$1297787538`: @Composable () -> Unit = {
        Text(
            text = "Mover para…",
        )
    }

    internal val `lambda$2106833699`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Subir",
        )
    }
}
