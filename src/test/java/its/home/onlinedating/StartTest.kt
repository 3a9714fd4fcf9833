package its.home.onlinedating

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun firstLaunchOpensRules() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        assertEquals(MainActivity3::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun secondScreenShowsItsLayout() {
        val activity = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        val expected = activity.layoutInflater.inflate(R.layout.activity_main2, null)
        assertEquals(expected.javaClass, shadowOf(activity).contentView.javaClass)
    }
}
