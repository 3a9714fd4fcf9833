package its.home.onlinedating

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.system.exitProcess

/**
 * The start: runs the app under Robolectric the way a phone's launcher does on a fresh install. It
 * starts the launcher activity that the manifest names, follows each activity that the app starts
 * in turn, and prints each screen it reaches with the texts it shows. Not a test: surefire does not
 * pick this class, `mvn test-compile exec:exec` runs it through its main.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        while (intent != null) {
            val before = Thread.getAllStackTraces().keys
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            println("== " + type.simpleName)
            texts(activity.window.decorView).forEach { println("   " + it) }
            intent = next(activity, before)
        }
    }

    /** Idles the main looper while the app's own worker threads are still answering. */
    private fun next(activity: Activity, before: Set<Thread>): Intent? {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            if (Thread.getAllStackTraces().keys.none { it !in before && it.isAlive && !it.isDaemon }) return null
            Thread.sleep(50)
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            exitProcess(if (JUnitCore.runClasses(Launcher::class.java).wasSuccessful()) 0 else 1)
        }
    }
}
