/*
 * Checks single screens rather than routing: the second screen's layout, the help page's WebView
 * with its loading view and back handling, the offline screen's profile list, and the age gate
 * fragment tagged "rega". The offline screen shows that gate until "reg" is stored. Robolectric
 * gives each test a fresh application, so the gate tests start with no "reg" flag.
 */
package its.home.onlinedating

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun secondScreenShowsItsLayout() {
        val activity = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        val expected = activity.layoutInflater.inflate(R.layout.activity_main2, null)
        // Only the root view's class is compared, not the tree below it.
        assertEquals(expected.javaClass, shadowOf(activity).contentView.javaClass)
    }

    @Test
    fun helpPageLoadsAndShowsWhenFinished() {
        val activity = Robolectric.buildActivity(MainActivity4::class.java).setup().get()
        val web = activity.findViewById<WebView>(R.id.for_web)
        val loading = activity.findViewById<View>(R.id.loading)
        assertEquals("https://help-site.example/comeon/help.php", shadowOf(web).lastLoadedUrl)
        // Until the page finishes, the loading view shows and the WebView does not.
        assertEquals(View.VISIBLE, loading.visibility)
        assertNotEquals(View.VISIBLE, web.visibility)

        // Robolectric's WebView loads nothing, so the test calls the client's onPageFinished
        // itself to make the swap.
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        assertEquals(View.VISIBLE, web.visibility)
        assertEquals(View.GONE, loading.visibility)

        // With no history, back does not call goBack. With history, it calls goBack once. Per the
        // final assert, neither press finishes the activity.
        activity.onBackPressed()
        assertEquals(0, shadowOf(web).goBackInvocations)
        shadowOf(web).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun profileListPairsEachNameWithItsAvatar() {
        // Storing "reg" keeps the age gate away, as the gate test below shows, so the list can be
        // reached.
        PreferenceManager(context).setString("reg", "true")
        val activity = Robolectric.buildActivity(Offline::class.java).setup().get()
        val recycler = activity.findViewById<RecyclerView>(R.id.recyc)
        val adapter = recycler.adapter!!
        // Each entry has the form name|last name|age and splits into three parts.
        val profiles = context.resources.getStringArray(R.array.full_info_names).map { it.split("|") }
        assertEquals(15, adapter.itemCount)

        val shown = (0 until adapter.itemCount).map { position ->
            val holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            val row = holder.itemView
            val name = row.findViewById<TextView>(R.id.name).text.toString().removePrefix("Имя: ")
            // n is the 1-based position of the shown name in the array. For example, a row naming
            // the third entry gives n = 3 and expects drawable people_3. A name not in the array
            // gives n = 0, and profiles[-1] then throws.
            val n = profiles.indexOfFirst { it[0] == name } + 1
            val profile = profiles[n - 1]
            assertEquals("Фамилия: " + profile[1], row.findViewById<TextView>(R.id.last_name).text.toString())
            assertEquals("Возраст: " + profile[2], row.findViewById<TextView>(R.id.age).text.toString())
            val avatar = row.findViewById<ImageView>(R.id.avatar)
            val people = context.resources.getIdentifier("people_$n", "drawable", context.packageName)
            assertEquals(people, shadowOf(avatar.drawable).createdFromResId)

            val like = row.findViewById<ImageView>(R.id.like)
            // A click on like switches its image to ke_on, and a click on send_message shows the
            // moderation toast.
            like.performClick()
            assertEquals(R.drawable.ke_on, shadowOf(like.drawable).createdFromResId)
            row.findViewById<View>(R.id.send_message).performClick()
            assertEquals("Ваша анкета на модерации", ShadowToast.getTextOfLatestToast())
            name
        }
        // The rows show the same names but not in array order, so the list is expected to be
        // shuffled.
        assertEquals(profiles.map { it[0] }.toSet(), shown.toSet())
        assertNotEquals(profiles.map { it[0] }, shown)

        // Back on the list screen does not finish it.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
    }

    @Test
    fun ageGateEnablesNextOnlyForAdultsAndIsStoredOnNext() {
        // recreate() checks that the gate fragment survives a recreated activity and can still be
        // found by its tag.
        val activity = Robolectric.buildActivity(Offline::class.java).setup().recreate().get()
        val fragment = activity.supportFragmentManager.findFragmentByTag("rega")!!.requireView()
        val name = fragment.findViewById<EditText>(R.id.name)
        val age = fragment.findViewById<EditText>(R.id.age)
        val next = fragment.findViewById<Button>(R.id.next_button)
        // Next needs both a name and an adult age. Age 25 with no name stays disabled, 250 is out
        // of range, and 18 is accepted.
        assertFalse(next.isEnabled)
        age.setText("25")
        assertFalse(next.isEnabled)
        name.setText("Анна")
        assertTrue(next.isEnabled)
        age.setText("250")
        assertFalse(next.isEnabled)
        age.setText("18")
        assertTrue(next.isEnabled)

        next.performClick()
        // The fragment transaction that next commits runs on the main looper, so the removal is
        // only seen after idling.
        ShadowLooper.idleMainLooper()
        assertEquals("true", PreferenceManager(context).getString("reg"))
        assertNull(activity.supportFragmentManager.findFragmentByTag("rega"))
        val again = Robolectric.buildActivity(Offline::class.java).setup().get()
        // Once "reg" is stored, a new offline screen skips the gate.
        assertNull(again.supportFragmentManager.findFragmentByTag("rega"))
    }

    @Test
    fun ageGateShowsExitPanelUnderEighteen() {
        val activity = Robolectric.buildActivity(Offline::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentByTag("rega")!!.requireView()
        fragment.findViewById<EditText>(R.id.name).setText("Анна")
        fragment.findViewById<EditText>(R.id.age).setText("17")
        // Age 17 keeps next disabled and swaps the form for the exit panel.
        assertFalse(fragment.findViewById<Button>(R.id.next_button).isEnabled)
        assertEquals(View.GONE, fragment.findViewById<View>(R.id.main_linear).visibility)
        assertEquals(View.VISIBLE, fragment.findViewById<View>(R.id.exit_linear).visibility)
    }
}
