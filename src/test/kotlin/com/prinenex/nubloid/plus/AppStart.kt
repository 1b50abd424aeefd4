package com.prinenex.nubloid.plus

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.OpenableColumns
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.prinenex.nubloid.plus.filebox.share.NubloidShareRouterActivity
import com.prinenex.nubloid.plus.transfer.share.TransferShareActivity
import java.io.File
import java.time.Duration
import java.time.Instant
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.android.controller.ActivityController

/**
 * The README's start: runs the app in Robolectric, its host here, as Android would launch it, and plays the
 * touchscreen from standard input. A line names a control by its text to tap it, or is typed into the focused
 * field; `hold TEXT` long-presses a control, `back` presses Back, `scroll` swipes every scrollable area to its
 * end. Arguments start instead what another app would: `share FILE...` (TransferShareActivity), `router FILE...`
 * (NubloidShareRouterActivity).
 */
fun main(args: Array<String>) {
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    if (System.getProperty("nubloid.discovery.address") == null) System.setProperty("nubloid.discovery.address", "127.0.0.1")
    System.setProperty("nubloid.start.args", args.joinToString("\n"))
    val result = JUnitCore.runClasses(AppStart::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

// The app's own classes read Robolectric's clock for System.currentTimeMillis(), as they do for SystemClock, so
// that a delay the app posts never runs before that much of the time it reads has passed.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "pt-rBR", instrumentedPackages = ["com.prinenex.nubloid.plus"])
class AppStart {
    private val stack = ArrayDeque<ActivityController<out Activity>>()
    private val input = LinkedBlockingQueue<String>()
    private var toastsShown = 0

    @Test
    fun run() {
        val args = System.getProperty("nubloid.start.args").orEmpty().split("\n").filter { it.isNotEmpty() }
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli()) // today's date, as the app shows and sends it
        launch(startIntent(args))
        Thread({ generateSequence(::readLine).forEach { input.put(it) }; input.put("\u0000") }, "stdin").apply { isDaemon = true }.start()
        while (true) {
            settle()
            if (stack.isEmpty() && !RobolectricHost.hasRunningServices) return printToast().also { println("(o app foi fechado)") }
            printScreen()
            var line: String? = null
            while (line == null) {
                line = input.poll(100, TimeUnit.MILLISECONDS)
                pump(100)
                RobolectricHost.pumpServices()
            }
            if (line == "\u0000") return printToast()
            act(line.trim())
        }
    }

    private fun startIntent(args: List<String>): Intent {
        val ctx = RuntimeEnvironment.getApplication()
        val files = args.drop(1).map { File(it).absoluteFile }
        val uris = ArrayList(files.map { Uri.parse("content://$AUTHORITY/${Uri.encode(it.path)}") })
        if (files.isNotEmpty()) Robolectric.setupContentProvider(FilesByPath::class.java, AUTHORITY)
        // Robolectric on Java 17 can't hand out a file's descriptor: the resolver reads the file itself.
        files.zip(uris).forEach { (f, u) -> shadowOf(ctx.contentResolver).registerInputStreamSupplier(u) { f.inputStream() } }
        return when (args.firstOrNull()) {
            null -> Intent(ctx, MainActivity::class.java).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            "share", "router" -> Intent(ctx, if (args[0] == "share") TransferShareActivity::class.java else NubloidShareRouterActivity::class.java)
                .setAction(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            else -> error("uso: [share ARQUIVO... | router ARQUIVO...]")
        }
    }

    private fun launch(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        stack.lastOrNull()?.pause()?.stop()
        stack.addLast(Robolectric.buildActivity(cls, intent).setup())
    }

    /**
     * Runs the main looper's tasks for [ms] of the app's time, then a layout pass. Bounded, since an open popup
     * keeps posting frames and would never let the looper go idle.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun pump(ms: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = SystemClock.uptimeMillis() + ms
        var budget = 2000
        while (budget-- > 0 && looper.nextScheduledTaskTime.toMillis() in 1..end) looper.runOneTask()
        if (SystemClock.uptimeMillis() < end) ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()))
        // Compose lays out when it draws, and nothing draws here: each pump lays the screens out as a frame would.
        windows().flatMap(::composeRoots).forEach { it.measureAndLayoutForTest() }
    }

    /** Lets the app run a moment, then does what Android would with started activities and finished ones. */
    private fun settle() {
        repeat(10) {
            pump(100)
            RobolectricHost.pumpServices()
            Thread.sleep(30)
        }
        val shadowApp = shadowOf(RuntimeEnvironment.getApplication())
        for (intent in generateSequence { shadowApp.nextStartedActivity }) {
            val own = intent.component?.packageName == RuntimeEnvironment.getApplication().packageName
            if (own) launch(intent) else println("-> intent para fora do app: $intent ${intent.extras?.keySet()?.associateWith { intent.extras?.get(it) } ?: ""}")
        }
        // As Android does: the finishing activity pauses, the one below resumes, then the first stops and goes.
        while (stack.isNotEmpty() && stack.last().get().isFinishing) {
            val top = stack.removeLast().pause()
            stack.lastOrNull()?.restart()?.resume()
            top.stop().destroy()
        }
        pump(300)
    }

    /** The windows of the top activity, its dialogs included, in the order they were added. */
    private fun windows(): List<View> {
        val top = stack.lastOrNull()?.get() ?: return emptyList()
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
        return views.filter { it.isShown && (it === top.window.decorView || activityOf(it.context) === top) }
    }

    private fun activityOf(ctx: Context?): Activity? = when (ctx) {
        is Activity -> ctx
        is ContextWrapper -> activityOf(ctx.baseContext)
        else -> null
    }

    private fun composeRoots(v: View): List<ViewRootForTest> =
        (if (v is ViewRootForTest) listOf(v) else emptyList()) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { composeRoots(g.getChildAt(it)) } } ?: emptyList())

    private fun nodes(): List<SemanticsNode> {
        fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::walk)
        return windows().flatMap(::composeRoots).flatMap { walk(it.semanticsOwner.rootSemanticsNode) }
    }

    /** A finger's swipe up across each scrollable area, as the screen would get it. */
    private fun swipeUp() {
        for (root in windows().flatMap(::composeRoots)) {
            fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::walk)
            for (n in walk(root.semanticsOwner.rootSemanticsNode).filter { SemanticsActions.ScrollBy in it.config }) {
                val b = n.boundsInRoot
                val t = SystemClock.uptimeMillis()
                fun send(action: Int, i: Int) = MotionEvent.obtain(t, t + i * 10L, action, b.center.x, b.bottom - 2 - i * (b.height - 4) / 10, 0)
                    .also { root.view.dispatchTouchEvent(it); it.recycle() }
                send(MotionEvent.ACTION_DOWN, 0)
                (1..10).forEach { send(MotionEvent.ACTION_MOVE, it) }
                send(MotionEvent.ACTION_UP, 10)
            }
        }
    }

    private fun label(n: SemanticsNode): String = listOfNotNull(
        n.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "),
        n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
        n.config.getOrNull(SemanticsProperties.EditableText)?.text,
    ).joinToString(" ").trim()

    private fun printToast() {
        if (ShadowToast.shownToastCount() > toastsShown) println("(aviso) ${ShadowToast.getTextOfLatestToast()}")
        toastsShown = ShadowToast.shownToastCount()
    }

    private fun printScreen() {
        printToast()
        println("===== ${stack.lastOrNull()?.get()?.javaClass?.simpleName ?: "nenhuma tela; um serviço segue rodando (Ctrl+D encerra)"} =====")
        for (n in nodes()) {
            val text = label(n).replace('\n', ' ').let { if (it.length > 160) it.take(160) + "…" else it }
            val field = SemanticsActions.SetText in n.config
            val click = SemanticsActions.OnClick in n.config
            if (text.isEmpty() && !field) continue
            val off = if (SemanticsProperties.Disabled in n.config) " (desativado)" else ""
            println(when {
                field -> "  {campo: $text}$off"
                click -> "  [$text]$off"
                else -> "  $text"
            })
        }
        println("> toque pelo texto, 'hold TEXTO', digite no campo focado, 'scroll' ou 'back':")
    }

    private fun act(line: String) {
        val all = nodes()
        when {
            line == "back" -> windows().lastOrNull()?.let { root ->
                root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            }
            line == "scroll" -> repeat(40) {
                swipeUp()
                pump(500)
            }
            else -> {
                val hold = line.startsWith("hold ")
                val name = line.removePrefix("hold ")
                val action = if (hold) SemanticsActions.OnLongClick else SemanticsActions.OnClick
                val clickable = all.filter { action in it.config && SemanticsProperties.Disabled !in it.config }
                val focused = all.lastOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true && SemanticsActions.SetText in it.config }
                // A label's part taps a control only while no field has focus: then the line is typed.
                val target = clickable.lastOrNull { label(it).equals(name, true) }
                    ?: clickable.lastOrNull { label(it).contains(name, true) }.takeIf { focused == null }
                when {
                    target != null -> target.config[action].action?.invoke()
                    focused != null -> focused.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(line))
                    else -> println("(nada na tela se chama \"$line\")")
                }
            }
        }
    }

    /** Serves the files named on the command line as a sharing app would: content URIs with display names. */
    class FilesByPath : ContentProvider() {
        private fun file(uri: Uri) = File(Uri.decode(uri.path!!.removePrefix("/")))
        override fun onCreate() = true
        override fun getType(uri: Uri): String? =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(file(uri).extension.lowercase()) ?: "application/octet-stream"
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(file(uri).name, file(uri).length())) }
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private companion object {
        const val AUTHORITY = "nubloid.start.files"
    }
}
