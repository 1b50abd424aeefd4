/*
 * Holds fixed Compose UI fragments: Portuguese text labels, outlined Material icons with their
 * accessibility descriptions, and one list spacer, each stored as a lambda on a single object.
 * Because every fragment is a val on an object, its lambda is built once when the object is first
 * accessed, and each later read returns that same instance. The receiver type of each lambda
 * decides where it can be passed: plain slots, RowScope content such as button bodies, or
 * LazyItemScope content for lazy lists.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Sort
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.DriveFileMove
import androidx.compose.material.icons.outlined.FilterList
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * None of these lambdas take parameters, so each renders the same content wherever it is placed.
 */
internal object ComposableSingletonsInboxScreen {

    /**
     * The Text sets no explicit style, so it takes whatever LocalTextStyle the enclosing dialog's
     * title slot provides.
     */
    internal val deleteFileTitle: @Composable () -> Unit = {
        Text(
            text = "Excluir arquivo?",
        )
    }

    /**
     * The RowScope receiver lets this be passed directly as the content of a Material3 button,
     * whose body is a Row.
     */
    internal val deleteLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Excluir",
        )
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancelar",
        )
    }

    /**
     * The auto-mirrored Sort icon flips horizontally in right-to-left layouts, while the other
     * icons here come from the plain outlined set.
     */
    internal val sortIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.Sort,
            contentDescription = "Ordenar",
        )
    }

    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Search,
            contentDescription = "Buscar",
        )
    }

    internal val otherLocationsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.FolderOpen,
            contentDescription = "Outros locais",
        )
    }

    internal val refreshIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Refresh,
            contentDescription = "Atualizar",
        )
    }

    internal val shareSelectedIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Share,
            contentDescription = "Compartilhar",
        )
    }

    internal val moveSelectedIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.DriveFileMove,
            contentDescription = "Mover",
        )
    }

    internal val deleteSelectedIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Delete,
            contentDescription = "Excluir",
        )
    }

    internal val clearSelectionLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Limpar",
        )
    }

    /**
     * It shows the plus glyph but is described as "more options", so screen readers announce that
     * action rather than the shape.
     */
    internal val moreOptionsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Add,
            contentDescription = "Mais opções",
        )
    }

    internal val createFolderItemText: @Composable () -> Unit = {
        Text(
            text = "Criar pasta",
        )
    }

    internal val importFilesItemText: @Composable () -> Unit = {
        Text(
            text = "Importar arquivos",
        )
    }

    internal val howToSendItemText: @Composable () -> Unit = {
        Text(
            text = "Como enviar arquivos",
        )
    }

    internal val filterIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.FilterList,
            contentDescription = "Filtrar",
        )
    }

    /**
     * A null contentDescription marks the icon as decorative, so accessibility services skip it.
     * This differs from searchIcon, which uses the same glyph but is announced.
     */
    internal val searchFieldIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Search,
            contentDescription = null,
        )
    }

    internal val clearSearchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Close,
            contentDescription = "Limpar",
        )
    }

    internal val searchPlaceholder: @Composable () -> Unit = {
        Text(
            text = "Buscar em Nubloid Files",
        )
    }

    /**
     * It has the same text as howToSendItemText, but Kotlin does not convert between receiver and
     * plain function types. This one fits only RowScope content, and the other fits only plain
     * slots.
     */
    internal val howToSendLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Como enviar arquivos",
        )
    }

    /**
     * The LazyItemScope receiver makes this usable as an item body in a lazy list. Modifier.height
     * gives it a fixed 10.dp height with no content, so in a vertical list it acts as a gap.
     */
    internal val foldersFilesSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.height(height = 10.dp),
        )
    }
}
