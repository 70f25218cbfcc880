/*
 * Adds a public getInstance that passes its argument to the inherited once-only lazy creation.
 */
package com.obrevo.protocol.utils

/**
 * 功能：<br>
 *
 * 描述：
 * 1、单例<br>
 *
 */
open class SingleArgSingletonHolder<T, in A>(creator: (A) -> T) : SingletonHolder<T, A>(creator) {

    fun getInstance(arg:A): T {
        return getInstanceInternal(arg)
    }
}
