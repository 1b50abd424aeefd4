/*
 * A callback that passes its path to toggleSelectedFile. The path must be non-null when invoked,
 * or !! throws.
 */
package com.prinenex.nubloid.plus.filebox.inbox.ui

import androidx.compose.runtime.MutableState

internal class ToggleSelectedFileAction(
    private val path: String?,
    private val selectedPaths: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        toggleSelectedFile(selectedPaths, path!!)
    }
}
