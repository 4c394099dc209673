// Stand-in for Play services' com.google.android.gms.tasks.Task (served only for Android devices), as the ML Kit
// stand-in returns it: the work runs when the task is made, and each listener added is told its outcome at once.
package com.google.android.gms.tasks

class Task<T> private constructor(private val result: T?, private val error: Exception?) {

    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> = apply {
        @Suppress("UNCHECKED_CAST")
        if (error == null) listener(result as T)
    }

    fun addOnFailureListener(listener: (Exception) -> Unit): Task<T> = apply { if (error != null) listener(error) }

    companion object {
        fun <T> of(work: () -> T): Task<T> = try {
            Task(work(), null)
        } catch (e: Exception) {
            Task(null, e)
        }
    }
}
