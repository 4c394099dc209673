/*
 * Base for Int-valued Property objects, where the final set forwards to setValue, which subclasses
 * implement along with get.
 */
package app.brisatra.screens

import android.util.Property

abstract class IntSetterProperty<T>(name: String) : Property<T, Int>(Int::class.java, name) {

    abstract fun setValue(drawable: T, value: Int)

    final override fun set(drawable: T, value: Int) {
        setValue(drawable, value)
    }
}
