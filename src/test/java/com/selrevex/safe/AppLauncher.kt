/*
 * Runs the whole app under Robolectric, with no assertions. start drives the main looper in fixed
 * steps and keeps its own activity stack, built from the activities the app asks to start. It
 * prints visible texts and new Analytics lines every 50 steps, and finally draws the top activity
 * to a PNG.
 */
package com.selrevex.safe

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selrevex.safe.sticker.widget.StickerContentProvider
import java.io.File
import java.io.FileOutputStream
import java.net.Socket
import java.time.Duration
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

/**
 * Starts the app as its users do, with Robolectric as the host: the backend stand-in from
 * stubs/server, then SelreVexApp and the launcher activity from the manifest. It opens each
 * activity the app starts, prints what each screen shows and the analytics lines, and saves the
 * last screen to target/app-screen.png; the backend logs to target/backend.log. Not a test: run it with `mvn -q test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1100dp-mdpi")
class AppLauncher {
    companion object {
        private var server: Process? = null

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // Runs the single-file Java source directly with the java launcher, with output and
            // errors merged into the log file.
            server = ProcessBuilder("java", "stubs/server/BackendServer.java").redirectErrorStream(true)
                .redirectOutput(File("target/backend.log")).start()
            // Polls the port up to 100 times at 200 ms intervals, about 20 s; if the port never
            // opens, the run goes on anyway.
            repeat(100) {
                if (runCatching { Socket("localhost", 8089).close() }.isSuccess) return
                Thread.sleep(200)
            }
        }

        @JvmStatic
        @AfterClass
        fun stopBackend() {
            server?.destroy()
        }
    }

    /**
     * How many Analytics lines show has already printed, so each call prints only the new ones.
     */
    private var printedLogs = 0

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Android creates the manifest's providers when the process starts; Robolectric only on first use.
        Robolectric.setupContentProvider(StickerContentProvider::class.java, StickerContentProvider.AUTHORITY)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The last controller in the list is the foreground activity.
        val stack = mutableListOf(open(launch))
        // Each pass runs the main looper for 100 ms of app time and lets the network threads work;
        // an activity the app starts goes on top, and a finished one leaves the stack.
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
            // Each started intent is handed out once; a null one, or one without a component, is
            // ignored.
            val next = shadowOf(app).nextStartedActivity
            if (next?.component != null) {
                // Mirrors Android's order: the old activity pauses, the new one is created and
                // resumed, and then the old one stops.
                val below = stack.last().pause()
                stack.add(open(next))
                below.stop()
            }
            val top = stack.last()
            // Destroys finished activities; the top one is still resumed, so it is paused and
            // stopped first, while those below are already stopped.
            stack.filter { c -> c.get().isFinishing }.forEach { c ->
                if (c === top) c.pause().stop()
                c.destroy()
                stack.remove(c)
            }
            // If the top activity left, the one now exposed is restarted and resumed.
            if (stack.last() !== top) stack.last().restart().resume()
            // Prints the screen on passes 49, 99 and 149.
            if (it % 50 == 49) show(stack.last().get())
        }
        val controller = stack.last()
        val root = controller.get().window.decorView
        // Needs a laid-out window; a zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(File("target/app-screen.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/app-screen.png")
    }

    private fun open(intent: android.content.Intent): ActivityController<out Activity> {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        println("== opening ${cls.simpleName}")
        // setup runs create, start, postCreate, resume and visible in that order.
        return Robolectric.buildActivity(cls, intent).setup()
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName} shows:")
        printTexts(activity.window.decorView, "  ")
        val logs = ShadowLog.getLogsForTag("Analytics")
        logs.drop(printedLogs).forEach { println("  analytics: ${it.msg}") }
        printedLogs = logs.size
    }

    private fun printTexts(view: View, indent: String) {
        // Skips hidden subtrees and prints each visible TextView that has text. Children keep the
        // same indent, so the output is a flat list.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("$indent${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), indent)
    }
}
