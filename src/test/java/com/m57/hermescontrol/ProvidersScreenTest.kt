package com.m57.hermescontrol

import android.app.Activity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import gateway.GatewayStandIn
import gateway.ModelsState
import gateway.respondJson
import gateway.serveModels
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import unnamed.AppHolder
import unnamed.startGatewayForApp

/** From the app's start: the Providers screen assigns models, sets the base URL, logs in by OAuth and edits a MoA preset. */
@RunWith(RobolectricTestRunner::class)
class ProvidersScreenTest {
    private lateinit var gateway: GatewayStandIn
    private lateinit var models: ModelsState

    @After
    fun stop() = gateway.close()

    private fun open(serve: Boolean = true): Activity {
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        gateway = startGatewayForApp()
        if (serve) models = gateway.serveModels()
        AppHolder.setServerUrl(gateway.baseUrl)
        AppHolder.setToken(gateway.token)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ScreenReader.click(activity, "Models and providers")
        return activity
    }


    @Test
    fun modelsBaseUrlLoginAndAMoaPresetFromTheProvidersScreen() {
        val activity = open()
        models.moa = Json.parseToJsonElement("""{"enabled":true,"aggregator":{"provider":"local","model":"small-chat"}}""").jsonObject
        ScreenReader.click(activity, "large-chat")
        ScreenReader.waitFor(activity, "Main model: local/large-chat")
        ScreenReader.click(activity, "vision")
        ScreenReader.click(activity, "small-chat")
        ScreenReader.waitFor(activity, "vision: local/small-chat")

        // The gateway refuses what is not an http(s) address; the next one is set.
        ScreenReader.type(activity, "Base URL", "ftp://models.lan")
        ScreenReader.click(activity, "Set base URL")
        ScreenReader.waitFor(activity, "Invalid base URL: ftp://models.lan")
        ScreenReader.type(activity, "Base URL", "https://models.lan/v1")
        ScreenReader.click(activity, "Set base URL")
        ScreenReader.waitFor(activity, "Base URL: https://models.lan/v1")
        assertEquals("https://models.lan/v1", models.baseUrl)

        // Logged in by the code of the provider's sign-in site; a second login is cancelled.
        ScreenReader.click(activity, "Log in")
        ScreenReader.waitFor(activity, "Submit")
        ScreenReader.type(activity, "Code from the sign-in page", models.signInSite.signIn(models.logins.keys.single()))
        ScreenReader.click(activity, "Submit")
        ScreenReader.click(activity, "Log out")
        ScreenReader.click(activity, "Log in")
        ScreenReader.click(activity, "Cancel")
        ScreenReader.waitFor(activity, "Login: cancelled")

        // A preset with two references and an aggregator; the first reference is removed, then saved.
        ScreenReader.type(activity, "New preset name", "duo")
        ScreenReader.click(activity, "Add preset")
        // A new preset starts from the current settings and, with none yet, becomes the default.
        ScreenReader.waitFor(activity, "Aggregator: local/small-chat")
        // A reference is added as a copy of the aggregator, then its model is picked.
        ScreenReader.click(activity, "Add reference")
        ScreenReader.waitFor(activity, "Reference 1: local/small-chat")
        ScreenReader.click(activity, "Add reference")
        ScreenReader.click(activity, "MoA reference 2")
        ScreenReader.click(activity, "cloud-fast")
        ScreenReader.waitFor(activity, "Reference 2: cloud/cloud-fast")
        ScreenReader.click(activity, "MoA aggregator")
        ScreenReader.click(activity, "cloud-deep")
        ScreenReader.waitFor(activity, "Aggregator: cloud/cloud-deep")
        ScreenReader.click(activity, "Remove 1")
        ScreenReader.waitFor(activity, "Reference 1: cloud/cloud-fast")
        // The lone preset is not deleted.
        ScreenReader.click(activity, "Delete preset")
        // A preset added while one is shown starts as its copy (UiActionThunk kind 11).
        ScreenReader.type(activity, "New preset name", "trio")
        ScreenReader.click(activity, "Add preset")
        ScreenReader.click(activity, "Save mixture of agents")
        ScreenReader.waitFor(activity, "Mixture of agents saved")
        val duo = models.moa["presets"]!!.jsonObject["duo"]!!.jsonObject
        assertEquals(listOf("cloud-fast"), duo["reference_models"]!!.jsonArray.map { it.jsonObject["model"]!!.jsonPrimitive.content })
        assertEquals("cloud-deep", duo["aggregator"]!!.jsonObject["model"]!!.jsonPrimitive.content)
        assertEquals("duo", models.moa["default_preset"]!!.jsonPrimitive.content)
        assertEquals(duo, models.moa["presets"]!!.jsonObject["trio"])
    }

    @Test
    fun aProviderLoginIsCompletedWithTheCodeOfTheSignInPageItNames() {
        val activity = open()
        ScreenReader.click(activity, "Log in")
        ScreenReader.waitUntil(activity, "no sign-in address") { shown -> shown.any { it.startsWith("Sign in at ") } }
        // The page at the address shown, opened as a browser would, gives the code.
        val address = ScreenReader.texts(activity).first { it.startsWith("Sign in at ") }.removePrefix("Sign in at ")
        val page = OkHttpClient().newCall(Request.Builder().url(address).build()).execute().use { it.body.string() }
        ScreenReader.type(activity, "Code from the sign-in page", Regex("code: <b>(\\w+)</b>").find(page)!!.groupValues[1])
        ScreenReader.click(activity, "Submit")
        ScreenReader.waitFor(activity, "Log out")
    }

    @Test
    fun aFailedLoadIsRetriedAndAnEmptyListSaysSo() {
        // As the first commit's providers list (ScreenContentLambda kind 10): with no providers, an error offers a retry, none at all the empty state.
        val activity = open(serve = false)
        ScreenReader.click(activity, "Reload")
        models = gateway.serveModels()
        gateway.routes["GET api/model/options"] = { respondJson(200, """{"providers":[]}""") }
        ScreenReader.click(activity, "Reload")
        ScreenReader.waitFor(activity, "No providers have been added yet.")
    }
}
