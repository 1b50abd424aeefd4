/*
 * The Material 3 color scheme is built from app color resources, with the branch chosen by the
 * system's dark mode, and the content is then wrapped in MaterialTheme. Any color role not set
 * here keeps the Material default for that scheme.
 */
package com.prinenex.nubloid.plus.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.prinenex.nubloid.plus.R

/**
 * Tema base do app, com as cores de res/values/colors.xml (claro ou escuro conforme o sistema).
 * As telas trocam só o esquema de cores por [NubloidBrand.darkColorScheme].
 */
@Composable
fun NubloidPlusTheme(content: @Composable () -> Unit) {
    // Dark mode is read on every composition, so if the system switches modes, this recomposes
    // with the other branch.
    val colorScheme = if (isSystemInDarkTheme()) {
        // Only six roles are set here, so secondaryContainer and onSecondaryContainer keep
        // darkColorScheme's defaults, unlike in the light branch.
        darkColorScheme(
            primary = colorResource(R.color.purple_200),
            onPrimary = colorResource(R.color.black),
            primaryContainer = colorResource(R.color.purple_700),
            onPrimaryContainer = colorResource(R.color.white),
            secondary = colorResource(R.color.teal_200),
            onSecondary = colorResource(R.color.black),
        )
    } else {
        // Both branches use purple_700 as primaryContainer and teal_200 as secondary.
        lightColorScheme(
            primary = colorResource(R.color.purple_500),
            onPrimary = colorResource(R.color.white),
            primaryContainer = colorResource(R.color.purple_700),
            onPrimaryContainer = colorResource(R.color.white),
            secondary = colorResource(R.color.teal_200),
            onSecondary = colorResource(R.color.black),
            secondaryContainer = colorResource(R.color.teal_700),
            onSecondaryContainer = colorResource(R.color.white),
        )
    }
    // Typography and shapes are not passed, so they come from MaterialTheme's defaults or from an
    // enclosing MaterialTheme.
    MaterialTheme(colorScheme = colorScheme, content = content)
}
