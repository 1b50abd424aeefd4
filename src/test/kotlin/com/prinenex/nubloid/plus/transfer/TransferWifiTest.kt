/*
 * Plays the desktop peer of the Wi-Fi transfer. Files shared into TransferShareActivity become an
 * offer in TransferWifiRuntime, which is announced over UDP and served over HTTP on loopback.
 * approve() pairs with the offer's code, runs an ECDH P-256 exchange with the server's key and
 * derives the session key with HkdfSha256. Downloads are decrypted with TransferCryptoV1 and
 * acked, and uploads to receive offers are encrypted the same way. Other tests cover refused
 * shares, the foreground service's lifecycle and the token overlay's buttons. After each test
 * every offer is cancelled and the server stopped, so no test sees another's offer.
 */
package com.prinenex.nubloid.plus.transfer

import android.app.Application
import android.app.Notification
import android.content.ContentProvider
import android.content.ContentValues
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.database.MatrixCursor
import android.os.Looper
import android.provider.OpenableColumns
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.prinenex.nubloid.plus.transfer.model.TransferCategory
import com.prinenex.nubloid.plus.transfer.outbox.TransferOutboxIndex
import com.prinenex.nubloid.plus.transfer.share.TransferShareActivity
import com.prinenex.nubloid.plus.transfer.storage.TransferStorage
import com.prinenex.nubloid.plus.transfer.wifi.HkdfSha256
import com.prinenex.nubloid.plus.transfer.wifi.NubloidTransferWifiService
import com.prinenex.nubloid.plus.transfer.wifi.OfferApproveResponse
import com.prinenex.nubloid.plus.transfer.wifi.OfferPublicDto
import com.prinenex.nubloid.plus.transfer.wifi.TransferCryptoV1
import com.prinenex.nubloid.plus.transfer.wifi.TransferWifiRuntime
import com.prinenex.nubloid.plus.transfer.wifi.ui.TransferTokenOverlay
import com.prinenex.nubloid.plus.transfer.wifi.ui.TransferTokenOverlayActivity
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.ConnectException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.Socket
import java.net.URL
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.time.Duration
import java.util.Base64
import javax.crypto.KeyAgreement
import kotlin.random.Random

/** Plays the desktop against the Wi-Fi transfer server on 127.0.0.1:27194. */
@RunWith(RobolectricTestRunner::class)
class TransferWifiTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val ctx: Application = ApplicationProvider.getApplicationContext()
    /**
     * ignoreUnknownKeys lets the DTOs decode responses that carry more fields than they declare.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Set in the constructor, before any test shares, so the offer announcement goes to loopback,
     * where the test's UDP socket listens.
     */
    init { System.setProperty("nubloid.discovery.address", "127.0.0.1") }

    @After fun endOffers() {
        // Cancels the latest offer again and again; the loop ends when getLatestOffer returns
        // null.
        while (true) TransferWifiRuntime.cancelOffer(TransferWifiRuntime.getLatestOffer()?.offerId ?: break)
        TransferWifiRuntime.stopServer()
    }

    /**
     * Writing a body makes HttpURLConnection send a POST; without one the request is a GET. An
     * error response with no stream yields an empty array.
     */
    private fun http(path: String, body: ByteArray? = null, vararg h: Pair<String, String>): Pair<Int, ByteArray> {
        val c = URL("http://127.0.0.1:27194/transfer/v1/$path").openConnection() as HttpURLConnection
        h.forEach { c.setRequestProperty(it.first, it.second) }
        if (body != null) { c.doOutput = true; c.outputStream.use { it.write(body) } }
        val code = c.responseCode
        return code to ((if (code < 400) c.inputStream else c.errorStream)?.use { it.readBytes() } ?: ByteArray(0))
    }

    /** Wrong code first (401), then the right one; gives the offer, the auth and the session key. */
    private fun approve(offerId: String, token: String): Triple<OfferPublicDto, String, ByteArray> {
        // The public offer route needs no auth and provides the server's public key. The client
        // key is sent as Base64 of its X.509 encoding.
        val offer = json.decodeFromString<OfferPublicDto>(String(http("offer/$offerId").second))
        val kp = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        val pub = Base64.getEncoder().encodeToString(kp.public.encoded)
        fun post(t: String) = http("offer/$offerId/approve", """{"token":"$t","clientPubKeyB64":"$pub"}""".toByteArray(),
            "Content-Type" to "application/json")
        // Sends a wrong code, never equal to the real one, and expects 401; the right code follows
        // after a 700 ms pause.
        assertEquals(401, post(if (token == "000000") "111111" else "000000").first)
        Thread.sleep(700)
        val (code, body) = post(token)
        assertEquals(200, code)
        val ka = KeyAgreement.getInstance("ECDH")
        ka.init(kp.private)
        // The shared secret from ECDH goes through HKDF with an offer-bound string and a protocol
        // label. The result is 32 bytes, the same key the server derives on its side.
        ka.doPhase(KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(offer.serverPubKeyB64))), true)
        val key = HkdfSha256.deriveKey32(ka.generateSecret(), "nubloid-transfer:$offerId".toByteArray(), "NubloidPlus/TransferKey/v1".toByteArray())
        return Triple(offer, json.decodeFromString<OfferApproveResponse>(String(body)).auth, key)
    }

    /** The sharing app's side: names each content URI after its last segment. */
    class SrcProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(u.lastPathSegment)) }
        override fun getType(u: Uri): String? = null
        override fun insert(u: Uri, v: ContentValues?): Uri? = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private fun uriOf(name: String, bytes: ByteArray): Uri = Uri.parse("content://nubloid.test.src/$name").also {
        // Registers a single stream for the URI, so its bytes can be read through once.
        shadowOf(ctx.contentResolver).registerInputStream(it, bytes.inputStream())
    }

    private fun share(action: String, uris: List<Uri>) {
        val i = Intent(action).setClass(ctx, TransferShareActivity::class.java)
        // One URI goes as a single EXTRA_STREAM and several go as a list, matching SEND and
        // SEND_MULTIPLE.
        if (uris.size == 1) i.putExtra(Intent.EXTRA_STREAM, uris[0]) else i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
        Robolectric.setupContentProvider(SrcProvider::class.java, "nubloid.test.src")
        val a = Robolectric.buildActivity(TransferShareActivity::class.java, i).setup().get()
        // Waits up to 200 × 25 ms = 5 s for the activity to finish, idling the main looper between
        // checks.
        repeat(200) { if (!a.isFinishing) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) } }
        assertTrue(a.isFinishing)
    }

    @Test fun shareTwoFilesThenDesktopDownloadsDecryptsAndAcks() {
        // Binds port 27195 on loopback before sharing so the offer announcement is caught; receive
        // gives up after 5 s.
        val udp = DatagramSocket(27195, InetAddress.getByName("127.0.0.1")).apply { soTimeout = 5000 }
        val data = mapOf("nota.txt" to "olá, mundo".toByteArray(), "dados.bin" to Random.nextBytes(300_000))
        share(Intent.ACTION_SEND_MULTIPLE, data.map { uriOf(it.key, it.value) })
        val o = TransferWifiRuntime.getLatestOffer()!!
        // The toast splits the code after its first three characters.
        assertEquals("Código Nubloid: ${o.token.take(3)} - ${o.token.drop(3)} (válido por 600s)", ShadowToast.getTextOfLatestToast())
        // use() closes the socket after one packet, whose text must contain the offer id.
        val pkt = DatagramPacket(ByteArray(4096), 4096).also { udp.use { s -> s.receive(it) } }
        assertTrue(String(pkt.data, 0, pkt.length).contains(o.offerId))
        assertTrue(String(http("health").second).contains("nubloid-transfer"))

        val (offer, auth, key) = approve(o.offerId, o.token)
        assertEquals(data.keys, offer.files.map { it.displayName }.toSet())
        for (f in offer.files) {
            val base = "offer/${o.offerId}/file/${f.id}"
            // A wrong X-Nubloid-Auth gets 401 for every file.
            assertEquals(401, http("$base/download", null, "X-Nubloid-Auth" to "x").first)
            val (code, enc) = http("$base/download", null, "X-Nubloid-Auth" to auth)
            assertEquals(200, code)
            val plain = ByteArrayOutputStream().also { TransferCryptoV1.decryptStream(enc.inputStream(), it, key, 1L shl 30) }
            assertArrayEquals(data[f.displayName], plain.toByteArray())
            // An empty body still makes the ack a POST. Acking removes the file from the outbox
            // index, and after the last ack the offer is gone and its route gives 404.
            assertEquals(200, http("$base/ack", ByteArray(0), "X-Nubloid-Auth" to auth).first)
            assertNull(TransferOutboxIndex.findById(ctx, f.id))
        }
        assertNull(TransferWifiRuntime.getLatestOffer())
        assertEquals(404, http("offer/${o.offerId}").first)
    }

    @Test fun shareOfBlockedTypeOrMoreThan20FilesIsRefused() {
        // An .exe is refused by type. 21 files pass the limit of 20, so no offer is made and
        // nothing reaches the outbox.
        share(Intent.ACTION_SEND, listOf(uriOf("setup.exe", byteArrayOf(1))))
        assertEquals("Bloqueado pelo tipo do arquivo: setup.exe", ShadowToast.getTextOfLatestToast())
        share(Intent.ACTION_SEND_MULTIPLE, List(21) { uriOf("f$it.txt", byteArrayOf(2)) })
        assertEquals("Muitos arquivos. Limite: 20.", ShadowToast.getTextOfLatestToast())
        assertNull(TransferWifiRuntime.getLatestOffer())
        assertTrue(TransferOutboxIndex.listAll(ctx).isEmpty())
    }

    @Test fun receiveOfferSavesEncryptedUploadRefusesWrongShaAndCloses() {
        // A receive offer is approved the same way, and the desktop encrypts the upload with the
        // session key. The headers carry the name and the plaintext's SHA-256.
        val o = TransferWifiRuntime.createReceiveOffer(ctx)
        val (_, auth, key) = approve(o.offerId, o.token)
        val plain = "relatório".toByteArray()
        val enc = ByteArrayOutputStream().also { TransferCryptoV1.encryptStream(plain.inputStream(), it, key) }.toByteArray()
        fun upload(sha: String) = http("offer/${o.offerId}/inbox/upload", enc, "X-Nubloid-Auth" to auth,
            "Content-Type" to "application/octet-stream", "X-Nubloid-Name" to "nota.txt", "X-Nubloid-Sha256" to sha).first
        // A SHA of 64 zeros does not match, so the upload gets 400. The single file found
        // afterwards shows that the refused upload left nothing behind.
        assertEquals(400, upload("0".repeat(64)))
        assertEquals(200, upload(MessageDigest.getInstance("SHA-256").digest(plain).joinToString("") { "%02x".format(it) }))
        val dir = TransferStorage.inboxCategoryDir(ctx, TransferCategory.DOCUMENTS)
        // The .txt upload lands under the DOCUMENTS category, decrypted.
        assertEquals(listOf("nota.txt"), dir.list()!!.toList())
        assertArrayEquals(plain, File(dir, "nota.txt").readBytes())
        Thread.sleep(5000) // idle for 5 s after the last upload: the offer closes itself
        // Runs the main-looper work scheduled for the idle close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNull(TransferWifiRuntime.getLatestOffer())
    }

    @Test fun serviceShowsProgressThenStopsItselfAndServerWhenNoOfferLeft() {
        // Creating an offer starts the transfer service, read back here from the shadow queue and
        // started by hand.
        val o = TransferWifiRuntime.createOffer(ctx, listOf("a", "b"))
        val started = shadowOf(ctx).nextStartedService
        assertEquals(NubloidTransferWifiService::class.java.name, started.component!!.className)
        val svc = Robolectric.buildService(NubloidTransferWifiService::class.java, started).create().startCommand(0, 1).get()
        val text = shadowOf(svc).lastForegroundNotification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
        // The foreground notification reports progress over both entries: 0% (0/2).
        assertTrue(text, text.contains("0% (0/2)"))
        TransferWifiRuntime.cancelOffer(o.offerId)
        // Polls up to 50 × 100 ms for stopSelf. After that the port must refuse connections, which
        // shows the server stopped along with the service.
        repeat(50) { if (!shadowOf(svc).isStoppedBySelf) Thread.sleep(100) }
        assertTrue(shadowOf(svc).isStoppedBySelf)
        assertThrows(ConnectException::class.java) { Socket("127.0.0.1", 27194).close() }
    }

    @Test fun overlayShowsCodeAndItsButtonsWork() {
        val o = TransferWifiRuntime.createOffer(ctx, listOf("a", "b"))
        // Reads the text of the clipboard's first item.
        val clip = { ctx.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString() }
        // Taps a button, asserts the overlay finishes and closes the scenario.
        fun tap(sc: ActivityScenario<*>, label: String) {
            compose.onNodeWithText(label).performClick()
            sc.onActivity { assertTrue(it.isFinishing) }
            sc.close()
        }
        val sc = ActivityScenario.launch(TransferTokenOverlayActivity::class.java)
        compose.onNodeWithText("${o.token.take(3)} - ${o.token.drop(3)}").assertExists()
        compose.onNodeWithText(o.offerId, substring = true).assertExists()
        compose.onNodeWithText("0% (0/2)", substring = true).assertExists()
        compose.onNodeWithText("Copiar token").performClick()
        assertEquals(o.token, clip())
        compose.onNodeWithText("Copiar OfferId").performClick()
        assertEquals(o.offerId, clip())
        TransferTokenOverlay.maybeShow(ctx) // visible: not opened again
        assertNull(shadowOf(ctx).nextStartedActivity)
        tap(sc, "Fechar")
        // Lets main-thread work left by the close run before the next launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        tap(ActivityScenario.launch(TransferTokenOverlayActivity::class.java), "Minimizar")
        TransferTokenOverlay.maybeShow(ctx) // minimized: stays hidden
        assertNull(shadowOf(ctx).nextStartedActivity)

        // Ending the offer from the overlay cancels it in TransferWifiRuntime.
        tap(ActivityScenario.launch(TransferTokenOverlayActivity::class.java), "Encerrar oferta")
        assertNull(TransferWifiRuntime.getLatestOffer())
        val o2 = TransferWifiRuntime.createReceiveOffer(ctx)
        TransferTokenOverlay.maybeShow(ctx) // a new offer opens it again
        val i = shadowOf(ctx).nextStartedActivity
        assertEquals(TransferTokenOverlayActivity::class.java.name, i.component!!.className)
        // The overlay is opened for the new offer, whose id travels in the offer_id extra.
        assertEquals(o2.offerId, i.getStringExtra("offer_id"))
    }
}
