/*
 * Defines the button labels as top-level composable RowScope lambdas, each drawing one fixed
 * Portuguese Text, so every use shares one lambda instance instead of building a new one.
 */
package com.prinenex.nubloid.plus.transfer.wifi.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val copyTokenLabel: @Composable RowScope.() -> Unit = {
    Text("Copiar token")
}

internal val copyOfferIdLabel: @Composable RowScope.() -> Unit = {
    Text("Copiar OfferId")
}

internal val closeLabel: @Composable RowScope.() -> Unit = {
    Text("Fechar")
}

internal val minimizeLabel: @Composable RowScope.() -> Unit = {
    Text("Minimizar")
}

internal val endOfferLabel: @Composable RowScope.() -> Unit = {
    Text("Encerrar oferta")
}
