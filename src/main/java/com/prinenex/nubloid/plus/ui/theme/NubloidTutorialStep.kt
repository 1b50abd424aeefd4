package com.prinenex.nubloid.plus.ui.theme

/**
 * Uma página dos tutoriais ([MirrorTutorialDialog], [TransferTutorialDialog]). Um subtítulo nulo ou
 * em branco não é mostrado.
 */
data class NubloidTutorialStep(
    val title: String,
    val subtitle: String?,
    val lines: List<String>,
)
