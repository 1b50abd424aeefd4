/*
 * Draws the agent's single control screen in Jetpack Compose as a logo band, a status card and a
 * button row stacked in one Column, with weights splitting the height 0.30, 0.55 and 0.15.
 * AgentScreenLayout holds no state of its own: it receives three flags and three callbacks, reads
 * Configuration once to choose compact or tight sizing, and lets the status card pick one or two
 * columns from its own measured width. StatusLine turns each flag into a colored dot with label
 * and value. ActionsBar enables Start, Stop and Exit from the same flags and passes clicks
 * straight to the caller. openUrlBestEffort opens the site link and shows a toast if launching
 * throws.
 */
package com.prinenex.nubloid.plus.ui.theme

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.prinenex.nubloid.plus.R

/**
 * Link opened by the "Abrir site" button; handed unchanged to openUrlBestEffort.
 */
private const val NUBLOID_SITE_URL = "https://app-home.example"

/**
 * Layout leve.
 * - 3 blocos: Logo / Status / Ações. Gráficos (se houver) entram na área de status.
 * - Evita heavy ops no layout; tudo baseado em Configuration/BoxWithConstraints.
 */
@Composable
fun AgentScreenLayout(
    isRunning: Boolean,
    masterConnected: Boolean,
    stopRequested: Boolean,
    onStart: () -> Unit,
    onStop: () -> Unit,
    onExit: () -> Unit,
    // Conteúdo opcional (gráficos/logs) — fica na área STATUS.
    middleExtras: (@Composable () -> Unit)? = null
) {
    // The application context is captured by the click lambda; starting an activity from a
    // non-activity context requires FLAG_ACTIVITY_NEW_TASK, which openUrlBestEffort adds.
    val ctx = LocalContext.current.applicationContext
    val cfg = LocalConfiguration.current

    val isLandscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE
    val fontScale = cfg.fontScale

    // Densidade/tamanhos baseados na configuração.
    val tight = cfg.smallestScreenWidthDp < 320 || cfg.screenHeightDp < 520 || fontScale >= 1.25f
    // Compact selects the smaller paddings, gaps, logo bounds and typography below. The same
    // portrait phone is not compact (640 > 620, 1.0 ≤ 1.05), while any landscape orientation
    // always is.
    val compact = isLandscape || cfg.screenHeightDp <= 620 || fontScale > 1.05f

    val outer = if (compact) 10.dp else 16.dp
    val gap = if (compact) 8.dp else 12.dp
    val cardPad = if (compact) 12.dp else 16.dp

    // These bounds feed heightIn on the logo band and the button band next to their weights;
    // logoMax limits only the image itself.
    val logoAreaMin = if (compact) 110.dp else 120.dp
    val logoAreaMax = if (compact) 150.dp else 220.dp
    val logoMax = if (compact) 86.dp else 118.dp
    val buttonsAreaMin = if (compact) 58.dp else 60.dp

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // Horizontal padding stays at 16 dp and only vertical padding follows outer. The three
        // weighted children (0.30 + 0.55 + 0.15 = 1.0) share the height left after the two gap
        // spacers.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp, vertical = outer)
        ) {
            // TOPO: LOGO
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(0.30f)
                    .heightIn(min = logoAreaMin, max = logoAreaMax),
                contentAlignment = Alignment.Center
            ) {
                // Logo, tagline and site button are stacked and centered, and their spacing
                // shrinks from 6 to 4 dp when compact.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(if (compact) 4.dp else 6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Full width combined with a height cap of 86 or 118 dp and ContentScale.Fit
                    // scales the drawable to fit inside that box without changing its aspect
                    // ratio.
                    Image(
                        painter = painterResource(id = R.drawable.logo),
                        contentDescription = "Nublóid",
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = logoMax)
                            .padding(horizontal = 8.dp),
                        contentScale = ContentScale.Fit
                    )

                    Text(
                        text = "Local. Seguro. Sob seu controle.",
                        style = if (compact) MaterialTheme.typography.bodySmall else MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )

                    // The click goes through openUrlBestEffort, so a failed launch ends in a toast
                    // and no exception reaches the composable.
                    TextButton(
                        onClick = { openUrlBestEffort(ctx, NUBLOID_SITE_URL) },
                        content = { Text("Abrir site") }
                    )
                }
            }

            Spacer(Modifier.height(gap))

            // MEIO: STATUS (+ gráficos)
            ElevatedCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(0.55f),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.surface),
                elevation = CardDefaults.elevatedCardElevation(defaultElevation = 2.dp)
            ) {
                // Escolhe largura do “painel direito” sem ler config no layout (usa constraints mesmo).
                BoxWithConstraints(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(cardPad)
                ) {
                    // constraints.maxWidth is in pixels, so the 300 dp threshold is converted with
                    // the current density. At density 2.0 the threshold is 600 px, measured
                    // against the card width after cardPad.
                    val minTwoColsPx = with(LocalDensity.current) { 300.dp.roundToPx() }
                    val canTwoCols = constraints.maxWidth >= minTwoColsPx
                    // The scroll state is remembered whether or not it is used. It only takes
                    // effect through infoScroll when tight is true.
                    val tightScroll = rememberScrollState()

                    // When tight, the info column scrolls. Otherwise it gets no scroll modifier
                    // and must fit in its weighted height.
                    val infoScroll = if (tight) Modifier.verticalScroll(tightScroll) else Modifier

                    // A Column measures unweighted children before weighted ones. That gives the
                    // footer text its full height first, and the info column, with weight 1f,
                    // takes what remains.
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Coluna àrea de informação
                        Column(
                            modifier = Modifier
                                .weight(1f, fill = true)
                                .then(infoScroll),
                            verticalArrangement = Arrangement.spacedBy(if (compact) 10.dp else 12.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Narrow branch: the heading, the three status lines, the divider, the
                            // flow text and the extras are all stacked in one column.
                            if (!canTwoCols) {
                                Text(
                                    "Status do Agent",
                                    style = MaterialTheme.typography.titleMedium,
                                    fontWeight = FontWeight.SemiBold,
                                    color = MaterialTheme.colorScheme.onSurface
                                )

                                // Each StatusLine maps one flag to a word and a dot color; the
                                // neutral outline color marks the false state.
                                StatusLine(
                                    label = "Agent",
                                    value = if (isRunning) "Rodando" else "Parado",
                                    tone = if (isRunning) NubloidBrand.green else MaterialTheme.colorScheme.outline
                                )

                                StatusLine(
                                    label = "Windows (Master)",
                                    value = if (masterConnected) "Conectado" else "Desconectado",
                                    tone = if (masterConnected) NubloidBrand.blue else MaterialTheme.colorScheme.outline
                                )

                                // A requested stop is shown in the theme's error color so it
                                // stands out from the other two lines.
                                StatusLine(
                                    label = "Stop solicitado",
                                    value = if (stopRequested) "Sim" else "Não",
                                    tone = if (stopRequested) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.outline
                                )

                                // The divider is drawn at 35% alpha over the outline color, which
                                // softens it against the card surface.
                                HorizontalDivider(
                                    modifier = Modifier.alpha(0.35f),
                                    color = MaterialTheme.colorScheme.outline
                                )

                                // In this branch the flow heading and its steps are one Text
                                // joined with newlines, unlike the wide branch, which splits them.
                                Text(
                                    text = "Fluxo recomendado:\n" +
                                            "1) Iniciar no Android\n" +
                                            "2) Conectar no Windows\n" +
                                            "3) Iniciar no Windows\n" +
                                            "4) Parar no Windows\n" +
                                            "5) Sair no Android",
                                    style = if (compact) MaterialTheme.typography.bodySmall else MaterialTheme.typography.bodyMedium,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )

                                // Gráfico/status extra (se existir) — deixa depois do fluxo recomendado.
                                middleExtras?.invoke()
                            } else {
                                // Layout duas colunas (largura >= 300dp)
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // Wide branch, left column: these are the same three status
                                    // lines as the narrow branch, so changes to labels or tones
                                    // must be made in both places.
                                    Column(
                                        modifier = Modifier.weight(1f, fill = true),
                                        verticalArrangement = Arrangement.spacedBy(if (compact) 10.dp else 12.dp),
                                        horizontalAlignment = Alignment.Start
                                    ) {
                                        Text(
                                            "Status do Agent",
                                            style = MaterialTheme.typography.titleMedium,
                                            fontWeight = FontWeight.SemiBold,
                                            color = MaterialTheme.colorScheme.onSurface
                                        )

                                        StatusLine(
                                            label = "Agent",
                                            value = if (isRunning) "Rodando" else "Parado",
                                            tone = if (isRunning) NubloidBrand.green else MaterialTheme.colorScheme.outline
                                        )

                                        StatusLine(
                                            label = "Windows (Master)",
                                            value = if (masterConnected) "Conectado" else "Desconectado",
                                            tone = if (masterConnected) NubloidBrand.blue else MaterialTheme.colorScheme.outline
                                        )

                                        StatusLine(
                                            label = "Stop solicitado",
                                            value = if (stopRequested) "Sim" else "Não",
                                            tone = if (stopRequested) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.outline
                                        )
                                    }

                                    // Weights of 1 and 1.05 give the flow column slightly more
                                    // width. Example: with 410 px left after the 14 dp gap, the
                                    // left column gets 200 px and this one 210 px.
                                    Column(
                                        modifier = Modifier.weight(1.05f),
                                        verticalArrangement = Arrangement.spacedBy(6.dp),
                                        horizontalAlignment = Alignment.Start
                                    ) {
                                        // Here the heading is a separate titleSmall Text, and the
                                        // numbered steps follow without a heading line.
                                        Text(
                                            "Fluxo recomendado",
                                            style = MaterialTheme.typography.titleSmall,
                                            fontWeight = FontWeight.SemiBold,
                                            color = MaterialTheme.colorScheme.onSurface
                                        )
                                        Text(
                                            text = "1) Iniciar no Android\n" +
                                                    "2) Conectar no Windows\n" +
                                                    "3) Iniciar no Windows\n" +
                                                    "4) Parar no Windows\n" +
                                                    "5) Sair no Android",
                                            style = if (compact) MaterialTheme.typography.bodySmall else MaterialTheme.typography.bodyMedium,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant
                                        )
                                    }
                                }

                                // The divider and the extras sit below the Row at full card width
                                // instead of inside either column.
                                HorizontalDivider(
                                    modifier = Modifier.alpha(0.35f),
                                    color = MaterialTheme.colorScheme.outline
                                )
                                // The extras are still inside the info column, so when tight they
                                // scroll together with the status content.
                                middleExtras?.invoke()
                            }
                        }

                        // Rodapé fixo do card com “lembrete operacional”
                        Text(
                            text = "API local: 127.0.0.1 (via ADB forward no PC)",
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }

            Spacer(Modifier.height(gap))

            // BASE: AÇÕES
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(0.15f)
                    .heightIn(min = buttonsAreaMin),
                contentAlignment = Alignment.Center
            ) {
                // The button bar receives the same flags and callbacks unchanged. It is centered
                // in a band at least 58 or 60 dp tall.
                ActionsBar(
                    isRunning = isRunning,
                    masterConnected = masterConnected,
                    stopRequested = stopRequested,
                    onStart = onStart,
                    onStop = onStop,
                    onExit = onExit
                )
            }
        }
    }
}

/**
 * Shows one status entry as a small colored dot followed by a label over a bold value.
 */
@Composable
private fun StatusLine(label: String, value: String, tone: Color) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 99 dp corner radius on a 10 dp box is larger than half its size, so the shape becomes
        // a full circle.
        Box(
            modifier = Modifier
                .size(10.dp)
                .background(tone, RoundedCornerShape(99.dp))
        )
        // Weight 1f gives the text column all the row width left after the dot and the 10 dp
        // spacing.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                label,
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Text(
                value,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurface
            )
        }
    }
}

/**
 * Three buttons of equal width (weight 1f each) whose enabled states come from the flags. Each
 * click forwards directly to the matching callback.
 */
@Composable
private fun ActionsBar(
    isRunning: Boolean,
    masterConnected: Boolean,
    stopRequested: Boolean,
    onStart: () -> Unit,
    onStop: () -> Unit,
    onExit: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Start is enabled only while the agent is not running. Its disabled look uses the theme's
        // surface variant colors instead of the brand green.
        Button(
            onClick = onStart,
            modifier = Modifier.weight(1f),
            enabled = !isRunning,
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = NubloidBrand.green,
                contentColor = NubloidBrand.darkOnGreen,
                disabledContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                disabledContentColor = MaterialTheme.colorScheme.onSurfaceVariant
            ),
            content = { Text("Iniciar") }
        )

        // Stop is enabled only while running, the exact opposite of Start, so exactly one of the
        // two is clickable at any time.
        FilledTonalButton(
            onClick = onStop,
            modifier = Modifier.weight(1f),
            enabled = isRunning,
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.filledTonalButtonColors(
                containerColor = NubloidBrand.blueTonal,
                contentColor = MaterialTheme.colorScheme.onSurface,
                disabledContainerColor = Color.Unspecified,
                disabledContentColor = Color.Unspecified
            ),
            content = { Text("Parar") }
        )

        // Exit depends only on masterConnected. It is disabled while the Windows master is
        // connected and enabled otherwise, whether or not the agent is running.
        OutlinedButton(
            onClick = onExit,
            modifier = Modifier.weight(1f),
            enabled = !masterConnected,
            shape = RoundedCornerShape(14.dp),
            content = { Text("Sair") }
        )
    }
}

/**
 * Tries to open the URL in whichever app handles ACTION_VIEW. Any throwable from building or
 * starting the intent is caught and reported with a toast, never rethrown.
 */
private fun openUrlBestEffort(ctx: Context, url: String) {
    try {
        // Uri.parse does not validate the string; resolving it to an app is left to the system
        // when startActivity runs.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // NEW_TASK is required because the caller passes an application context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // If no installed app can handle the intent, startActivity throws
        // ActivityNotFoundException, which the catch below handles.
        ctx.startActivity(intent)
    } catch (e: Throwable) {
        // The long toast uses the same context, so it shows even though no activity reference is
        // held here.
        Toast.makeText(ctx, "Não consegui abrir o link.", Toast.LENGTH_LONG).show()
    }
}
