package prilatia.net.optixapp.persistence

import android.content.SharedPreferences
import kotlin.jvm.JvmStatic

/**
 * Migrate SharedPreferences from one version of the app to another.
 */
class PersistenceMigration {

    companion object {
        /**
         * Reads all the data from the old version of SharedPreferences and saves it into the new
         * version after which removes it from old version of SharedPreferences.
         *
         * @param oldPrefs [SharedPreferences] Old version of SharedPreferences
         * @param newPrefs [SharedPreferences] New version of SharedPreferences
         * @return true if data was migrated or false if there was nothing to migrate
         */
        @JvmStatic
        fun migratePrefs(oldPrefs: SharedPreferences, newPrefs: SharedPreferences): Boolean {
            val data = oldPrefs.all
            // With nothing to copy, newPrefs is left untouched.
            if (data.isEmpty()) {
                return false
            }
            val migrationEdit = newPrefs.edit()
            for (entry in data.entries) {
                // Each type is written with its matching putter, so it reads back with the same
                // getter. Values of any other type are not copied.
                when(entry.value) {
                    is Boolean -> {
                        val value = entry.value as Boolean
                        migrationEdit.putBoolean(entry.key, value)
                    }
                    is Float -> {
                        val value = entry.value as Float
                        migrationEdit.putFloat(entry.key, value)
                    }
                    is Int -> {
                        val value = entry.value as Int
                        migrationEdit.putInt(entry.key, value)
                    }
                    is Long -> {
                        val value = entry.value as Long
                        migrationEdit.putLong(entry.key, value)
                    }
                    is String -> {
                        val value = entry.value as String
                        migrationEdit.putString(entry.key, value)
                    }
                    is Set<*> -> {
                        val value = (entry.value as Set<*>).filterIsInstance<String>().toSet()
                        migrationEdit.putStringSet(entry.key, value)
                    }
                }
            }
            // apply writes to disk asynchronously, but newPrefs reflects the values in memory at
            // once.
            migrationEdit.apply()
            // The old file is cleared only after the copy is applied. A later call therefore finds
            // it empty and returns false.
            oldPrefs.edit().clear().apply()
            return true
        }
    }
}
