/*
 * Thin wrapper for reading and writing string values in the private SharedPreferences file named
 * UPDATE.
 */
package its.home.onlinedating

import android.content.Context
import android.content.SharedPreferences

class PreferenceManager(var context: Context) {
    var prefs: SharedPreferences = context.getSharedPreferences(PREF_NAME, PREF_MODE)
    var editor: SharedPreferences.Editor = prefs.edit()

    companion object {
        var PREF_MODE = Context.MODE_PRIVATE
        var PREF_NAME = "UPDATE"
    }

    fun getString(key: String?): String? {
        // Returns null when the key has never been set.
        return prefs.getString(key, null)
    }

    fun setString(key: String, value: String?): String {
        editor.putString(key, value)
        // commit() writes before returning; its success flag is dropped, and the key is returned
        // instead.
        editor.commit()
        return key
    }

}
