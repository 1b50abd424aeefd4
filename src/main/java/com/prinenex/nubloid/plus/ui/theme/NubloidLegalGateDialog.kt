/*
 * Shows a blocking Compose dialog that makes the user scroll to the end of the privacy and terms
 * texts before accepting, with a licenses tab that is not required. The selected language and tab
 * pick the strings and URL from NubloidLegalContent. Each tab has its own ScrollState, and
 * reaching the bottom of the privacy or terms text sets a sticky seen flag through derivedStateOf
 * and LaunchedEffect. Accept is enabled only when both flags are set and then calls onAccepted.
 * Decline calls onDeclined and then tries to end the activity's task. A helper opens the current
 * tab's URL outside the app and shows a toast if that fails.
 */
package com.prinenex.nubloid.plus.ui.theme

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.prinenex.nubloid.plus.legal.NubloidLegalContent

/**
 * activity is used only on decline and may be null, in which case nothing is finished. appCtx is
 * used only to open links. The caller decides what onAccepted and onDeclined do, such as hiding
 * this dialog or storing the choice.
 */
@Composable
fun NubloidLegalGateDialog(
    activity: android.app.Activity?,
    appCtx: Context,
    onAccepted: () -> Unit,
    onDeclined: () -> Unit,
) {
    // Changing lang recomposes every text, title and label below. It leaves the seen flags and
    // scroll positions as they are, so switching language after reading does not make the user
    // read again.
    var lang by remember { mutableStateOf(NubloidLegalContent.defaultLang()) }

    // Tabs
    var selectedTab by remember { mutableStateOf(0) } // 0 privacy, 1 terms, 2 licenses

    // Read-gate: exige leitura real (ir até ao fim) de Privacidade e Termos antes de permitir aceitar
    val privacyScroll = rememberScrollState()
    // The three tabs keep separate scroll states, so each tab remembers its position when the user
    // switches away and back. Only the selected tab's state is attached to the text at any time.
    val termsScroll = rememberScrollState()
    val licensesScroll = rememberScrollState()

    // These flags are held with remember, so they last only while this composable stays in
    // composition. Nothing in this function sets them back to false.
    val privacySeen = remember { mutableStateOf(false) }
    val termsSeen = remember { mutableStateOf(false) }

    // canScrollForward is false once value reaches maxValue. For example, a text short enough to
    // fit in the card has a maxValue of 0, so it counts as read as soon as its tab is shown.
    // derivedStateOf makes readers react only when this boolean flips, not on every scroll pixel.
    val privacyAtBottom by remember { derivedStateOf { !privacyScroll.canScrollForward } }
    val termsAtBottom by remember { derivedStateOf { !termsScroll.canScrollForward } }

    // Update “seen” flags once user reaches bottom (even if later they scroll up)
    LaunchedEffect(privacyAtBottom) {
        // The effect restarts only when privacyAtBottom changes. Leaving the bottom gives false,
        // and the if keeps the flag as it was.
        if (privacyAtBottom) privacySeen.value = true
    }
    LaunchedEffect(termsAtBottom) {
        if (termsAtBottom) termsSeen.value = true
    }

    // Licenses have no flag, so they are never needed to accept.
    val canAccept = privacySeen.value && termsSeen.value

    val gateTitle = NubloidLegalContent.gateTitle(lang)
    val gateSubtitle = NubloidLegalContent.gateSubtitle(lang)

    val titles = listOf(
        NubloidLegalContent.privacyTitle(lang),
        NubloidLegalContent.termsTitle(lang),
        NubloidLegalContent.licensesTitle(lang),
    )

    // Tab indices follow the order of titles. Any index other than 0 or 1 falls through to
    // licenses, and the url and scroll selection below use the same mapping.
    val bodyText = when (selectedTab) {
        0 -> NubloidLegalContent.privacyText(lang)
        1 -> NubloidLegalContent.termsText(lang)
        else -> NubloidLegalContent.licensesText(lang)
    }

    val url = when (selectedTab) {
        0 -> NubloidLegalContent.privacyUrl(lang)
        1 -> NubloidLegalContent.termsUrl(lang)
        else -> NubloidLegalContent.licensesUrl(lang)
    }

    // The empty onDismissRequest keeps back presses and taps outside from closing the dialog, so
    // only the accept and decline buttons end it.
    AlertDialog(
        onDismissRequest = { /* obrigatório */ },
        confirmButton = {
            Button(
                enabled = canAccept,
                onClick = { onAccepted() },
            ) { Text(NubloidLegalContent.acceptLabel(lang)) }
        },
        dismissButton = {
            TextButton(
                onClick = {
                    onDeclined()
                    runCatching { activity?.finishAndRemoveTask() }
                }
            ) { Text(NubloidLegalContent.declineLabel(lang)) }
        },
        title = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The title slot also holds the language switch, so the switch stays above the
                // tabs and is not part of the scrolling body.
                Text(gateTitle, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge)
                Text(
                    gateSubtitle,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )

                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // Each language button is disabled while its language is active, so only the
                    // other language can be picked.
                    FilledTonalButton(
                        onClick = { lang = NubloidLegalContent.Lang.PT },
                        modifier = Modifier.heightIn(min = 42.dp),
                        enabled = lang != NubloidLegalContent.Lang.PT
                    ) { Text("App PT") }

                    OutlinedButton(
                        onClick = { lang = NubloidLegalContent.Lang.EN },
                        modifier = Modifier.heightIn(min = 42.dp),
                        enabled = lang != NubloidLegalContent.Lang.EN
                    ) { Text("App EN") }
                }
            }
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Abas em cima
		TabRow(selectedTabIndex = selectedTab) {
                    // Tapping a tab only changes selectedTab. The body text, URL and scroll state
                    // then follow on recomposition.
                    titles.forEachIndexed { i, t ->
                        Tab(
                            selected = selectedTab == i,
                             onClick = { selectedTab = i },
                                    text = { Text(t) }
                        )
                    }
                }
                // Card separado
                ElevatedCard(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 260.dp, max = 420.dp),
			colors = CardDefaults.elevatedCardColors(
		            containerColor = MaterialTheme.colorScheme.surface
		        ),
			elevation = CardDefaults.elevatedCardElevation(
			    defaultElevation = 0.dp,
			),
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // “slot” superior (URL clicável) — sem ícone
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 10.dp, vertical = 6.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // This is a fixed label, not the address itself. The button next to it
                            // opens whatever url the current tab resolves to.
                            Text(
                                "URL",
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                            // appCtx is passed rather than activity, which is why the helper adds
                            // FLAG_ACTIVITY_NEW_TASK.
                            TextButton(
                                onClick = { openUrlBestEffort(appCtx, url) }
                            ) { Text(NubloidLegalContent.openSiteLabel(lang)) }
                        }

                        // alpha on the divider fades it to a quarter of its opacity instead of
                        // changing its color.
                        HorizontalDivider(
                            color = MaterialTheme.colorScheme.outline,
                            modifier = Modifier.alpha(0.25f)
                        )

                        // Um único scroller com padding
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(12.dp)
                        ) {
                            // verticalScroll sits on the Text inside the card, whose height is
                            // capped at 420 dp. Long texts therefore scroll here instead of
                            // stretching the dialog, and this scroll is what the bottom checks
                            // above measure.
                            Text(
                                bodyText,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .verticalScroll(
                                        when (selectedTab) {
                                            // Swapping the state object on a tab change attaches
                                            // that tab's own saved position, so progress in one
                                            // tab never marks another as read.
                                            0 -> privacyScroll
                                            1 -> termsScroll
                                            else -> licensesScroll
                                        }
                                    ),
                            )
                        }
                    }
                }

                // Requisito mínimo (UI-only): obrigar leitura real antes de poder aceitar
                ElevatedCard(
                    modifier = Modifier.fillMaxWidth(),
		    colors = CardDefaults.elevatedCardColors(
		        containerColor = MaterialTheme.colorScheme.surfaceVariant
		    ),
		    elevation = CardDefaults.elevatedCardElevation(
		        defaultElevation = 0.dp,
		    ),
                ) {
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Both flags are passed in, so this text is rebuilt each time a flag flips
                        // and can show the user's reading progress.
                        Text(
                            NubloidLegalContent.gateRequirementText(lang, privacySeen.value, termsSeen.value),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Spacer(Modifier.height(2.dp))
                        Text(
                            NubloidLegalContent.gateFooterText(lang),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    )
}

/**
 * Any failure to start the view intent ends in a toast instead of a crash. A typical case is when
 * no app can handle the URL.
 */
private fun openUrlBestEffort(context: Context, url: String) {
    try {
        val i = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            // Starting an activity from a context that is not an Activity needs a new task, and
            // appCtx may be an application context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(i)
    } catch (_: Throwable) {
        // The message is a fixed Portuguese string and does not follow the dialog's lang setting.
        android.widget.Toast.makeText(context, "Não consegui abrir o link.", android.widget.Toast.LENGTH_LONG).show()
    }
}
