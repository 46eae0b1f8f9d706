/*
 * Gives typed SharedPreferences reads and writes chosen by a numeric type code; every call opens
 * the named file in private mode, so a value must be read back with the same code it was put with.
 */
package app.timer

import android.content.Context
import android.content.SharedPreferences

/**
 * Shared preferences of the SDK by file name. Values are read and written by type code:
 * 0 String, 1 Int, 2 Float, 3 Long, 4 Boolean.
 */
object CachePrefs {
    val instance: CachePrefs
        get() = this

    @JvmStatic
    fun getSharedPreferences(context: Context, name: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    @JvmStatic
    fun getPreferences(context: Context, name: String): SharedPreferences = getSharedPreferences(context, name)

    @JvmStatic
    fun getValue(context: Context, type: Int, name: String, key: String, default: Any?): Any? {
        val prefs = getSharedPreferences(context, name)
        // The default is cast to the code's type, so code 1 needs an Int default; an unknown code
        // reads nothing and returns null.
        return when (type) {
            0 -> prefs.getString(key, default as String?)
            1 -> prefs.getInt(key, default as Int)
            2 -> prefs.getFloat(key, default as Float)
            3 -> prefs.getLong(key, default as Long)
            4 -> prefs.getBoolean(key, default as Boolean)
            else -> null
        }
    }

    fun get(context: Context, type: Int, name: String, key: String, default: Any?): Any? =
        getValue(context, type, name, key, default)

    fun put(context: Context, type: Int, name: String, key: String, value: Any?) {
        val editor = getSharedPreferences(context, name).edit()
        // An unknown code puts nothing, yet apply() still runs; apply() saves in the background
        // without blocking the caller.
        when (type) {
            0 -> editor.putString(key, value as String?)
            1 -> editor.putInt(key, value as Int)
            2 -> editor.putFloat(key, value as Float)
            3 -> editor.putLong(key, value as Long)
            4 -> editor.putBoolean(key, value as Boolean)
        }
        editor.apply()
    }
}
