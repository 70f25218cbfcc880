/*
 * Lazily builds a single instance from a creator that takes an argument, using double-checked
 * locking on a volatile field. Only the first call's argument is used, and later arguments are
 * ignored.
 */
package com.obrevo.protocol.utils

/**
 * 功能：<br>
 *
 * 描述：
 * 1、单例<br>
 *
 */
open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstanceInternal(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                // Dropping the creator after use releases whatever it captured.
                creator = null
                created
            }
        }
    }
}
