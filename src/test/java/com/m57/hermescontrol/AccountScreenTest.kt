package com.m57.hermescontrol

import gateway.GatewayStandIn
import gateway.serveBilling
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.account.AccountStandIn
import unnamed.AuthViewModel
import unnamed.connectAppToGateway
import unnamed.startGatewayForApp

/** From the app's start: Account › Sign in at the page the account service names, the code pasted back; the account shows with its unpaid subscription. */
@RunWith(RobolectricTestRunner::class)
class AccountScreenTest {
    private val account = AccountStandIn().start()
    private lateinit var gateway: GatewayStandIn

    @After
    fun stop() {
        AuthViewModel.accountBaseUrl = null
        account.close()
        gateway.close()
    }

    @Test
    fun aUserSignsInAtThePageShownAndSeesTheUnpaidSubscription() {
        val app = RuntimeEnvironment.getApplication() as HermesControlApp
        // The app's startup job is joined before any gateway or account setting is made.
        runBlocking { app.startup.join() }
        gateway = startGatewayForApp()
        gateway.serveBilling()
        connectAppToGateway(gateway, app)
        account.addUser("ada@example.org", "first-secret", "Ada")
        AuthViewModel.accountBaseUrl = account.baseUrl
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ScreenReader.click(activity, "Account")
        ScreenReader.click(activity, "Sign in")
        ScreenReader.waitUntil(activity, "no sign-in address") { shown -> shown.any { it.startsWith("Sign in at ") } }

        // The page at the address shown, filled in as in a browser, gives the code.
        val address = ScreenReader.texts(activity).first { it.startsWith("Sign in at ") }.removePrefix("Sign in at ")
        val http = OkHttpClient()
        val form = http.newCall(Request.Builder().url(address).build()).execute().use { it.body.string() }
        // The page's hidden "flow" value goes back with the credentials; !! fails the test if the
        // form has no such field.
        val signIn = FormBody.Builder().add("flow", Regex("name=\"flow\" value=\"([^\"]+)\"").find(form)!!.groupValues[1])
            .add("email", "ada@example.org").add("password", "first-secret").build()
        val page = http.newCall(Request.Builder().url(address).post(signIn).build()).execute().use { it.body.string() }
        // The result page shows the code in bold; \w+ takes its word characters.
        ScreenReader.type(activity, "Authorization code", Regex("code: <b>(\\w+)</b>").find(page)!!.groupValues[1])
        ScreenReader.click(activity, "Continue")
        ScreenReader.waitFor(activity, "Signed in as Ada")
        ScreenReader.waitFor(activity, "Subscription: free (unpaid)")
    }
}
