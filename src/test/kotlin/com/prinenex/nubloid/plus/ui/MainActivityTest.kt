package com.prinenex.nubloid.plus.ui

import android.provider.Settings
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.lifecycle.Lifecycle
import com.prinenex.nubloid.plus.MainActivity
import com.prinenex.nubloid.plus.RobolectricHost
import com.prinenex.nubloid.plus.agent.AgentConfig
import com.prinenex.nubloid.plus.agent.AgentService
import com.prinenex.nubloid.plus.filebox.inbox.ui.InboxActivity
import com.prinenex.nubloid.plus.filebox.provider.inbox.ui.NubloidFilesPickerActivity
import com.prinenex.nubloid.plus.transfer.wifi.TransferWifiRuntime
import com.prinenex.nubloid.plus.transfer.wifi.ui.TransferTokenOverlayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL

/**
 * The pt-rBR qualifier loads the Portuguese strings that every text lookup matches, and the
 * 400x900 dp size fixes the layout that the swipes and scrolls act on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "pt-rBR-w400dp-h900dp")
class MainActivityTest {
    /**
     * Launches a fresh MainActivity for each test; rule.activity and activityRule.scenario both
     * refer to that instance.
     */
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** Leaves no agent, offer or transfer server behind for the next test. */
    @After
    fun cleanUp() {
        AgentService.stop(RuntimeEnvironment.getApplication())
        // Only the most recent offer is cancelled; ?.let skips this when no offer was opened.
        TransferWifiRuntime.getLatestOffer()?.let { TransferWifiRuntime.cancelOffer(it.offerId) }
        TransferWifiRuntime.stopServer()
    }

    /**
     * Assertions on the result fail when no node, or more than one node, carries the text, except
     * assertDoesNotExist, which needs none.
     */
    private fun text(s: String) = rule.onNodeWithText(s)

    /** The extras sit in a row that scrolls sideways: scroll to the button, then tap it. */
    private fun extra(s: String) = text(s).performScrollTo().performClick()

    /**
     * Each call takes the next intent off Robolectric's queue, so consecutive calls see the
     * started activities in launch order.
     */
    private fun nextStarted() = shadowOf(rule.activity.application).nextStartedActivity

    /** Scrolls the shown document to its end by swiping, as a user does. */
    private fun readToEnd() = rule.onNode(hasScrollAction()).performTouchInput { repeat(25) { swipeUp() } }

    /** Reads privacy and terms to the end and taps Aceitar; Aceitar stays off until both are read. */
    private fun acceptGate() {
        text("Aceitar").assertIsNotEnabled()
        readToEnd()
        // Reading the first document, privacy, is not enough on its own.
        text("Aceitar").assertIsNotEnabled()
        // Switches to the terms document, which must also be read to its end.
        text("Termos de Uso").performClick()
        readToEnd()
        text("Aceitar").assertIsEnabled().performClick()
    }

    private fun toControlScreen() {
        acceptGate()
        // Continuar leaves onboarding; without it the control buttons are not reached.
        text("Continuar").performClick()
    }

    /** GET /v1/health status, or -1 when nothing answers after [tries] attempts. */
    private fun health(tries: Int = 1): Int {
        // The return inside repeat leaves health itself, so the first answer ends the loop; with
        // tries = 30 a refusing port is retried for at least 3 s of sleeps.
        repeat(tries) {
            try {
                val c = URL("http://127.0.0.1:${AgentConfig().port}/v1/health").openConnection() as HttpURLConnection
                c.connectTimeout = 1000
                // Any HTTP status is returned as it is; also keeps the code while the connection
                // is closed.
                return c.responseCode.also { c.disconnect() }
            } catch (_: java.io.IOException) {
                Thread.sleep(100)
            }
        }
        return -1
    }

    /** POST /v1/master/[path] as the Master does. */
    private fun master(path: String, body: String = "{}"): Int {
        val c = URL("http://127.0.0.1:${AgentConfig().port}/v1/master/$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        mapOf("Authorization" to "Bearer t1", "X-Nubloid-Session-Id" to "s1", "Content-Type" to "application/json")
            .forEach { (k, v) -> c.setRequestProperty(k, v) }
        // Writing the body before reading responseCode sends the POST with the fixed session
        // headers.
        c.outputStream.use { it.write(body.toByteArray()) }
        return c.responseCode
    }

    /**
     * Advances the Compose clock by one second so the status label catches up with the agent's
     * state.
     */
    private fun pollStatus() = rule.mainClock.advanceTimeBy(1000)

    @Test
    fun gateBlocksUntilBothDocumentsReadThenIsRemembered() {
        // Before acceptance the control screen is absent.
        text("Iniciar").assertDoesNotExist()
        acceptGate()
        text("Políticas do Nubloid").assertDoesNotExist()
        text("Continuar").assertIsDisplayed()
        // The gate and its answer survive recreation, which shows that the acceptance is stored.
        rule.activityRule.scenario.recreate()
        text("Políticas do Nubloid").assertDoesNotExist()
        text("Continuar").assertIsDisplayed()
    }

    @Test
    fun recusarClosesTheApp() {
        // Captured before the click, because finishing is checked on this instance.
        val activity = rule.activity
        text("Recusar").performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun onboardingOpensEachTutorialAndContinuarHidesItForGood() {
        acceptGate()
        text("Tutorial da transferência").performClick()
        text("Tutorial de transferência (Wi-Fi)").assertIsDisplayed()
        text("Fechar").performClick()
        text("Tutorial do espelhamento").performClick()
        text("Tutorial de espelhamento (modo avançado)").assertIsDisplayed()
        text("Fechar").performClick()
        text("Continuar").performClick()
        text("Continuar").assertDoesNotExist()
        // After recreation the app opens straight on the control screen, so the onboarding stays
        // dismissed.
        rule.activityRule.scenario.recreate()
        text("Iniciar").assertIsDisplayed()
        text("Continuar").assertDoesNotExist()
    }

    @Test
    fun iniciarPararAndSair() {
        toControlScreen()
        val activity = rule.activity
        text("Iniciar").performClick()
        // Runs the pending service start, without which health would never answer.
        RobolectricHost.pumpServices()
        assertEquals(200, health(tries = 30))
        pollStatus()
        text("Rodando").assertIsDisplayed()

        text("Parar").performClick()
        RobolectricHost.pumpServices()
        // One try is enough here because Parar stops the server before this point.
        assertEquals(-1, health())
        pollStatus()
        text("Parado").assertIsDisplayed()

        // With a master connected Sair is off and Parar only raises the stop request.
        text("Iniciar").performClick()
        RobolectricHost.pumpServices()
        assertEquals(200, health(tries = 30))
        // Connects as a Master; from then on Sair is disabled.
        assertEquals(200, master("connect"))
        pollStatus()
        text("Conectado").assertIsDisplayed()
        text("Sair").assertIsNotEnabled()
        text("Parar").performClick()
        pollStatus()
        text("Sim").assertIsDisplayed()
        // The agent still answers, because Parar only asked for confirmation.
        assertEquals(200, health())
        // stopAgent false keeps the agent running, so Sair itself has something to stop.
        assertEquals(200, master("disconnect", """{"stopAgent":false}"""))
        pollStatus()

        // Sair stops the agent and asks about the developer options.
        text("Sair").performClick()
        // No pumpServices is needed: Sair stops the agent before the dialog is shown.
        assertEquals(-1, health())
        text("Finalizar com segurança").assertIsDisplayed()
        text("Cancelar").performClick()
        text("Finalizar com segurança").assertDoesNotExist()
        assertFalse(activity.isFinishing)
        text("Sair").performClick()
        // OK opens the developer settings and finishes the activity.
        text("OK").performClick()
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, nextStarted().action)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun extraButtonsStartWhatTheyName() {
        toControlScreen()
        extra("Abrir Nubloid Files")
        assertEquals(InboxActivity::class.java.name, nextStarted().component?.className)
        extra("Abrir Dev")
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, nextStarted().action)
        extra("Configurações")
        assertEquals(Settings.ACTION_DEVICE_INFO_SETTINGS, nextStarted().action)

        extra("Compartilhamento Nubloid")
        // Cancelling closes the share dialog without choosing a direction.
        text("Cancelar").performClick()
        text("Enviar").assertDoesNotExist()
        extra("Compartilhamento Nubloid")
        text("Enviar").performClick()
        assertEquals(NubloidFilesPickerActivity::class.java.name, nextStarted().component?.className)

        extra("Compartilhamento Nubloid")
        text("Receber").performClick()
        val overlay = nextStarted()
        assertEquals(TransferTokenOverlayActivity::class.java.name, overlay.component?.className)
        // The overlay is bound to the offer that Receber just opened.
        assertEquals(TransferWifiRuntime.getLatestOffer()!!.offerId, overlay.getStringExtra("offer_id"))
        extra("Mostrar código")
        assertEquals(TransferTokenOverlayActivity::class.java.name, nextStarted().component?.className)
        // Coming back to the screen shows the code of the open offer again.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        assertEquals(TransferTokenOverlayActivity::class.java.name, nextStarted().component?.className)

        // Ajuda brings back the onboarding with its Continuar button.
        extra("Ajuda")
        text("Continuar").assertIsDisplayed()
    }
}
