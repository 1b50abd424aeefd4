package com.prinenex.nubloid.plus

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.prinenex.nubloid.plus.transfer.wifi.ui.TransferTokenOverlay
import com.prinenex.nubloid.plus.ui.theme.AgentControlScreen
import com.prinenex.nubloid.plus.ui.theme.NubloidBrand
import com.prinenex.nubloid.plus.ui.theme.NubloidLegalGateDialog
import com.prinenex.nubloid.plus.ui.theme.NubloidPlusTheme
import com.prinenex.nubloid.plus.ui.theme.OnboardingWizardOverlay

/**
 * Entrada do app: primeiro o aceite das políticas ([NubloidLegalGateDialog]), depois a
 * apresentação do primeiro uso ([OnboardingWizardOverlay]) e então a tela de controle do Agent.
 * Os dois passos ficam guardados em SharedPreferences.
 */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        setContent {
            NubloidPlusTheme {
                MaterialTheme(
                    colorScheme = NubloidBrand.darkColorScheme,
                    typography = MaterialTheme.typography,
                    shapes = MaterialTheme.shapes,
                ) {
                    var legalAccepted by remember { mutableStateOf(prefs.getBoolean(KEY_LEGAL_ACCEPTED, false)) }
                    var showOnboarding by remember { mutableStateOf(!prefs.getBoolean(KEY_ONBOARDING_DONE, false)) }

                    if (!legalAccepted) {
                        // Recusar: the dialog itself closes the app.
                        NubloidLegalGateDialog(
                            activity = this@MainActivity,
                            appCtx = applicationContext,
                            onAccepted = {
                                prefs.edit().putBoolean(KEY_LEGAL_ACCEPTED, true).apply()
                                legalAccepted = true
                            },
                            onDeclined = {},
                        )
                    } else {
                        Box(Modifier.fillMaxSize()) {
                            AgentControlScreen(activity = this@MainActivity, onHelp = { showOnboarding = true })
                            if (showOnboarding) {
                                OnboardingWizardOverlay(onContinue = {
                                    prefs.edit().putBoolean(KEY_ONBOARDING_DONE, true).apply()
                                    showOnboarding = false
                                })
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Mostra o overlay de token, se houver oferta ativa.
        TransferTokenOverlay.maybeShow(this)
    }

    companion object {
        private const val PREFS = "nubloid_app"
        private const val KEY_LEGAL_ACCEPTED = "legal_accepted"
        private const val KEY_ONBOARDING_DONE = "onboarding_done"
    }
}
