package com.prinenex.nubloid.plus.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Cores da marca Nubloid. O verde marca o Agent rodando e o botão Iniciar (texto em darkOnGreen);
 * o azul marca o Windows (Master) conectado; blueTonal é o fundo dos botões tonais, com texto
 * onSurface por cima, por isso é escuro.
 */
object NubloidBrand {
    val green = Color(0xFF2FD47A)
    val blue = Color(0xFF3D8BFF)
    val blueTonal = Color(0xFF1F3A5F)
    val darkOnGreen = Color(0xFF06210F)

    /**
     * Esquema escuro aplicado pelas telas por cima de [NubloidPlusTheme] (que fornece tipografia e
     * formas).
     */
    val darkColorScheme = androidx.compose.material3.darkColorScheme(
        primary = green,
        onPrimary = darkOnGreen,
        secondary = blue,
        onSecondary = Color.White,
        secondaryContainer = blueTonal,
        onSecondaryContainer = Color.White,
        background = Color(0xFF0D1117),
        onBackground = Color(0xFFE6EDF3),
        surface = Color(0xFF161B22),
        onSurface = Color(0xFFE6EDF3),
        surfaceVariant = Color(0xFF232A33),
        onSurfaceVariant = Color(0xFFB1BAC4),
        outline = Color(0xFF6E7681),
    )
}
