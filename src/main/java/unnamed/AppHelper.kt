/*
 * Gathers several unrelated helpers behind one class whose behaviour is chosen by the integer
 * variant passed to the constructor. Each subscription and usage method sends a request through
 * RemoteCalls, returns null when no response comes back, and otherwise decodes the response with
 * Stores.json. The companion holds one lazily built API service and its factory, shared by all
 * instances; getApi builds them under a lock on the class object and clearCache resets both, so
 * the next getApi call rebuilds them. The companion also holds preconfigured instances and
 * alignment constants. getVisibleBounds and convert switch on variant, and the default branch of
 * getVisibleBounds falls back to the variant 7 instance.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.graphics.Rect
import android.util.Log
import android.view.Display
import android.view.DisplayCutout
import com.m57.hermescontrol.data.model.SubscriptionChangeRequest
import com.m57.hermescontrol.data.model.SubscriptionChangeResponse
import com.m57.hermescontrol.data.model.SubscriptionPreviewResponse
import com.m57.hermescontrol.data.model.SubscriptionResumeResponse
import com.m57.hermescontrol.data.model.SubscriptionStateResponse
import com.m57.hermescontrol.data.model.SubscriptionUpgradeResponse
import com.m57.hermescontrol.data.model.UsageBarsResponse
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Shared helper whose behaviour depends on [variant]: subscription API calls,
 * body converters, layout constants and window bounds.
 */
class AppHelper(@JvmField val variant: Int) : ValueConverter, IntrinsicSizeSource, VisibleBoundsProvider,
    DrawHandler, RequestExecutor, ComposableSlot, DensityScope, DensitySource {

    /**
     * Sends EmptyBody to the state endpoint, so a missing response ends the call with null before
     * any decoding. The response serializer is wrapped in Serializers.nullable, which keeps the
     * decoded result nullable.
     */
    suspend fun getSubscriptionState(): SubscriptionStateResponse? {
        val response = RemoteCalls.sendRequest(
            ApiEndpoints.SUBSCRIPTION_STATE,
            EmptyBody
        ) ?: return null

        return Stores.json.decode(
            Serializers.nullable(SubscriptionStateResponse.serializer()),
            response
        )
    }

    /**
     * Only subscription_type_id and cancel are copied from the request into the payload, so these
     * two fields are all the request contributes to the body.
     */
    suspend fun changeSubscription(request: SubscriptionChangeRequest): SubscriptionChangeResponse? {
        val payload = SubscriptionChangePayload(
            request.subscription_type_id,
            request.cancel
        )
        val response = RemoteCalls.sendRequest(
            ApiEndpoints.SUBSCRIPTION_CHANGE,
            payload
        ) ?: return null

        return Stores.json.decode(
            Serializers.nullable(SubscriptionChangeResponse.serializer()),
            response
        )
    }

    /**
     * Wraps the new type id in a PreviewPayload. upgradeSubscription below follows the same steps
     * and differs only in payload type, endpoint and response serializer.
     */
    suspend fun previewSubscription(newTypeId: String): SubscriptionPreviewResponse? {
        val payload = PreviewPayload(newTypeId)
        val response = RemoteCalls.sendRequest(
            ApiEndpoints.SUBSCRIPTION_PREVIEW,
            payload
        ) ?: return null

        return Stores.json.decode(
            Serializers.nullable(SubscriptionPreviewResponse.serializer()),
            response
        )
    }

    suspend fun upgradeSubscription(newTypeId: String): SubscriptionUpgradeResponse? {
        val payload = UpgradePayload(newTypeId)
        val response = RemoteCalls.sendRequest(
            ApiEndpoints.SUBSCRIPTION_UPGRADE,
            payload
        ) ?: return null

        return Stores.json.decode(
            Serializers.nullable(SubscriptionUpgradeResponse.serializer()),
            response
        )
    }

    /**
     * Follows the getSubscriptionState pattern: empty body, null on no response, nullable decode.
     */
    suspend fun resumeSubscription(): SubscriptionResumeResponse? {
        val response = RemoteCalls.sendRequest(
            ApiEndpoints.SUBSCRIPTION_RESUME,
            EmptyBody
        ) ?: return null

        return Stores.json.decode(
            Serializers.nullable(SubscriptionResumeResponse.serializer()),
            response
        )
    }

    /**
     * Same empty-body pattern as getSubscriptionState, aimed at the usage bars endpoint.
     */
    suspend fun getUsageBars(): UsageBarsResponse? {
        val response = RemoteCalls.sendRequest(
            ApiEndpoints.USAGE_BARS,
            EmptyBody
        ) ?: return null

        return Stores.json.decode(
            Serializers.nullable(UsageBarsResponse.serializer()),
            response
        )
    }

    /**
     * Returns the raw response without decoding it. This when is an expression with no else
     * branch, so it compiles only because these two subtypes cover every ApiCall. The error case
     * sends the exception object itself as the body.
     */
    override suspend fun fetchResult(result: ApiCall): JsonValue? = when (result) {
        is ChatThinkStream -> RemoteCalls.sendRequest(ApiEndpoints.CHAT_THINK, result.payload)
        is ChatErrorStream -> RemoteCalls.sendRequest(ApiEndpoints.CHAT_ERROR, result.exception)
    }

    /**
     * Uses double-checked locking: the volatile field is read once without a lock, and only on
     * null does the code lock and check again. Concurrent first callers therefore build the
     * service only once.
     */
    fun getApi(): HermesControlApi {
        val cached = sharedSubscriptionApi
        if (cached == null) {
            return synchronized(AppHelper::class.java) {
                // buildSharedService already stores the new API in sharedSubscriptionApi, and the
                // also block stores the same instance a second time.
                sharedSubscriptionApi ?: buildSharedService().also { sharedSubscriptionApi = it }
            }
        }
        return cached
    }

    /** Drops the cached service factory and API so the next access rebuilds them. */
    fun clearCache() {
        // Takes the same class lock as getApi, so clearing cannot interleave with a build that
        // getApi has started.
        synchronized(AppHelper::class.java) {
            sharedRetrofit = null
            sharedSubscriptionApi = null
        }
    }

    companion object {
        /**
         * Both fields are volatile so that the lock-free read in getApi sees values written under
         * the lock.
         */
        @Volatile
        @JvmField
        var sharedRetrofit: ApiServiceFactory? = null

        @Volatile
        @JvmField
        var sharedSubscriptionApi: HermesControlApi? = null

        /**
         * When a factory already exists, it only creates a fresh API from that factory and caches
         * it, skipping client construction. The base URL is read from AppHolder.config() only when
         * the factory is built, so a later URL change takes effect only after clearCache.
         */
        @JvmStatic
        fun buildSharedService(): HermesControlApi {
            sharedRetrofit?.let { return it.createService().also { api -> sharedSubscriptionApi = api } }
            // The logging config is added as an interceptor with level NONE.
            val config = LoggingConfig().apply {
                level = LogLevel.NONE
            }
            val httpClient = HttpClient(
                Stores.sharedClient().toBuilder().apply {
                    interceptors.add(HeaderInterceptor())
                    interceptors.add(RetryInterceptor)
                    interceptors.add(LoggingInterceptor.instance)
                    interceptors.add(config)
                    dispatcher = AppDispatchers.DEFAULT
                }
            )
            val retrofit = RequestBuilder(16).apply {
                baseUrl(AppHolder.config().baseUrl)
                client = httpClient
                // Response bodies are decoded through Stores.json with the media type parsed from
                // "application/json".
                converterFactories.add(ErrorBody.converterFactory(Stores.json, MediaTypeParser.parse("application/json")))
            }.build()
            sharedRetrofit = retrofit
            return retrofit.createService().also { api -> sharedSubscriptionApi = api }
        }

        /**
         * Variant 0 makes convert call toString on its argument.
         */
        @JvmField
        val STRING_MAPPER = AppHelper(0)

        /**
         * Variant 1 has no branch of its own in convert and falls to the else branch, which closes
         * the argument as an HttpResponseBody and returns null.
         */
        @JvmField
        val PASSTHROUGH_MAPPER = AppHelper(1)

        @JvmStatic
        fun securePrefs(): SharedPreferences? {
            // Unless secure storage reports InitState.Ready, the failure is passed to
            // IllegalStateLogger.fail and null is returned. Otherwise the prefs come from a
            // SecurePrefsFactory run inside CoroutineBuilders.runBlocking.
            if (AppHolder.secureStorage.state.value != InitState.Ready) {
                IllegalStateLogger.fail("Secure storage is not ready")
                return null
            }
            return CoroutineBuilders.runBlocking(EmptyContext) {
                SecurePrefsFactory().create()
            }
        }

        @JvmStatic
        fun loadLanPins(): Map<String, Any?> {
            // Unavailable prefs and a missing key both yield an empty map. The stored string must
            // be a JSON object, and each value is turned into its primitive string.
            val json = securePrefs()?.getString("aiturk_lan_pins", null) ?: return emptyMap()
            // runCatching makes any exception during parsing or conversion return an empty map,
            // never a partial one.
            return runCatching {
                JsonElements.asObject(JsonParser.DEFAULT.parse(json)).content
                    .mapValues { JsonElements.asPrimitive(it.value).stringValue() }
            }.getOrElse { emptyMap() }
        }

        /**
         * In these BiasAlignment constants the first argument is the horizontal bias and the
         * second the vertical one, for example TOP_END is (1, -1) and BOTTOM_START is (-1, 1).
         */
        @JvmField
        val TOP_START = BiasAlignment(-1f, -1f)
        @JvmField
        val STATE_MAPPER_3 = AppHelper(3)

        @JvmField
        val STATE_MAPPER_4 = AppHelper(4)

        @JvmField
        val TOP_CENTER = BiasAlignment(0f, -1f)
        @JvmField
        val STATE_MAPPER_5 = AppHelper(5)

        @JvmField
        val STATE_MAPPER_6 = AppHelper(6)

        @JvmField
        val TOP_END = BiasAlignment(1f, -1f)

        /**
         * getVisibleBounds delegates to this variant 7 instance when its default branch cannot
         * read the window configuration.
         */
        @JvmField
        val VISIBLE_BOUNDS_FALLBACK = AppHelper(7)

        @JvmField
        val CENTER_START = BiasAlignment(-1f, 0f)
        @JvmField
        val STATE_MAPPER_8 = AppHelper(8)

        @JvmField
        val CENTER = BiasAlignment(0f, 0f)
        @JvmField
        val CENTER_END = BiasAlignment(1f, 0f)
        @JvmField
        val STATE_MAPPER_9 = AppHelper(9)

        @JvmStatic
        fun createPagedSource(
            items: List<Any?>,
            settings: PageSettings,
            transform: ItemTransform
        ): PagedSource {
            // The items are wrapped in ZipSource and copied into a list right away, so later
            // changes to the ZipSource are not reflected in pages.
            val mapper = RequestMapper(transform)
            val counter = ChangeCounter(11)
            val pages = CollectionUtils.toList(ZipSource(items, null, 8))
            return PagedSource(
                mapper,
                pages,
                counter,
                settings
            )
        }

        @JvmField
        val BOTTOM_START = BiasAlignment(-1f, 1f)
        @JvmField
        val STATE_MAPPER_10 = AppHelper(10)

        @JvmField
        val BOTTOM_CENTER = BiasAlignment(0f, 1f)
        @JvmField
        val STATE_MAPPER_11 = AppHelper(11)

        @JvmField
        val STATE_MAPPER_12 = AppHelper(12)

        @JvmField
        val BOTTOM_END = BiasAlignment(1f, 1f)

        @JvmField
        val STATE_MAPPER_13 = AppHelper(13)

        /**
         * AlignmentKey takes one bias, ranging here from -1 for TOP_ALIGNMENT to 1 for
         * BOTTOM_ALIGNMENT. HorizontalKey below uses the same range from start to end.
         */
        @JvmField
        val TOP_ALIGNMENT = AlignmentKey(-1f)
        /**
         * Unlike its neighbours, this constant is an IllegalStateLogger, not an AppHelper.
         */
        @JvmField
        val STATE_MAPPER_14 = IllegalStateLogger(20)

        @JvmField
        val CENTER_VERTICAL_ALIGNMENT = AlignmentKey(0f)
        @JvmField
        val STATE_MAPPER_15 = AppHelper(15)

        @JvmField
        val BOTTOM_ALIGNMENT = AlignmentKey(1f)
        @JvmField
        val STATE_MAPPER_16 = AppHelper(16)

        @JvmField
        val START_ALIGNMENT = HorizontalKey(-1f)
        @JvmField
        val STATE_MAPPER_17 = AppHelper(17)

        @JvmField
        val DEFAULT_DECODER = Decoder(22)

        @JvmField
        val CENTER_HORIZONTAL_ALIGNMENT = HorizontalKey(0f)

        @JvmField
        val SIZE_MAPPER_24 = NodeParameterKey(24)
        @JvmField
        val SIZE_MAPPER_25 = NodeParameterKey(25)
        @JvmField
        val SIZE_MAPPER_26 = NodeParameterKey(26)
        @JvmField
        val SIZE_MAPPER_27 = NodeParameterKey(27)

        @JvmField
        val END_ALIGNMENT = HorizontalKey(1f)
        @JvmField
        val LIST_MAPPER = ListMapper(5)

        @JvmField
        val STATE_MAPPER_18 = AppHelper(18)

        @JvmField
        val SCALE_MODE_0 = ScaleMode(0)

        @JvmField
        val SCALE_MODE_1 = ScaleMode(1)

        @JvmField
        val SCALE_MODE_2 = ScaleMode(2)

        @JvmField
        val STATE_MAPPER_20 = AppHelper(20)
        @JvmField
        val STATE_MAPPER_21 = AppHelper(21)
        @JvmField
        val STATE_MAPPER_23 = AppHelper(23)
        @JvmField
        val STATE_MAPPER_24 = AppHelper(24)
        @JvmField
        val STATE_MAPPER_25 = AppHelper(25)
        @JvmField
        val STATE_MAPPER_26 = AppHelper(26)
        @JvmField
        val STATE_MAPPER_27 = AppHelper(27)

        /**
         * getLayoutDirection always returns this left-to-right value, and getSize always returns
         * UNIT_SIZE.
         */
        @JvmField
        val DEFAULT_LAYOUT_DIRECTION = LayoutDirection.Ltr
        @JvmField
        val UNIT_SIZE = Density(1f, 1f)

        @JvmField
        val STATE_MAPPER_28 = AppHelper(28)
        @JvmField
        val STATE_MAPPER_29 = AppHelper(29)
    }

    /**
     * Follows the composer's restart-group protocol. The dirty flags combine whether this receiver
     * changed with the caller's changed bits, and content runs only when shouldExecute agrees.
     * Otherwise the group is skipped. The restart scope stores a lambda that calls Content again
     * with the same content and changed value, so recomposition can rerun just this group.
     */
    override fun Content(content: Modifier, composer: Composer, changed: Int) {
        composer.startRestartGroup(-2101003086)
        val dirty = (if (composer.changed(this)) 32 else 16) or changed
        if (composer.shouldExecute(dirty and 1, (dirty and 0x13) != 18)) {
            content.invoke(composer, 6)
        } else {
            composer.skipToGroupEnd()
        }
        val scope = composer.endRestartGroup()
        if (scope != null) {
            scope.block = { c: Composer, _: Int ->
                Content(content, c, changed)
            }
        }
    }

    override fun getSize(): DensityConverter = UNIT_SIZE

    /**
     * Reads density from the context's display metrics on every call, with nothing cached.
     */
    override fun getDensity(context: Context): Float =
        context.resources.displayMetrics.density

    override fun getLayoutDirection(): LayoutDirection = DEFAULT_LAYOUT_DIRECTION

    /**
     * Variant 6 uses the display rect size, variant 7 reads the window configuration and
     * corrects for the navigation bar and display cutout, any other variant reads the
     * window configuration bounds and falls back to variant 7.
     */
    override fun getVisibleBounds(activity: Activity): Rect = when (variant) {
        // Variant 6 starts from the display's rect size. Outside multi-window mode it adds the
        // navigation bar back on the edge where it fits. For example, with bottom 2200, a bar of
        // 120 and a real height of 2320, bottom becomes 2320. If the bottom does not match but the
        // right edge does, the bar is added to the right.
        6 -> {
            val result = Rect()
            val defaultDisplay: Display = activity.windowManager.defaultDisplay
            defaultDisplay.getRectSize(result)
            if (!activity.isInMultiWindowMode) {
                val arrRealSize = Point()
                defaultDisplay.getRealSize(arrRealSize)
                val res: Resources = activity.resources
                val idNavBar: Int = res.getIdentifier("navigation_bar_height", "dimen", "android")
                // getIdentifier returns 0 when the resource is absent, so the bar height is
                // treated as 0 and the edges are left as they are.
                val navBarHeight: Int = if (idNavBar > 0) res.getDimensionPixelSize(idNavBar) else 0
                if (result.bottom + navBarHeight == arrRealSize.y) {
                    result.bottom += navBarHeight
                } else if (result.right + navBarHeight == arrRealSize.x) {
                    result.right += navBarHeight
                }
            }
            result
        }
        // Variant 7 reads the hidden windowConfiguration through reflection. It takes the full
        // window bounds in multi-window mode and the app bounds otherwise.
        7 -> {
            val result = Rect()
            val configuration: Configuration = activity.resources.configuration
            try {
                val fieldWindowConfiguration = Configuration::class.java.getDeclaredField("windowConfiguration")
                fieldWindowConfiguration.isAccessible = true
                val windowConfig = fieldWindowConfiguration.get(configuration)
                val boundsRect: Rect

                if (activity.isInMultiWindowMode) {
                    boundsRect = windowConfig!!.javaClass.getDeclaredMethod("getBounds").invoke(windowConfig) as Rect
                } else {
                    boundsRect = windowConfig!!.javaClass.getDeclaredMethod("getAppBounds").invoke(windowConfig) as Rect
                }
                result.set(boundsRect)
            } catch (e: Exception) {
                // Only the four reflection exceptions are logged and replaced by the display rect
                // size; any other exception is rethrown.
                when (e) {
                    is NoSuchFieldException, is NoSuchMethodException, is IllegalAccessException, is InvocationTargetException -> {
                        Log.w(VisibleBoundsProvider.TAG, e)
                        activity.windowManager.defaultDisplay.getRectSize(result)
                    }
                    else -> {
                        throw e
                    }
                }
            }

            val defaultDisplay: Display = activity.windowManager.defaultDisplay
            val arrRealSize: Point = Point()
            defaultDisplay.getRealSize(arrRealSize)

            // Same navigation-bar correction as variant 6, plus a third case for a bar on the
            // left. For example, left 120 with a bar of 120 sets left to 0.
            if (!activity.isInMultiWindowMode) {
                val res: Resources = activity.resources
                val idNavBar: Int = res.getIdentifier("navigation_bar_height", "dimen", "android")
                val navBarHeight: Int = if (idNavBar > 0) res.getDimensionPixelSize(idNavBar) else 0
                if (result.bottom + navBarHeight == arrRealSize.y) {
                    result.bottom += navBarHeight
                } else if (result.right + navBarHeight == arrRealSize.x) {
                    result.right += navBarHeight
                } else if (result.left == navBarHeight) {
                    result.left = 0
                }
            }

            // Cutout correction runs only when the bounds are still smaller than the real display
            // in either dimension and the activity is not in multi-window mode.
            if (result.width() < arrRealSize.x || result.height() < arrRealSize.y) {
                if (!activity.isInMultiWindowMode) {
                    var displayCutout: DisplayCutout? = null
                    try {
                        val arrObjs: Array<Any?> = arrayOfNulls(1)
                        val arrClasses: Array<Class<*>?> = arrayOfNulls(1)
                        // Creates a DisplayInfo through its public no-argument constructor, fills
                        // it through Display.getDisplayInfo, then reads its displayCutout field.
                        // The cutout is kept only if that value really is a DisplayCutout.
                        val clazzDisplayInfo: Class<*> = Class.forName("android.view.DisplayInfo")
                        val ctor: Constructor<*> = clazzDisplayInfo.getConstructor()
                        ctor.isAccessible = true
                        val displayInfo: Any = ctor.newInstance()
                        val clazzDisplay: Class<*> = defaultDisplay.javaClass
                        arrClasses[0] = displayInfo.javaClass
                        arrObjs[0] = displayInfo

                        val method: Method = clazzDisplay.getDeclaredMethod("getDisplayInfo", *arrClasses)
                        method.isAccessible = true
                        method.invoke(defaultDisplay, *arrObjs)

                        val fieldDisplayCutout: Field = displayInfo.javaClass.getDeclaredField("displayCutout")
                        fieldDisplayCutout.isAccessible = true
                        val value: Any? = fieldDisplayCutout.get(displayInfo)
                        if (value is DisplayCutout) {
                            displayCutout = value
                        }
                    } catch (e: Exception) {
                        // Reflection and instantiation failures are logged and leave displayCutout
                        // null, which skips the correction. Other exceptions are rethrown.
                        when (e) {
                            is ClassNotFoundException, is NoSuchMethodException, is NoSuchFieldException, is IllegalAccessException, is InvocationTargetException, is InstantiationException -> {
                                Log.w(VisibleBoundsProvider.TAG, e)
                            }
                            else -> {
                                throw e
                            }
                        }
                    }

                    // Each edge is widened only when its gap equals the cutout's safe inset
                    // exactly. For example, with a real width of 1080, right 1000 and
                    // safeInsetRight 80, right becomes 1080. With top 80 and safeInsetTop 80, top
                    // becomes 0.
                    if (displayCutout != null) {
                        if (result.left == displayCutout.safeInsetLeft) {
                            result.left = 0
                        }
                        if (arrRealSize.x - result.right == displayCutout.safeInsetRight) {
                            result.right += displayCutout.safeInsetRight
                        }
                        if (result.top == displayCutout.safeInsetTop) {
                            result.top = 0
                        }
                        if (arrRealSize.y - result.bottom == displayCutout.safeInsetBottom) {
                            result.bottom += displayCutout.safeInsetBottom
                        }
                    }
                }
            }
            result
        }
        else -> {
            // The default branch returns a copy of the window configuration's getBounds, so the
            // caller gets its own Rect. On a reflection failure it uses the variant 7 computation
            // instead.
            val configuration: Configuration = activity.resources.configuration
            try {
                val fieldWindowConfiguration = Configuration::class.java.getDeclaredField("windowConfiguration")
                fieldWindowConfiguration.isAccessible = true
                val windowConfig = fieldWindowConfiguration.get(configuration)
                val boundsRect = windowConfig!!.javaClass.getDeclaredMethod("getBounds").invoke(windowConfig) as Rect
                Rect(boundsRect)
            } catch (e: Exception) {
                when (e) {
                    is NoSuchFieldException, is NoSuchMethodException, is IllegalAccessException, is InvocationTargetException -> {
                        Log.w(VisibleBoundsProvider.TAG, e)
                        VISIBLE_BOUNDS_FALLBACK.getVisibleBounds(activity)
                    }
                    else -> {
                        throw e
                    }
                }
            }
        }
    }

    /**
     * The three drawing callbacks have empty bodies.
     */
    override fun draw(scope: DrawScope, fraction: Float, layer: DrawLayer) { }

    override fun drawOverlay(scope: DrawScope, layer: DrawLayer) { }

    override fun clear(canvas: Canvas, index: Int) { }

    // Both 32-bit halves hold a float NaN, the packed "unspecified" value.
    override fun packedSize(): Long {
        return 9205357640488583168L
    }

    /**
     * Variant 0 throws on null because of the non-null assertion. Variants 10 and 11 only cast and
     * let null through. Variant 12 and every other variant close the body, returning Unit and null
     * respectively.
     */
    override fun convert(o: Any?): Any? = when (this.variant) {
        0 -> o!!.toString()
        9 -> {
            // Variant 9 copies the whole body into a buffer and keeps its content type and length.
            // The finally block closes the original body even when the read fails, so only the
            // buffered copy outlives this call.
            val originalBody = o as HttpResponseBody
            try {
                val buffer = DataBuffer()
                originalBody.source().readAll(buffer)
                ResponseBodyValue(originalBody.contentType(), originalBody.contentLength(), buffer)
            } finally {
                originalBody.close()
            }
        }
        10 -> o as RequestContent?
        11 -> o as HttpResponseBody?
        12 -> {
            (o as HttpResponseBody).close()
            Unit
        }
        else -> {
            (o as HttpResponseBody).close()
            null
        }
    }
}
