package com.m57.hermescontrol

import android.app.Application

/** The app's Application: runs the start-up work of the first commit. */
class HermesControlApp : Application()
