/*
 * Bundles several unrelated helpers into one class. Each constructor sets kind and fills the
 * untyped slots first, second and third, and each method casts those slots to the types its own
 * constructor stored, so a method only works on an instance built by the matching constructor. The
 * main paths are a chat send queue kept as JSON in SharedPreferences, a RecyclerView child helper
 * that tracks hidden children with a bit bucket, and a module-grid reader with a bit-row field
 * decoder. Others are an emoji trie walker, media extractor selection and a dependency-ordered
 * startup initializer. Queue methods are synchronized and replace the stored list through
 * saveQueue, and the field decoder reuses one parsing state and buffer across calls.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.media.LoudnessCodecController
import android.media.MediaCodec
import android.net.Uri
import android.os.Bundle
import android.os.LocaleList
import android.os.Trace
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.m57.hermescontrol.data.model.ModelOptionsResponse
import java.io.EOFException
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import online.turkservis.aiturk.mobil.R

/**
 * Implements both SnapProvider and StreamPair, but only instances built for kinds 10 and 20 hold
 * the streams that sink, source and cancel read, and only an instance holding drag state in first
 * can answer snapOffset.
 */
class OutboxController : SnapProvider, StreamPair {

    /**
     * Records which constructor built the instance; sink, source, cancel and toString branch on
     * it, and every other method assumes the slot layout of one particular kind.
     */
    @JvmField var kind: Int = 0
    /**
     * The three slots below change meaning with kind; a method called on an instance of the wrong
     * kind fails with a ClassCastException at its first cast.
     */
    @JvmField var first: Any? = null
    @JvmField var second: Any? = null
    @JvmField var third: Any? = null

    /**
     * Fills the slots for a handful of numeric kinds; any unlisted kind only gets a LockToken in
     * third, which is the lock getLocales synchronizes on while first and second start null as its
     * cache.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            6 -> {
                val h = MutableFloat()
                h.value = Float.NaN
                first = h
                second = ValueTracker()
            }
            7 -> {
                first = IndexedStore(16)
                second = ObjectList()
                third = LockToken(25)
            }
            18 -> {
                first = NodeSetHolder(28)
                second = NodeSetHolder(28)
                third = NodeSetHolder(28)
            }
            22 -> first = ObjectList()
            24 -> {
                val box = ProviderBox(1, null)
                val factory = ProviderFactory(2)
                val factory1 = ProviderFactory(3)
                first = box
                second = LazyProvider(ProviderCall(factory, 4))
                third = LazyProvider(ProviderCall(factory1, 5))
            }
            26 -> {
                val counter = CounterState(8)
                val policy = DefaultPolicy.INSTANCE
                val wrapper = PolicyWrapper(counter)
                first = counter
                second = policy
                third = wrapper
            }
            27 -> {
                val updater = FunctionSet.DEFAULT
                // Kind 27 tracks codecs in first for removeCodec and setSessionId; third stays
                // null until setSessionId creates a controller.
                first = HashSet<MediaCodec>()
                second = updater
            }
            28 -> {
                first = StateFactory(21)
                second = PendingValue(2, null, 3)
                third = ValueSlot(2, null, 0)
            }
            else -> third = LockToken(25)
        }
    }

    /**
     * Reads a symbol grid: the size must be even in both directions, with height from 8 to 144,
     * and must match one SymbolVersion exactly, otherwise DecodeFormatException is thrown before
     * any slot except kind is set.
     */
    @Throws(DecodeFormatException::class)
    constructor(i: BitGrid) {
        kind = 9
        val height = i.height
        if (height < 8 || height > 144) throw DecodeFormatException.instance()
        if (height and 1 != 0) throw DecodeFormatException.instance()

        val m = i.width
        if (m and 1 != 0) throw DecodeFormatException.instance()
        // The first version whose row and column counts both equal the grid size is chosen; no
        // match is a format error.
        val versionForDimension = SymbolVersion.VERSIONS.firstOrNull { it.symbolRows == height && it.symbolColumns == m }
            ?: throw DecodeFormatException.instance()

        third = versionForDimension
        require(height == versionForDimension.symbolRows) { "Dimension of bitMatrix must match the version size" }

        // Strip the alignment patterns between the data regions
        val columnSize = versionForDimension.dataRegionRows
        val rowSize = versionForDimension.dataRegionColumns
        // Number of data regions stacked vertically and side by side; integer division, so the
        // grid must be a whole multiple of region size plus borders for the copy below to line up.
        val nodeCount = height / columnSize
        val nodeCount2 = m / rowSize
        // The output grid holds only data modules: width is regions across times region width,
        // height is regions down times region height.
        val newBitMatrix = BitGrid(rowSize * nodeCount2, columnSize * nodeCount)

        for (i2 in 0 until nodeCount) {
            val i3 = columnSize * i2
            for (i4 in 0 until nodeCount2) {
                val i5 = rowSize * i4
                for (i6 in 0 until columnSize) {
                    // Each region in the source is framed by one module on each side, so region r
                    // row k sits at (regionRows + 2) * r + 1 + k; with 8-row regions, region 0
                    // reads source rows 1 to 8 and region 1 reads rows 11 to 18.
                    val i7 = (columnSize + 2) * i2 + 1 + i6
                    val i8 = i3 + i6
                    for (i9 in 0 until rowSize) {
                        // Columns use the same framing: (regionColumns + 2) * c + 1 + k, and only
                        // set modules are copied since the new grid starts empty.
                        if (i.get((rowSize + 2) * i4 + 1 + i9, i7)) {
                            newBitMatrix.set(i5 + i9, i8)
                        }
                    }
                }
            }
        }
        first = newBitMatrix
        // An empty grid of the same size in which getMatrixBits marks every module it reads, so
        // the caller can later tell which modules were consumed.
        second = BitGrid(newBitMatrix.width, newBitMatrix.height)
    }

    /**
     * Builds the chat send queue: loads the saved rows, drops items with non-file attachments to
     * REJECTED, turns items caught mid-send into UNKNOWN, and writes the cleaned list back at
     * once.
     */
    constructor(application: Application) {
        kind = 13
        val prefs = application.applicationContext.getSharedPreferences("chat_send_outbox", Context.MODE_PRIVATE)
        first = prefs

        val json = Json(builderAction = JsonSetup(9))
        second = json

        var saved: List<OutboxItem> = emptyList()
        if (prefs != null) {
            // A missing key leaves the queue empty; a stored value that fails to decode is also
            // treated as empty through getOrDefault.
            val raw = prefs.getString("rows", null)
            if (raw != null) {
                saved = runCatching {
                    json.decodeFromString(ListSerializer(OutboxItem.serializer()), raw)
                }.getOrDefault(saved)
            }
        }
        // third always holds the current queue; every later write replaces it through saveQueue
        // instead of changing the list in place.
        third = saved

        // Items that were in flight when the process died have an unknown outcome
        val recovered = ArrayList<OutboxItem>(saved.size)
        for (item in saved) {
            // Runs the same attachment check as upsert so items saved before the rule still end up
            // rejected.
            var stripped = rejectRemoteAttachments(item)
            val status = stripped.status
            // SENDING and ACCEPTED items have no confirmed result, so they become UNKNOWN; all
            // other statuses are kept.
            if (status == OutboxStatus.SENDING || status == OutboxStatus.ACCEPTED) {
                stripped = stripped.copy(status = OutboxStatus.UNKNOWN)
            }
            recovered.add(stripped)
        }

        // Persists the recovered list right away so the status changes survive another restart; a
        // failed commit makes the constructor throw.
        saveQueue(recovered)
    }

    /**
     * Kind 1 startup initializer: first caches created components by class, second collects
     * discovered initializer classes, third is the application context passed to each create call.
     */
    constructor(context: Context) {
        kind = 1
        third = context.applicationContext
        second = HashSet<Class<*>>()
        first = HashMap<Class<*>, Any?>()
    }

    /**
     * Kind 23 field decoder over a bit row: parsing starts at bit 0 in encoding 1, which
     * decodeGeneralPurposeField treats as numeric, and third is the text buffer reused by every
     * call.
     */
    constructor(n: BitRow) {
        kind = 23
        val state = ParsingState(0)
        state.position = 0
        state.encoding = 1
        second = state
        third = StringBuilder()
        first = n
    }

    /**
     * Kind 20 exposes the exchange's codec streams as a StreamPair; sink and source return these
     * wrappers and cancel goes to the codec.
     */
    constructor(p: CallExchange) {
        kind = 20
        third = p
        val codec = p.codec as StreamCodec
        first = ExchangeSink(p, codec.streams().sink(), -1L, true)
        second = ExchangeSource(p, codec.streams().source(), -1L, true)
    }

    /**
     * Kind 19 emoji processor: first creates spans, second holds the metadata tree walked by
     * segmentText, third tests glyph support for checkGlyph.
     */
    constructor(o: EmojiMetadataStore, n: EmojiSpanFactory, p: PaintGlyphChecker, set: Set<IntArray>) {
        kind = 19
        first = n
        second = o
        third = p
        if (!set.isEmpty()) {
            for (ints in set) {
                // Each int array is read as code points, not chars, so supplementary characters
                // are rebuilt correctly.
                val s = String(ints, 0, ints.size)
                val collector = SeparatorJoiner(s, 1)
                // Walks each string with a limit of one emoji and obtain set, so checkGlyph is
                // skipped; the value returned by segmentText is not used here.
                segmentText(s, 0, s.length, 1, true, collector)
            }
        }
    }

    /**
     * Kind 8 creates its own handler and registers the stream event callback so events are
     * delivered through that handler.
     */
    constructor(p: OffloadTrack) {
        kind = 8
        third = p
        val handler = PlayerUtil.createHandler(null)
        first = handler
        val callback = StreamEventCallback(this)
        second = callback
        p.track.registerStreamEventCallback(HandlerExecutor(handler, 0), callback)
    }

    constructor(p: ViewHost, n: View, o: ViewGroup) {
        kind = 0
        third = p
        first = n
        second = o
    }

    /**
     * Kind 21 listens for device id changes on a handler created on the engine's looper; first
     * keeps the context only weakly, so it can still be collected.
     */
    constructor(p: PlaybackEngine, context: Context) {
        kind = 21
        third = p
        first = WeakReference<Context>(context)
        val listener = DeviceIdListener(this)
        second = listener
        val handler = p.clock.createHandler(p.looper, null)
        context.registerDeviceIdChangeListener(WrapperExecutor(handler, 1), listener)
    }

    /**
     * Kind 12 forwards the callback, config, duration and range accessors below to the state of
     * the RangeHost in third.
     */
    constructor(p: RangeHost) {
        kind = 12
        third = p
        first = NodeSetHolder(this, 15)
    }

    /**
     * Kind 17 maps each handed-out handle to its registry key in first, so releaseCodec can find
     * the entry to release.
     */
    constructor(p: ResourceRegistry, o: ResourceKey) {
        kind = 17
        third = p
        first = HashMap<ResourceHandle, ResourceKey>()
        second = o
    }

    /**
     * Kind 15 counts active blocks in first; tryBlock refuses new blocks once the flag in second
     * is true.
     */
    constructor(wl: BlockerOwner) {
        kind = 15
        first = AtomicInteger(0)
        second = AtomicBoolean(false)
        third = AtomicBoolean(false)
    }

    /**
     * Generic constructors let the caller pick kind; EMPTY and copyOf use them with kind 3.
     */
    constructor(n: Any?, kindValue: Int) {
        kind = kindValue
        first = n
    }

    constructor(n: Any?, o: Any?, p: Any?, kindValue: Int) {
        kind = kindValue
        first = n
        second = o
        third = p
    }

    /**
     * Kind 10 wraps another stream pair in buffered source and sink; cancel is forwarded to the
     * wrapped pair.
     */
    constructor(cc: StreamPair) {
        kind = 10
        first = cc
        second = BufferedByteSource(cc.source())
        third = BufferedByteSink(cc.sink())
    }

    constructor(n: View) {
        kind = 25
        first = n
        // The lazy value uses LazyThreadSafetyMode.NONE, so it must only be read from one thread.
        second = lazy(LazyThreadSafetyMode.NONE, ViewLazyInit(this, 1))
        third = ViewHandle(n)
    }

    /**
     * Builds a kind 2 instance whose first slot holds a releasable single-thread executor whose
     * thread name ends with the given string.
     */
    constructor(s: String) : this(
        ReleasableExecutor(
            Executors.newSingleThreadExecutor(NamedThreadFactory("ExoPlayer:Loader:" + s, 1)),
            ShutdownHook(20)
        ),
        2
    )

    /**
     * Kind 14 child helper: first reaches the RecyclerView, second is a bit bucket with one bit
     * per raw child that is set for hidden children, third lists the hidden views.
     */
    constructor(n: ChildCallback) {
        kind = 14
        first = n
        second = ChildBucket()
        third = ArrayList<View>()
    }

    /**
     * Kind 16 audio chain: the caller's steps come first, then a silence-skipping step and a pitch
     * and speed step; with 3 given steps the array has 5 slots and the added steps sit at 3 and 4.
     */
    constructor(uvs: Array<AudioStep>) {
        kind = 16
        val silence = SilenceSkipStep()
        val vq = PitchSpeedStep()
        // The pitch and speed step starts at normal speed and pitch, with no known formats, empty
        // buffers and no pending sample rate.
        vq.speed = 1.0f
        vq.pitch = 1.0f
        val e = StepFormat.NOT_SET
        vq.inputFormat = e
        vq.outputFormat = e
        vq.pendingInputFormat = e
        vq.pendingOutputFormat = e
        val emptyBuffer = AudioStep.EMPTY_BUFFER
        vq.buffer = emptyBuffer
        vq.outputBuffer = emptyBuffer
        vq.pendingOutputSampleRate = -1
        val uvs1 = arrayOfNulls<AudioStep>(uvs.size + 2)
        first = uvs1
        System.arraycopy(uvs, 0, uvs1, 0, uvs.size)
        second = silence
        third = vq
        uvs1[uvs.size] = silence
        uvs1[uvs.size + 1] = vq
    }

    /**
     * Walks the metadata trie one code point at a time, reporting each complete emoji from start
     * to end to callback; flags caps how many emoji are reported, obtain skips the glyph check,
     * and the walk stops early when handleEmoji returns false; the callback's result is returned.
     */
    fun segmentText(sequence: CharSequence, start: Int, end: Int, flags: Int, obtain: Boolean, callback: EmojiCallback): Any? {
        val st = EmojiStateMachine((second as EmojiMetadataStore).root as EmojiNode)
        // start must be a valid index into sequence, since the first code point is read before the
        // loop checks end.
        var codePoint = Character.codePointAt(sequence, start)
        var position = start
        var segmentStart = start
        var processed = 0
        var renderable = true

        while (position < end && processed < flags && renderable) {
            val c = st.currentNode
            val dirty = c.children?.get(codePoint) as EmojiNode?
            val next: Int

            // State 2 means a trie walk is in progress; any other state means the walker is at the
            // root looking for a first match.
            if (st.state == 2) {
                if (dirty != null) {
                    st.currentNode = dirty
                    st.currentDepth++
                    next = 2
                } else if (codePoint == 65038) {
                    st.reset()
                    next = 1
                } else if (codePoint == 65039) {
                    next = 2
                } else if (c.data != null) {
                    next = if (st.currentDepth == 1) {
                        if (!st.isEmojiPresentation()) {
                            st.reset()
                            1
                        } else {
                            st.flushNode = st.currentNode
                            st.reset()
                            3
                        }
                    } else {
                        st.flushNode = c
                        st.reset()
                        3
                    }
                } else {
                    st.reset()
                    next = 1
                }
            } else if (dirty == null) {
                st.reset()
                next = 1
            } else {
                st.state = 2
                st.currentNode = dirty
                st.currentDepth = 1
                next = 2
            }

            st.lastCodepoint = codePoint

            // next is 1 for no match, 2 for a step deeper into the trie, and 3 for a finished
            // emoji that ends at position.
            when (next) {
                // No match: move one code point past the segment start
                1 -> {
                    // Restarts one code point after segmentStart, not at position, so a walk that
                    // failed after several code points is rescanned from its second character; a
                    // walk from 0 that fails at 4 restarts at 1, or at 2 when the first character
                    // is a surrogate pair.
                    position = Character.charCount(Character.codePointAt(sequence, segmentStart)) + segmentStart
                    if (position < end) {
                        codePoint = Character.codePointAt(sequence, position)
                    }
                    segmentStart = position
                }
                // Still walking the tree: extend the segment
                2 -> {
                    position += Character.charCount(codePoint)
                    if (position < end) {
                        codePoint = Character.codePointAt(sequence, position)
                    }
                }
                // Complete emoji found
                3 -> {
                    // A match is reported only when obtain is set or the paint cannot draw it;
                    // processed counts reported matches only.
                    if (obtain || !checkGlyph(sequence, segmentStart, position, st.flushNode.data)) {
                        renderable = callback.handleEmoji(sequence, segmentStart, position, st.flushNode.data)
                        processed++
                    }
                    // codePoint is not advanced here, so the code point that ended the match is
                    // tested again from the root on the next pass.
                    segmentStart = position
                }
            }
        }

        // Flushes a match still open at end of text under the same rules: complete node, depth
        // above one or emoji presentation, limit not reached and callback not stopped.
        if (st.state == 2 && st.currentNode.data != null && (st.currentDepth > 1 || st.isEmojiPresentation()) && processed < flags && renderable && (obtain || !checkGlyph(sequence, segmentStart, position, st.currentNode.data))) {
            callback.handleEmoji(sequence, segmentStart, position, st.currentNode.data)
        }

        return callback.result()
    }

    /**
     * Always returns 0 whatever level and bound are passed.
     */
    override fun correctLevel(f: Float, f1: Float): Float = 0.0f

    /**
     * Converts an index that counts only visible children into a raw child index by jumping ahead
     * by the number of hidden children passed; with hidden bits at 1 and 2 and i = 1, offset 1 has
     * diff 0 and then skips past 1 and 2 to return 3. Negative or out-of-range input gives -1.
     */
    fun findChildPosition(i: Int): Int {
        val o = second as ChildBucket
        if (i < 0) return -1
        val childCount = (first as ChildCallback).recyclerView.childCount
        var offset = i
        while (offset < childCount) {
            val diff = i - (offset - o.countOnesBefore(offset))
            if (diff == 0) {
                while (o.get(offset)) offset++
                return offset
            }
            offset += diff
        }
        return -1
    }

    fun releaseCodec(ad1: ResourceHandle) {
        // The handle must have been registered, or the non-null assertion throws; an entry already
        // gone from the registry is ignored, otherwise its reference count drops by one under the
        // entry's lock.
        val zj = (first as HashMap<ResourceHandle, ResourceKey>).remove(ad1)!!
        val entry = (third as ResourceRegistry).entries.get(zj) as ResourceEntry?
        if (entry == null) {
            return
        }
        synchronized(entry) {
            entry.refCount--
        }
    }

    @Throws(UnrecognizedStreamException::class)
    fun selectExtractorAndRead(nd: DataReader, uri: Uri, map: Map<String, List<String>>, l: Long, l2: Long, gs: ExtractorOutput) {
        val input = DefaultInput(nd, l, l2)
        third = input
        if (second as StreamExtractor? != null) {
            return
        }
        val newExtractors = (first as ExtractorFactory).createExtractors(uri, map)
        ListUtils.checkNonNegative(newExtractors.size, "expectedSize")
        val failures = FixedListBuilder(newExtractors.size)
        if (newExtractors.size != 1) {
            for (extractor in newExtractors) {
                try {
                    if (extractor.sniff(input)) {
                        second = extractor
                        break
                    }
                    // Details from every extractor that declined are kept for the error message.
                    failures.addAll(extractor.failureDetails())
                } catch (e: EOFException) {
                    // Not enough data for this extractor; try the next one.
                } finally {
                    // Sniffing must only peek: unless an extractor was chosen, the read position
                    // has to be back at the start offset, and the peek position is reset before
                    // the next candidate.
                    StateChecks.checkState(second as StreamExtractor? != null || input.position == l)
                    input.peekPosition = 0
                }
            }
            if (second as StreamExtractor? == null) {
                val joiner = SeparatorJoiner(", ")
                val iterator = ListUtils.transform(FixedList.copyOf(newExtractors), FunctionSet(18)).iterator()
                val stringBuilder = StringBuilder()
                joiner.appendTo(stringBuilder, iterator)
                throw UnrecognizedStreamException("None of the available extractors (" + stringBuilder.toString() + ") could read the stream.", failures.build())
            }
        } else {
            // A single candidate is trusted without sniffing.
            second = newExtractors[0]
        }
        (second as StreamExtractor).init(gs)
    }

    /**
     * Caches the glyph result in the low two bits of cache, where 0 is unchecked, 1 is not
     * drawable and 2 is drawable, while bit 4 is kept; an unchecked cache of 4 with a drawable
     * glyph becomes 6, and 6 and 3 equals 2, so the method returns true.
     */
    fun checkGlyph(sequence: CharSequence, i: Int, i1: Int, th: EmojiRasterizer): Boolean {
        if (th.cache and 3 == 0) {
            val glyphChecker = third as PaintGlyphChecker
            val metadata = th.metadata()
            val offset = metadata.offset(8)
            if (offset != 0) {
                (metadata.buffer as ByteBuffer).getShort(offset + metadata.position)
            }
            val builders = PaintGlyphChecker.builders
            // Each thread gets its own builder on first use, so concurrent checks do not share
            // text.
            if (builders.get() == null) {
                builders.set(StringBuilder())
            }
            val builder = builders.get() as StringBuilder
            builder.setLength(0)
            for (index in i until i1) {
                builder.append(sequence[index])
            }
            val hasGlyph = glyphChecker.paint.hasGlyph(builder.toString())
            val cached = th.cache and 4
            th.cache = if (hasGlyph) cached or 2 else cached or 1
        }
        return th.cache and 3 == 2
    }

    /**
     * Re-attaches a detached child at a visible index, or at the end when i is negative, after
     * recording its hidden flag in the bucket at the same raw index so the two stay aligned.
     */
    fun attachView(view: View, i: Int, params: ViewGroup.LayoutParams, z: Boolean) {
        val a = (first as ChildCallback).recyclerView
        val childCount = if (i < 0) a.childCount else findChildPosition(i)
        (second as ChildBucket).insert(childCount, z)
        if (z) {
            addHiddenView(view)
        }
        val fy = RecyclerView.getChildViewHolderInt(view)
        if (fy != null) {
            if (fy.isTmpDetached() || fy.shouldIgnore()) {
                // Clears the flag that detachView sets; attaching a holder that is neither
                // temporarily detached nor ignored throws instead.
                fy.flags = fy.flags and 256.inv()
            } else {
                throw IllegalArgumentException("Called attach on a child which is not detached: " + fy + a.exceptionLabel())
            }
        }
        RecyclerView.a(a, view, childCount, params)
    }

    /**
     * Removes the bucket bit first, then marks the holder with flag 256, which attachView clears;
     * detaching a holder already temporarily detached and not ignored throws.
     */
    fun detachView(i: Int) {
        val i1 = findChildPosition(i)
        (second as ChildBucket).remove(i1)
        val a = (first as ChildCallback).recyclerView
        val childAt = a.getChildAt(i1)
        if (childAt != null) {
            val fy = RecyclerView.getChildViewHolderInt(childAt)
            if (fy != null) {
                if (fy.isTmpDetached() && !fy.shouldIgnore()) {
                    throw IllegalArgumentException("called detach on an already detached child " + fy + a.exceptionLabel())
                }
                fy.addFlags(256)
            }
        }
        RecyclerView.b(a, i1)
    }

    /**
     * Records the view as hidden and saves its accessibility importance, preferring a pending
     * value over the view's current one, then sets
     * View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS (4).
     */
    fun addHiddenView(view: View) {
        (third as ArrayList<View>).add(view)
        val n = first as ChildCallback
        val fy = RecyclerView.getChildViewHolderInt(view)
        if (fy != null) {
            val itemView = fy.itemView
            val a1 = n.recyclerView
            val pending = fy.pendingAccessibilityState
            if (pending != -1) {
                fy.wasImportantForAccessibility = pending
            } else {
                fy.wasImportantForAccessibility = itemView.importantForAccessibility
            }
            // While layout is computed the change is applied later
            if (a1.isComputingLayout) {
                fy.pendingAccessibilityState = 4
                a1.mPendingAccessibilityImportanceChange.add(fy)
                return
            }
            itemView.importantForAccessibility = 4
        }
    }

    fun getChildAt(i: Int): View? {
        return (first as ChildCallback).recyclerView.getChildAt(i)
    }

    /**
     * Only views in the hidden list are touched; the saved importance is restored, or queued when
     * layout is running, and the saved value is reset to 0.
     */
    fun removeHiddenView(view: View) {
        if ((third as ArrayList<View>).remove(view)) {
            val n = first as ChildCallback
            val fy = RecyclerView.getChildViewHolderInt(view)
            if (fy != null) {
                val a1 = n.recyclerView
                val i = fy.wasImportantForAccessibility
                if (a1.isComputingLayout) {
                    fy.pendingAccessibilityState = i
                    a1.mPendingAccessibilityImportanceChange.add(fy)
                } else {
                    fy.itemView.importantForAccessibility = i
                }
                fy.wasImportantForAccessibility = 0
            }
        }
    }

    /**
     * Picks a target anchor from the current offset and velocity f, keeps the current value when
     * confirmValueChange rejects the target, and returns the distance to move; from offset 100 to
     * an accepted anchor at 300 it returns 200.
     */
    override fun snapOffset(f: Float): Float {
        val n = first as AnchorDragState
        val c = n.requireOffset()
        val target = AnchorMath.computeTarget(n.anchors(), c, f, second as (Float) -> Float, third as VelocityThreshold)
        // Fall back to the current value when the target is not confirmed
        val settled = if (!(n.confirmValueChange.invoke(target) as Boolean)) n.currentValueState.value else target
        return n.anchors().positionOf(settled) - c
    }

    /**
     * Kind 10 returns its buffered sink, while every other kind assumes the exchange sink built by
     * the kind 20 constructor.
     */
    override fun sink(): ByteSink {
        return when (kind) {
            10 -> third as BufferedByteSink
            else -> first as ExchangeSink
        }
    }

    override fun source(): ByteSource {
        return when (kind) {
            10 -> second as BufferedByteSource
            else -> second as ExchangeSource
        }
    }

    /**
     * Visible children are raw children minus the hidden list.
     */
    fun getVisibleChildCount(): Int {
        return (first as ChildCallback).recyclerView.childCount - (third as ArrayList<*>).size
    }

    /**
     * i counts visible children; an index with no child maps to -1, and ViewGroup.getChildAt
     * returns null for it.
     */
    fun getViewAt(i: Int): View? {
        return (first as ChildCallback).recyclerView.getChildAt(findChildPosition(i))
    }

    /**
     * Raw count, hidden children included.
     */
    fun getChildCount(): Int {
        return (first as ChildCallback).recyclerView.childCount
    }

    /**
     * The controller only hears about codecs that were tracked, and only when one exists yet.
     */
    fun removeCodec(codec: MediaCodec) {
        if ((first as HashSet<MediaCodec>).remove(codec)) {
            val loudnessCodecController = third as LoudnessCodecController?
            if (loudnessCodecController != null) {
                loudnessCodecController.removeMediaCodec(codec)
            }
        }
    }

    /**
     * Runs the stored suspend call and maps its result; cancellation is rethrown so the coroutine
     * still stops, and any other exception yields null.
     */
    suspend fun fetchResult(): Any? {
        try {
            val n = first as suspend () -> Any?
            val p = n()
            return ResponseMapper.map(p)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * When the gate in first allows it, requests model options and decodes them into an
     * OptionsResult; on failure, or when the gate is closed, it returns the fallback in third
     * called with the same flag.
     */
    suspend fun fetchResultAsync(p: Boolean): Any? {
        coroutineContext.ensureActive()
        if ((first as () -> Boolean)()) {
            try {
                val request = second as suspend (ModelOptionsRequest) -> JsonElement
                val response = request(ModelOptionsRequest(p))
                val options = JsonFormats.shared.decodeFromJsonElement(ModelOptionsResponse.serializer(), response)
                return OptionsResult(options)
            } catch (e: CancellationException) {
                // A CancellationException while the coroutine is still active goes on to the
                // fallback; only a real cancellation of this coroutine is rethrown here.
                coroutineContext.ensureActive()
            } catch (e: Exception) {
                // Fall back below
            }
        }
        coroutineContext.ensureActive()
        return (third as suspend (Boolean) -> Any?)(p)
    }

    suspend fun runRequest(s: String, z: Boolean, s1: String? = null, s2: String? = null): Any? {
        // The request runs in the context stored in second, so the caller's dispatcher is not used
        // for it.
        return withContext(second as CoroutineContext, RequestTask(this, s, z, s1, s2, null))
    }

    /**
     * This accessor and the ones after it read or write the RangeHost state directly, with no
     * copying or checks.
     */
    fun getCallback(): HostCallback {
        return (third as RangeHost).state.callback
    }

    fun setCallback(a: HostCallback?) {
        (third as RangeHost).state.callback = a
    }

    fun getConfig(): HostConfig {
        return (third as RangeHost).state.config
    }

    fun setConfig(c: HostConfig?) {
        (third as RangeHost).state.config = c
    }

    fun getCurrentDuration(): Long {
        return (third as RangeHost).state.duration
    }

    fun setCurrentDuration(d: Long) {
        (third as RangeHost).state.duration = d
    }

    fun getCurrentRange(): HostRange {
        return (third as RangeHost).state.range
    }

    fun setCurrentRange(b: HostRange?) {
        (third as RangeHost).state.range = b
    }

    /**
     * Kind 10 forwards to the wrapped pair, while every other kind cancels the exchange codec.
     */
    override fun cancel() {
        when (kind) {
            10 -> (first as StreamPair).cancel()
            else -> ((third as CallExchange).codec as StreamCodec).cancel()
        }
    }

    /**
     * Each successful tryBlock needs exactly one matching call here; going below zero throws.
     */
    fun unblock2() {
        synchronized(this) {
            (first as AtomicInteger).decrementAndGet()
            if ((first as AtomicInteger).get() < 0) {
                throw IllegalStateException("Unbalanced call to unblock() detected.")
            }
        }
    }

    /**
     * New blocks are refused once the flag in second is set; the check and increment share this
     * instance's lock with unblock2.
     */
    fun tryBlock(): Boolean {
        synchronized(this) {
            if (!(second as AtomicBoolean).get()) {
                (first as AtomicInteger).incrementAndGet()
                return true
            }
        }
        return false
    }

    /**
     * Packs eight modules around row i and column i1 into one value, first bit highest:
     * (i-2,i1-2), (i-2,i1-1), (i-1,i1-2), (i-1,i1-1), (i-1,i1), (i,i1-2), (i,i1-1), (i,i1); with
     * only the last set it returns 1, with only the first set it returns 128.
     */
    fun getMatrixBits2(i: Int, i1: Int, i2: Int, i3: Int): Int {
        val i4 = (if (getMatrixBits(i - 2, i1 - 2, i2, i3)) 1 else 0) shl 1
        val i5 = if (getMatrixBits(i - 2, i1 - 1, i2, i3)) i4 or 1 else i4
        val i6 = i5 shl 1
        val i7 = if (getMatrixBits(i - 1, i1 - 2, i2, i3)) i6 or 1 else i6
        val i8 = i7 shl 1
        val i9 = if (getMatrixBits(i - 1, i1 - 1, i2, i3)) i8 or 1 else i8
        val i10 = i9 shl 1
        val i11 = if (getMatrixBits(i - 1, i1, i2, i3)) i10 or 1 else i10
        val i12 = i11 shl 1
        val i13 = if (getMatrixBits(i, i1 - 2, i2, i3)) i12 or 1 else i12
        val i14 = i13 shl 1
        val i15 = if (getMatrixBits(i, i1 - 1, i2, i3)) i14 or 1 else i14
        val i16 = i15 shl 1
        return if (getMatrixBits(i, i1, i2, i3)) i16 or 1 else i16
    }

    /**
     * Reads the module at row i and column i1 of a grid with i2 rows and i3 columns; a negative
     * row wraps to the bottom and shifts the column by 4 minus ((i2 + 4) and 7), so with 10 rows,
     * row -1 becomes 9 and the column moves by -2; a negative column then wraps the same way.
     */
    fun getMatrixBits(i: Int, i1: Int, i2: Int, i3: Int): Boolean {
        var matrixX = i
        var matrixY = i1
        // Wrap coordinates that fall outside the symbol
        if (matrixX < 0) {
            matrixX += i2
            matrixY += 4 - (i2 + 4 and 7)
        }
        if (matrixY < 0) {
            matrixY += i3
            matrixX += 4 - (i3 + 4 and 7)
        }
        val o = second as BitGrid
        // Marks the module as read in the tracking grid before its value is returned.
        o.set(matrixY, matrixX)
        val p = first as BitGrid
        return p.get(matrixY, matrixX)
    }

    /**
     * True when the bits from i read 0, 0, 1, 0, 0; bits past the end are not checked, so 0, 0, 1
     * at the very end also matches, but at least one bit must be left.
     */
    fun isAlphaTo646Latch(i: Int): Boolean {
        val n = first as BitRow
        if (i + 1 > n.size) {
            return false
        }
        for (i1 in 0 until 5) {
            val i2 = i1 + i
            if (i2 >= n.size) {
                break
            }
            if (i1 == 2) {
                if (!n.get(i + 2)) {
                    return false
                }
            } else if (n.get(i2)) {
                return false
            }
        }
        return true
    }

    fun hasJob(): Boolean {
        return second as PendingJob? != null
    }

    /**
     * True when any of the three node sets still has an entry.
     */
    fun hasNodes(): Boolean {
        return !(((first as NodeSetHolder).set as NodeSet).isEmpty() &&
            ((third as NodeSetHolder).set as NodeSet).isEmpty() &&
            ((second as NodeSetHolder).set as NodeSet).isEmpty())
    }

    /**
     * Hides the view for any failure; the error itself is not looked at.
     */
    fun onLoadFailed(e: Throwable) {
        (first as View).visibility = View.GONE
    }

    /**
     * Moves the matching item to the end of the queue as QUEUED, so [a, b, c] with a requeued
     * becomes [b, c, a]; an unknown id changes nothing and writes nothing.
     */
    @Synchronized
    fun requeue(s: String) {
        val items = third as List<OutboxItem>
        val hf = items.firstOrNull { it.id == s } ?: return
        val requeued = listOf(hf.copy(status = OutboxStatus.QUEUED))
        val list = items.filterTo(ArrayList()) { it.id != s }
        saveQueue(ArrayList(list + requeued))
    }

    /**
     * Replaces any item with the same id and appends the new one at the end, after the attachment
     * check.
     */
    @Synchronized
    fun upsert(hf: OutboxItem) {
        val list = (third as List<OutboxItem>).filterTo(ArrayList()) { it.id != hf.id }
        saveQueue(ArrayList(list + rejectRemoteAttachments(hf)))
    }

    @Synchronized
    fun removeItem(s: String) {
        // Writes even when no item matched, leaving the same contents.
        saveQueue((third as List<OutboxItem>).filterTo(ArrayList()) { it.id != s })
    }

    /**
     * Writes with commit, which blocks until done; a failed commit throws before third changes, so
     * memory never moves ahead of storage. Without preferences only memory is updated. Callers in
     * this class hold the monitor, except the constructor.
     */
    fun saveQueue(p: ArrayList<OutboxItem>) {
        val n = first as SharedPreferences?
        if (n != null) {
            val editor = n.edit()
            val o = second as Json
            if (!editor.putString("rows", o.encodeToString(ListSerializer(OutboxItem.serializer()), p)).commit()) {
                error("Could not save chat send queue")
            }
        }
        third = p
    }

    /**
     * Replaces any previous controller for the new audio session and re-adds every tracked codec;
     * codecs the new controller refuses are dropped from the tracked set.
     */
    fun setSessionId(i: Int) {
        val p = third as LoudnessCodecController?
        if (p != null) {
            p.close()
            third = null
        }
        val controller = LoudnessControllers.create(i, LoudnessListener(this))
        third = controller
        val iterator = (first as HashSet<MediaCodec>).iterator()
        while (iterator.hasNext()) {
            if (!controller.addMediaCodec(iterator.next())) {
                iterator.remove()
            }
        }
    }

    fun schedule(g: TreeNode, bt: InvalidationKind) {
        val n = first as NodeSetHolder
        val o = second as NodeSetHolder
        val p = third as NodeSetHolder
        // Ordinals 0 and 1 add the node to first or second and always to third; ordinals 2 and 3
        // add it only to third when it has a lookahead root, otherwise to first or second.
        when (bt.ordinal) {
            0 -> {
                n.add(g)
                p.add(g)
            }
            1 -> {
                o.add(g)
                p.add(g)
            }
            2 -> if (g.lookaheadRoot != null) p.add(g) else n.add(g)
            3 -> if (g.lookaheadRoot != null) p.add(g) else o.add(g)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Same bucket and hidden handling as attachView, but inserts a new child with addView and then
     * reports the attach.
     */
    fun addView(view: View, i: Int, z: Boolean) {
        val a: ViewGroup = (first as ChildCallback).recyclerView
        val childCount = if (i < 0) a.childCount else findChildPosition(i)
        (second as ChildBucket).insert(childCount, z)
        if (z) {
            addHiddenView(view)
        }
        a.addView(view, childCount)
        (a as RecyclerView).dispatchChildAttached(view)
    }

    /**
     * Keeps queue order and applies y to every item with the id, then persists even if nothing
     * matched.
     */
    @Synchronized
    fun updateItem(y: (OutboxItem) -> OutboxItem, s: String) {
        val p = third as List<OutboxItem>
        val list = ArrayList<OutboxItem>(p.size)
        for (hf in p) {
            list.add(if (hf.id == s) y(hf) else hf)
        }
        saveQueue(list)
    }

    @Synchronized
    fun getQueue(): List<OutboxItem> {
        return third as List<OutboxItem>
    }

    /**
     * Only first and second are checked; a node held only in third reads as not scheduled.
     */
    fun isScheduled(g: TreeNode): Boolean {
        return ((first as NodeSetHolder).set as NodeSet).contains(g) ||
            ((second as NodeSetHolder).set as NodeSet).contains(g)
    }

    @Throws(DecodeNotFoundException::class, DecodeFormatException::class)
    fun decodeAllCodes(builder: StringBuilder, i: Int): String {
        var position = i
        var remaining: String? = null
        while (true) {
            val info = decodeGeneralPurposeField(position, remaining)
            val parsed = AiFieldParser.parse(info.newString)
            if (parsed != null) {
                builder.append(parsed)
            }
            remaining = if (info.isRemaining) info.remainingValue.toString() else null
            val next = info.newPosition
            if (position == next) {
                return builder.toString()
            }
            position = next
        }
    }

    @Throws(DecodeFormatException::class)
    fun decodeGeneralPurposeField(b: Int, s: String?): DecodedInfo {
        val n = first as BitRow
        val o = second as ParsingState
        val p = third as StringBuilder
        p.setLength(0)
        if (s != null) {
            p.append(s)
        }
        o.position = b
        var initialPosition: Int
        lateinit var u: BlockResult
        var finished: Boolean
        var position: Int
        do {
            initialPosition = o.position
            val encoding = o.encoding
            if (encoding == 2) {
                // Alphanumeric block
                while (true) {
                    val start = o.position
                    val size = n.size
                    var stillAlpha = false
                    // An alphanumeric character is a 5-bit value from 5 to 15 or a 6-bit value
                    // from 16 to 62; anything else ends this block.
                    if (start + 5 <= size) {
                        val five = extractNumericValue(start, 5, n)
                        if (five >= 5 && five < 16) {
                            stillAlpha = true
                        } else if (start + 6 <= size) {
                            val six = extractNumericValue(start, 6, n)
                            stillAlpha = six >= 16 && six < 63
                        }
                    }
                    if (stillAlpha) {
                        val charStart = o.position
                        val fiveBits = extractNumericValue(charStart, 5, n)
                        // Five-bit values 5 to 14 map to code value plus 43, so 7 becomes code 50,
                        // and 6-bit values 32 to 57 map to value plus 33, so 40 becomes 73.
                        val decoded = if (fiveBits == 15) {
                            DecodedSymbol(charStart + 5, '$')
                        } else if (fiveBits >= 5 && fiveBits < 15) {
                            DecodedSymbol(charStart + 5, (fiveBits + 43).toChar())
                        } else {
                            val sixBits = extractNumericValue(charStart, 6, n)
                            if (sixBits >= 32 && sixBits < 58) {
                                DecodedSymbol(charStart + 6, (sixBits + 33).toChar())
                            } else {
                                val value = when (sixBits) {
                                    58 -> 42
                                    59 -> 44
                                    60 -> 45
                                    61 -> 46
                                    62 -> 47
                                    else -> throw IllegalStateException("Decoding invalid alphanumeric value: " + sixBits)
                                }
                                DecodedSymbol(charStart + 6, value.toChar())
                            }
                        }
                        o.position = decoded.newPosition
                        val value = decoded.value
                        // Value 15 decodes to '$', which ends the field with the text collected so
                        // far.
                        if (value == '$') {
                            u = BlockResult(DecodedInfo(o.position, p.toString()), true)
                            break
                        }
                        p.append(value)
                        continue
                    }
                    // Three zero bits latch to numeric; otherwise the 0, 0, 1, 0, 0 pattern
                    // latches to ISO 646 and skips 5 bits or up to the end. With neither latch the
                    // encoding stays, and the outer loop stops if the position did not move.
                    var latchPosition = o.position
                    val latchEnd = latchPosition + 3
                    var toNumeric = false
                    if (latchEnd <= n.size) {
                        toNumeric = true
                        while (latchPosition < latchEnd) {
                            if (n.get(latchPosition)) {
                                toNumeric = false
                                break
                            }
                            latchPosition++
                        }
                    }
                    if (toNumeric) {
                        o.position += 3
                        o.encoding = 1
                    } else if (isAlphaTo646Latch(o.position)) {
                        val current = o.position
                        if (current + 5 < size) {
                            o.position = current + 5
                        } else {
                            o.position = size
                        }
                        o.encoding = 3
                    }
                    u = BlockResult(null, false)
                    break
                }
                finished = u.finished
            } else if (encoding == 3) {
                // ISO/IEC 646 block
                while (true) {
                    val start = o.position
                    val size = n.size
                    var stillIso = false
                    // An ISO 646 character is a 5-bit value from 5 to 15, a 7-bit value from 64 to
                    // 115 or an 8-bit value from 232 to 252.
                    if (start + 5 <= size) {
                        val five = extractNumericValue(start, 5, n)
                        if (five >= 5 && five < 16) {
                            stillIso = true
                        } else if (start + 7 <= size) {
                            val seven = extractNumericValue(start, 7, n)
                            if (seven >= 64 && seven < 116) {
                                stillIso = true
                            } else if (start + 8 <= size) {
                                val eight = extractNumericValue(start, 8, n)
                                stillIso = eight >= 232 && eight < 253
                            }
                        }
                    }
                    if (stillIso) {
                        val charStart = o.position
                        val fiveBits = extractNumericValue(charStart, 5, n)
                        val decoded = if (fiveBits == 15) {
                            DecodedSymbol(charStart + 5, '$')
                        } else if (fiveBits >= 5 && fiveBits < 15) {
                            DecodedSymbol(charStart + 5, (fiveBits + 43).toChar())
                        } else {
                            val sevenBits = extractNumericValue(charStart, 7, n)
                            // Seven-bit values 64 to 89 map to value plus 1, so 70 becomes code
                            // 71, and values 90 to 115 map to value plus 7, so 95 becomes 102.
                            if (sevenBits >= 64 && sevenBits < 90) {
                                DecodedSymbol(charStart + 7, (sevenBits + 1).toChar())
                            } else if (sevenBits >= 90 && sevenBits < 116) {
                                DecodedSymbol(charStart + 7, (sevenBits + 7).toChar())
                            } else {
                                val value = when (extractNumericValue(charStart, 8, n)) {
                                    232 -> 33
                                    233 -> 34
                                    234 -> 37
                                    235 -> 38
                                    236 -> 39
                                    237 -> 40
                                    238 -> 41
                                    239 -> 42
                                    240 -> 43
                                    241 -> 44
                                    242 -> 45
                                    243 -> 46
                                    244 -> 47
                                    245 -> 58
                                    246 -> 59
                                    247 -> 60
                                    248 -> 61
                                    249 -> 62
                                    250 -> 63
                                    251 -> 95
                                    252 -> 32
                                    else -> throw DecodeFormatException.instance()
                                }
                                DecodedSymbol(charStart + 8, value.toChar())
                            }
                        }
                        o.position = decoded.newPosition
                        val value = decoded.value
                        if (value == '$') {
                            u = BlockResult(DecodedInfo(o.position, p.toString()), true)
                            break
                        }
                        p.append(value)
                        continue
                    }
                    var latchPosition = o.position
                    val latchEnd = latchPosition + 3
                    var toNumeric = false
                    if (latchEnd <= n.size) {
                        toNumeric = true
                        while (latchPosition < latchEnd) {
                            if (n.get(latchPosition)) {
                                toNumeric = false
                                break
                            }
                            latchPosition++
                        }
                    }
                    // Same latches as the alphanumeric block, except the 0, 0, 1, 0, 0 pattern
                    // switches back to alphanumeric.
                    if (toNumeric) {
                        o.position += 3
                        o.encoding = 1
                    } else if (isAlphaTo646Latch(o.position)) {
                        val current = o.position
                        val bitCount = n.size
                        if (current + 5 < bitCount) {
                            o.position = current + 5
                        } else {
                            o.position = bitCount
                        }
                        o.encoding = 2
                    }
                    u = BlockResult(null, false)
                    break
                }
                finished = u.finished
            } else {
                // Numeric block
                while (true) {
                    val start = o.position
                    val size = n.size
                    val stillNumeric: Boolean
                    // With at least 7 bits left, a digit pair is present unless the next four bits
                    // are all zero, which is the latch; with fewer than 7 left, any four remaining
                    // bits are read as a digit pair.
                    if (start + 7 <= size) {
                        var found = false
                        var i = start
                        while (i < start + 3) {
                            if (n.get(i)) {
                                found = true
                                break
                            }
                            i++
                        }
                        stillNumeric = found || n.get(start + 3)
                    } else {
                        stillNumeric = start + 4 <= size
                    }
                    val digitStart = o.position
                    if (stillNumeric) {
                        val digitEnd = digitStart + 7
                        val digits: DecodedDigits
                        // A short 4-bit tail holds one digit: value 0 gives two FNC1 markers,
                        // while value 5 gives digit 4 followed by FNC1, and the position jumps to
                        // the end of the row.
                        if (digitEnd > size) {
                            val value = extractNumericValue(digitStart, 4, n)
                            digits = if (value == 0) {
                                DecodedDigits(size, 10, 10)
                            } else {
                                DecodedDigits(size, value - 1, 10)
                            }
                        } else {
                            // A full 7-bit group holds two digits as value minus 8 in base 11; raw
                            // 100 gives 92, so 8 and 4.
                            val value = extractNumericValue(digitStart, 7, n) - 8
                            digits = DecodedDigits(digitEnd, value / 11, value % 11)
                        }
                        val next = digits.newPosition
                        o.position = next
                        val secondDigit = digits.secondDigit
                        val firstDigit = digits.firstDigit
                        // A digit value of 10 stands for FNC1
                        if (firstDigit == 10) {
                            // Two FNC1 markers end the field with no leftover; otherwise the
                            // second digit is carried to the next field as its remaining value.
                            val info = if (secondDigit == 10) DecodedInfo(next, p.toString()) else DecodedInfo(p.toString(), next, secondDigit)
                            u = BlockResult(info, true)
                        } else {
                            p.append(firstDigit)
                            if (secondDigit != 10) {
                                p.append(secondDigit)
                                continue
                            }
                            u = BlockResult(DecodedInfo(o.position, p.toString()), true)
                        }
                    } else {
                        // Not digits: up to four zero bits latch to alphanumeric and advance the
                        // position by 4; otherwise nothing moves and the block is unfinished.
                        if (digitStart + 1 <= size) {
                            var latch = true
                            var i = 0
                            while (i < 4 && i + digitStart < size) {
                                if (n.get(i + digitStart)) {
                                    latch = false
                                    break
                                }
                                i++
                            }
                            if (latch) {
                                o.encoding = 2
                                o.position += 4
                            }
                        }
                        u = BlockResult(null, false)
                    }
                    break
                }
                finished = u.finished
            }
            position = o.position
        } while ((initialPosition != position || finished) && !finished)
        val last = u.info as DecodedInfo?
        if (last != null && last.isRemaining) {
            return DecodedInfo(p.toString(), position, last.remainingValue)
        }
        return DecodedInfo(position, p.toString())
    }

    /**
     * Collects manifest metadata keys whose value equals the startup marker string and whose class
     * implements StartupInitializer, then initializes each one with a shared in-progress set; a
     * missing class becomes a StartupFailure.
     */
    fun discoverAndInitialize(bundle: Bundle?) {
        val o = second as HashSet<Class<*>>
        val string = (third as Context).getString(R.string.androidx_startup)
        if (bundle != null) {
            try {
                val set = HashSet<Class<*>>()
                for (s in bundle.keySet()) {
                    if (string == bundle.getString(s, null)) {
                        val c1 = Class.forName(s)
                        if (StartupInitializer::class.java.isAssignableFrom(c1)) {
                            o.add(c1)
                        }
                    }
                }
                for (c in o) {
                    initializeComponent(c, set)
                }
            } catch (e: ClassNotFoundException) {
                throw StartupFailure(e)
            }
        }
    }

    /**
     * Creates a component after its dependencies, depth first, caching each result in first so a
     * second request returns the same object; set holds the chain being built, so if A needs B and
     * B needs A, the second visit to A throws, wrapped in StartupFailure like any other error.
     */
    fun initializeComponent(c: Class<*>, set: HashSet<Class<*>>): Any? {
        val n = first as HashMap<Class<*>, Any?>
        val z = Tracing.isEnabled()
        val o: Any?
        try {
            if (z) {
                Tracing.beginSection(c.simpleName)
            }
            if (set.contains(c)) {
                throw IllegalStateException("Cannot initialize " + c.name + ". Cycle detected.")
            }
            if (!n.containsKey(c)) {
                set.add(c)
                o = try {
                    val initializer = c.getDeclaredConstructor().newInstance() as StartupInitializer
                    val list = initializer.dependencies()
                    if (!list.isEmpty()) {
                        for (c1 in list) {
                            if (!n.containsKey(c1)) {
                                initializeComponent(c1, set)
                            }
                        }
                    }
                    val created = initializer.create(third as Context)
                    set.remove(c)
                    n.put(c, created)
                    created
                } catch (e: Throwable) {
                    throw StartupFailure(e)
                }
            } else {
                o = n.get(c)
            }
        } finally {
            // The trace section is ended in finally whether or not creation succeeded.
            Trace.endSection()
        }
        return o
    }

    override fun toString(): String {
        return when (kind) {
            // Kind 14 prints the bucket bits and the number of hidden views; every other kind uses
            // the default text.
            14 -> (second as ChildBucket).toString() + ", hidden list:" + (third as ArrayList<*>).size
            else -> super.toString()
        }
    }

    /**
     * Rebuilds the locale list only when the default LocaleList object differs by identity from
     * the cached one; the check and both cache writes share the lock in third.
     */
    fun getLocales(): AppLocaleList {
        val list = LocaleList.getDefault()
        val o = synchronized(third as LockToken) {
            val cached = second as AppLocaleList?
            if (cached == null || list !== first as LocaleList?) {
                val size = list.size()
                val list1 = ArrayList<AppLocale>(size)
                for (i in 0 until size) {
                    list1.add(AppLocale(list.get(i)))
                }
                val lf = AppLocaleList(list1)
                first = list
                second = lf
                return lf
            }
            cached
        }
        return o
    }

    /**
     * Returns -1 until selectExtractorAndRead has installed an input.
     */
    fun getReadPosition(): Long {
        val p = third as DefaultInput?
        if (p != null) {
            return p.position
        }
        return -1L
    }

    companion object {
        /**
         * Holds the kind 1 startup instance; volatile lets the unlocked first check in getInstance
         * see a fully built object.
         */
        @Volatile
        @JvmField
        var instance: OutboxController? = null

        @JvmField
        val lock = Any()

        @JvmField
        val DONT_RETRY = LoadRetryAction(2, -9223372036854775807L)

        @JvmField
        val DONT_RETRY_FATAL = LoadRetryAction(3, -9223372036854775807L)

        /**
         * Shared kind 3 instance with all slots null.
         */
        @JvmField
        val EMPTY = OutboxController(null, null, null, 3)

        /**
         * Any attachment whose uri does not start with file: (any case) makes the item REJECTED
         * and terminal; FILE:/x passes, and an item without attachments is returned unchanged.
         */
        @JvmStatic
        fun rejectRemoteAttachments(hf: OutboxItem): OutboxItem {
            val hasRemote = hf.attachments.any { !it.uri.startsWith("file:", true) }
            return if (hasRemote) hf.copy(status = OutboxStatus.REJECTED, terminal = true) else hf
        }

        /**
         * Each set bit of i keeps the existing slot from gj, and each clear bit takes the argument
         * instead; i = 5 keeps first and third and takes l for second.
         */
        @JvmStatic
        fun copyOf(gj: OutboxController, p: StateHolderImpl?, l: StateUpdate?, u: StateMeta?, i: Int): OutboxController {
            val m = if ((i and 1) != 0) gj.first as StateHolder? else p
            val l1 = if ((i and 2) != 0) gj.second as StateUpdate? else l
            val u1 = if ((i and 4) != 0) gj.third as StateMeta? else u
            return OutboxController(m, l1, u1, 3)
        }

        /**
         * Reads i1 bits from position i, first bit highest; bits 1, 0, 1 give 5.
         */
        @JvmStatic
        fun extractNumericValue(i: Int, i1: Int, h: BitRow): Int {
            var value = 0
            for (i3 in 0 until i1) {
                if (h.get(i + i3)) {
                    value = value or (1 shl (i1 - i3 - 1))
                }
            }
            return value
        }

        /**
         * Double-checked creation under lock; only the first context passed is kept, as its
         * application context.
         */
        @JvmStatic
        fun getInstance(context: Context): OutboxController {
            if (instance == null) {
                synchronized(lock) {
                    if (instance == null) {
                        instance = OutboxController(context)
                    }
                }
            }
            return instance!!
        }
    }
}
