/*
 * Checks where the splash and rules screens route. A fresh install opens the rules screen. Once
 * "status_rules" is "true", the app asks a local ConfigServer about the operator code and opens
 * the help page only on a "value" answer, and the offline screen otherwise. Each case first sets
 * the network, the operator and the flag, then starts a screen and lets Launcher.nextScreen wait
 * out its worker threads and report the activity it started.
 */
package its.home.onlinedating

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import android.view.View
import configserver.ConfigServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class RoutingTest {
    private val context = RuntimeEnvironment.getApplication()
    private val preferences = PreferenceManager(context)
    private val connectivity = context.getSystemService(ConnectivityManager::class.java)

    init {
        // An online phone's active network has internet capability; Robolectric's has none by default.
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Every test starts online, and laterLaunchOpensOfflineWithoutNetwork clears these
        // capabilities again.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
    }

    private fun operator(code: String) =
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setNetworkOperator(code)

    /** Starts [type], runs [action] on it, and returns the class name of the screen it then opens. */
    private fun <T : Activity> opened(type: Class<T>, action: (T) -> Unit = {}): String? {
        // The snapshot is taken before the build, so threads started during setup count as the
        // screen's own.
        val before = Thread.getAllStackTraces().keys
        val activity = Robolectric.buildActivity(type).setup().get()
        action(activity)
        // Returns null when the screen opens nothing.
        return Launcher.nextScreen(activity, before)?.component?.className
    }

    private fun laterLaunch(server: ConfigServer): String? {
        preferences.setString("status_rules", "true")
        // The flag is set before the splash starts, and use shuts the server down after the splash
        // has routed, also when that throws.
        return server.start().use { opened(SplashScreen::class.java) }
    }

    @Test
    fun firstLaunchOpensRules() {
        assertEquals(MainActivity3::class.java.name, opened(SplashScreen::class.java))
    }

    @Test
    fun laterLaunchOpensHelpPageWhenServerEnablesOperatorCode() {
        operator("25001")
        // These tests expect operator 25001 to be sent as 2501, so a server enabling 2501 answers
        // "value" and the help page opens.
        assertEquals(MainActivity4::class.java.name, laterLaunch(ConfigServer("2501")))
    }

    @Test
    fun laterLaunchSendsNullForEmptyOperator() {
        operator("")
        // An empty operator is expected to be sent as the text "null".
        assertEquals(MainActivity4::class.java.name, laterLaunch(ConfigServer("null")))
    }

    @Test
    fun laterLaunchOpensOfflineWhenServerAnswersOtherwise() {
        operator("25001")
        // A server enabling the raw 25001 answers "none", and a reply without "y" also ends
        // offline.
        assertEquals(Offline::class.java.name, laterLaunch(ConfigServer("25001")))
        assertEquals(Offline::class.java.name, laterLaunch(ConfigServer("2501").apply { answersY = false }))
    }

    @Test
    fun laterLaunchOpensOfflineWhenServerDoesNotAnswer() {
        operator("25001")
        // Starting and then closing the server leaves the proxy set to a port that nothing serves,
        // so the request fails.
        ConfigServer("2501").start().close()
        preferences.setString("status_rules", "true")
        assertEquals(Offline::class.java.name, opened(SplashScreen::class.java))
    }

    @Test
    fun laterLaunchOpensOfflineWithoutNetwork() {
        // Null capabilities mean there is no internet, so no server is needed.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, null)
        preferences.setString("status_rules", "true")
        assertEquals(Offline::class.java.name, opened(SplashScreen::class.java))
    }

    @Test
    fun rulesScreenStoresFlagAndRoutesThroughConfigServer() {
        operator("25001")
        val tap: (MainActivity3) -> Unit = { it.findViewById<View>(R.id.go_with_next).performClick() }
        ConfigServer("2501").start().use {
            // Tapping next on the rules screen routes the same way as a later splash launch.
            assertEquals(MainActivity4::class.java.name, opened(MainActivity3::class.java, tap))
        }
        // The tap stores the flag that later launches check.
        assertEquals("true", preferences.getString("status_rules"))
        // This server enables no codes, so every answer is "none".
        ConfigServer().start().use {
            assertEquals(Offline::class.java.name, opened(MainActivity3::class.java, tap))
        }
        ConfigServer("2501").apply { answersY = false }.start().use {
            assertEquals(Offline::class.java.name, opened(MainActivity3::class.java, tap))
        }
    }
}
