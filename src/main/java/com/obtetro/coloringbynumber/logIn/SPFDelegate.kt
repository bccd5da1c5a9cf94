package com.obtetro.coloringbynumber.logIn

import android.content.Context
import android.content.SharedPreferences
import com.obtetro.coloringbynumber.PaintByNumberApplication
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Base of the preference objects: each property declared `by int()`, `by string()` and so on is
 * stored under its own name in one SharedPreferences file per object. The file is named by
 * whichever of the three name functions the object overrides.
 */
abstract class SPFDelegate {

    open fun getSharedPreferencesName(): String = getPreferencesFileName()

    open fun getPreferencesFileName(): String = getSpfName()

    open fun getSpfName(): String = javaClass.simpleName

    // the running Application's file (the framework keeps one instance per name)
    private val preferences: SharedPreferences
        get() = PaintByNumberApplication.getInstance()
            .getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE)

    private inner class Preference<T>(
        private val default: T,
        private val read: SharedPreferences.(String, T) -> T,
        private val write: SharedPreferences.Editor.(String, T) -> SharedPreferences.Editor
    ) : ReadWriteProperty<Any, T> {

        override fun getValue(thisRef: Any, property: KProperty<*>): T =
            preferences.read(property.name, default)

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            preferences.edit().write(property.name, value).apply()
        }
    }

    protected fun int(default: Int = 0): ReadWriteProperty<Any, Int> =
        Preference(default, { k, d -> getInt(k, d) }, { k, v -> putInt(k, v) })

    protected fun int_(default: Int = 0): ReadWriteProperty<Any, Int> = int(default)

    protected fun intPreference(default: Int = 0): ReadWriteProperty<Any, Int> = int(default)

    protected fun long(default: Long = 0L): ReadWriteProperty<Any, Long> =
        Preference(default, { k, d -> getLong(k, d) }, { k, v -> putLong(k, v) })

    protected fun longPreference(default: Long = 0L): ReadWriteProperty<Any, Long> = long(default)

    protected fun boolean(default: Boolean = false): ReadWriteProperty<Any, Boolean> =
        Preference(default, { k, d -> getBoolean(k, d) }, { k, v -> putBoolean(k, v) })

    protected fun booleanPreference(default: Boolean = false): ReadWriteProperty<Any, Boolean> = boolean(default)

    protected fun string(default: String? = null): ReadWriteProperty<Any, String?> =
        Preference(default, { k, d -> getString(k, d) }, { k, v -> putString(k, v) })

    protected fun stringPreference(default: String? = null): ReadWriteProperty<Any, String?> = string(default)
}
