/*
 * Initialises Printooth with the application object once, when the app process starts.
 */
package com.gallato.benegold.app

import android.app.Application
import com.gallato.benegold.print.Printooth

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Printooth.init(this)
    }
}
