package unnamed

import android.content.ClipData
import android.os.Build
import android.os.Parcel
import android.text.Annotation
import android.text.SpannableString
import android.util.Base64
import android.view.Display
import android.view.KeyEvent

import com.m57.hermescontrol.data.model.GatewayMigrationPlan
import com.m57.hermescontrol.data.model.GatewayMigrationProfile
import com.m57.hermescontrol.data.model.HookEntry
import com.m57.hermescontrol.data.model.KanbanBoard
import com.m57.hermescontrol.data.model.UsageSnapshotResponse
import com.m57.hermescontrol.data.model.mergeWith
import com.m57.hermescontrol.ui.chat.ChatMessage
import com.m57.hermescontrol.ui.chat.MessageRole
import com.m57.hermescontrol.ui.chat.ToolStatus

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.math.roundToLong

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import online.turkservis.aiturk.mobil.R

object ChatUiUtils {

    @JvmField
    var primaryIcon: VectorIcon? = null
    @JvmField
    var defaultTextStyle: StyleSpec? = null
    @JvmField
    var defaultTint: TintSpec? = null
    @JvmField
    var defaultShape: ShapeSpec? = null
    /**
     * Cache for getImageIcon: null until the first call builds the icon, then returned unchanged
     * on every later call.
     */
    @JvmField
    var imageIconCache: VectorIcon? = null

    /**
     * Returns the position of key o in n, using i as a hint. The hint is kept when o is null, when
     * n is empty, or when the entry at i already has key o. Otherwise indexOf is consulted, and
     * its result wins unless it is -1, in which case the hint i comes back unchanged. Example:
     * keys [a, b, c], o = c, i = 0 gives 2; o = z, i = 0 gives 0.
     */
    @JvmStatic
    fun resolveIndex(n: ContentMetadata, o: Any?, i: Int): Int {
        if (o != null && n.size != 0 && (i >= n.size || o != n.getKey(i))) {
            val d = n.indexOf(o)
            if (d != -1) {
                return d
            }
        }
        return i
    }

    /**
     * Packs two min/max pairs into one Long through ConstraintsPacking.pack. The pair (i2, i3) is
     * clamped to 262142, with Int.MAX_VALUE in i3 left unbounded. Its larger bounded value then
     * sets a limit for the other pair: below 8191 allows 262142, below 32767 allows 65534, below
     * 65535 allows 32766, below 262143 allows 8190. Then i, and i1 when bounded, are capped at
     * that limit. Example: i3 = 40000 selects 32766, so i = 50000 is stored as 32766.
     */
    @JvmStatic
    fun packSizeConstraints(i: Int, i1: Int, i2: Int, i3: Int): Long {
        val min = minOf(i2, 262142)
        val max = if (i3 == Int.MAX_VALUE) Int.MAX_VALUE else minOf(i3, 262142)
        val b2 = if (max == Int.MAX_VALUE) min else max
        val dim = if (b2 < 8191) {
            262142
        } else if (b2 < 32767) {
            65534
        } else if (b2 < 65535) {
            32766
        } else if (b2 < 262143) {
            8190
        } else {
            ConstraintsPacking.reportInvalidSize(b2)
            ErrorReporter.unreachable()
            return 0L
        }
        val max2 = if (i1 != Int.MAX_VALUE) minOf(dim, i1) else Int.MAX_VALUE
        return ConstraintsPacking.pack(minOf(dim, i), max2, min, max)
    }

    /**
     * Same bucketing as packSizeConstraints with the roles of the pairs exchanged: (i, i1) is
     * clamped and picks the limit, (i2, i3) is capped by it, and the packed order stays (i, i1,
     * i2, i3). Example: i = 100 with i1 = Int.MAX_VALUE gives b2 = 100 and limit 262142, so i2 and
     * a bounded i3 are capped only at 262142.
     */
    @JvmStatic
    fun packSizeConstraintsSwapped(i: Int, i1: Int, i2: Int, i3: Int): Long {
        val min = minOf(i, 262142)
        val max = if (i1 == Int.MAX_VALUE) Int.MAX_VALUE else minOf(i1, 262142)
        val b2 = if (max == Int.MAX_VALUE) min else max
        val dim = if (b2 < 8191) {
            262142
        } else if (b2 < 32767) {
            65534
        } else if (b2 < 65535) {
            32766
        } else if (b2 < 262143) {
            8190
        } else {
            ConstraintsPacking.reportInvalidSize(b2)
            ErrorReporter.unreachable()
            return 0L
        }
        val max2 = if (i3 != Int.MAX_VALUE) minOf(dim, i3) else Int.MAX_VALUE
        return ConstraintsPacking.pack(min, max, minOf(dim, i2), max2)
    }

    /**
     * Adds other onto p. Each context is first folded with FoldStep(29) into a Boolean, and when
     * both folds are false the plain plus is returned. Otherwise p is rebuilt element by element
     * through CopyFoldStep(0), starting from EmptyCoroutineContext. other is rebuilt through
     * CopyFoldStep(1) only if its own fold was true. As with any plus, elements of other replace
     * those of p that share a key.
     */
    @JvmStatic
    fun combineContexts(p: CoroutineContext, other: CoroutineContext, z: Boolean): CoroutineContext {
        val b = false
        val b2 = p.fold(b, FoldStep(29)) as Boolean
        val b3 = other.fold(b, FoldStep(29)) as Boolean
        if (!b2 && !b3) {
            return p.plus(other)
        }
        val q = CopyFoldStep(0)
        val empty = EmptyCoroutineContext
        return (p.fold(empty, q) as CoroutineContext)
            .plus(if (b3) other.fold(empty, CopyFoldStep(1)) as CoroutineContext else other)
    }

    /**
     * Converts a packed ARGB int into CAM16 values under ColorViewingConditions.DEFAULT. Channels
     * are linearized, mapped to XYZ, then to CAM16 RGB, discounted per channel and passed through
     * the nonlinear adaptation. The resulting opponent coordinates give hue, lightness J and
     * chroma, from which colourfulness M and the M*, a* and b* values follow.
     */
    @JvmStatic
    fun argbToCam16(i: Int): Cam16Color {
        val k = ColorViewingConditions.DEFAULT
        // Bits 16-23, 8-15 and 0-7 are read as red, green and blue; the top byte is never used.
        val f = ColorMath.linearized(i shr 16 and 0xff)
        val f1 = ColorMath.linearized(i shr 8 and 0xff)
        val f2 = ColorMath.linearized(i and 0xff)
        val f3 = ColorMath.SRGB_TO_XYZ
        // Each row of SRGB_TO_XYZ is applied in turn; d5, d8 and the third sum in fs are X, Y and
        // Z, and the same pattern then applies XYZ_TO_CAM16RGB.
        val d = f.toDouble()
        val ds = f3[0]
        val d1 = ds[0] * d
        val d2 = f1.toDouble()
        val d3 = ds[1] * d2 + d1
        val d4 = f2.toDouble()
        val d5 = ds[2] * d4 + d3
        val ds1 = f3[1]
        val d6 = ds1[0] * d
        val d7 = ds1[1] * d2 + d6
        val d8 = ds1[2] * d4 + d7
        val ds2 = f3[2]
        val d9 = d * ds2[0]
        val d10 = d2 * ds2[1] + d9
        val fs = floatArrayOf(d5.toFloat(), d8.toFloat(), (d4 * ds2[2] + d10).toFloat())
        val c = ColorMath.XYZ_TO_CAM16RGB
        val f4 = fs[0]
        val fs1 = c[0]
        val f5 = fs1[0] * f4
        val f6 = fs[1]
        val f7 = fs1[1] * f6 + f5
        val f8 = fs[2]
        val f9 = fs1[2] * f8 + f7
        val fs2 = c[1]
        val f11 = fs2[0] * f4
        val f12 = fs2[1] * f6 + f11
        val f13 = fs2[2] * f8 + f12
        val fs3 = c[2]
        val f14 = f4 * fs3[0]
        val f15 = f6 * fs3[1] + f14
        val f16 = f8 * fs3[2] + f15
        val g = k.rgbDiscount
        val e = k.surroundExponent
        val b = k.achromaticWhite
        val f17 = g[0] * f9
        val f18 = g[1] * f13
        val f19 = g[2] * f16
        val h = k.luminanceAdaptation
        // Post-adaptation response per channel: |x| * luminanceAdaptation / 100 is raised to 0.42
        // and mapped through 400 * p / (p + 27.13), with the sign of the input restored by signum.
        val f20 = Math.pow((Math.abs(f17) * h / 100.0f).toDouble(), 0.41999998688697815).toFloat()
        val f21 = Math.pow((Math.abs(f18) * h / 100.0f).toDouble(), 0.41999998688697815).toFloat()
        val f22 = Math.pow((Math.abs(f19) * h / 100.0f).toDouble(), 0.41999998688697815).toFloat()
        val f23 = Math.signum(f17) * 400.0f * f20 / (f20 + 27.13f)
        val f24 = Math.signum(f18) * 400.0f * f21 / (f21 + 27.13f)
        val f25 = Math.signum(f19) * 400.0f * f22 / (f22 + 27.13f)
        // f26 and f27 are the two opponent axes that set the hue angle; f29 feeds the chroma
        // denominator and f30 is the achromatic response used for J.
        val f26 = (-12.0f * f24 + f23 * 11.0f + f25) / 11.0f
        val f27 = (f23 + f24 - f25 * 2.0f) / 9.0f
        val f28 = f24 * 20.0f
        val f29 = (21.0f * f25 + (f23 * 20.0f + f28)) / 20.0f
        val f30 = (f23 * 40.0f + f28 + f25) / 20.0f
        // Hue in degrees, wrapped into [0, 360): an atan2 result of -90 degrees becomes 270.
        var f31 = Math.atan2(f27.toDouble(), f26.toDouble()).toFloat() * 180.0f / 3.1415927f
        if (f31 < 0.0f) {
            f31 += 360.0f
        } else if (f31 >= 360.0f) {
            f31 -= 360.0f
        }
        val f32 = f31 * 3.1415927f / 180.0f
        // Lightness J is the achromatic response relative to achromaticWhite, raised to
        // baseExponent * surroundExponent and scaled to 0..100.
        val f33 = Math.pow((f30 * k.brightnessInduction / b).toDouble(), (k.baseExponent * e).toDouble()).toFloat() * 100.0f
        // Chroma factor: the eccentricity term (cos(h + 2) + 3.8) / 4 uses h + 360 when the hue is
        // below 20.14 degrees. It multiplies the opponent magnitude by the surround and induction
        // factors over (f29 + 0.305), is raised to 0.9 and is scaled by (1.64 -
        // 0.29^backgroundRatio)^0.73.
        val f34 = Math.pow(
            ((Math.cos(((if (f31 < 20.14) 360.0f + f31 else f31) * 3.1415927f / 180.0f + 2.0f).toDouble()).toFloat()
                + 3.8f) * 0.25f * 3846.1538f * k.surroundFactor * k.chromaticInduction
                * Math.sqrt((f27 * f27 + f26 * f26).toDouble()).toFloat() / (f29 + 0.305f)).toDouble(),
            0.8999999761581421
        ).toFloat() *
            Math.pow((1.64f - Math.pow(0.28999999165534973, k.backgroundRatio.toDouble()).toFloat()).toDouble(), 0.7300000190734863).toFloat()
        // Chroma C is the factor above times sqrt(J / 100); f36 is colourfulness M, which is C
        // times luminanceAdaptationRoot.
        val f35 = f34 * Math.sqrt((f33 / 100.0f).toDouble()).toFloat()
        val f36 = k.luminanceAdaptationRoot * f35
        Math.sqrt((f34 * e / (b + 4.0f)).toDouble())
        // M* = ln(1 + 0.0228 M) * 43.85965, where 43.85965 is 1 / 0.0228; a* and b* then split M*
        // along the hue angle in radians.
        val f37 = Math.log((f36 * 0.0228f + 1.0f).toDouble()).toFloat() * 43.85965f
        val d11 = f32.toDouble()
        val f38 = f37 * Math.cos(d11).toFloat()
        val f39 = f37 * Math.sin(d11).toFloat()
        // Constructor order is hue, chroma, J, J* = 1.7J / (1 + 0.007J), a*, b*; jchToCam16 builds
        // its result in the same order.
        return Cam16Color(f31, f35, f33, 1.7f * f33 / (0.007f * f33 + 1.0f), f38, f39)
    }

    /**
     * Builds a Cam16Color from lightness f, chroma f1 and hue f2 in degrees, with no ARGB source.
     * M is chroma times luminanceAdaptationRoot, and M*, a*, b* and J* are then derived the same
     * way as in argbToCam16. Example: hue 90 puts all of M* into b*, leaving a* close to 0.
     */
    @JvmStatic
    fun jchToCam16(f: Float, f1: Float, f2: Float): Cam16Color {
        val k = ColorViewingConditions.DEFAULT
        val f3 = k.luminanceAdaptationRoot * f1
        Math.sqrt((f1 / Math.sqrt(f / 100.0).toFloat() * k.surroundExponent / (k.achromaticWhite + 4.0f)).toDouble())
        val f4 = Math.log(f3 * 0.0228 + 1.0).toFloat() * 43.85965f
        val d = (3.1415927f * f2 / 180.0f).toDouble()
        val f5 = f4 * Math.cos(d).toFloat()
        val f6 = f4 * Math.sin(d).toFloat()
        return Cam16Color(f2, f1, f, 1.7f * f / (0.007f * f + 1.0f), f5, f6)
    }

    /**
     * Server-side key of a message: restId when present; otherwise the local id, but only if it
     * already starts with "rest-"; otherwise null.
     */
    @JvmStatic
    fun resolveMessageKey(message: ChatMessage): String? {
        return message.restId ?: if (message.id.startsWith("rest-")) message.id else null
    }

    /**
     * Returns 1 (or -1 when z is false) for container nodes, meaning groups, delimited, font,
     * wrapper, colour, styled and size nodes, and 0 for anything else. layoutMathRows adds the
     * positive value before a node and the negative one after it. A container is therefore scored
     * one nesting level deeper by operatorPriority, while the running depth returns to its
     * previous value.
     */
    @JvmStatic
    fun operatorSpacingWeight(b: MathNode, z: Boolean): Int {
        val i = if (b is GroupNode || b is DelimitedNode || b is FontStyleNode || b is WrapperNode ||
            b is ColorNode || b is StyledGroupNode || b is SizeNode
        ) 1 else 0
        return if (z) i else -i
    }

    /**
     * Resolves key zg in two layers: the node's own localValues first, then the parent's
     * scopeValues, then the key's defaultValue. A key stored with a null value behaves like a
     * missing one and falls through to the next layer.
     */
    @JvmStatic
    fun lookupProvidedValue(im: LocalScopeNode, zg: LocalKey): Any? {
        val o = im.localValues.map[zg]
        if (o == null) {
            val o1 = im.parent.scopeValues.map[zg]
            return o1 ?: zg.defaultValue
        }
        return o
    }

    /**
     * One-layer form of lookupProvidedValue: w.values if the key is present there, otherwise the
     * key's default; a stored null also falls back to the default.
     */
    @JvmStatic
    fun lookupValueOrDefault(w: LocalValueOwner, zg: LocalKey): Any? {
        return w.values.map[zg] ?: zg.defaultValue
    }

    /**
     * Builds a 24x24 vector icon once and keeps it in imageIconCache. The first closed sub-path is
     * a frame from (3,3) to (21,21) with corners rounded over 2 units. The second is a closed
     * shape inside it whose points lie between y 12 and y 18. Both use a solid black fill.
     */
    @JvmStatic
    fun getImageIcon(): VectorIcon {
        imageIconCache?.let { return it }
        val pm = IconBuilder("Filled.Image", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
        val qq = SolidFill(ColorValue.BLACK)
        val lg = IconPathBuilder(1, false)
        lg.moveTo(21.0f, 19.0f)
        lg.verticalLineTo(5.0f)
        lg.curveToRelative(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
        lg.horizontalLineTo(5.0f)
        lg.curveToRelative(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
        lg.verticalLineToRelative(14.0f)
        lg.curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
        lg.horizontalLineToRelative(14.0f)
        lg.curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
        lg.close()
        lg.moveTo(8.5f, 13.5f)
        lg.lineToRelative(2.5f, 3.01f)
        lg.lineTo(14.5f, 12.0f)
        lg.lineToRelative(4.5f, 6.0f)
        lg.horizontalLineTo(5.0f)
        lg.lineToRelative(3.5f, -4.5f)
        lg.close()
        IconBuilder.addPathDefault(pm, lg.nodes, 0, qq)
        imageIconCache = pm.build()
        return imageIconCache!!
    }

    /**
     * Bit mask of held modifiers: Alt 1, Ctrl 2, Meta 4, Shift 8. Example: Ctrl+Shift gives 10,
     * and no modifiers gives 0.
     */
    @JvmStatic
    fun modifierStateFromKeyEvent(event: KeyEvent): Int {
        return 0 or
            (if (event.isAltPressed()) 1 else 0) or
            (if (event.isCtrlPressed()) 2 else 0) or
            (if (event.isMetaPressed()) 4 else 0) or
            (if (event.isShiftPressed()) 8 else 0)
    }

    /**
     * Reads the rounded corner at position i through Display.getRoundedCorner, which exists only
     * from API 31. Older devices, and displays without a corner at that position, yield null.
     * Positions 0-3 are copied unchanged; any other position goes through
     * Failures.illegalArgument, and null is returned if that call returns.
     */
    @JvmStatic
    fun getRoundedCornerInfo(display: Display, i: Int): CornerInfo? {
        var cShape: Int
        if (Build.VERSION.SDK_INT >= 31) {
            val roundedCorner = display.getRoundedCorner(i)
            if (roundedCorner != null) {
                cShape = when (roundedCorner.position) {
                    0 -> 0
                    1 -> 1
                    2 -> 2
                    3 -> 3
                    else -> {
                        Failures.illegalArgument("Invalid position: ${roundedCorner.position}")
                        return null
                    }
                }
                val radius = roundedCorner.radius
                val center = roundedCorner.center
                return CornerInfo(cShape, radius, center)
            }
        }
        return null
    }

    /** Todo items of the most recent todo tool message, or an empty list. */
    @JvmStatic
    fun findLatestTodos(list: List<ChatMessage>): List<ErrorOutcome> {
        for (message in list.asReversed()) {
            if (message.role == MessageRole.TOOL &&
                (UiHelpers.valuesEqual(message.toolName, "todo") || message.content.contains("\"todos\"", false))
            ) {
                val content = message.content
                val z = content.isBlank()
                var list1: ArrayList<ErrorOutcome>? = null
                if (!z) {
                    try {
                        val gv = JsonParsers.DEFAULT.parse(content) as? JsonMap
                        if (gv != null) {
                            // The array may sit at the top level or under "args", "result" or
                            // "parameters", tried in that order; the first of these that is a JSON
                            // list is used.
                            val fu = gv["todos"] as? JsonList
                                ?: (gv["args"] as? JsonMap)?.get("todos") as? JsonList
                                ?: (gv["result"] as? JsonMap)?.get("todos") as? JsonList
                                ?: (gv["parameters"] as? JsonMap)?.get("todos") as? JsonList
                            if (fu != null) {
                                val list2 = ArrayList<ErrorOutcome>()
                                for (pu1 in fu.items) {
                                    val gv1 = pu1 as? JsonMap
                                    var db: ErrorOutcome? = null
                                    if (gv1 != null) {
                                        // Items without a string id are dropped. Content falls
                                        // back to "text" (or "" when "text" is absent), status
                                        // defaults to "pending", and a blank parent becomes null.
                                        val s = (gv1["id"] as? JsonScalar)?.contentOrNull()
                                        if (s != null) {
                                            var s1 = (gv1["content"] as? JsonScalar)?.contentOrNull()
                                            if (s1 == null) {
                                                val kv3 = gv1["text"] as? JsonScalar
                                                s1 = if (kv3 != null) kv3.contentOrNull() else ""
                                            }
                                            val s2 = (gv1["status"] as? JsonScalar)?.contentOrNull() ?: "pending"
                                            var s3 = (gv1["parent"] as? JsonScalar)?.contentOrNull()
                                            if (s3 == null || s3.isBlank()) {
                                                s3 = null
                                            }
                                            db = ErrorOutcome(s, s1, s2, s3)
                                        }
                                    }
                                    if (db != null) {
                                        list2.add(db)
                                    }
                                }
                                if (list2.isNotEmpty()) {
                                    list1 = list2
                                }
                            }
                        }
                    } catch (_: Exception) {
                        // malformed tool output is skipped
                    }
                }
                // Blank content, parse failures and lists with no valid item do not end the
                // search; the loop moves on to the next older qualifying message.
                if (list1 != null && list1.isNotEmpty()) {
                    return list1
                }
            }
        }
        return emptyList()
    }

    /**
     * A tool counts as running only for live messages; an entry flagged isHistoricalCache reports
     * false even when its status is RUNNING.
     */
    @JvmStatic
    fun isToolRunning(message: ChatMessage): Boolean {
        return message.toolStatus == ToolStatus.RUNNING && !message.isHistoricalCache
    }

    /**
     * Combines Java's two definitions: Character.isWhitespace rejects no-break spaces such as
     * U+00A0, which isSpaceChar accepts, while isSpaceChar rejects tab and newline, which
     * isWhitespace accepts.
     */
    @JvmStatic
    fun isWhitespaceOrSpace(c: Char): Boolean {
        return Character.isWhitespace(c) || Character.isSpaceChar(c)
    }

    /** Appends an equation number to numbered environments that carry no tag of their own. */
    @JvmStatic
    fun layoutMathOperator(b: MathNode, r: MathBox, zz: MathRenderStyle, s: GlyphMeasurer, jl: PixelDensity): MathBox {
        // Numbering happens only when the style carries an equationCounter; without one the body
        // box r is returned untouched.
        val o = zz.equationCounter
        if (o != null) {
            val z = b is EnvironmentNode
            // Only these four node kinds carry an environment name; any other node leaves a null
            // here and is never numbered.
            val a: String? = if (z) {
                (b as EnvironmentNode).name
            } else if (b is MatrixNode) {
                b.name
            } else if (b is AlignedNode) {
                b.name
            } else if (b is TableNode) {
                b.name
            } else {
                null
            }
            if (a != null) {
                var z1 = false
                // Starred names and the aligned and gathered forms are never numbered; every other
                // name must appear in NumberedEnvironments.NAMES.
                if (if (a.endsWith("*") || a == "aligned" || a == "gathered") false else NumberedEnvironments.NAMES.contains(a)) {
                    // A TagNode anywhere inside the body, at any depth, suppresses the automatic
                    // number.
                    if (z) {
                        z1 = containsSpecialNode((b as EnvironmentNode).items)
                    } else if (b is MatrixNode) {
                        z1 = containsSpecialNode(b.rows.flatten())
                    } else if (b is AlignedNode) {
                        z1 = containsSpecialNode(b.items)
                    } else if (b is TableNode) {
                        z1 = containsSpecialNode(b.rows.flatten())
                    }
                    if (!z1) {
                        // The counter is incremented before use, so the first numbered environment
                        // shows (1). A cache hit in layoutMathNode returns before this method
                        // runs, so the count grows only for boxes actually laid out here.
                        val s1 = (++o.count).toString()
                        // The gap between the body and its label is 1.5 times the font size in
                        // pixels.
                        val f = jl.toPx(zz.fontSize) * 1.5f
                        val r1 = layoutMathNode(TextNode(null, "($s1)"), zz, s, jl, null)
                        val a2 = r1.width
                        val c = r1.ascent
                        val a3 = r.width
                        val c2 = r.ascent
                        // Body and label share a baseline: the ascent is the larger of the two
                        // ascents, and the depth below it the larger descent. Example: body 100
                        // wide with ascent 10 and height 14, label 20 wide with ascent 8 and
                        // height 11, gap 18, gives width 138, ascent 10 and height 14.
                        val c3 = Math.max(c2, c)
                        val f2 = Math.max(r.height - c2, r1.height - c) + c3
                        return MathBox(a3 + (a2 + f), f2, c3, 0.0f, NumberedDrawer(r, c3, r1, f))
                    }
                }
            }
        }
        return r
    }

    /**
     * Lays out a horizontal row of math nodes as one box. The steps run in this order: expand
     * style-choice placeholders, split at explicit line breaks (multi-line input goes to
     * layoutMathSequence), break an over-wide row, lay out each node, size display-style integrals
     * to what follows them, add inter-atom spacing, then measure. When v is non-null, each child's
     * position is recorded in it; calls from layoutMathNode pass null.
     */
    @JvmStatic
    fun layoutMathRows(list: List<MathNode>, zz: MathRenderStyle, s: GlyphMeasurer, jl: PixelDensity, v: BoxRecorder?, k: LayoutCache?): MathBox {
        val m = zz.wrapping
        val e = zz.mathStyle
        // i is the style level index passed to StyleChoiceNode.forStyle; only the enum positions
        // 0-3 are accepted.
        val i = when (e.ordinal) {
            0 -> 0
            1 -> 1
            2 -> 2
            3 -> 3
            else -> NoBranch.fail()
        }

        // Each placeholder is replaced by the branch for the current style, and a chosen GroupNode
        // is flattened so its items join this row directly.
        val list1: List<MathNode> = if (list.any { it is StyleChoiceNode }) {
            val arrayList = ArrayList<MathNode>()
            for (b in list) {
                arrayList.addAll(expandPlaceholder(i, b))
            }
            arrayList
        } else {
            list
        }

        // split into lines at explicit line breaks
        val list2: List<List<MathNode>> = if (list1.any { it is LineBreakNode }) {
            val list3 = ArrayList<List<MathNode>>()
            var accumulator = ArrayList<MathNode>()
            for (b in list1) {
                if (b is LineBreakNode) {
                    list3.add(accumulator)
                    accumulator = ArrayList()
                    continue
                }
                accumulator.add(b)
            }
            // A trailing break adds no empty last line, but a lone break still keeps one empty
            // line. Example: [a, break, b, break] gives [[a], [b]], and [break] gives [[]]. With a
            // single line, list1 itself, breaks included, is laid out as one row below.
            if (!(accumulator.isEmpty() && list3.isNotEmpty())) {
                list3.add(accumulator)
            }
            list3
        } else {
            listOf(list1)
        }

        if (list2.size > 1) {
            return layoutMathSequence(list2, zz, s, jl, k)
        }

        // Wrapping needs the option enabled, a maximum width and at least one node. Every node is
        // measured first, and those boxes are reused below so nothing is laid out twice.
        val b = m.maxWidth
        val list3: ArrayList<MathBox>?
        if (m.enabled && b != null && list1.isNotEmpty()) {
            list3 = ArrayList(list1.size)
            for (b1 in list1) {
                list3.add(layoutMathNode(b1, zz, s, jl, k))
            }
            val size = list3.size
            val fs = FloatArray(size)
            for (i1 in 0 until size) {
                fs[i1] = list3[i1].width
            }
            var f = 0.0f
            for (i1 in 0 until size) {
                f += fs[i1]
            }
            // Breaking starts only when the summed child widths, with inter-atom spacing not
            // included, exceed the maximum.
            if (f > b) {
                val floatValue: Float = b
                val list4: List<List<Int>>
                if (list1.isEmpty()) {
                    list4 = listOf(emptyList())
                } else {
                    var f1 = 0.0f
                    for (i1 in 0 until size) {
                        f1 += fs[i1]
                    }
                    if (f1 <= floatValue) {
                        list4 = listOf(list1.indices.toList())
                    } else {
                        // break the row before low-priority operators to fit the maximum width
                        val list5 = ArrayList<IntRange>(4)
                        // Greedy pass state: i1 is the first index of the current line and f2 its
                        // running width. i2 is the best break so far (the index of the operator
                        // that would start the next line), with priority i6 and f3 as the line
                        // width before it. i4 is one past the last node taken, and i5 is the
                        // nesting depth.
                        val size1 = list1.size
                        var f2 = 0.0f
                        var f3 = 0.0f
                        var i1 = 0
                        var i2 = -1
                        var i3 = 0
                        var i4 = 0
                        var i5 = 0
                        var i6 = 1073741823
                        while (i3 < size1) {
                            val b1 = list1[i3]
                            val f4 = fs[i3]
                            val i7 = operatorSpacingWeight(b1, true) + i5
                            // When the next node would overflow a non-empty line, the line is cut
                            // at the best break if one lies past its start, and the width after
                            // that break carries over. Without such a break, everything taken so
                            // far becomes a line and the next one starts empty. The candidate
                            // resets after either kind of cut.
                            if (f2 + f4 > floatValue && i4 > i1) {
                                if (i2 >= 0 && i4 > i1 && i2 > i1) {
                                    list5.add(i1 until i2)
                                    f2 -= f3
                                    i1 = i2
                                    f3 = 0.0f
                                } else {
                                    if (i4 > i1) {
                                        list5.add(i1 until i4)
                                    } else {
                                        i4 = i1
                                    }
                                    i1 = i4
                                    f2 = 0.0f
                                    f3 = 0.0f
                                }
                                i2 = -1
                                i6 = 1073741823
                            }
                            val f5 = f2 + f4
                            val i8 = i3 + 1
                            // A node becomes the break candidate only if its priority number is
                            // strictly lower than the current candidate's, so among equal
                            // priorities the earliest one stays. Non-breaking nodes leave i2
                            // unchanged through the i3 = i2 detour.
                            val o = operatorPriority(i7, b1)
                            if (o < 1073741823) {
                                if (o < i6) {
                                    i6 = o
                                } else {
                                    f2 = f3
                                    i3 = i2
                                }
                                f3 = f2
                            } else {
                                i3 = i2
                            }
                            i5 = operatorSpacingWeight(b1, false) + i7
                            i2 = i3
                            f2 = f5
                            i3 = i8
                            i4 = i3
                        }
                        // Example: widths a 20, + 10, b 20, = 10, c 20 with a maximum of 70. "="
                        // (priority 0) replaces "+" (priority 100) as the candidate at width 50.
                        // Adding c would reach 80, so [a, +, b] is cut off, 10 carries over, and
                        // [=, c] becomes the final line.
                        if (i4 > i1) {
                            list5.add(i1 until i4)
                        }
                        val list6 = ArrayList<List<Int>>(list5.size)
                        for (range in list5) {
                            list6.add(range.toList())
                        }
                        list4 = list6
                    }
                }
                // With two or more lines, the row is laid out as a stack through
                // layoutMathSequence, using a style whose wrap settings come from
                // LineWrapConfig.copyWith(m, null, 3). A single line falls through and is laid out
                // normally.
                if (list4.size > 1) {
                    val list5 = ArrayList<List<MathNode>>(list4.size)
                    for (list6 in list4) {
                        val list7 = ArrayList<MathNode>(list6.size)
                        for (number in list6) {
                            list7.add(list1[number])
                        }
                        list5.add(list7)
                    }
                    return layoutMathSequence(
                        list5,
                        MathRenderStyle.copyWith(zz, 0L, 0L, null, false, null, null, null, null, false,
                            LineWrapConfig.copyWith(m, null, 3), null, null, 61439),
                        s, jl, k
                    )
                }
            }
        } else {
            list3 = null
        }

        // integrals in display style are laid out after their neighbours so they can match their height
        var list4: ArrayList<MathBox?>
        // Integrals get a null placeholder only when no wrap pre-layout exists; if list3 was
        // filled, they keep their plain size.
        if (e == MathStyleLevel.DISPLAY &&
            list1.any { it is LargeOperatorNode && it.symbol.contains("int", false) } && list3 == null
        ) {
            list4 = ArrayList(list1.size)
            for (b2 in list1) {
                list4.add(
                    if (b2 is LargeOperatorNode && b2.symbol.contains("int", false)) null
                    else layoutMathNode(b2, zz, s, jl, k)
                )
            }
        } else if (list3 != null) {
            list4 = ArrayList(list3.size)
            for (o in list3) {
                list4.add(o)
            }
        } else {
            list4 = ArrayList(list1.size)
            for (b1 in list1) {
                list4.add(layoutMathNode(b1, zz, s, jl, k))
            }
        }

        // Each placeholder integral is laid out with the tallest ascent plus the deepest descent
        // of the nodes after it, up to the next large operator and ignoring spaces and kerns. That
        // height is passed through LineWrapConfig.copyWith(m, f2, 6). Example: following boxes
        // with ascents 12 and 8 and descents 3 and 5 give 12 + 5 = 17. With no measurable
        // neighbour, the unchanged style is used.
        if (list4.any { it == null }) {
            val list5 = ArrayList<MathBox?>(list1.size)
            var i2 = 0
            for (b1 in list1) {
                val i3 = i2 + 1
                var r = list4[i2]
                if (r == null) {
                    val size1 = list1.size
                    var f = 0.0f
                    var f1 = 0.0f
                    for (i4 in i3 until size1) {
                        val b2 = list1[i4]
                        if (b2 is LargeOperatorNode) {
                            break
                        }
                        if (b2 !is SpaceNode && b2 !is KernNode) {
                            val r1 = list4[i4]
                            if (r1 != null) {
                                val c4 = r1.ascent
                                if (c4 > f) {
                                    f = c4
                                }
                                val f2 = r1.height - c4
                                if (f2 > f1) {
                                    f1 = f2
                                }
                            }
                        }
                    }
                    val f2 = f + f1
                    val zz2 = if (f2 > 0.0f) {
                        MathRenderStyle.copyWith(zz, 0L, 0L, null, false, null, null, null, null, false,
                            LineWrapConfig.copyWith(m, f2, 6), null, null, 61439)
                    } else {
                        zz
                    }
                    r = layoutMathNode(b1, zz2, s, jl, k)
                }
                list5.add(r)
                i2 = i3
            }
            list4 = list5
        }

        // Script and scriptscript levels are passed to SpacingTable.spacing as its third argument.
        val z1 = e == MathStyleLevel.SCRIPT || e == MathStyleLevel.SCRIPT_SCRIPT
        val f = jl.toPx(zz.fontSize)
        val size = list1.size
        val fs = FloatArray(size)
        for (i1 in 0 until size) {
            fs[i1] = 0.0f
        }
        val last = list1.size - 1
        var i3 = 0
        // fs[i] is the gap after node i, in pixels (the table value times the font size). It stays
        // 0 next to any space or kern node and after the last node.
        while (i3 < last) {
            val b1 = list1[i3]
            val i2 = i3 + 1
            val b2 = list1[i2]
            if (b1 !is SpaceNode && b1 !is KernNode && b2 !is SpaceNode && b2 !is KernNode) {
                fs[i3] = SpacingTable.spacing(SpacingTable.atomClass(i3, list1), SpacingTable.atomClass(i2, list1), z1) * f
            }
            i3 = i2
        }

        // ty accumulates the total width and is handed to RowDrawer together with the same spacing
        // array, so drawing uses the measured positions.
        val ty = FloatHolder()
        var f1 = 0.0f
        var f2 = 0.0f
        for (index in list4.indices) {
            val r = list4[index] as MathBox
            val c4 = r.ascent
            val f3 = r.height - c4
            if (c4 > f1) {
                f1 = c4
            }
            if (f3 > f2) {
                f2 = f3
            }
            ty.value += r.width
            if (index < size) {
                ty.value = ty.value + fs[index]
            }
        }
        // Row height is the tallest ascent plus the deepest descent, both measured from the shared
        // baseline; the row's ascent is f1.
        val f3 = f2 + f1
        // Each recorded entry carries its x offset from the row start and its y offset from the
        // top, which is the row ascent minus the child's ascent.
        if (v != null) {
            var f4 = 0.0f
            for (index in list4.indices) {
                val r = list4[index] as MathBox
                val f5 = f1 - r.ascent
                val b1 = list1[index]
                v.entries.add(RecordedBox(b1, f4, f5, r.width, r.height))
                f4 += r.width
                if (index < size) {
                    f4 += fs[index]
                }
            }
        }
        return MathBox(ty.value, f3, f1, 0.0f, RowDrawer(zz, ty, list4, f1, fs))
    }

    /**
     * Recursively resolves a StyleChoiceNode at style index i into plain nodes. A resolved
     * GroupNode is flattened into its items, and each item is expanded again, so nested choices
     * disappear. Any other node comes back as a one-element list.
     */
    @JvmStatic
    fun expandPlaceholder(i: Int, b: MathNode): List<MathNode> {
        if (b !is StyleChoiceNode) return listOf(b)
        val resolved = b.forStyle(i)
        val children = if (resolved is GroupNode) resolved.items else listOf(resolved)
        val result = ArrayList<MathNode>()
        for (item in children) {
            result.addAll(expandPlaceholder(i, item))
        }
        return result
    }

    /**
     * Lays out a single node. With a cache, an entry keyed by node and style key is returned at
     * once and moved to the most recently used slot. Otherwise a layouter registered for the
     * node's class is used and its result passed through layoutMathOperator; unregistered classes
     * go through the chain below. Every box computed here is stored back through k.store.
     */
    @JvmStatic
    fun layoutMathNode(b: MathNode, zz: MathRenderStyle, s: GlyphMeasurer, jl: PixelDensity, k: LayoutCache?): MathBox {
        val e = zz.mathStyle
        if (k != null) {
            val key = LayoutCacheKey(b, LayoutCache.styleKey(zz))
            val linkedHashMap = k.lru.map
            val obj = linkedHashMap[key]
            if (obj != null) {
                // move the hit to the most recently used position
                linkedHashMap.remove(key)
                linkedHashMap[key] = obj
            }
            val cached = obj as MathBox?
            if (cached != null) {
                return cached
            }
        }
        var i = 0
        val k1 = ChildLayouter(s, jl, k, 0)
        val k2 = ChildLayouter(s, jl, k, 1)
        // Lookup is by exact runtime class, so a subclass of a registered type does not match and
        // falls into the chain.
        val u = NodeLayouters.REGISTRY[b::class] as NodeLayouter?
        if (u != null) {
            val r = layoutMathOperator(b, u.layout(b, zz, s, jl, k1, k2), zz, s, jl)
            if (k != null) {
                k.store(b, zz, r)
            }
            return r
        }
        // f starts at 1.2, which is the factor kept for size kind 5.
        var f = 1.2f
        val r: MathBox
        if (b is EmptyNode) {
            r = MathBox(0.0f, 0.0f, 0.0f, 0.0f, EmptyDrawer(25))
        } else if (b is LabelNode || b is RefMarkerNode) {
            r = MathBox(0.0f, 0.0f, 0.0f, 0.0f, EmptyDrawer(20))
        } else if (b is SequenceNode) {
            r = layoutMathRows(b.items, zz, s, jl, null, k)
        } else if (b is StrutNode) {
            r = MathBox(0.0f, 0.0f, 0.0f, 0.0f, EmptyDrawer(21))
        } else if (b is HiddenNode) {
            r = MathBox(0.0f, 0.0f, 0.0f, 0.0f, EmptyDrawer(22))
        } else if (b is TitleNode) {
            val f1 = 1.0f
            // Title levels 0-3 are bold with scales 1.4, 1.2, 1.1 and 1.0; level 4 keeps the
            // current weight at scale 1.0.
            val ya: Pair<Float, Boolean> = when (b.level.ordinal) {
                0 -> Pair(1.4f, true)
                1 -> Pair(1.2f, true)
                2 -> Pair(1.1f, true)
                3 -> Pair(f1, true)
                4 -> Pair(f1, false)
                else -> NoBranch.fail()
            }
            val floatValue = ya.first
            val booleanValue = ya.second
            val a = zz.fontSize
            TextUnitChecks.requireArithmetic(a)
            val d = TextUnitMath.times(floatValue, a, 0xff00000000L and a)
            val zz1 = if (booleanValue) {
                MathRenderStyle.copyWith(zz, d, 0L, null, false, FontWeightValue.BOLD, FontStyleValue(0), null, null,
                    false, null, null, null, 65342)
            } else {
                MathRenderStyle.copyWith(zz, d, 0L, null, false, null, null, null, null, false, null, null, null, 65534)
            }
            r = layoutMathRows(b.items, zz1, s, jl, null, k)
        } else if (b is LineBreakNode) {
            r = MathBox(0.0f, MathMetrics.lineGap(zz, jl), 0.0f, 0.0f, EmptyDrawer(23))
        } else if (b is GroupNode) {
            r = layoutMathRows(b.items, zz, s, jl, null, k)
        } else if (b is BracedNode) {
            r = layoutMathRows(b.items, zz, s, jl, null, k)
        } else if (b is FontStyleNode) {
            val a = b.items
            val k3 = zz.fonts
            val a1 = k3.roman
            // Kinds 0-5 change weight, style value or family: 0 is bold with style 0 in roman, 1
            // is bold only, 2 is style 1 in roman, 3 is style 0 in roman, 4 is sans-serif and 5 is
            // monospace. Kinds 6-9 also set a LetterVariant and pass true.
            val zz1 = when (b.kind.ordinal) {
                0 -> MathRenderStyle.copyWith(zz, 0L, 0L, null, false, FontWeightValue.BOLD, FontStyleValue(0), a1, null,
                    false, null, null, null, 63039)
                1 -> MathRenderStyle.copyWith(zz, 0L, 0L, null, false, FontWeightValue.BOLD, null, null, null, false,
                    null, null, null, 65471)
                2 -> MathRenderStyle.copyWith(zz, 0L, 0L, null, false, null, FontStyleValue(1), a1, null, false, null,
                    null, null, 63103)
                3 -> MathRenderStyle.copyWith(zz, 0L, 0L, null, false, null, FontStyleValue(0), a1, null, false, null,
                    null, null, 63103)
                4 -> MathRenderStyle.copyWith(zz, 0L, 0L, null, false, null, FontStyleValue(0), k3.sansSerif, null,
                    false, null, null, null, 63103)
                5 -> MathRenderStyle.copyWith(zz, 0L, 0L, null, false, null, FontStyleValue(0), k3.monospace, null,
                    false, null, null, null, 63103)
                6 -> MathRenderStyle.copyWith(zz, 0L, 0L, null, false, null, FontStyleValue(0), k3.blackboard,
                    LetterVariant.BLACKBOARD_BOLD, true, null, null, null, 62591)
                7 -> MathRenderStyle.copyWith(zz, 0L, 0L, null, false, null, FontStyleValue(0), k3.fraktur,
                    LetterVariant.FRAKTUR, true, null, null, null, 62591)
                8 -> MathRenderStyle.copyWith(zz, 0L, 0L, null, false, null, FontStyleValue(0), k3.script,
                    LetterVariant.SCRIPT, true, null, null, null, 62591)
                9 -> MathRenderStyle.copyWith(zz, 0L, 0L, null, false, null, FontStyleValue(0), k3.calligraphic,
                    LetterVariant.CALLIGRAPHIC, true, null, null, null, 62591)
                else -> NoBranch.fail()
            }
            r = layoutMathRows(a, zz1, s, jl, null, k)
        } else if (b is WrapperNode) {
            r = layoutMathRows(b.items, zz, s, jl, null, k)
        } else if (b is ColorNode) {
            // An unparsable colour name leaves the style unchanged, and the children are still
            // laid out.
            val zs = MathMetrics.parseColor(b.colorName)
            val zz1 = if (zs != null) {
                MathRenderStyle.copyWith(zz, 0L, zs.packed, null, false, null, null, null, null, false, null, null,
                    null, 65531)
            } else {
                zz
            }
            r = layoutMathRows(b.items, zz1, s, jl, null, k)
        } else if (b is StyleChoiceNode) {
            i = when (e.ordinal) {
                0 -> 0
                1 -> 1
                2 -> 2
                3 -> 3
                else -> NoBranch.fail()
            }
            // The branch for the current style level is laid out in place of the choice node, and
            // its box is the result.
            r = layoutMathNode(b.forStyle(i), zz, s, jl, k)
        } else if (b is StyledGroupNode) {
            r = layoutMathRows(b.items, StyleOverrides.apply(zz, b.style), s, jl, null, k)
        } else if (b is SizeNode) {
            val a = b.items
            // Size kinds map to fixed factors of baseFontSize rather than the current size, and
            // the result is scaled by the level's scale(). Example: kind 6 at a level whose scale
            // is 0.7 gives 1.44 × 0.7 ≈ 1.008 times the base size.
            f = when (b.kind.ordinal) {
                0 -> 0.5f
                1 -> 0.7f
                2 -> 0.8f
                3 -> 0.9f
                4 -> 1.0f
                5 -> f
                6 -> 1.44f
                7 -> 1.728f
                8 -> 2.074f
                9 -> 2.488f
                else -> NoBranch.fail()
            }
            val b2 = zz.baseFontSize
            TextUnitChecks.requireArithmetic(b2)
            val d = TextUnitMath.times(f, b2, b2 and 0xff00000000L)
            val a1 = e.scale()
            TextUnitChecks.requireArithmetic(d)
            r = layoutMathRows(
                a,
                MathRenderStyle.copyWith(zz, TextUnitMath.times(a1, d, d and 0xff00000000L), 0L, null, false, null,
                    null, null, null, false, null, null, null, 65534),
                s, jl, null, k
            )
        } else if (b is EnvironmentNode) {
            r = layoutMathOperator(b, layoutMathRows(b.items, zz, s, jl, null, k), zz, s, jl)
        } else if (b is TextStyleNode) {
            r = layoutMathRows(
                b.items,
                MathRenderStyle.copyWith(zz, 0L, 0L, MathStyleLevel.TEXT, false, null, null, null, null, false, null,
                    null, null, 65359),
                s, jl, null, k
            )
        } else if (b is DisplayStyleNode) {
            r = layoutMathRows(
                b.items,
                MathRenderStyle.copyWith(zz, 0L, 0L, MathStyleLevel.DISPLAY, false, null, null, null, null, false, null,
                    null, null, 65487),
                s, jl, null, k
            )
        } else if (b is LapNode) {
            val r1 = layoutMathRows(b.items, zz, s, jl, null, k)
            // Lap boxes keep the child's height and ascent but report zero width, so neighbouring
            // boxes are placed over the content. The drawer kind passed to LapDrawer differs per
            // lap kind.
            r = when (b.kind.ordinal) {
                0 -> MathBox(0.0f, r1.height, r1.ascent, 0.0f, LapDrawer(r1, 2))
                1 -> MathBox(0.0f, r1.height, r1.ascent, 0.0f, LapDrawer(r1, 3))
                2 -> MathBox(0.0f, r1.height, r1.ascent, 0.0f, LapDrawer(r1, 4))
                else -> NoBranch.fail()
            }
        } else if (b is BoxNode) {
            val e1 = b.raise
            when (b.kind.ordinal) {
                // Raise: the child's ascent grows by the parsed dimension. A result below zero
                // pushes the box down by max so the ascent stays non-negative. Example: ascent 10
                // raised by -15 gives f1 = -5, shift 5, ascent 0 and height max(h + 5, 0).
                0 -> {
                    val r1 = layoutMathRows(b.items, zz, s, jl, null, k)
                    val c4 = MathMetrics.parseDimension(e1 ?: "", zz, jl)
                    val f1 = r1.ascent + c4
                    val max = Math.max(-f1, 0.0f)
                    val f2 = f1 + max
                    val max1 = Math.max(r1.height + max, f2)
                    r = MathBox(r1.width, max1, f2, 0.0f, RaiseDrawer(r1, max, 1))
                }
                1 -> {
                    // Rule box: negative width and height become 0, the raise shifts the rule, and
                    // the same clamp keeps the ascent at or above zero.
                    val c4 = b.width
                    var c5 = MathMetrics.parseDimension(c4 ?: "", zz, jl)
                    if (c5 < 0.0f) {
                        c5 = 0.0f
                    }
                    val d1 = b.height
                    var c6 = MathMetrics.parseDimension(d1 ?: "", zz, jl)
                    if (c6 < 0.0f) {
                        c6 = 0.0f
                    }
                    val f1 = MathMetrics.parseDimension(e1 ?: "", zz, jl) + c6
                    val max = Math.max(-f1, 0.0f)
                    val f2 = f1 + max
                    val max1 = Math.max(max + c6, f2)
                    r = MathBox(c5, max1, f2, 0.0f, RuleDrawer(zz, max, c5, c6))
                }
                else -> NoBranch.fail()
            }
        } else if (b is DirectionNode) {
            val h = when (b.direction.ordinal) {
                0 -> TextDirection.RTL
                1 -> TextDirection.LTR
                else -> NoBranch.fail()
            }
            val zz1 = MathRenderStyle.copyWith(zz, 0L, 0L, null, false, null, null, null, null, false, null, null, h, 32767)
            r = layoutMathRows(b.items, zz1, s, jl, null, k)
        } else {
            // Node types not handled above yield an empty zero-size box rather than failing.
            r = MathBox(0.0f, 0.0f, 0.0f, 0.0f, EmptyDrawer(24))
        }
        if (k != null) {
            k.store(b, zz, r)
        }
        return r
    }

    /**
     * Stacks rows from top to bottom. Each row is laid out by layoutMathRows and placed at the sum
     * of the earlier heights plus one lineGap per earlier row; the box is as wide as the widest
     * row, and its height leaves out the gap after the last row. Example: heights 10 and 12 with
     * gap 4 give offsets [0, 14] and height 26. The reported ascent is the last row's, or 0 when
     * there are no rows.
     */
    @JvmStatic
    fun layoutMathSequence(list: List<List<MathNode>>, zz: MathRenderStyle, s: GlyphMeasurer, jl: PixelDensity, k: LayoutCache?): MathBox {
        val list1 = ArrayList<MathBox>(list.size)
        for (list2 in list) {
            list1.add(layoutMathRows(list2, zz, s, jl, null, k))
        }
        val iterator = list1.iterator()
        val maxWidth: Float? = if (!iterator.hasNext()) {
            null
        } else {
            var a = iterator.next().width
            while (iterator.hasNext()) {
                a = Math.max(a, iterator.next().width)
            }
            a
        }
        val f1 = 0.0f
        val f = maxWidth ?: 0.0f
        val c = MathMetrics.lineGap(zz, jl)
        var f2 = 0.0f
        val arrayList = ArrayList<Float>(list1.size)
        for (box in list1) {
            val f3 = box.height + c + f2
            arrayList.add(f2)
            f2 = f3
        }
        val f4 = if (arrayList.isNotEmpty()) f2 - c else f2
        val c3 = list1.lastOrNull()?.ascent ?: f1
        return MathBox(f, f4, c3, 0.0f, StackDrawer(2, list1, arrayList))
    }

    /**
     * Combines the scope's context with p, then adds Dispatchers.Default when the result has no
     * ContinuationInterceptor. A result that already is Dispatchers.Default, or that carries any
     * interceptor, is returned as is.
     */
    @JvmStatic
    fun newScopeContext(z: CoroutineScope, p: CoroutineContext): CoroutineContext {
        val p1 = combineContexts(z.coroutineContext, p, true)
        val a = Dispatchers.Default
        return if (p1 !== a && p1[ContinuationInterceptor] == null) p1.plus(a) else p1
    }

    /** Parses an ISO-8601 duration such as "PT1H30M" or "-P2DT0.5S". */
    @JvmStatic
    fun parseIsoDuration(s: String): Long {
        // Returns a packed duration value, as produced by longToDuration. Every malformed input
        // goes through Failures.illegalArgument, and the 0L after it is returned only if that call
        // returns.
        if (s.length != 0) {
            val charAt = s[0]
            val i: Int
            val i1: Int
            // i is where 'P' must stand (1 after a leading sign, else 0), and i1 is 1 only for a
            // leading '-'.
            if (charAt != '+') {
                i = if (charAt != '-') 0 else 1
                i1 = i
            } else {
                i1 = 0
                i = 1
            }
            if (s.length > i) {
                if (s[i] == 'P') {
                    var i2 = i + 1
                    // 'P' must be followed by at least one component, so "P" and "-P" are
                    // rejected.
                    if (i2 != s.length) {
                        var i3 = 0
                        var cs: DurationUnit? = null
                        var l = 0L
                        var l1 = 0L
                        while (i2 < s.length) {
                            val charAt1 = s[i2]
                            // 'T' may appear once and must be followed by more text. It sets i3,
                            // switching to the time part, where H, M and S are allowed and D is
                            // not.
                            if (charAt1 == 'T') {
                                if (i3 == 0) {
                                    i2++
                                    if (i2 != s.length) {
                                        i3 = 1
                                        continue
                                    }
                                }
                                Failures.illegalArgument("")
                                return 0L
                            }
                            val c = DigitLimits.LONG
                            val charAt2 = s[i2]
                            var i4: Int
                            val i5: Int
                            // Each component may carry its own sign, and i5 applies that sign to
                            // that component only.
                            if (charAt2 != '+') {
                                if (charAt2 == '-') {
                                    i4 = i2 + 1
                                    i5 = -1
                                } else {
                                    i4 = i2
                                    i5 = 1
                                }
                            } else {
                                i4 = i2 + 1
                                i5 = 1
                            }
                            // Leading zeros are skipped before digits are accumulated.
                            while (i4 < s.length && s[i4] == '0') {
                                i4++
                            }
                            var l2 = 0L
                            // component value, saturated when it does not fit
                            while (true) {
                                if (i4 < s.length) {
                                    var charAt3 = s[i4].code
                                    if (48 <= charAt3 && charAt3 < 58) {
                                        charAt3 -= 48
                                        val a = c.maxQuotient
                                        // The value is built as l2 * 10 + digit, written as shl 3
                                        // plus shl 1, while it stays within DigitLimits.LONG. An
                                        // overflowing number consumes its remaining digits and
                                        // saturates to 4611686018427387903, provided more text
                                        // follows.
                                        if (l2 <= a && (l2 != a || charAt3 <= c.maxLastDigit)) {
                                            l2 = (l2 shl 3) + (l2 shl 1) + charAt3
                                            i4++
                                            continue
                                        }
                                        while (i4 < s.length) {
                                            val charAt4 = s[i4]
                                            if ('0' > charAt4 || charAt4 >= ':') {
                                                break
                                            }
                                            i4++
                                        }
                                        if (i4 != s.length && i4 != i2 + (if (charAt1 != '+' && charAt1 != '-') 0 else 1)) {
                                            l2 = 4611686018427387903L
                                            break
                                        }
                                        Failures.illegalArgument("")
                                        return 0L
                                    }
                                }
                                // A component needs at least one digit, and the text must continue
                                // after the digits with a unit letter or '.'.
                                if (i4 == s.length || i4 == i2 + (if (charAt1 != '+' && charAt1 != '-') 0 else 1)) {
                                    Failures.illegalArgument("")
                                    return 0L
                                }
                                break
                            }
                            val charAt3 = s[i4]
                            var cs2: DurationUnit? = DurationUnit.SECONDS
                            // Fraction digits are accepted only before 'S'. The first six are
                            // scaled to six places (i8) and up to nine more to nine places (i10),
                            // so d counts units of 10^-15 s. Example: ".5S" gives i8 = 500000, i10
                            // = 0 and d = 5e14, which becomes 500000000 nanoseconds in l1.
                            if (charAt3 == '.') {
                                val i6 = i4 + 1
                                i4 += 7
                                val min = Math.min(i4, s.length)
                                var i7 = i6
                                var i8 = 0
                                while (i7 < min) {
                                    var charAt4 = s[i7].code
                                    if (48 > charAt4 || charAt4 >= 58) {
                                        break
                                    }
                                    charAt4 -= 48
                                    i8 = charAt4 + ((i8 shl 3) + (i8 shl 1))
                                    i7++
                                }
                                val i9 = 6 - (i7 - i6)
                                for (i10 in 0 until i9) {
                                    i8 = (i8 shl 1) + (i8 shl 3)
                                }
                                val min1 = Math.min(i7 + 9, s.length)
                                i4 = i7
                                var i10 = 0
                                while (i4 < min1) {
                                    var charAt4 = s[i4].code
                                    if (48 > charAt4 || charAt4 >= 58) {
                                        break
                                    }
                                    charAt4 -= 48
                                    i10 = charAt4 + ((i10 shl 3) + (i10 shl 1))
                                    i4++
                                }
                                val i11 = 9 - (i4 - i7)
                                for (i12 in 0 until i11) {
                                    i10 = (i10 shl 1) + (i10 shl 3)
                                }
                                // Digits beyond the fifteenth fractional place are skipped without
                                // affecting the value.
                                while (i4 < s.length) {
                                    val charAt4 = s[i4]
                                    if ('0' > charAt4 || charAt4 >= ':') {
                                        break
                                    }
                                    i4++
                                }
                                // A '.' must be followed by at least one digit and then the unit
                                // 'S'.
                                if (i4 == i6 || i4 == s.length || s[i4] != 'S') {
                                    Failures.illegalArgument("")
                                    return 0L
                                }
                                val l3 = i5.toLong()
                                val d = (i8 * 1000000000L + i10).toDouble()
                                val t: Long = when (cs2.ordinal) {
                                    0 -> (d * 1e-15).roundToLong()
                                    1 -> (d * 1e-12).roundToLong()
                                    2 -> (d * 1e-09).roundToLong()
                                    3 -> (d * 1e-06).roundToLong()
                                    4 -> (d * 6e-05).roundToLong()
                                    5 -> (d * 0.0036).roundToLong()
                                    6 -> (d * 0.0864).roundToLong()
                                    else -> {
                                        ErrorReporter.unknownValue(cs2, "Unknown unit: ")
                                        0L
                                    }
                                }
                                l1 = t * l3
                            }
                            val charAt4 = s[i4]
                            val cs3 = DurationUnit.DAYS
                            // Only D, H, M and S are unit letters; any other letter throws
                            // IllegalArgumentException directly rather than going through
                            // Failures.
                            if (charAt4 != 'D') {
                                if (charAt4 != 'H') {
                                    if (charAt4 != 'M') {
                                        if (charAt4 != 'S') {
                                            cs2 = null
                                        }
                                    } else {
                                        cs2 = DurationUnit.MINUTES
                                    }
                                } else {
                                    cs2 = DurationUnit.HOURS
                                }
                            } else {
                                cs2 = cs3
                            }
                            if (cs2 == null) {
                                val s1 = "Unknown duration unit short name: " + s[i4]
                                throw IllegalArgumentException(s1)
                            }
                            // Units must strictly decrease from left to right, so "PT1M1H" and
                            // repeats such as "PT1M2M" are rejected.
                            if (cs != null && cs.compareTo(cs2) <= 0) {
                                Failures.illegalArgument("Unexpected order of duration components")
                                return 0L
                            }
                            // Days may only appear before 'T' and are assigned. Hours, minutes and
                            // seconds may only appear after it and are added with saturation. A
                            // sum equal to 9223372036854759646, which addDurationsSaturated
                            // returns for saturated inputs of opposite sign, is rejected.
                            if (cs2 == cs3) {
                                if (i3 != 0) {
                                    Failures.illegalArgument("")
                                    return 0L
                                }
                                l = DurationConversions.toMillis(l2, cs2) * i5
                            } else {
                                if (i3 == 0) {
                                    Failures.illegalArgument("")
                                    return 0L
                                }
                                l = addDurationsSaturated(l, DurationConversions.toMillis(l2, cs2) * i5)
                                if (l == 9223372036854759646L) {
                                    Failures.illegalArgument("")
                                    return 0L
                                }
                            }
                            i2 = i4 + 1
                            cs = cs2
                        }
                        // The whole parts, in milliseconds, and the fraction, in nanoseconds, are
                        // combined. A leading '-' negates the total, except for the single value
                        // DurationMath.NEGATION_EXEMPT, which is returned as is. Example:
                        // "PT1H30M" sums to 5400000 ms before packing.
                        var g = DurationMath.plus(
                            longToDuration(l, DurationUnit.MILLISECONDS),
                            longToDuration(l1, DurationUnit.NANOSECONDS)
                        )
                        if (i1 != 0) {
                            if (g == DurationMath.NEGATION_EXEMPT) {
                                return g
                            }
                            g = DurationMath.negate(g)
                        }
                        return g
                    }
                    Failures.illegalArgument("")
                    return 0L
                }
                Failures.illegalArgument("")
                return 0L
            }
            Failures.illegalArgument("No components")
            return 0L
        }
        Failures.illegalArgument("The string is empty")
        return 0L
    }

    /**
     * Rounds to nearest, with halves going away from zero, by adding ±0.5 and truncating: 2.5
     * gives 3, -2.5 gives -3 and -2.4 gives -2. Results outside the Int range clamp, as
     * Float.toInt does.
     */
    @JvmStatic
    fun roundHalfAwayFromZero(f: Float): Int {
        return (f + (if (f < 0.0f) -0.5f else 0.5f)).toInt()
    }

    /**
     * Plain Int total: overflow wraps around as Int addition does, and an empty array gives 0.
     */
    @JvmStatic
    fun sum(values: IntArray): Int {
        var i = 0
        for (i1 in values) {
            i += i1
        }
        return i
    }

    /**
     * Title-cases one char using Locale.ROOT. When uppercasing expands the char to several, the
     * first stays upper case and the rest are lowercased, so 'ß' becomes "SS" and then "Ss";
     * U+0149 keeps its full uppercase form. Single-char results use Character.toTitleCase, which
     * differs from uppercase for digraphs such as 'ǆ', giving 'ǅ'.
     */
    @JvmStatic
    fun titlecase(c: Char): String {
        val s = c.toString()
        val locale = Locale.ROOT
        val s1 = s.uppercase(locale)
        if (s1.length > 1) {
            if (c == '\u0149') {
                return s1
            }
            val charAt = s1[0]
            val s2 = s1.substring(1).lowercase(locale)
            return charAt + s2
        }
        return Character.toTitleCase(c).toString()
    }

    /**
     * Composable that shows a full-width text button for model reference s and can open
     * ModelPickerSheet. The parsed reference, and a Boolean state that decides whether the sheet
     * is shown, are remembered and rebuilt whenever s changes. The button is enabled only when z
     * is true and s parsed. w is wrapped together with that state into the callback handed to the
     * sheet.
     */
    @JvmStatic
    fun AsyncImageBlock(s: String, z: Boolean, w: Callback, hb: UiComposer, i: Int, i1: Int) {
        var zValue = z
        hb.startRestartGroup(129850153)
        // Each argument adds a changed or unchanged bit pattern: 4 or 2 for s, 32 or 16 for z
        // (0x30 when z is defaulted), 256 or 128 for w.
        val i2 = i or (if (hb.changed(s)) 4 else 2)
        val i3 = i1 and 2
        val i4 = if (i3 != 0) {
            i2 or 0x30
        } else {
            i2 or (if (hb.changed(zValue)) 32 else 16)
        }
        val i5 = (if (hb.changedInstance(w)) 256 else 128) or i4
        // 146 is 2 + 16 + 128, the sum of the three unchanged patterns, so the body may be skipped
        // only when no argument changed.
        if (hb.shouldExecute(i5 and 1, (i5 and 0x93) != 146)) {
            // Bit 2 of i1 marks z as omitted, and z then defaults to true.
            if (i3 != 0) {
                zValue = true
            }
            val i6 = i5 and 0xe
            val i7 = if (i6 == 4) 1 else 0
            var o = hb.rememberedValue()
            val a = ComposerConstants.EMPTY
            // runCatching turns parse failures into null, so a bad reference disables the button
            // instead of throwing.
            if (i7 != 0 || o === a) {
                o = runCatching { ModelRefParser.parse(s) }.getOrNull()
                hb.updateRememberedValue(o)
            }
            val gd = o as ParsedModelRef?
            val i8 = if (i6 == 4) 1 else 0
            var o1 = hb.rememberedValue()
            if (i8 != 0 || o1 === a) {
                o1 = StateFactory.mutableStateOf(false)
                hb.updateRememberedValue(o1)
            }
            val cy = o1 as ObservableState
            val z1 = zValue && gd != null
            val eu = SizeModifiers.fillMaxWidth(ModifierRoot.INSTANCE, 1.0f)
            val f = hb.changed(cy)
            var o2 = hb.rememberedValue()
            if (f || o2 === a) {
                o2 = StateAction(cy, 4)
                hb.updateRememberedValue(o2)
            }
            UiHelpers.textButton(o2 as Callback, eu, z1, null, null, null, null, ChatSingletons.chipLabel, hb, 805306416, 504)
            // The sheet is composed only while the state is true and a parsed reference exists.
            if (cy.value as Boolean && gd != null) {
                hb.startReplaceGroup(-1399088875)
                val a1 = gd.provider
                val f1 = hb.changed(cy)
                var o3 = hb.rememberedValue()
                if (f1 || o3 === a) {
                    o3 = StateAction(cy, 7)
                    hb.updateRememberedValue(o3)
                }
                val w1 = o3 as Callback
                val z2 = hb.changed(cy) or ((i5 and 0x380) == 256)
                var o4 = hb.rememberedValue()
                if (z2 || o4 === a) {
                    o4 = CallbackAction(w, cy, 2)
                    hb.updateRememberedValue(o4)
                }
                ModelPickerSheet(a1, w1, o4 as Callback, hb, 0)
                hb.endGroup(false)
            } else {
                hb.startReplaceGroup(-1398869767)
                hb.endGroup(false)
            }
        } else {
            hb.skipToGroupEnd()
        }
        val ww = hb.endRestartGroup()
        if (ww != null) {
            ww.updateBlock = ChipRestart(s, zValue, w, i, i1)
        }
    }

    /**
     * Builds plain-text ClipData from annotated text, keeping each span style as an Annotation
     * span. Each style is written into a fresh Parcel as a tag byte plus a value, and only fields
     * that are set are written: 1 foreground, 2 font size, 3 weight, 4 style, 5 synthesis, 6
     * feature settings, 7 letter spacing, 8 baseline shift, 9 geometric transform, 10 background,
     * 11 decoration, 12 shadow. Null input gives null, and text without spans is put in the clip
     * as is.
     */
    @JvmStatic
    fun toClipboardText(cp1: AnnotatedText?): ClipEntryHolder? {
        if (cp1 == null) {
            return null
        }
        var o = cp1.spanStyles
        val m = emptyList<RangeItem>()
        val list = o ?: m
        var spannedSpans: CharSequence = cp1.text
        if (list.isNotEmpty()) {
            val spannable = SpannableString(spannedSpans)
            val nu = SpanEncoder(1)
            nu.parcel = Parcel.obtain()
            if (o == null) {
                o = m
            }
            val size = o.size
            for (i in 0 until size) {
                val bp = o[i]
                val aVar = bp.item as SpanStyleData
                val start = bp.start
                val end = bp.end
                // Each span gets a new Parcel, so one span's bytes never run into the next one's
                // encoding.
                nu.parcel.recycle()
                nu.parcel = Parcel.obtain()
                val a1 = aVar.foreground
                val l = aVar.background
                val h = aVar.letterSpacing
                val b1 = aVar.fontSize
                val b2 = a1.color()
                val l1 = ColorValue.UNSPECIFIED
                if (!ColorValue.sameColor(b2, l1)) {
                    nu.encodeByte(1.toByte())
                    nu.parcel.writeLong(aVar.foreground.color())
                }
                val c1 = TextUnitValues.UNSPECIFIED
                val a2 = TextUnitValues.sameUnit(b1, c1)
                var i1 = 2
                if (!a2) {
                    nu.encodeByte(2.toByte())
                    nu.encodeTextUnit(b1)
                }
                val c2 = aVar.fontWeight
                if (c2 != null) {
                    nu.encodeByte(3.toByte())
                    nu.parcel.writeInt(c2.weight)
                }
                val d = aVar.fontStyle
                if (d != null) {
                    val a3 = d.value
                    nu.encodeByte(4.toByte())
                    // Style value 1 is written as 1; every other value, including 0, is written as
                    // 0.
                    nu.encodeByte(if (a3 == 0 || a3 != 1) 0.toByte() else 1.toByte())
                }
                val e = aVar.fontSynthesis
                if (e != null) {
                    val a3 = e.value
                    nu.encodeByte(5.toByte())
                    // Synthesis values are remapped: 0 becomes 0, 65535 becomes 1, 1 becomes 2
                    // (the initial i1), 2 becomes 3, and anything else becomes 0.
                    if (a3 != 0) {
                        if (a3 == 65535) {
                            i1 = 1
                        } else if (a3 != 1) {
                            i1 = if (a3 == 2) 3 else 0
                        }
                    } else {
                        i1 = 0
                    }
                    nu.encodeByte(i1.toByte())
                }
                val g = aVar.fontFeatureSettings
                if (g != null) {
                    nu.encodeByte(6.toByte())
                    nu.parcel.writeString(g)
                }
                if (!TextUnitValues.sameUnit(h, c1)) {
                    nu.encodeByte(7.toByte())
                    nu.encodeTextUnit(h)
                }
                val i2 = aVar.baselineShift
                if (i2 != null) {
                    val a3 = i2.multiplier
                    nu.encodeByte(8.toByte())
                    nu.encodeFloat(a3)
                }
                val j = aVar.textGeometricTransform
                if (j != null) {
                    nu.encodeByte(9.toByte())
                    nu.encodeFloat(j.scaleX)
                    nu.encodeFloat(j.skewX)
                }
                if (!ColorValue.sameColor(l, l1)) {
                    nu.encodeByte(10.toByte())
                    nu.parcel.writeLong(l)
                }
                val m1 = aVar.textDecoration
                if (m1 != null) {
                    nu.encodeByte(11.toByte())
                    nu.parcel.writeInt(m1.mask)
                }
                val n1 = aVar.shadow
                if (n1 != null) {
                    nu.encodeByte(12.toByte())
                    nu.parcel.writeLong(n1.color)
                    val b3 = n1.offset
                    // The shadow offset Long packs x in its high 32 bits and y in its low 32 bits,
                    // each holding a float's raw bits.
                    nu.encodeFloat(java.lang.Float.intBitsToFloat((b3 shr 32).toInt()))
                    nu.encodeFloat(java.lang.Float.intBitsToFloat((b3 and 0xffffffffL).toInt()))
                    nu.encodeFloat(n1.blurRadius)
                }
                val encoded = Base64.encodeToString(nu.parcel.marshall(), 0)
                // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge of
                // the range is not absorbed into the annotation.
                spannable.setSpan(Annotation("androidx.compose.text.SpanStyle", encoded), start, end, 33)
            }
            spannedSpans = spannable
        }
        // The styled spans travel inside the CharSequence of a plain-text clip labelled "plain
        // text".
        val clipData = ClipData.newPlainText("plain text", spannedSpans)
        return ClipEntryHolder(clipData)
    }

    /**
     * Composable dialog for provider qk. It remembers these states once per composition, and none
     * of them is reset when qk changes: a tab state seeded from the provider's catalog defaults
     * (ProviderDefaults.FALLBACK when qk is not listed), two Boolean flags, two nullable states
     * and a coroutine scope. A second dialog appears whenever the Int state cy5 is non-null; its
     * first callback is StateAction(cy5, 10).
     */
    @JvmStatic
    fun ModelPickerSheet(qk: ModelProvider, w: Callback, w1: Callback, hb: UiComposer, i: Int) {
        val a = ComposerConstants.EMPTY
        hb.startRestartGroup(2054505323)
        val i1 = i or (if (hb.changedInstance(qk)) 4 else 2) or (if (hb.changedInstance(w)) 32 else 16) or
            (if (hb.changedInstance(w1)) 256 else 128)
        val i2 = 1
        if (hb.shouldExecute(i1 and 1, (i1 and 0x93) != 146)) {
            var o = hb.rememberedValue()
            if (o === a) {
                val t = ProviderCatalog.entries.firstOrNull { it.provider == qk }
                o = StateFactory.mutableStateOf(PickerTabs.initialTab((t?.defaults ?: ProviderDefaults.FALLBACK).tab))
                hb.updateRememberedValue(o)
            }
            val cy = o as ObservableState
            var o1 = hb.rememberedValue()
            if (o1 === a) {
                o1 = StateFactory.mutableStateOf(false)
                hb.updateRememberedValue(o1)
            }
            val cy1 = o1 as ObservableState
            var o2 = hb.rememberedValue()
            if (o2 === a) {
                o2 = StateFactory.mutableStateOf(false)
                hb.updateRememberedValue(o2)
            }
            val cy2 = o2 as ObservableState
            var o3 = hb.rememberedValue()
            if (o3 === a) {
                o3 = StateFactory.mutableStateOf(null)
                hb.updateRememberedValue(o3)
            }
            val cy4 = o3 as ObservableState
            var o4 = hb.rememberedValue()
            if (o4 === a) {
                o4 = StateFactory.mutableStateOf(null)
                hb.updateRememberedValue(o4)
            }
            val cy5 = o4 as ObservableState
            var o5 = hb.rememberedValue()
            if (o5 === a) {
                o5 = Effects.rememberScope(hb)
                hb.updateRememberedValue(o5)
            }
            val z = o5 as CoroutineScope
            // The action that wraps w and cy2 is rebuilt only when the change bits for w report a
            // new instance.
            val i3 = if ((i1 and 0x70) != 32) 0 else i2
            var o6 = hb.rememberedValue()
            if (i3 != 0 || o6 === a) {
                o6 = CallbackAction(w, cy2, 3)
                hb.updateRememberedValue(o6)
            }
            Dialogs.alertDialog(
                o6 as Callback,
                ComposableLambdas.remember(-886655053, SheetContent(z, qk, w1, cy2, cy, cy4, 3), hb),
                null,
                ComposableLambdas.remember(1620442421, DismissContent(w, cy2, 2), hb),
                null,
                ChatSingletons.pickerTitle,
                ComposableLambdas.remember(-1061362312, SheetContent(qk, cy, cy2, cy4, cy1, cy5, 4), hb),
                null, 0L, 0L, 0L, 0L, 0.0f, null, hb, 1772592, 0, 16276
            )
            val value = cy5.value as Int?
            if (value == null) {
                hb.startReplaceGroup(-1805619918)
                hb.endGroup(false)
            } else {
                hb.startReplaceGroup(-1805619917)
                val intValue = value
                var o7 = hb.rememberedValue()
                if (o7 === a) {
                    o7 = StateAction(cy5, 10)
                    hb.updateRememberedValue(o7)
                }
                Dialogs.alertDialog(
                    o7 as Callback,
                    ComposableLambdas.remember(-106763095, EntryLambda(intValue, cy, cy5, cy4), hb),
                    null,
                    ComposableLambdas.remember(16518571, StateContent(cy5, 21), hb),
                    null,
                    ChatSingletons.detailTitle,
                    ChatSingletons.detailText,
                    null, 0L, 0L, 0L, 0L, 0.0f, null, hb, 1772598, 0, 16276
                )
                hb.endGroup(false)
            }
        } else {
            hb.skipToGroupEnd()
        }
        val ww = hb.endRestartGroup()
        if (ww != null) {
            ww.updateBlock = RestartAction(qk, w, w1, i, 16)
        }
    }

    /**
     * Packs an Int count of durationUnit. Units up to seconds go straight to nanoseconds and are
     * shifted left, leaving the low bit 0. Even Int.MAX_VALUE seconds, about 2.1e18 ns, stays
     * below the 4.6e18 limit that longToDuration checks. Coarser units go through longToDuration.
     * Example: 3 SECONDS becomes 3000000000 ns, packed as 6000000000.
     */
    @JvmStatic
    fun intToDuration(i: Int, durationUnit: DurationUnit): Long {
        if (durationUnit.compareTo(DurationUnit.SECONDS) <= 0) {
            val convert = TimeUnit.NANOSECONDS.convert(i.toLong(), durationUnit.timeUnit)
            return convert shl 1
        }
        return longToDuration(i.toLong(), durationUnit)
    }

    /**
     * Composable card for a migration plan, with a confirmation dialog. The targets shown are the
     * non-blank profile names from plan.profiles, or plan.liveServed (empty when null) if no
     * profile has one. The Boolean state that shows the dialog is recreated when plan changes, so
     * a new plan starts with the dialog hidden. The dialog's confirm callback wraps w together
     * with that state.
     */
    @JvmStatic
    fun GatewayMigrationSection(plan: GatewayMigrationPlan, w: Callback, hb: UiComposer, i: Int) {
        hb.startRestartGroup(1008011796)
        val i1 = if ((i and 6) == 0) {
            (if (if ((i and 8) == 0) hb.changed(plan) else hb.changedInstance(plan)) 4 else 2) or i
        } else {
            i
        }
        val mutMask = if ((i and 0x30) == 0) i1 or (if (hb.changedInstance(w)) 32 else 16) else i1
        if (hb.shouldExecute(mutMask and 1, (mutMask and 0x13) != 18)) {
            // i3 is 1 when the change bits for plan say it differs, which forces a fresh state.
            val i3 = if ((mutMask and 0xe) != 4 && ((mutMask and 8) == 0 || !hb.changed(plan))) 0 else 1
            var o = hb.rememberedValue()
            val a = ComposerConstants.EMPTY
            if (i3 != 0 || o === a) {
                o = StateFactory.mutableStateOf(false)
                hb.updateRememberedValue(o)
            }
            val cp = o as ObservableState
            val mapped = ArrayList<String>()
            var targets: List<String> = mapped
            for (item: GatewayMigrationProfile in plan.profiles) {
                var profile = item.profile
                if (profile == null || profile.isBlank()) {
                    profile = null
                }
                if (profile != null) {
                    mapped.add(profile)
                }
            }
            if (mapped.isEmpty()) {
                val liveServed = plan.liveServed
                targets = liveServed ?: emptyList()
            }

            CardComposables.card(
                SizeModifiers.fillMaxWidth(ModifierRoot.INSTANCE, 1.0f), null,
                CardColorDefaults.colors((hb.consume(ColorSchemeLocals.LOCAL) as AppColorScheme).surfaceContainer, hb),
                null, null,
                ComposableLambdas.remember(216776418, CardContent(targets, plan, cp, 8), hb),
                hb, 196614, 26
            )
            if (cp.value as Boolean) {
                hb.startReplaceGroup(-727904370)
                val s1 = Resources.stringResource(R.string.system_migration_confirm_title, hb)
                val s2 = Resources.stringResource(R.string.system_migration_confirm_description, hb)
                val flag = hb.changed(cp) or ((mutMask and 0x70) == 32)
                var o1 = hb.rememberedValue()
                if (flag || o1 === a) {
                    o1 = CallbackAction(w, cp, 5)
                    hb.updateRememberedValue(o1)
                }
                val confirmAction = o1 as Callback
                val flag2 = hb.changed(cp)
                var o2 = hb.rememberedValue()
                if (flag2 || o2 === a) {
                    o2 = StateAction(cp, 19)
                    hb.updateRememberedValue(o2)
                }
                CardComposables.confirmDialog(
                    s1, s2, confirmAction, o2 as Callback, null,
                    Resources.stringResource(R.string.system_migration_start, hb), null, false, null, hb, 0, 976
                )
                hb.endGroup(false)
            } else {
                hb.startReplaceGroup(-727473842)
                hb.endGroup(false)
            }
        } else {
            hb.skipToGroupEnd()
        }
        val ww = hb.endRestartGroup()
        if (ww != null) {
            ww.updateBlock = PlanRestart(plan, w, i, 10)
        }
    }

    /**
     * Packs l of durationUnit. If l converts to nanoseconds within ±4611686018426999999, the
     * result is those nanoseconds shifted left, with the low bit 0. Otherwise it is stored as
     * milliseconds through durationOfMillis: coarse units convert the magnitude with
     * DurationConversions.toMillis and reapply the sign, while finer units convert with TimeUnit
     * and clamp to ±4611686018427387903. Example: 5e18 NANOSECONDS is out of range, becomes 5e12
     * ms and is packed as 10000000000001.
     */
    @JvmStatic
    fun longToDuration(l: Long, durationUnit: DurationUnit): Long {
        val m = durationUnit.timeUnit
        val unit = TimeUnit.NANOSECONDS
        // convertMax is the limit expressed in the caller's unit, truncated by TimeUnit.convert;
        // for MILLISECONDS it is 4611686018426.
        val convertMax = m.convert(4611686018426999999L, unit)
        if (-convertMax <= l && l <= convertMax) {
            val convertD = unit.convert(l, m)
            return convertD shl 1
        }
        if (durationUnit.compareTo(DurationUnit.MILLISECONDS) >= 0) {
            // Long.MIN_VALUE is raised by one before Math.abs because its absolute value does not
            // fit in a Long.
            val l1 = java.lang.Long.signum(l).toLong()
            return durationOfMillis(
                DurationConversions.toMillis(Math.abs(if (l < -9223372036854775807L) -9223372036854775807L else l), durationUnit) * l1
            )
        }
        return durationOfMillis(
            TimeUnit.MILLISECONDS.convert(l, m).coerceIn(-4611686018427387903L, 4611686018427387903L)
        )
    }

    /**
     * Composable full-width card on the surfaceContainer colour, whose body is CardContent(ir, w,
     * entry). The body is skipped when none of entry, ir and w reports a change.
     */
    @JvmStatic
    fun HookEntryCard(entry: HookEntry, ir: HookEntryState, w: Callback, hb: UiComposer, i: Int) {
        hb.startRestartGroup(1749174838)
        var mutMask = if ((i and 6) == 0) {
            (if (if ((i and 8) == 0) hb.changed(entry) else hb.changedInstance(entry)) 4 else 2) or i
        } else {
            i
        }
        if ((i and 0x30) == 0) {
            mutMask = mutMask or (if (hb.changed(ir)) 32 else 16)
        }
        if ((i and 0x180) == 0) {
            mutMask = mutMask or (if (hb.changedInstance(w)) 256 else 128)
        }
        if (hb.shouldExecute(mutMask and 1, (mutMask and 0x93) != 146)) {
            CardComposables.card(
                SizeModifiers.fillMaxWidth(ModifierRoot.INSTANCE, 1.0f), null,
                CardColorDefaults.colors((hb.consume(ColorSchemeLocals.LOCAL) as AppColorScheme).surfaceContainer, hb),
                null, null,
                ComposableLambdas.remember(116158632, CardContent(ir, w, entry), hb),
                hb, 196614, 26
            )
        } else {
            hb.skipToGroupEnd()
        }
        val ww = hb.endRestartGroup()
        if (ww != null) {
            ww.updateBlock = EntryLambda(entry, ir, w, i, 20)
        }
    }

    /**
     * Names four specific packed colour-model values; any other value gives "Unknown".
     */
    @JvmStatic
    fun colorSpaceName(l: Long): String {
        return when (l) {
            12884901888L -> "Rgb"
            12884901889L -> "Xyz"
            12884901890L -> "Lab"
            17179869187L -> "Cmyk"
            else -> "Unknown"
        }
    }

    @JvmStatic
    fun createFontFamily(gw: FontSource, s: String): FontFamilyHolder {
        return FontFamilyHolder(s, FontFamilyResolver(gw))
    }

    /**
     * Searches only when j is a coroutine stack frame and p holds the UNDISPATCHED_MARKER key.
     * Starting from j's caller, it follows callerFrame links until it reaches a ContinuationMarker
     * or the chain ends; j itself is never checked. The first UndispatchedCompletion found
     * receives p and o through saveThreadContext and is returned; otherwise the result is null.
     */
    @JvmStatic
    fun findNearestAncestor(j: Continuation<*>, p: CoroutineContext, o: Any?): UndispatchedCompletion? {
        val z = j is CoroutineStackFrame
        var hj: UndispatchedCompletion? = null
        if (z && p[ContextKeys.UNDISPATCHED_MARKER] != null) {
            var b: CoroutineStackFrame = j as CoroutineStackFrame
            while (b !is ContinuationMarker) {
                b = b.callerFrame ?: break
                if (b is UndispatchedCompletion) {
                    hj = b
                    break
                }
            }
            if (hj != null) {
                hj.saveThreadContext(p, o)
            }
            return hj
        }
        return hj
    }

    /**
     * Composable edit dialog for a board. Four states are seeded from the board's name,
     * description, defaultWorkdir (empty string when null) and projectId, and are reseeded
     * whenever board changes; a fifth Boolean state is remembered once. One content lambda gets y,
     * the four states and w; the other gets the states plus list. w is also passed to the dialog
     * directly.
     */
    @JvmStatic
    fun KanbanBoardSection(board: KanbanBoard, list: List<*>, y: BoardSaveCallback, w: Callback, eu: UiModifier, hb: UiComposer, i: Int) {
        hb.startRestartGroup(-2124167509)
        var i1 = if ((i and 6) == 0) {
            (if (if ((i and 8) == 0) hb.changed(board) else hb.changedInstance(board)) 4 else 2) or i
        } else {
            i
        }
        if ((i and 0x30) == 0) {
            i1 = i1 or (if (if ((i and 0x40) == 0) hb.changed(list) else hb.changedInstance(list)) 32 else 16)
        }
        if ((i and 0x180) == 0) {
            i1 = i1 or (if (hb.changedInstance(y)) 256 else 128)
        }
        // 9362 is 2 + 16 + 128 + 1024 + 8192, the sum of the unchanged patterns; OR-ing 0x6000
        // makes the modifier slot always read as unchanged.
        val mutMask = (if ((i and 0xc00) == 0) i1 or (if (hb.changedInstance(w)) 2048 else 1024) else i1) or 0x6000
        val eu1: UiModifier
        if (hb.shouldExecute(mutMask and 1, (mutMask and 0x2493) != 9362)) {
            val i3 = mutMask and 0xe
            val i4 = if (i3 != 4 && ((mutMask and 8) == 0 || !hb.changed(board))) 0 else 1
            var o = hb.rememberedValue()
            val s = ""
            val a = ComposerConstants.EMPTY
            if (i4 != 0 || o === a) {
                val name = board.name
                o = StateFactory.mutableStateOf(name ?: "")
                hb.updateRememberedValue(o)
            }
            val cp = o as ObservableState
            val i5 = if (i3 != 4 && ((mutMask and 8) == 0 || !hb.changed(board))) 0 else 1
            var o1 = hb.rememberedValue()
            if (i5 != 0 || o1 === a) {
                val description = board.description
                o1 = StateFactory.mutableStateOf(description ?: "")
                hb.updateRememberedValue(o1)
            }
            val cp2 = o1 as ObservableState
            val i6 = if (i3 != 4 && ((mutMask and 8) == 0 || !hb.changed(board))) 0 else 1
            var o2 = hb.rememberedValue()
            if (i6 != 0 || o2 === a) {
                val defaultWorkdir = board.defaultWorkdir
                o2 = StateFactory.mutableStateOf(defaultWorkdir ?: s)
                hb.updateRememberedValue(o2)
            }
            val cp3 = o2 as ObservableState
            val i7 = if (i3 != 4 && ((mutMask and 8) == 0 || !hb.changed(board))) 0 else 1
            var o3 = hb.rememberedValue()
            if (i7 != 0 || o3 === a) {
                o3 = StateFactory.mutableStateOf(board.projectId)
                hb.updateRememberedValue(o3)
            }
            val cp4 = o3 as ObservableState
            var o4 = hb.rememberedValue()
            if (o4 === a) {
                o4 = StateFactory.mutableStateOf(false)
                hb.updateRememberedValue(o4)
            }
            val cp5 = o4 as ObservableState
            val kw = ComposableLambdas.remember(-597965981, SheetContent(y, cp, cp2, cp3, cp4, w, 5), hb)
            val kw1 = ComposableLambdas.remember(-125626335, CloseAction(w, 9, 0.toByte()), hb)
            val kw2 = KanbanSingletons.editTitle
            val kw3 = ComposableLambdas.remember(582883134, SheetContent(cp, cp2, cp3, cp5, list, cp4, 6), hb)
            val m = ModifierRoot.INSTANCE
            Dialogs.alertDialog(
                w, kw, m, kw1, null, kw2, kw3, null, 0L, 0L, 0L, 0L, 0.0f, null, hb,
                ((mutMask shr 9) and 0xe) or 0x1b0c30 or ((mutMask shr 6) and 0x380), 0, 16272
            )
            eu1 = m
        } else {
            hb.skipToGroupEnd()
            eu1 = eu
        }
        val ww = hb.endRestartGroup()
        if (ww != null) {
            ww.updateBlock = BoardRestart(board, list, y, w, eu1, i)
        }
    }

    /**
     * Binary search over entries sorted by ascending start. It returns the index whose start
     * equals i2, or the entry whose start is below i2 while the next start is above it. Values
     * before the first start, an empty vector and a single entry all give 0, and values past the
     * last start give the last index. Example: starts [0, 5, 12, 20] with i2 = 13 probe index 1,
     * then index 2, and return 2.
     */
    @JvmStatic
    fun findSegmentIndex(i2: Int, ey: ObjectVector): Int {
        var i3: Int = ey.size - 1
        var i4 = 0
        while (i4 < i3) {
            val i5 = (i3 - i4) / 2 + i4
            val a = (ey.content[i5] as IntervalEntry).start
            if (a == i2) {
                return i5
            }
            if (a >= i2) {
                i3 = i5 - 1
            } else if (i2 < (ey.content[i5 + 1] as IntervalEntry).start) {
                return i5
            } else {
                i4 = i5 + 1
            }
        }
        return i4
    }

    /**
     * Strips from s the concatenated contents of the messages whose ids are listed, in list2
     * order; ids with no matching message or with null content are skipped. s comes back unchanged
     * when list2 is empty, when the joined text is empty, or when s does not start with it.
     * Example: contents "Hello " and "world" with s = "Hello world!" give "!".
     */
    @JvmStatic
    fun resolveMessageContent(list: List<ChatMessage>, list2: List<String>, s: String): String {
        if (list2.isNotEmpty()) {
            val list3 = ArrayList<String>()
            for (str in list2) {
                val message = list.firstOrNull { UiHelpers.valuesEqual(it.id, str) }
                val content = message?.content
                if (content != null) {
                    list3.add(content)
                }
            }
            val joined = list3.joinToString("")
            if (joined.isNotEmpty() && s.startsWith(joined)) {
                return s.removePrefix(joined)
            }
        }
        return s
    }

    /**
     * Returns a new list with the message added at the end, passed through
     * ChatHistoryUtils.normalize; the input list itself is not modified.
     */
    @JvmStatic
    fun appendMessage(list: List<ChatMessage>, message: ChatMessage): List<ChatMessage> {
        return ChatHistoryUtils.normalize(list + message)
    }

    /**
     * Adds two millisecond counts, with ±4611686018427387903 acting as absorbing bounds. A finite
     * sum is clamped into that range; it cannot overflow Long, since each finite operand is below
     * 2^62. A bound plus a finite value keeps the bound. Two bounds of the same sign give that
     * bound, and of opposite signs give 9223372036854759646. Example: 4611686018427387900 + 10
     * gives 4611686018427387903.
     */
    @JvmStatic
    fun addDurationsSaturated(j: Long, j2: Long): Long {
        if (j != 4611686018427387903L && j != -4611686018427387903L) {
            if (j2 != 4611686018427387903L && j2 != -4611686018427387903L) {
                return (j + j2).coerceIn(-4611686018427387903L, 4611686018427387903L)
            }
            return j2
        }
        if (-4611686018427387903L < j2 && j2 < 4611686018427387903L) {
            return j
        }
        return if ((j xor j2) >= 0L) j else 9223372036854759646L
    }

    /**
     * True when no change in the node's current event is still pressed; an empty change list also
     * gives true.
     */
    @JvmStatic
    fun noPendingActions(qy: PointerAwaitScope): Boolean {
        val list = qy.node.currentEvent.changes
        val size = list.size
        var z = false
        for (i in 0 until size) {
            if (list[i].pressed) {
                z = true
                break
            }
        }
        return !z
    }

    /**
     * Merges a usage response into chat state, keeping previous values where the response has
     * nothing usable. avgTps must be finite and positive, so NaN and infinity fall back.
     * contextUsed and contextMax must be positive, and compressions only needs to be non-null. The
     * response is merged with the previous snapshot through mergeWith and stored as well. Example:
     * contextUsed 0 keeps the old value.
     */
    @JvmStatic
    fun applyUsageSnapshot(rm: ChatUiState, response: UsageSnapshotResponse): ChatUiState {
        var avgTps = response.avgTps
        var l: Long? = null
        // keep only finite, positive throughput values
        if (avgTps == null || !(Math.abs(avgTps) <= Double.MAX_VALUE) || !(avgTps > 0.0)) {
            avgTps = null
        }
        val response1 = response.mergeWith(rm.usageSnapshot)
        val compressions = response.compressions
        val integer = compressions ?: rm.compressions
        var contextUsed = response.contextUsed
        if (contextUsed != null) {
            if (contextUsed <= 0L) {
                contextUsed = null
            }
            if (contextUsed == null) {
                contextUsed = rm.contextUsed
            }
        } else {
            contextUsed = rm.contextUsed
        }
        val contextMax = response.contextMax
        if (contextMax != null) {
            if (contextMax > 0L) {
                l = contextMax
            }
            if (l == null) {
                l = rm.contextMax
            }
        } else {
            l = rm.contextMax
        }
        return ChatUiState.copyWith(rm, null, null, null, null, null, false, false, false, null, null, false, false, false, false,
            null, null, null, null, null, null, null, null, null, null, null, null, null, null, false, false, 0,
            false, false, false, false, false, null, null, false, false, null, null, false, null, null, null, null,
            null, null, false, false, null, contextUsed, l, null, integer, false, null,
            avgTps ?: rm.avgTps, response1, null, null, null, 0L, null, null, null, null, null, false,
            null, false, null, -1, 889192447, 8191)
    }

    /** Suspends until no pointer of the current event is pressed any more. */
    @JvmStatic
    suspend fun awaitAllPointersUp(p: PointerAwaitScope, q: PointerPassKind) {
        // Checking the current event first avoids waiting for a new one when nothing is held.
        // Otherwise each event of pass q is examined until one shows every change released.
        if (noPendingActions(p)) {
            return
        }
        var r = p.awaitEvent(q)
        while (true) {
            val list = r.changes
            var pressed = false
            for (i1 in 0 until list.size) {
                if (list[i1].pressed) {
                    pressed = true
                    break
                }
            }
            if (!pressed) {
                return
            }
            r = p.awaitEvent(q)
        }
    }

    /**
     * Runs handler ma in the caller's coroutine context through a PointerLoopBlock. pm must be a
     * PointerInputNodeImpl, or the cast throws ClassCastException.
     */
    @JvmStatic
    suspend fun awaitPointerInput(pm: PointerInputHost, ma: PointerHandler) {
        val p = coroutineContext
        val dz = PointerLoopBlock(p, ma, null, 1)
        (pm as PointerInputNodeImpl).awaitPointerScope(dz)
    }

    /** Break priority of an operator at the given nesting depth; 1073741823 means no break. */
    @JvmStatic
    fun operatorPriority(i: Int, b: MathNode): Int {
        // Base priorities: relations 0, additive operators 100, multiplicative 200, any other
        // named command 300. Plain symbols and text outside these sets do not allow a break. A
        // space scores -100 and is preferred over every operator at the same depth. Example: "+"
        // at depth 1 gives 500, "=" at depth 0 gives 0.
        val i1: Int = if (b is CommandSymbolNode) {
            when (b.name) {
                "subseteq", "dblcolon", "supseteq", "eqcolon", "approx", "propto", "subset", "supset", "coloneqq",
                "<", "=", ">", "eq", "ge", "gg", "in", "le", "ll", "ne", "ni",
                "\u2208", "\u220b", "\u221d", "\u2237", "\u223c", "\u2243", "\u2245", "\u2248", "\u2254", "\u2255",
                "\u2260", "\u2261", "\u2264", "\u2265", "\u226a", "\u226b", "\u227a", "\u227b", "\u2282", "\u2283",
                "\u2286", "\u2287", "geq", "leq", "neq", "sim", "prec", "succ", "equiv", "varpropto", "eqqcolon",
                "coloneq" -> 0
                "+", "-", "\u00b1", "mp", "pm", "\u2212", "\u2213", "plus", "minus" -> 100
                "\u00b7", "\u00d7", "\u00f7", "\u2217", "\u2218", "\u22c5", "ast", "div", "cdot", "circ", "star",
                "times" -> 200
                else -> 300
            }
        } else if (b is SymbolNode) {
            when (b.symbol) {
                "<", "=", ">", "\u2208", "\u220b", "\u221d", "\u2237", "\u223c", "\u2243", "\u2245", "\u2248",
                "\u2254", "\u2255", "\u2260", "\u2261", "\u2264", "\u2265", "\u226a", "\u226b", "\u227a", "\u227b",
                "\u2282", "\u2283", "\u2286", "\u2287" -> 0
                "+", "-", "\u00b1", "\u2212", "\u2213" -> 100
                "\u00b7", "\u00d7", "\u00f7", "\u2217", "\u2218", "\u22c5" -> 200
                else -> 1073741823
            }
        } else if (b is TextNode) {
            // Text counts only when it trims to a single char: '=', '<' and '>' are relations, and
            // '+' and '-' are additive.
            val s = b.text.trim().toString()
            if (s.length == 1) {
                if ("=<>".contains(s[0])) {
                    0
                } else if (!"+-".contains(s[0])) {
                    1073741823
                } else {
                    100
                }
            } else {
                1073741823
            }
        } else if (b is SpaceNode) {
            -100
        } else if (b !is FractionNode && b !is SqrtNode && b !is ScriptsNode && b !is AccentNode &&
            b !is DelimitedNode && b !is LargeOperatorNode && b !is ArrayNode &&
            b !is BinomNode && b !is OverlineNode && b !is UnderlineNode &&
            b !is StackNode && b !is BraceNode && b !is OperatorNameNode &&
            b !is BoxedNode && b is GroupNode && b.items.size == 1
        ) {
            // A group with exactly one item takes that item's priority at the same depth.
            operatorPriority(i, b.items[0])
        } else {
            1073741823
        }
        // The no-break value is returned without the depth term, so it stays exactly 1073741823 at
        // every depth.
        if (i1 >= 1073741823) {
            return 1073741823
        }
        return i * 400 + i1
    }

    /**
     * Accepts radices 2 through 36 inclusive and throws IllegalArgumentException for anything
     * else, such as 1 or 37.
     */
    @JvmStatic
    fun checkRadix(i: Int) {
        if (2 > i || i >= 37) {
            throw IllegalArgumentException("radix $i was not in valid range ${IntRange(2, 36)}")
        }
    }

    /**
     * Builds chip colours from the current AppColorScheme. l1, the eighth argument, is primary
     * only if its contrast ratio with surfaceContainer, (lighter + 0.05) / (darker + 0.05) on
     * relative luminance, reaches 3; otherwise it is onSurface. Example: luminances 0.2 and 0.9
     * give 0.95 / 0.25 = 3.8, so primary is kept.
     */
    @JvmStatic
    fun chipColors(hb: UiComposer): ChipColors {
        val ht = hb.consume(ColorSchemeLocals.LOCAL) as AppColorScheme
        val l = ht.surfaceContainer
        val q = ht.onSurface
        // onSurface at 0.12 alpha, composited once over surface and once over the container for
        // two of the colours.
        val b = ColorValue.withAlpha(0.12f, q)
        val a = ht.primary
        val f = ColorOps.luminance(a)
        val f1 = ColorOps.luminance(l)
        // use the primary colour only when it contrasts enough with the container
        val i = if ((Math.max(f, f1) + 0.05f) / (Math.min(f, f1) + 0.05f) >= 3.0f) 1 else 0
        val l1 = if (i != 0) a else q
        var p: Long
        // p is onSurfaceVariant when primary is not used. Otherwise it is
        // PaletteColors.contrastAccent if that also reaches a 3:1 ratio against primary, and
        // onPrimary if not.
        if (i == 0) {
            p = ht.onSurfaceVariant
        } else {
            p = PaletteColors.contrastAccent
            val f2 = ColorOps.luminance(p)
            val f3 = ColorOps.luminance(a)
            if (!((Math.max(f2, f3) + 0.05f) / (Math.min(f2, f3) + 0.05f) >= 3.0f)) {
                p = ht.onPrimary
            }
        }
        return ChipColors(l, ColorOps.compositeOver(b, ht.surface), ht.onSurface, ht.outline, ColorOps.compositeOver(b, l),
            ht.onSurface, ht.outline, l1, p)
    }

    /**
     * Depth-first search for a TagNode among the nodes and all their descendants reached through
     * children(). It stops at the first hit and returns false for an empty list.
     */
    @JvmStatic
    fun containsSpecialNode(list: List<MathNode>): Boolean {
        for (b in list) {
            if (b is TagNode) {
                return true
            }
            val list1 = b.children()
            if (list1.isNotEmpty() && containsSpecialNode(list1)) {
                return true
            }
        }
        return false
    }

    /**
     * Wraps host pm and handler j in a PointerScopeBlock and runs it through
     * ScopeRunner.runInScope, suspending until that call returns.
     */
    @JvmStatic
    suspend fun runPointerScope(pm: PointerInputHost, j: GestureHandler) {
        ScopeRunner.runInScope(PointerScopeBlock(pm, j, null, 18))
    }

    /**
     * Euclidean distance between (f, f1) and (f2, f3), computed in double and narrowed to Float.
     */
    @JvmStatic
    fun distance(f: Float, f1: Float, f2: Float, f3: Float): Float {
        val d = (f - f2).toDouble()
        val d1 = (f1 - f3).toDouble()
        return Math.sqrt(d1 * d1 + d * d).toFloat()
    }

    /**
     * Integer-point form of distance: the differences are taken in Int and then converted to
     * double.
     */
    @JvmStatic
    fun distanceBetweenPoints(i: Int, i1: Int, i2: Int, i3: Int): Float {
        val d = (i - i2).toDouble()
        val d1 = (i1 - i3).toDouble()
        return Math.sqrt(d1 * d1 + d * d).toFloat()
    }

    /** Encodes a millisecond count as a duration value (tag bit set). */
    @JvmStatic
    fun durationOfMillis(l: Long): Long {
        // Example: 1500 ms gives 3001; the odd value tells it apart from the nanosecond form made
        // by longToDuration.
        return (l shl 1) + 1L
    }

    @JvmStatic
    fun enumEntriesOf(es: Array<out Enum<*>>): EnumEntriesList {
        return EnumEntriesList(es)
    }

    /**
     * An exact match returns true at once. With z true, the upper-case forms are compared and then
     * the lower case of those, which also matches letters whose upper forms differ but share a
     * lower form.
     */
    @JvmStatic
    fun charsEqual(c: Char, c1: Char, z: Boolean): Boolean {
        if (c == c1) {
            return true
        }
        if (!z) {
            return false
        }
        val toUpperCase = Character.toUpperCase(c)
        val toUpperCase1 = Character.toUpperCase(c1)
        return toUpperCase == toUpperCase1 || Character.toLowerCase(toUpperCase) == Character.toLowerCase(toUpperCase1)
    }

    @JvmStatic
    fun equalsLong(b: Long, b2: Long): Boolean {
        return b == b2
    }

    @JvmStatic
    fun parseTodosFromMap(map: Map<String, Any?>?): ArrayList<ErrorOutcome>? {
        map ?: return null
        val list = (map["todos"] as? List<*>) ?: (map["args"] as? Map<*, *>)?.get("todos") as? List<*> ?: (map["parameters"] as? Map<*, *>)?.get("todos") as? List<*> ?: (map["result"] as? Map<*, *>)?.get("todos") as? List<*> ?: return null
        val list2 = ArrayList<ErrorOutcome>()
        for (item in list) {
            val m = item as? Map<*, *> ?: continue
            val s = m["id"] as? String ?: continue
            var content = m["content"] as? String ?: m["text"] as? String ?: ""
            val s2 = m["status"] as? String ?: "pending"
            val pVal = (m["parent"] as? String)?.takeUnless { it.isBlank() }
            list2.add(ErrorOutcome(s, content, s2, pVal))
        }
        return if (list2.isNotEmpty()) list2 else null
    }
}
