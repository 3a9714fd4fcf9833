/*
 * Drives the app under Robolectric from its launch intent onward, one activity per loop pass. Each
 * pass builds and sets up the activity and prints its visible texts. nextScreen then waits for the
 * threads that the activity started and takes the intent it fired, which becomes the next pass.
 * RoutingTest uses the same nextScreen to find where a screen routes.
 */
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
        // This is null when the manifest names no launcher activity, and then nothing is printed.
        var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        while (intent != null) {
            // The snapshot is taken before the activity exists, so every thread its lifecycle
            // starts counts as new in nextScreen.
            val before = Thread.getAllStackTraces().keys
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            println("== " + type.simpleName)
            texts(activity.window.decorView).forEach { println("   " + it) }
            intent = nextScreen(activity, before)
        }
    }

    /**
     * Walks the tree depth first in child order. A view that is not VISIBLE hides its whole
     * subtree, and EditText and Button count as TextView. For example, a layout holding a visible
     * "Hi" and a gone "Bye" gives ["Hi"].
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        /**
         * Idles the main looper while worker threads started since [before] still run, and returns
         * the intent of the activity that [activity] started, or null once it has started none.
         */
        fun nextScreen(activity: Activity, before: Set<Thread>): Intent? {
            while (true) {
                // This is read before idling. A thread that is already finished here has posted
                // its callbacks, so the idle below runs them before a null return. A thread still
                // running makes the loop poll again.
                val working = Thread.getAllStackTraces().keys.any { it !in before && it.isAlive && !it.isDaemon }
                shadowOf(Looper.getMainLooper()).idle()
                // Robolectric removes the intent it returns, so each started activity is seen only
                // once.
                shadowOf(activity).nextStartedActivity?.let { return it }
                if (!working) return null
                Thread.sleep(50)
            }
        }

        @JvmStatic
        fun main(args: Array<String>) {
            // The exit status is 0 only when start passed.
            exitProcess(if (JUnitCore.runClasses(Launcher::class.java).wasSuccessful()) 0 else 1)
        }
    }
}
