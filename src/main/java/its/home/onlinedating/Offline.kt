/*
 * Screen that lists fifteen shuffled sample profiles and, on the first visit, overlays the Regas
 * form. The form's next callback stores the reg flag through PreferenceManager and removes the
 * form, so later launches skip it. Back presses are ignored, and tapping send-message in a row
 * only shows a fixed toast.
 */
package its.home.onlinedating

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class Offline : AppCompatActivity(), Regas.Next, ListForList.ItemClickListener {
    private lateinit var rega: Regas
    private lateinit var preference: PreferenceManager


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)
        preference = PreferenceManager(this)
        // reg stays null until next() stores it, so the form appears on every launch until it has
        // been completed once.
        if (preference.getString("reg") == null) {
            val manager = supportFragmentManager
            // After a rotation the manager has restored the form already, so that one is kept.
            rega = manager.findFragmentByTag("rega") as Regas? ?: Regas()
            val transaction = manager.beginTransaction()
            // Adding a fragment that is already added throws, so add runs only for a newly created
            // form.
            if (!rega.isAdded) transaction.add(R.id.fragment, rega, "rega")
            transaction.commit()
        }
        showProfiles()
    }

    private fun showProfiles() {
        val profiles = ArrayList<String>()
        // Reads the first 15 entries of full_info_names, each split as name|last name|age, and
        // puts the 1-based index first, so entry 0 gets avatar people_1.
        for (i in 0..14) {
            val fields = resources.getStringArray(R.array.full_info_names)[i].split("\\|".toRegex()).toTypedArray()
            profiles.add((i+1).toString() + "|" + fields[0] + "|" + fields[1] + "|" + fields[2])
        }
        // Shuffling after numbering keeps each avatar paired with its own entry.
        profiles.shuffle()

        val recycler: RecyclerView = findViewById(R.id.recyc)
        recycler.layoutManager = LinearLayoutManager(this)
        val adapter = ListForList(this, profiles)
        recycler.adapter = adapter
        adapter.setClickListener(this)
    }

    /**
     * Empty override, so Back does nothing on this screen.
     */
    override fun onBackPressed() {

    }

    /**
     * Called by Regas. It relies on rega having been set in onCreate, which happens only while reg
     * is unset.
     */
    override fun next() {
        if (preference.getString("reg") == null) {
            preference.setString("reg", "true")
        }
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        transaction.remove(rega)
        transaction.commit()
    }

    override fun onItemClickOnSendMessage() {
        Toast.makeText(this, "Ваша анкета на модерации", Toast.LENGTH_SHORT).show()
    }
}
