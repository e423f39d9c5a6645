package com.m57.hermescontrol

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import unnamed.AppInitializer
import unnamed.SessionHelper

/** The app's Application: runs the start-up work of the first commit. */
open class HermesControlApp : Application() {
    /** The app-wide scope the start-up work and the settings store run on. */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The start-up work, launched by onCreate. */
    lateinit var startup: Job
        private set

    override fun onCreate() {
        super.onCreate()
        val initializer = AppInitializer(null, this, appScope, SessionHelper())
        startup = appScope.launch {
            // initialize() records a failure in AppHolder.initState before rethrowing it.
            runCatching { initializer.initialize() }
        }
    }
}
