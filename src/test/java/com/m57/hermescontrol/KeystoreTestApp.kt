package com.m57.hermescontrol

import stubs.keystore.AndroidKeyStoreStandIn

/**
 * The app as tests and the start run it (robolectric.properties names it): the keystore stand-in
 * is registered before HermesControlApp's start-up work runs.
 */
class KeystoreTestApp : HermesControlApp() {
    override fun onCreate() {
        AndroidKeyStoreStandIn.install()
        super.onCreate()
    }
}
