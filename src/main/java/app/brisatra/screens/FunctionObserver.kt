/*
 * Adapts a one-argument function into an Observer that passes each value on unchanged.
 */
package app.brisatra.screens

import androidx.lifecycle.Observer

class FunctionObserver(val function: Function1<Any?, Unit>) : Observer<Any?> {
    override fun onChanged(any: Any?) {
        function.invoke(any)
    }
}
