/*
 * Drives InboxActivity's Compose UI under Robolectric against real files in TransferStorage's
 * inbox root. It covers listing order, search, filters, sorting, folder navigation, create,
 * rename, delete, multi-select share and move, document imports, pick mode and the share router.
 * Files are made with file(), then refresh() taps the reload icon and waits. until() idles the
 * main looper on every poll so that posted work runs before the condition is checked. Started
 * activities are read from the shadow application's queue, and the nested Docs provider, with
 * bytes registered through doc(), plays the source of imported documents.
 */
package com.prinenex.nubloid.plus.filebox

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.core.content.FileProvider
import com.prinenex.nubloid.plus.agent.AgentConfig
import com.prinenex.nubloid.plus.agent.AgentService
import com.prinenex.nubloid.plus.filebox.inbox.ui.InboxActivity
import com.prinenex.nubloid.plus.filebox.share.NubloidShareRouterActivity
import com.prinenex.nubloid.plus.transfer.share.TransferShareActivity
import com.prinenex.nubloid.plus.transfer.storage.TransferStorage
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InboxActivityTest {
    /**
     * Launches a fresh InboxActivity for every test.
     */
    @get:Rule
    val rule = createAndroidComposeRule<InboxActivity>()

    /** FileProvider keeps each authority's roots in a static cache; every test has new folders. */
    @Before
    fun forgetFileProviderRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /**
     * Lazy, so it is first read only once the rule's activity exists.
     */
    private val root by lazy { TransferStorage.inboxRootDir(rule.activity) }
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /**
     * age is in milliseconds and pushes lastModified that far into the past, which sets the
     * newest-first order. Parent folders are created as needed.
     */
    private fun file(path: String, text: String = "x", age: Long = 0) = File(root, path).apply {
        parentFile!!.mkdirs(); writeText(text); setLastModified(System.currentTimeMillis() - age)
    }
    private fun tap(text: String) = rule.onNodeWithText(text).performClick()
    private fun icon(desc: String) = rule.onNodeWithContentDescription(desc).performClick()
    private fun hold(text: String) = rule.onNodeWithText(text).performTouchInput { longClick() }
    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Fails after 5 s; every poll idles the main looper first so posted work runs.
     */
    private fun until(cond: () -> Boolean) = rule.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); cond() }
    /**
     * Scrolls the list until a row with this text is composed, so rows that start off screen can
     * be tapped.
     */
    private fun see(text: String) = rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))
    /**
     * Used only to compare rows: a smaller y means higher on screen.
     */
    private fun y(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y
    /**
     * Called with no names it just reloads and returns at once.
     */
    private fun refresh(vararg names: String) {
        icon("Atualizar"); until { names.all(::shows) }
    }
    /**
     * Registers a supplier rather than a single stream, so every open of the URI gets fresh bytes
     * reading "doc NAME".
     */
    private fun doc(name: String): Uri = Uri.parse("content://$DOCS/$name").also { uri ->
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(uri) { "doc $name".byteInputStream() }
    }
    /**
     * ui-test resumes effects on the thread that completes them, so the move dialog's folder listing comes back on
     * an IO thread; landing while the dialog's window composes for the first time, it can wake ui-test's recomposer
     * inside that composition, before the recomposer knows it, and the update is lost ("Carregando pastas…" stays).
     * On a device the recomposer waits for the main thread. So the dialog is opened with the clock held and its
     * window left alone until the listing has written its result (folders, loading) from that thread.
     */
    private fun openMoveDialog() {
        val main = Thread.currentThread()
        val offMainWrites = AtomicInteger()
        // Freezes the compose clock so the dialog's first frame happens only when advanced below.
        rule.mainClock.autoAdvance = false
        icon("Mover")
        // Counts snapshot writes from threads other than the test thread, which is where the
        // folder listing delivers its result.
        val observer = Snapshot.registerGlobalWriteObserver { if (Thread.currentThread() !== main) offMainWrites.incrementAndGet() }
        try {
            Snapshot.sendApplyNotifications()
            // Flushes pending state changes, then composes exactly one frame, which opens the
            // dialog window.
            rule.mainClock.advanceTimeByFrame()
            val end = System.currentTimeMillis() + 2_000
            // Waits up to 2 s for the two off-main writes (folders, loading) before letting the
            // clock run again.
            while (offMainWrites.get() < 2 && System.currentTimeMillis() < end) Thread.sleep(10)
        } finally {
            observer.dispose()
            rule.mainClock.autoAdvance = true
        }
    }

    /**
     * Skips started intents until one targets cls; if the queue empties first, first() throws.
     */
    private fun started(cls: Class<*>) = generateSequence { app.nextStartedActivity }.first { it.component?.className == cls.name }

    @Test
    fun listsOpensSearchesFiltersSorts() {
        file("a.txt", "aa", age = 60_000); file("b.jpg", "bbbb"); file("Sub/c.txt")
        refresh("a.txt", "b.jpg", "Sub")
        assertFalse(shows("c.txt"))
        // Sub is a folder; a.txt was made 60 s older than b.jpg.
        assertTrue(y("Sub") < y("b.jpg") && y("b.jpg") < y("a.txt")) // folders first, newest first
        icon("Ordenar"); tap("Nome A–Z"); until { y("a.txt") < y("b.jpg") }
        // b.jpg holds 4 bytes against a.txt's 2, so largest-first puts it on top.
        icon("Ordenar"); tap("Maior tamanho"); until { y("b.jpg") < y("a.txt") }
        icon("Filtrar"); tap("Imagens"); until { !shows("a.txt") }
        assertTrue(shows("b.jpg"))
        icon("Filtrar"); tap("Documentos"); until { !shows("b.jpg") && shows("a.txt") }
        icon("Filtrar"); tap("Todos")
        // "A.T" still finds a.txt, so the search ignores case.
        icon("Buscar"); rule.onNode(hasSetTextAction()).performTextInput("A.T")
        until { !shows("b.jpg") && shows("a.txt") }
        icon("Limpar"); until { shows("b.jpg") }
        icon("Buscar")
        // Opening Sub shows only its own content (c.txt); Subir goes back up to the root.
        tap("Sub"); until { shows("c.txt") && !shows("a.txt") }
        tap("Subir"); until { shows("a.txt") && !shows("c.txt") }
    }

    @Test
    fun createsRenamesOpensDeletesImports() {
        file("r.txt"); refresh("r.txt")
        icon("Mais opções"); tap("Criar pasta")
        // "Vídeos" is refused with a toast and no folder is made. The dialog stays open, so its
        // text is replaced instead of typed again.
        rule.onNode(hasSetTextAction()).performTextInput("Vídeos"); tap("Criar")
        assertEquals("Este nome é reservado. Use outro nome.", ShadowToast.getTextOfLatestToast())
        rule.onNode(hasSetTextAction()).performTextReplacement("Fotos"); tap("Criar")
        until { shows("Fotos") }
        assertFalse(File(root, "Vídeos").exists())

        // Only the base name is typed; the extension is kept, so r.txt becomes nota.txt.
        icon("Renomear"); rule.onNode(hasSetTextAction()).performTextReplacement("nota")
        // More than one node carries this text, so the clickable one, the confirm button, is
        // picked.
        rule.onNode(hasText("Renomear") and hasClickAction()).performClick()
        until { shows("nota.txt") }
        assertFalse(File(root, "r.txt").exists())

        tap("Abrir")
        val view = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The view intent carries a FileProvider URI under the app's files authority.
        assertEquals("com.prinenex.nubloid.plus.files", view.data!!.authority)

        // The file is still on disk while the confirmation is shown.
        icon("Excluir"); rule.onNodeWithText("Excluir arquivo?").assertExists()
        assertTrue(File(root, "nota.txt").exists())
        tap("Excluir"); until { !shows("nota.txt") }
        assertFalse(File(root, "nota.txt").exists())

        // Registers Docs under DOCS. Outros locais starts ACTION_OPEN_DOCUMENT for a result,
        // answered here with two URIs in ClipData. Each is copied into the root under the display
        // name the provider returns.
        Robolectric.setupContentProvider(Docs::class.java, DOCS)
        icon("Outros locais")
        val pick = shadowOf(rule.activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.action)
        val clip = ClipData.newRawUri("", doc("d1.pdf")).apply { addItem(ClipData.Item(doc("d2.txt"))) }
        shadowOf(rule.activity).receiveResult(pick, Activity.RESULT_OK, Intent().apply { clipData = clip })
        until { shows("d1.pdf") && shows("d2.txt") }
        assertEquals("doc d2.txt", File(root, "d2.txt").readText())
    }

    @Test
    fun selectsSharesMovesAndDeletes() {
        // Dst/keep makes Dst a non-empty target folder, and Fold/inner.txt checks that a folder
        // moves along with its contents.
        file("x.txt"); file("y.txt", age = 60_000); file("Dst/keep"); file("Fold/inner.txt")
        refresh("x.txt", "Dst", "Fold")
        // A long press starts selection and later taps toggle rows. Sharing two files wraps a
        // multi-stream intent in a chooser.
        hold("x.txt"); see("y.txt"); tap("y.txt"); icon("Compartilhar")
        val chooser = app.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(listOf("x.txt", "y.txt"), shared.mapNotNull { it.lastPathSegment }.sorted())

        // Tapping y.txt again deselects it.
        tap("y.txt"); see("Fold"); tap("Fold") // x.txt and the folder Fold stay selected
        // Target folders are listed with a folder emoji before the name.
        openMoveDialog(); until { shows("📁 Dst") }; tap("📁 Dst"); tap("Mover aqui")
        until { !shows("x.txt") && !shows("Fold") }
        assertTrue(File(root, "Dst/x.txt").exists() && File(root, "Dst/Fold/inner.txt").exists())

        // Deletes a file and a non-empty folder in one go.
        hold("y.txt"); tap("Dst"); icon("Excluir"); tap("Excluir")
        until { !shows("y.txt") && !shows("Dst") }
        assertFalse(File(root, "y.txt").exists() || File(root, "Dst").exists())
    }

    @Test
    fun receivedFilesListedUnderTheirFilter() {
        val ctx = RuntimeEnvironment.getApplication()
        // Starts the agent only to upload through its HTTP server; the request has no auth
        // headers. Each part's body is its own file name, and the service is stopped in finally
        // whatever the outcome.
        Robolectric.buildService(AgentService::class.java).create().startCommand(0, 1)
        try {
            val b = "nbBoundary"
            val body = listOf("r.pdf" to "application/pdf", "r.png" to "image/png", "r.mp4" to "video/mp4").joinToString("") { (n, t) ->
                "--$b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"$n\"\r\nContent-Type: $t\r\n\r\n$n\r\n"
            } + "--$b--\r\n"
            val c = URL("http://127.0.0.1:${AgentConfig().port}/v1/transfer/inbox/upload").openConnection() as HttpURLConnection
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=$b")
            c.outputStream.use { it.write(body.toByteArray()) }
            assertEquals(200, c.responseCode)
        } finally {
            AgentService.stop(ctx)
        }
        refresh()
        // Uploads are kept in category folders that the root listing hides.
        assertFalse(shows("r.pdf") || shows("Documentos") || shows("Video")) // category folders stay hidden
        icon("Filtrar"); tap("Documentos"); until { shows("r.pdf") }
        assertFalse(shows("r.png"))
        // r.mp4 appears only under the Vídeos filter.
        icon("Filtrar"); tap("Vídeos"); until { shows("r.mp4") && !shows("r.pdf") }
        icon("Filtrar"); tap("Imagens"); until { shows("r.png") && !shows("r.mp4") }
        // With only r.png listed, Abrir opens it.
        tap("Abrir")
        assertEquals("r.png", app.nextStartedActivity.data!!.lastPathSegment)
        icon("Filtrar"); tap("Todos"); until { !shows("r.png") }
    }

    @Test
    fun pickModeAndShareRouter() {
        val ctx = RuntimeEnvironment.getApplication()
        file("p1.txt"); file("p2.txt")
        // Also keeps two InboxActivity instances from sharing one compose rule.
        rule.activityRule.scenario.close() // the picker below lists the same folder
        val picker = Robolectric.buildActivity(InboxActivity::class.java,
            Intent(ctx, InboxActivity::class.java).putExtra("nubloid_inbox_mode", "pick")).setup()
        until { shows("p2.txt") }
        // In pick mode taps toggle selection and the send button shows the count. The chosen URIs
        // go to TransferShareActivity and the picker finishes.
        tap("p1.txt"); tap("p2.txt"); tap("Enviar (2)")
        @Suppress("DEPRECATION")
        val sent = started(TransferShareActivity::class.java).getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(listOf("p1.txt", "p2.txt"), sent.mapNotNull { it.lastPathSegment }.sorted())
        assertTrue(picker.get().isFinishing)
        picker.pause().stop().destroy()

        Robolectric.setupContentProvider(Docs::class.java, DOCS)
        val share = Intent(ctx, NubloidShareRouterActivity::class.java).setAction(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_STREAM, doc("s.txt"))
        // The same share goes through the router twice. Android copies the stream into the inbox
        // root; Windows hands the intent on to TransferShareActivity, which is read back after the
        // refused case.
        for (choice in listOf("Android", "Windows")) {
            val router = Robolectric.buildActivity(NubloidShareRouterActivity::class.java, share).setup()
            tap(choice); until { router.get().isFinishing }
            router.pause().stop().destroy()
        }
        assertEquals("doc s.txt", File(root, "s.txt").readText())
        // A provider that refuses the query: a toast, no crash.
        val refused = Robolectric.buildActivity(NubloidShareRouterActivity::class.java,
            Intent(share).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://$DOCS/negado.txt"))).setup()
        // The provider throws SecurityException on query for negado.txt; the router shows a toast
        // and still finishes.
        tap("Android"); until { refused.get().isFinishing }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Falha ao importar"))
        val fwd = started(TransferShareActivity::class.java)
        assertEquals(Intent.ACTION_SEND, fwd.action)
        @Suppress("DEPRECATION")
        assertEquals("s.txt", fwd.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment)
    }

    /** Names content://DOCS/NAME as a documents app would; doc() registers its bytes, "doc NAME". */
    class Docs : ContentProvider() {
        /**
         * Returning true lets the provider serve queries right after setup.
         */
        override fun onCreate() = true
        override fun getType(uri: Uri) = "text/plain"
        /**
         * Answers with a one-row cursor holding only DISPLAY_NAME, set to the URI's last segment.
         * negado.txt throws instead, to test a refusing provider.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            if (uri.lastPathSegment == "negado.txt") throw SecurityException("negado")
            else MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
        /**
         * Write operations do nothing; only reads are used.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private companion object {
        /**
         * Authority shared by setupContentProvider, doc() and the refused URI.
         */
        const val DOCS = "filebox.test.docs"
    }
}
