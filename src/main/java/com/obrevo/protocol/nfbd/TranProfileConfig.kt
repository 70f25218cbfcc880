/*
 * Keeps one process-wide list of profile classes, which init fills and getSupportedProfiles hands
 * out.
 */
package com.obrevo.protocol.nfbd

import android.content.Context
import java.util.ArrayList

object TranProfileConfig {
    private val supportedProfiles = ArrayList<Class<*>>()
    /**
     * Returns the shared list itself, so a caller's edits change what later callers see.
     */
    fun getSupportedProfiles(): ArrayList<Class<*>>{
        return supportedProfiles
    }
    /**
     * Each call appends again, and ctx is not read.
     */
    fun init(ctx: Context?) {
        //add ProfileName to this Array
        supportedProfiles.add(ScreenStateService::class.java)
    }

}
