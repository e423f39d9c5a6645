/*
 * Gathers static helpers for an Android app's networking, scheduling, text layout and composable
 * UI. The request-side helpers turn HTTP failures into ApiError objects, decide whether an
 * IOException merits a retry and spread retry delays with jitter. parseSchedule reduces a
 * cron-like or "every N" string to the simplest ScheduleSpec kind. moveGroup and the text helpers
 * work on slot tables and laid-out paragraphs, passing positions and sizes as two floats packed
 * into one long. Each capitalized composable function opens a restart group, builds a dirty mask
 * from which arguments changed, and either emits content or skips the group. It then hands a
 * restart lambda that re-invokes it with the same arguments to the returned scope, when there is
 * one.
 */
package unnamed;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewParent;

import com.m57.hermescontrol.data.model.DiskPressureStatus;
import com.m57.hermescontrol.data.model.MemoryPressureStatus;
import com.m57.hermescontrol.data.model.PluginInfo;
import com.m57.hermescontrol.ui.chat.ChatMessage;

import java.io.IOException;
import java.net.UnknownHostException;
import java.time.Instant;
import java.time.Month;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

import online.turkservis.aiturk.mobil.R;

public abstract class ComposeHelpers {
    /**
     * Static caches for built vector icons. Of these, only pushPinIcon is assigned in this class:
     * getPushPinIcon fills it lazily, and it stays null until that first call.
     */
    public static ImageVectorSpec cachedIcon;
    public static ImageVectorSpec pushPinIcon;
    public static ImageVectorSpec auxiliaryIcon;

    // Spreads the delay randomly by up to 25% in either direction.
    public static final long withJitter(long delayMillis) {
        // Math.random() lies in [0, 1), so the factor lies in [-1, 1) and the offset in [-25%,
        // +25%) of the delay. For 1000 ms the result falls between 750 and just under 1250, and
        // the long cast truncates the fraction toward zero. A zero delay stays zero.
        return delayMillis + (long) ((Math.random() * 2.0 - 1.0) * (delayMillis * 0.25));
    }

    // Replaces each "%s" with the next argument; leftover arguments are appended in brackets.
    public static String lenientFormat(String template, Object... args) {
        // String.valueOf turns a null template into the text "null" instead of throwing.
        String text = String.valueOf(template);
        int argIndex = 0;
        // This first pass overwrites each slot of args with its string form, so the caller's
        // varargs array is modified in place; a null argument becomes "null".
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                arg = "null";
            } else {
                try {
                    arg = arg.toString();
                } catch (Exception e) {
                    String objectName = arg.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(arg));
                    Logger.getLogger("com.google.common.base.Strings")
                            .log(Level.WARNING, "Exception during lenientFormat for ".concat(objectName), e);
                    arg = "<" + objectName + " threw " + e.getClass().getName() + ">";
                }
            }
            args[i] = arg;
        }
        int length = text.length();
        // The starting capacity reserves 16 characters per argument on top of the template; a
        // 20-character template with 2 arguments starts at 52.
        int capacity = args.length * 16 + length;
        StringBuilder builder = new StringBuilder(capacity);
        int start = 0;
        for (; argIndex < args.length; argIndex++) {
            // Each search starts after the previous placeholder, so substituted text is never
            // rescanned. When placeholders run out, the loop stops with argIndex at the first
            // unused argument.
            int indexOf = text.indexOf("%s", start);
            if (indexOf == -1) {
                break;
            }
            builder.append(text, start, indexOf);
            builder.append(args[argIndex]);
            // Skips over the two characters of "%s".
            start = indexOf + 2;
        }
        // Copies whatever follows the last used placeholder, or the whole template when no
        // placeholder was used.
        builder.append(text, start, text.length());
        // Example: template "a=%s" with arguments 1 and 2 gives "a=1" from the loop, then " [2]"
        // here, for "a=1 [2]". With no arguments, a literal "%s" stays in the output unchanged.
        if (argIndex < args.length) {
            builder.append(" [");
            builder.append(args[argIndex]);
            for (int i = argIndex + 1; i < args.length; i++) {
                builder.append(", ");
                builder.append(args[i]);
            }
            builder.append(']');
        }
        return builder.toString();
    }

    /**
     * Builds the error for a failed response in three tiers. A 401 short-circuits to
     * UnauthorizedError. A 403, 404 or 503 on an IDE connection may get a localized message chosen
     * by the body's JSON "error" code. Otherwise the body's "detail" string is used, falling back
     * to a fixed text per status.
     */
    public static final ApiError errorFor(int status, String body) {
        if (status == 401) {
            return new UnauthorizedError();
        }
        Context context = AppContextHolder.context;
        String detail = null;
        String message;
        // The localized tier is tried only for these three statuses and only when
        // AppContextHolder.isIdeConnection() reports true; otherwise message stays null and the
        // generic tier runs.
        if ((status == 403 || status == 404 || status == 503) && AppContextHolder.isIdeConnection()) {
            JsonObjectNode root;
            if (body != null) {
                Object parsed;
                try {
                    // Any throwable from parsing is caught and wrapped in FailureResult, which
                    // then collapses to null. So a body that is not JSON, or JSON that is not an
                    // object, simply means there is no root object.
                    JsonNode node = JsonFormat.DEFAULT.parseTree(body);
                    if (node instanceof JsonObjectNode) {
                        parsed = (JsonObjectNode) node;
                    } else {
                        parsed = null;
                    }
                } catch (Throwable e) {
                    parsed = new FailureResult(e);
                }
                root = (JsonObjectNode) (parsed instanceof FailureResult ? null : parsed);
            } else {
                root = null;
            }
            JsonNode errorNode;
            if (root != null) {
                errorNode = (JsonNode) root.get("error");
            } else {
                errorNode = null;
            }
            JsonPrimitiveNode errorPrimitive;
            // Only primitive values are read; an object or array under "error" or "detail" counts
            // as absent.
            if (errorNode instanceof JsonPrimitiveNode) {
                errorPrimitive = (JsonPrimitiveNode) errorNode;
            } else {
                errorPrimitive = null;
            }
            String errorCode;
            if (errorPrimitive != null) {
                errorCode = errorPrimitive.getContent();
            } else {
                errorCode = null;
            }
            JsonNode detailNode;
            if (root != null) {
                detailNode = (JsonNode) root.get("detail");
            } else {
                detailNode = null;
            }
            JsonPrimitiveNode detailPrimitive;
            if (detailNode instanceof JsonPrimitiveNode) {
                detailPrimitive = (JsonPrimitiveNode) detailNode;
            } else {
                detailPrimitive = null;
            }
            String detailText = detailPrimitive != null ? detailPrimitive.getContent() : null;
            // Each localized branch reads a string resource and uses the built-in English text
            // only if the lookup returns null.
            if (status == 503 && Equality.areEqual(errorCode, "backend_unavailable")) {
                message = AppContextHolder.string(R.string.aiturk_backend_not_ready);
                if (message == null) {
                    message = "The selected profile is not ready in AITURK IDE. Keep the IDE open and try again after setup finishes.";
                }
            } else if (status == 403 && Equality.areEqual(errorCode, "forbidden")) {
                message = AppContextHolder.string(R.string.aiturk_phone_forbidden);
                if (message == null) {
                    message = "For security this cannot be done from the phone. Do it in AITURK IDE on your computer.";
                }
            } else if (status == 404 && (Equality.areEqual(errorCode, "not_found") || Equality.areEqual(detailText, "Not Found"))) {
                message = AppContextHolder.string(R.string.aiturk_feature_unavailable);
                if (message == null) {
                    message = "This feature is not available in this version of AITURK IDE.";
                }
            } else {
                message = null;
            }
        } else {
            message = null;
        }
        // A localized message wins outright, and the detail parsing below is not attempted.
        if (message != null) {
            return new HttpStatusError(status, message);
        }
        if (body != null) {
            try {
                // A second parse reads "detail" through JsonNodes.asObject and asPrimitive. Any
                // exception there, such as a non-object body or an object-valued detail, is
                // swallowed and leaves detail null; a missing key leaves it null too.
                JsonNode node = (JsonNode) JsonNodes.asObject(ApiJsonFormat.INSTANCE.parseTree(body)).get("detail");
                if (node != null) {
                    detail = JsonNodes.asPrimitive(node).getContent();
                }
            } catch (Exception e) {}
        }
        // Fixed fallback per status. Statuses 500 to 599 share one server-error text, and anything
        // else, including 2xx or 3xx codes, gets the unexpected-response text; both have the
        // status inserted by KtHelpers.concatAround.
        if (detail == null) {
            if (status == 400) {
                detail = "Bad Request (HTTP 400): The server could not understand the request.";
            } else if (status == 403) {
                detail = "Forbidden (HTTP 403): You do not have permission to access this resource.";
            } else if (status == 404) {
                detail = "Not Found (HTTP 404): The requested resource could not be found.";
            } else if (status == 405) {
                detail = "Method Not Allowed (HTTP 405).";
            } else if (status == 408) {
                detail = "Request Timeout (HTTP 408): The server timed out waiting for the request.";
            } else if (status == 409) {
                detail = "Conflict (HTTP 409): The request conflicts with current server state.";
            } else if (status == 429) {
                detail = "Too Many Requests (HTTP 429): Rate limit exceeded.";
            } else if (500 <= status && status < 600) {
                detail = KtHelpers.concatAround("Server Error (HTTP ", "): The server encountered an error.", status);
            } else {
                detail = KtHelpers.concatAround("HTTP Error ", ": Unexpected server response.", status);
            }
        }
        return new HttpStatusError(status, detail);
    }

    // Copies a group with its slots and anchors from one slot table writer into another, optionally removing it from the source.
    public static List moveGroup(SlotTableWriter source, int index, SlotTableWriter target, boolean removeByCursor,
            boolean advanceTarget, boolean removeSource) {
        // The moved range is groups index up to groupEnd exclusive, and its slots are the data
        // between the data index of index and that of groupEnd. Example: a group at 4 of size 3
        // with data indices 10 and 16 moves groups 4 to 6 and 6 slots.
        int groupSize = source.groupSize(index);
        int groupEnd = index + groupSize;
        int dataStart = source.dataIndex(index);
        int dataEnd = source.dataIndex(groupEnd);
        int slotCount = dataEnd - dataStart;
        // Records whether the root's info word (second int of its five-int record, found via
        // groupAddress) has any bit of 0xc000000 set, so the target parent can be marked at the
        // end. A negative index counts as unmarked.
        int hasMark = index >= 0 && (source.groups[source.groupAddress(index) * 5 + 1] & 0xc000000) != 0 ? 1 : 0;
        // Room is opened in the target before copying, so the group records and slots land in the
        // gaps at the target's currentGroup and currentSlot.
        target.insertGroups(groupSize);
        target.insertSlots(slotCount, target.currentGroup);
        // Moves the source gaps past the group when they start before its end, so its records and
        // slots are contiguous and a single range copy captures them.
        if (source.groupGapStart < groupEnd) {
            source.moveGroupGapTo(groupEnd);
        }
        if (source.slotsGapStart < dataEnd) {
            source.moveSlotGapTo(dataEnd, groupEnd);
        }
        int[] groups = target.groups;
        int insertAt = target.currentGroup;
        int[] sourceGroups = source.groups;
        int insertOffset = insertAt * 5;
        // Copies groupSize five-int records as one block; the record of group g starts at g * 5.
        ArrayUtils.copyIntRange(insertOffset, index * 5, groupEnd * 5, sourceGroups, groups);
        Object[] slots = target.slots;
        int currentSlot = target.currentSlot;
        System.arraycopy(source.slots, dataStart, slots, currentSlot, slotCount);
        int parent = target.parent;
        // The moved root's parent field, the third int of its record, now points at the target's
        // current parent; descendants are fixed up in the loop below.
        groups[insertOffset + 2] = parent;
        // parentDelta is the shift from source to target positions. Moving group 10 to 3 gives -7,
        // which is added to every descendant's stored parent and to every moved anchor's location.
        int parentDelta = insertAt - index;
        int moveEnd = insertAt + groupSize;
        // dataDelta is how far the copied slots sit from where the copied root record still says
        // its data begins. Adding it to each record's data index gives that record's real position
        // in the target.
        int dataDelta = currentSlot - target.dataIndexAt(groups, insertAt);
        int gapOwner = target.slotsGapOwner;
        int gapLength = target.slotsGapLength;
        int capacity = slots.length;
        // Rewrites each copied record in turn. Descendants get their parent shifted, and every
        // record's fifth int is re-encoded by anchorFor against the target's slot gap length and
        // capacity.
        for (int group = insertAt; group < moveEnd; group++) {
            if (group != insertAt) {
                groups[group * 5 + 2] += parentDelta;
            }
            int dataIndex = target.dataIndexAt(groups, group) + dataDelta;
            int gapStart;
            // Records past the current gap owner are encoded with a gap start of 0; the rest use
            // the target's slotsGapStart.
            if (gapOwner < group) {
                gapStart = 0;
            } else {
                gapStart = target.slotsGapStart;
            }
            groups[group * 5 + 4] = SlotTableWriter.anchorFor(dataIndex, gapStart, gapLength, capacity);
            // While the loop passes through the gap owner, ownership moves one record ahead. The
            // final value is stored back on the target after the loop.
            if (group == gapOwner) {
                gapOwner++;
            }
        }
        target.slotsGapOwner = gapOwner;
        // Finds the bounds of the source anchors whose locations fall in the moved group range.
        // When both bounds coincide, nothing is moved and the shared empty list is returned.
        int anchorStart = AnchorSearch.locationOf(source.anchors, index, source.groupCount());
        int anchorEnd = AnchorSearch.locationOf(source.anchors, groupEnd, source.groupCount());
        List movedAnchors;
        if (anchorStart < anchorEnd) {
            ArrayList anchors = source.anchors;
            ArrayList moved = new ArrayList<>(anchorEnd - anchorStart);
            movedAnchors = moved;
            for (int i = anchorStart; i < anchorEnd; i++) {
                SlotAnchor anchor = (SlotAnchor) anchors.get(i);
                // The anchor objects themselves are relocated, not copied, so any holder of one of
                // these anchors now refers to the target. They are inserted into the target list
                // at currentGroup's position, then cut from the source list.
                anchor.location += parentDelta;
                moved.add(anchor);
            }
            int insertIndex = AnchorSearch.locationOf(target.anchors, target.currentGroup, target.groupCount());
            target.anchors.addAll(insertIndex, movedAnchors);
            anchors.subList(anchorStart, anchorEnd).clear();
        } else {
            movedAnchors = EmptyCollections.EMPTY_LIST;
        }
        Collection collection = (Collection) movedAnchors;
        if (!collection.isEmpty()) {
            HashMap sourceInfo = source.sourceInfo;
            HashMap targetInfo = target.sourceInfo;
            if (sourceInfo != null && targetInfo != null) {
                int size = collection.size();
                for (int i = 0; i < size; i++) {
                    GroupSourceInfo info = (GroupSourceInfo) sourceInfo.get((SlotAnchor) movedAnchors.get(i));
                }
            }
        }
        int previousParent = target.parent;
        target.refreshParent(parent);
        int sourceParent = source.parentOf(source.groups, index);
        boolean anchorsRemoved;
        // Three modes: keep the source group; remove it by walking the source cursor onto it
        // (removeByCursor); or drop its records and slots directly by range.
        if (!removeSource) {
            anchorsRemoved = false;
        } else if (removeByCursor) {
            int hasParent;
            if (sourceParent >= 0) {
                hasParent = 1;
            } else {
                hasParent = 0;
            }
            // When the group has a parent, two group levels are opened on the cursor, the second
            // at sourceParent, before advancing onto the group. The two skipToGroupEnd/endGroup
            // pairs afterwards close both, so starts and ends stay balanced.
            if (hasParent != 0) {
                source.startGroup();
                source.advanceBy(sourceParent - source.currentGroup);
                source.startGroup();
            }
            source.advanceBy(index - source.currentGroup);
            anchorsRemoved = source.removeGroup();
            if (hasParent != 0) {
                source.skipToGroupEnd();
                source.endGroup();
                source.skipToGroupEnd();
                source.endGroup();
            }
        } else {
            anchorsRemoved = source.removeGroups(index, groupSize);
            source.removeSlots(dataStart, slotCount, index - 1);
        }
        // Removal must not report removed anchors, because the anchors inside the range were
        // already taken out of the source list above.
        if (anchorsRemoved) {
            RuntimeChecks.fail("Unexpectedly removed anchors");
        }
        int nodeCount = target.nodeCount;
        int groupInfo = groups[insertOffset + 1];
        // Adds the moved root's node count to the target. The count is 1 when bit 0x40000000 of
        // its info word is set, otherwise the word's low 26 bits (mask 0x3ffffff).
        target.nodeCount = nodeCount + ((0x40000000 & groupInfo) != 0 ? 1 : groupInfo & 0x3ffffff);
        // With advanceTarget, the target's cursor moves past the inserted groups and slots;
        // otherwise it stays at the start of the insertion.
        if (advanceTarget) {
            target.currentGroup = moveEnd;
            target.currentSlot = currentSlot + slotCount;
        }
        // Replays the mark recorded at the start onto the target's parent.
        if (hasMark != 0) {
            target.markGroup(parent);
        }
        // Returns the moved anchors, or the shared empty list when none fell inside the group.
        return movedAnchors;
    }

    /**
     * Does nothing unless hasFocus is set. Otherwise it finds the cursor rectangle at the
     * selection end, converts its position to root coordinates and asks the focus requester to
     * bring that rectangle into view.
     */
    public static void notifyCursorRect(FieldValue value, TextMeasureDelegate delegate, TextLayoutOutcome layout,
            LayoutCoords coords, FocusTarget focusTarget, boolean hasFocus, OffsetMapping mapping) {
        if (hasFocus) {
            // The selection end is an offset in the original text; originalToTransformed maps it
            // into the transformed text the layout was built from.
            int offset = mapping.originalToTransformed(TextRanges.endOf(value.selection));
            String sampleText = CursorMetrics.sampleText;
            FloatRect cursor;
            // An offset inside the text uses its own cursor rect, and an offset at or past the end
            // uses the preceding character's rect. Offset 0 with empty text uses a box 1 wide,
            // whose height is the low 32 bits of the measured line box size, read as an int.
            if (offset < layout.input.text.plain.length()) {
                cursor = layout.cursorRect(offset);
            } else if (offset != 0) {
                offset--;
                cursor = layout.cursorRect(offset);
            } else {
                long lineSize = CursorMetrics.lineBoxSize(delegate.style, delegate.density, delegate.fontResolver);
                cursor = new FloatRect(0.0F, 0.0F, 1.0F, (int) (lineSize & 0xffffffffL));
            }
            float top = cursor.top;
            float left = cursor.left;
            // Packs left into the high 32 bits and top into the low 32 bits as float bit patterns.
            // This is the form localToRoot takes and returns, and the form rectFromOffsetAndSize
            // reads.
            long rootPosition = coords.localToRoot((long) Float.floatToRawIntBits(left) << 32 | Float.floatToRawIntBits(top) & 0xffffffffL);
            float rootX = Float.intBitsToFloat((int) (rootPosition >> 32));
            float rootY = Float.intBitsToFloat((int) (rootPosition & 0xffffffffL));
            long rootXBits = Float.floatToRawIntBits(rootX);
            long rootOffset = Float.floatToRawIntBits(rootY) & 0xffffffffL | rootXBits << 32;
            // Width and height come from the local rect; only the position goes through the
            // coordinate conversion.
            float width = cursor.right - left;
            float height = cursor.bottom - top;
            FloatRect rootRect = rectFromOffsetAndSize(rootOffset, (long) Float.floatToRawIntBits(width) << 32 | Float.floatToRawIntBits(height) & 0xffffffffL);
            // The request is made only when the owner's current focus target is this target, so a
            // target that lost focus does not call bringIntoView.
            if (Equality.areEqual((FocusTarget) focusTarget.owner.current.get(), focusTarget)) {
                focusTarget.requester.bringIntoView(rootRect);
            }
        }
    }

    /**
     * Paints the layout's paragraphs with either a brush or a solid color. When the text overflows
     * and the input's overflow setting is not 3, it first clips to the layout size. Any failure is
     * rethrown only after the clip is undone.
     */
    public static void paintLayout(DrawCanvas canvas, TextLayoutOutcome layout) {
        try {
            ParagraphStack paragraphs = layout.paragraphs;
            boolean overflow = layout.hasOverflow();
            LayoutInput input = layout.input;
            int clip = overflow && input.overflow != 3 ? 1 : 0;
            if (clip != 0) {
                long size = layout.size;
                // The layout size holds an integer width in the high half and height in the low
                // half. Each is converted to float, packed into an offset-size long and turned
                // into a rect at the origin.
                long widthBits = Float.floatToRawIntBits((int) (size >> 32));
                FloatRect bounds = rectFromOffsetAndSize(0L, Float.floatToRawIntBits((int) (size & 0xffffffffL)) & 0xffffffffL | widthBits << 32);
                // Saves the canvas so restore can undo the clip on both the normal and the failing
                // path.
                canvas.save();
                DrawCanvas.clipTo(canvas, bounds);
            }
            SpanStyleSpec spanStyle = input.style.spanStyle;
            TextDecor decoration = spanStyle.decoration;
            TextForeground foreground = spanStyle.foreground;
            // Missing decoration, shadow and draw style fall back to NONE, NONE and FillStyle, so
            // the paint calls get no nulls for these.
            TextDecor resolvedDecoration = decoration == null ? TextDecor.NONE : decoration;
            ShadowSpec shadow = spanStyle.shadow;
            ShadowSpec resolvedShadow = shadow == null ? ShadowSpec.NONE : shadow;
            DrawStyleSpec drawStyle = spanStyle.drawStyle;
            DrawStyleSpec resolvedDrawStyle = drawStyle == null ? FillStyle.INSTANCE : drawStyle;
            Throwable failure;
            // Each failing step records its throwable and breaks out of this block. The code after
            // the block restores the clip and rethrows, while the normal path restores and returns
            // inside it.
            paint: {
                BrushSpec brush;
                try {
                    brush = foreground.brush();
                } catch (Throwable e) {
                    failure = e;
                    break paint;
                }
                UnspecifiedForeground unspecified = UnspecifiedForeground.INSTANCE;
                // A foreground that supplies a brush paints with it. Otherwise a solid color is
                // used, which is ColorValue.UNSPECIFIED when the foreground is the unspecified
                // singleton.
                if (brush != null) {
                    try {
                        // Alpha is taken from the foreground, except for the unspecified
                        // singleton, which paints fully opaque with 1.0.
                        paragraphs.paintWithBrush(canvas, brush, foreground != unspecified ? foreground.alpha() : 1.0F,
                                resolvedShadow, resolvedDecoration, resolvedDrawStyle);
                    } catch (Throwable e) {
                        failure = e;
                        break paint;
                    }
                } else {
                    long color;
                    if (foreground != unspecified) {
                        try {
                            color = foreground.color();
                        } catch (Throwable e) {
                            failure = e;
                            break paint;
                        }
                    } else {
                        try {
                            color = ColorValue.UNSPECIFIED;
                        } catch (Throwable e) {
                            failure = e;
                            break paint;
                        }
                    }
                    try {
                        paragraphs.paintWithColor(canvas, color, resolvedShadow, resolvedDecoration, resolvedDrawStyle);
                    } catch (Throwable e) {
                        failure = e;
                        break paint;
                    }
                }
                if (clip != 0) {
                    canvas.restore();
                }
                return;
            }
            if (clip != 0) {
                canvas.restore();
            }
            throw failure;
        } catch (Throwable thrown) {
            // Throwables escape unchanged, checked ones included, with no wrapper exception.
            throw sneakyThrow(thrown);
        }
    }

    // Maps a cron-like or "every N[mhd]" expression onto the simplest matching schedule kind.
    public static final ScheduleSpec parseSchedule(String expression) {
        // getClass() makes a null expression fail at once with NullPointerException.
        expression.getClass();
        String trimmed = StringsExt.trim(expression).toString();
        Pattern whitespace = Pattern.compile("\\s+");
        // Collapses each run of whitespace to one space, so splitting on " " yields one field per
        // token; "0  9\t* * *" becomes "0 9 * * *".
        String normalized = whitespace.matcher(trimmed).replaceAll(" ");
        boolean blank = StringsExt.isBlank(normalized);
        ScheduleKind daily = ScheduleKind.DAILY;
        // Blank input means a daily schedule at 09:00 (hour 9, minute 0).
        if (blank) {
            return new ScheduleSpec(daily, 9, 0, 0, null, null, 0, 0, null, 504);
        }
        // Flags 66 are CASE_INSENSITIVE plus UNICODE_CASE, so "Every 2H" matches like "every 2h";
        // the unit is lowercased afterwards.
        Pattern intervalPattern = Pattern.compile("^every\\s+(\\d+)\\s*([mhd])$", 66);
        Matcher intervalMatcher = intervalPattern.matcher(normalized);
        MatchOutcome intervalMatch = RegexHelpers.matchAt(intervalMatcher, 0, normalized);
        ScheduleKind advanced = ScheduleKind.ADVANCED;
        if (intervalMatch != null) {
            // Group 1 holds the digits, and toIntOrNull gives null when they overflow an int. Such
            // input, like an amount of zero or less, ends as ADVANCED carrying the original text.
            Integer amount = NumberParsing.toIntOrNull((String) ((GroupList) intervalMatch.groupValues()).get(1));
            if (amount != null) {
                int amountValue = amount;
                if (amountValue <= 0) {
                    return new ScheduleSpec(advanced, 0, 0, 0, null, null, 0, 0, expression, 254);
                }
                String unit = ((String) ((GroupList) intervalMatch.groupValues()).get(2)).toLowerCase(Locale.ROOT);
                ScheduleKind interval = ScheduleKind.INTERVAL;
                // Example: "every 15m" yields INTERVAL with amount 15 and unit "m".
                return new ScheduleSpec(interval, 0, 0, amountValue, unit, null, 0, 0, null, 486);
            }
            return new ScheduleSpec(advanced, 0, 0, 0, null, null, 0, 0, expression, 254);
        }
        Pattern everyMinutesPattern = Pattern.compile("^\\*/(\\d+)\\s+\\*\\s+\\*\\s+\\*\\s+\\*$");
        Matcher everyMinutesMatcher = everyMinutesPattern.matcher(normalized);
        if (RegexHelpers.matchAt(everyMinutesMatcher, 0, normalized) != null) {
            return new ScheduleSpec(advanced, 0, 0, 0, null, null, 0, 0, expression, 254);
        }
        Pattern everyHoursPattern = Pattern.compile("^0\\s+\\*/(\\d+)\\s+\\*\\s+\\*\\s+\\*$");
        Matcher everyHoursMatcher = everyHoursPattern.matcher(normalized);
        if (RegexHelpers.matchAt(everyHoursMatcher, 0, normalized) != null) {
            return new ScheduleSpec(advanced, 0, 0, 0, null, null, 0, 0, expression, 254);
        }
        List fields = StringsExt.split(normalized, new String[]{" "}, 6);
        // Five stars means every minute.
        if (normalized.equals("* * * * *")) {
            ScheduleKind minutely = ScheduleKind.MINUTELY;
            return new ScheduleSpec(minutely, 0, 0, 0, null, null, 0, 0, null, 510);
        }
        // Five fields whose last four are all "*" and whose first is a minute from 0 to 59 become
        // HOURLY; "30 * * * *" runs at minute 30 of every hour. Any other shape falls through to
        // the general checks below.
        hourly: {
            if (fields.size() == 5) {
                Iterable rest = (Iterable) CollectionsExt.drop((Iterable) fields, 1);
                allStars: {
                    // The do-while consumes fields while they equal "*". Running out of fields
                    // (break allStars) means all were stars, while the first other value drops out
                    // of the loop into break hourly.
                    if (!(rest instanceof Collection) || !((Collection) rest).isEmpty()) {
                        Iterator iterator = rest.iterator();
                        do {
                            if (!iterator.hasNext()) {
                                break allStars;
                            }
                        } while (Equality.areEqual((String) iterator.next(), "*"));
                        break hourly;
                    }
                }
                Integer minute = NumberParsing.toIntOrNull((String) fields.get(0));
                if (minute != null) {
                    int minuteValue = minute;
                    if (minuteValue >= 0 && minuteValue < 60) {
                        int minuteOfHour = minute;
                        ScheduleKind hourlyKind = ScheduleKind.HOURLY;
                        return new ScheduleSpec(hourlyKind, 0, minuteOfHour, 0, null, null, 0, 0, null, 506);
                    }
                }
            }
        }
        // The general five-field form is minute, hour, day, month, weekday. Minute and hour must
        // parse and lie in 0 to 59 and 0 to 23; otherwise the result is ADVANCED.
        if (fields.size() == 5) {
            Integer minute = NumberParsing.toIntOrNull((String) fields.get(0));
            Integer hour = NumberParsing.toIntOrNull((String) fields.get(1));
            String dayField = (String) fields.get(2);
            String monthField = (String) fields.get(3);
            String weekdayField = (String) fields.get(4);
            if (minute != null && hour != null) {
                int minuteValue = minute;
                if (minuteValue >= 0 && minuteValue < 60) {
                    int hourValue = hour;
                    if (hourValue >= 0 && hourValue < 24) {
                        Integer month = NumberParsing.toIntOrNull(monthField);
                        Integer day = NumberParsing.toIntOrNull(dayField);
                        if (month != null) {
                            int monthValue = month;
                            // YEARLY needs a month 1 to 12, a day within Month.maxLength for that
                            // month (29 for February) and weekday "*"; "0 8 25 12 *" is December
                            // 25 at 08:00. A numeric day and month with any other weekday fall
                            // through to the later checks.
                            if (1 <= monthValue && monthValue < 13 && day != null) {
                                int maxLength = Month.of(month).maxLength();
                                int dayValue = day;
                                if (1 <= dayValue && dayValue <= maxLength && Equality.areEqual(weekdayField, "*")) {
                                    int yearlyHour = hour;
                                    int yearlyMinute = minute;
                                    int yearlyDay = day;
                                    int yearlyMonth = month;
                                    ScheduleKind yearly = ScheduleKind.YEARLY;
                                    return new ScheduleSpec(yearly, yearlyHour, yearlyMinute, 0, null, null, yearlyDay, yearlyMonth, null,
                                            312);
                                }
                            }
                        }
                        // Day, month and weekday all "*" give DAILY; "15 7 * * *" runs at 07:15.
                        if (dayField.equals("*") && monthField.equals("*") && Equality.areEqual(weekdayField, "*")) {
                            int dailyHour = hour;
                            int dailyMinute = minute;
                            return new ScheduleSpec(daily, dailyHour, dailyMinute, 0, null, null, 0, 0, null, 504);
                        }
                        // Setting only the weekday field gives WEEKLY, once that field parses into
                        // a non-empty set of days.
                        if (dayField.equals("*") && monthField.equals("*") && !Equality.areEqual(weekdayField, "*")) {
                            boolean isRange = StringsExt.contains(weekdayField, "-", false);
                            List weekdays = EmptyCollections.EMPTY_LIST;
                            daysParsed: {
                                // A range "a-b" is expanded when both ends are 0 to 7 and a <= b.
                                // "5-7" gives 5, 6, 7, with 7 folded to 0, then deduplicated and
                                // sorted to [0, 5, 6]. Any other text containing "-" falls through
                                // to the comma-list parse.
                                if (isRange) {
                                    List bounds = StringsExt.split(weekdayField, new String[]{"-"}, 6);
                                    if (bounds.size() == 2) {
                                        Integer first = NumberParsing.toIntOrNull((String) bounds.get(0));
                                        if (first == null) {
                                            break daysParsed;
                                        }
                                        int firstDay = first;
                                        Integer last = NumberParsing.toIntOrNull((String) bounds.get(1));
                                        if (last == null) {
                                            break daysParsed;
                                        }
                                        int lastDay = last;
                                        if (firstDay >= 0 && firstDay < 8 && lastDay >= 0 && lastDay < 8
                                                && firstDay <= lastDay) {
                                            IntStepSequence range = new IntStepRange(firstDay, lastDay, 1);
                                            int expectedSize = IterableSizes.sizeOrDefault(range, 10);
                                            ArrayList days = new ArrayList<>(expectedSize);
                                            Iterator iterator = range.iterator();
                                            while (true) {
                                                IntStepIterator stepIterator = (IntStepIterator) iterator;
                                                if (!stepIterator.hasMore) {
                                                    break;
                                                }
                                                int nextInt = stepIterator.nextInt();
                                                // Cron allows 7 as an alias for Sunday.
                                                if (nextInt == 7) {
                                                    nextInt = 0;
                                                }
                                                days.add(Integer.valueOf(nextInt));
                                            }
                                            weekdays = CollectionsExt.sorted((Iterable) CollectionsExt.toList(CollectionsExt.toUniqueSet(days)));
                                            break daysParsed;
                                        }
                                    }
                                }
                                // Comma list: each trimmed token must be a number, and the first
                                // token that is not leaves the loop with weekdays still empty.
                                Iterable parts = (Iterable) StringsExt.split(weekdayField, new String[]{","}, 6);
                                int expectedSize = IterableSizes.sizeOrDefault(parts, 10);
                                ArrayList parsedDays = new ArrayList<>(expectedSize);
                                Iterator iterator = parts.iterator();
                                parseList: while (true) {
                                    if (iterator.hasNext()) {
                                        Integer dayNumber = NumberParsing.toIntOrNull(StringsExt.trim((String) iterator.next()).toString());
                                        if (dayNumber != null) {
                                            parsedDays.add(dayNumber);
                                            continue;
                                        }
                                        break;
                                    }
                                    // A number outside 0 to 7 also abandons the list through break
                                    // parseList, leaving weekdays empty.
                                    if (!parsedDays.isEmpty()) {
                                        int size = parsedDays.size();
                                        int i = 0;
                                        while (i < size) {
                                            Object element = parsedDays.get(i);
                                            i++;
                                            int dayNumber = ((Number) element).intValue();
                                            if (dayNumber < 0 || dayNumber >= 8) {
                                                break parseList;
                                            }
                                        }
                                    }
                                    int normalizedSize = IterableSizes.sizeOrDefault(parsedDays, 10);
                                    ArrayList days = new ArrayList<>(normalizedSize);
                                    int size = parsedDays.size();
                                    int i = 0;
                                    while (i < size) {
                                        Object element = parsedDays.get(i);
                                        i++;
                                        int dayNumber = ((Number) element).intValue();
                                        // Folds 7 to 0 as the range branch does, so "1,3,7"
                                        // becomes [0, 1, 3] after deduplication and sorting, and
                                        // "0,7" becomes just [0].
                                        if (dayNumber == 7) {
                                            dayNumber = 0;
                                        }
                                        days.add(Integer.valueOf(dayNumber));
                                    }
                                    weekdays = CollectionsExt.sorted((Iterable) CollectionsExt.toList(CollectionsExt.toUniqueSet(days)));
                                    break;
                                }
                            }
                            // An empty day list means the weekday field was unusable. With day and
                            // month both "*", the monthly check below cannot match either, so the
                            // result is ADVANCED.
                            if (!((Collection) weekdays).isEmpty()) {
                                int weeklyHour = hour;
                                int weeklyMinute = minute;
                                Set daySet = CollectionsExt.toSet((Iterable) weekdays);
                                ScheduleKind weekly = ScheduleKind.WEEKLY;
                                return new ScheduleSpec(weekly, weeklyHour, weeklyMinute, 0, null, daySet, 0, 0, null, 472);
                            }
                        }
                        // Setting only the day field gives MONTHLY for a day from 1 to 31; "0 6 15
                        // * *" runs on the 15th at 06:00. Day 31 is accepted regardless of month
                        // length.
                        if (!dayField.equals("*") && monthField.equals("*") && Equality.areEqual(weekdayField, "*")) {
                            Integer dayOfMonth = NumberParsing.toIntOrNull(dayField);
                            if (dayOfMonth != null) {
                                int dayOfMonthValue = dayOfMonth;
                                if (1 <= dayOfMonthValue && dayOfMonthValue < 32) {
                                    int monthlyHour = hour;
                                    int monthlyMinute = minute;
                                    int monthlyDay = dayOfMonth;
                                    ScheduleKind monthly = ScheduleKind.MONTHLY;
                                    return new ScheduleSpec(monthly, monthlyHour, monthlyMinute, 0, null, null, monthlyDay, 0, null, 440);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Everything else is ADVANCED and keeps the original, untrimmed expression.
        return new ScheduleSpec(advanced, 0, 0, 0, null, null, 0, 0, expression, 254);
    }

    // Clears the selected id when it no longer matches any option.
    public static final ModelPickerState dropMissingSelection(ModelPickerState state) {
        // getClass() rejects a null state with NullPointerException.
        state.getClass();
        String selectedId = state.selectedId;
        Iterable options = (Iterable) state.options;
        boolean isCollection = options instanceof Collection;
        int found = 0;
        search: {
            // Linear search by id. Empty options leave found at 0, so any non-null selection is
            // cleared.
            if (!isCollection || !((Collection) options).isEmpty()) {
                Iterator iterator = options.iterator();
                do {
                    if (!iterator.hasNext()) {
                        break search;
                    }
                } while (!Equality.areEqual(((ModelOption) iterator.next()).id, selectedId));
                found = 1;
            }
        }
        // A null selection stays null, an id that matches an option is kept, and an id with no
        // matching option becomes null.
        return ModelPickerState.copyWith(state, null, 0, null, false, false, null, null, false, null, null,
                selectedId != null && found == 0 ? null : selectedId,
                null, null, false, null, 0, 0.0F, false, false, false, false, false, false, false, false, null, null,
                null, null, 0L, null, 2147482623);
    }

    /**
     * Returns a copy of the node with its range moved by delta, recursing into its children; delta
     * 3 turns (2, 5) into (5, 8).
     */
    public static RangedNode shiftRanges(int delta, RangedNode node) {
        IntSpan range = node.range();
        // A node without a range is returned as it is and its children are not visited, so ranged
        // children under an unranged parent keep their positions.
        if (range == null) {
            return node;
        }
        RangedNode shifted = node.withRange(new IntSpan(range.start + delta, range.end + delta));
        List children = node.children();
        if (children.isEmpty()) {
            return shifted;
        }
        Iterable iterable = (Iterable) children;
        ArrayList shiftedChildren = new ArrayList<>(IterableSizes.sizeOrDefault(iterable, 10));
        // Children are shifted depth-first and attached to the shifted parent in their original
        // order.
        for (RangedNode child : (Iterable<RangedNode>) iterable) {
            shiftedChildren.add(shiftRanges(delta, child));
        }
        return shifted.withChildren(shiftedChildren);
    }

    /**
     * Maps a tone to a background and content color pair from the palette by ordinal: 0 success, 1
     * warning, 2 error, 3 info. Ordinal 4 yields null, which StatusPill replaces with card colors,
     * and any other ordinal goes to Unreachable.fail.
     */
    public static final ValuePair toneColors(StatusTone tone, StatusPalette palette) {
        tone.getClass();
        palette.getClass();
        int ordinal = tone.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        if (ordinal == 4) {
                            return null;
                        }
                        Unreachable.fail();
                        return null;
                    }
                    long infoColor = palette.infoColor;
                    ColorValue background = new ColorValue(infoColor);
                    long infoContent = palette.infoContent;
                    ColorValue content = new ColorValue(infoContent);
                    return new ValuePair(background, content);
                }
                long errorColor = palette.errorColor;
                ColorValue background = new ColorValue(errorColor);
                long errorContent = palette.errorContent;
                ColorValue content = new ColorValue(errorContent);
                return new ValuePair(background, content);
            }
            long warningColor = palette.warningColor;
            ColorValue background = new ColorValue(warningColor);
            long warningContent = palette.warningContent;
            ColorValue content = new ColorValue(warningContent);
            return new ValuePair(background, content);
        }
        long successColor = palette.successColor;
        ColorValue background = new ColorValue(successColor);
        long successContent = palette.successContent;
        ColorValue content = new ColorValue(successContent);
        return new ValuePair(background, content);
    }

    /**
     * Rebuilds the request through its builder with snapshot set to a SourceSnapshot of
     * source.primary() and source.secondary(), read at the time of this call.
     */
    public static final RequestSpec withSourceSnapshot(RequestSpec request) {
        request.getClass();
        RequestSpecBuilder builder = request.toBuilder();
        RequestSource source;
        builder.snapshot = new SourceSnapshot((source = request.source).primary(), source.secondary());
        return builder.build();
    }

    public static final void throwUnexpectedChar(String input, String expected, int index) {
        // Always throws. Input "a:b,c" with expected "':'" and index 3 reports "Expected ':' at
        // index 3, but was ','". An index outside the input makes charAt throw
        // StringIndexOutOfBoundsException instead.
        throw new IllegalArgumentException("Expected " + expected + " at index " + index + ", but was '" + input.charAt(index) + "'");
    }

    public static final TextStyleSpec textStyleFor(TextRole role, UiComposer composer) {
        // Role ordinals 0 to 5 select headline, title, subtitle, body, label and caption. The
        // consumed typography object is only null-checked, because the styles are read from static
        // fields of TypographySet.
        TypographySet typography = (TypographySet) composer.consume(TypographyLocal.KEY);
        int ordinal = role.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        if (ordinal != 4) {
                            if (ordinal == 5) {
                                typography.getClass();
                                TextStyleSpec caption = TypographySet.caption;
                                caption.getClass();
                                return caption;
                            }
                            Unreachable.fail();
                            return null;
                        }
                        typography.getClass();
                        TextStyleSpec label = TypographySet.label;
                        label.getClass();
                        return label;
                    }
                    typography.getClass();
                    TextStyleSpec body = TypographySet.body;
                    body.getClass();
                    return body;
                }
                typography.getClass();
                TextStyleSpec subtitle = TypographySet.subtitle;
                subtitle.getClass();
                return subtitle;
            }
            typography.getClass();
            TextStyleSpec title = TypographySet.title;
            title.getClass();
            return title;
        }
        typography.getClass();
        TextStyleSpec headline = TypographySet.headline;
        headline.getClass();
        return headline;
    }

    public static final void AnimatedBanner(boolean visible, String text, Action0 onAction, UiModifier modifier,
            UiComposer composer, int changed) {
        composer.beginRestartGroup(2110033492);
        // Each compared argument gets a three-bit slot in dirty, set to 4 if the composer reports
        // a change and 2 if not. visible uses 4/2, text 32/16 and modifier 2048/1024; onAction is
        // not compared here.
        int dirty = changed | (composer.changedFlag(visible) ? 4 : 2) | (composer.changed(text) ? 32 : 16)
                | (composer.changed(modifier) ? 2048 : 1024);
        // (dirty & 0x493) equals 1170 only when bit 0 is clear and bits 2, 16, 128 and 1024 are
        // all set. Any argument reported as changed (4, 32 or 2048 instead) therefore makes the
        // body run.
        if (composer.shouldRun(dirty & 1, (dirty & 0x493) != 1170)) {
            ClipboardAccess clipboard = (ClipboardAccess) composer.consume(UiLocals.clipboard);
            // The first composition finds EmptySlot and creates an effect scope. Later
            // recompositions read the same remembered scope back, so the banner body keeps one
            // scope for as long as this call stays in the composition.
            Object remembered = composer.rememberedValue();
            if (remembered == EmptySlot.VALUE) {
                remembered = EffectScopes.newScope(composer);
                composer.updateRemembered(remembered);
            }
            ScopeRef scope = (ScopeRef) remembered;
            // The enter animation is fade-in plus expand and the exit is fade-out plus shrink;
            // visible decides which one runs.
            Visibility.animated(visible, modifier,
                    Transitions.fadeIn(null, 3).plus(Transitions.expandIn(null, 0.0F, 7)),
                    Transitions.fadeOut(null, 3).plus(Transitions.shrinkOut(null, 0.0F, 7)), null,
                    LambdaFactory.composable(-683017092, new BannerBody(scope, clipboard, text, onAction, 24), composer),
                    composer, dirty & 0xe | 0x30d80 | dirty >> 6 & 0x70, 16);
        } else {
            composer.skipGroup();
        }
        // The restart block re-invokes AnimatedBanner with the same arguments when this scope is
        // invalidated.
        RestartScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            restartScope.updateBlock = new FourArgRestart(visible, text, onAction, modifier, changed);
        }
    }

    public static final void ChipRow(List items, Object selected, Action1 onSelect, UiModifier modifier, SlotContent label,
            UiComposer composer, int changed, int defaults) {
        // onSelect must be non-null; items, selected and label are not checked here.
        onSelect.getClass();
        composer.beginRestartGroup(1621023563);
        int dirty;
        // A slot the caller already filled in changed is taken as is; only an empty slot is filled
        // by asking the composer. Caller bit 8 (or 0x40 for selected) switches that comparison to
        // changedInstance.
        if ((changed & 6) == 0) {
            dirty = (((changed & 8) == 0 ? composer.changed(items) : composer.changedInstance(items)) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= ((changed & 0x40) == 0 ? composer.changed(selected) : composer.changedInstance(selected)) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composer.changedInstance(onSelect) ? 256 : 128;
        }
        // Defaults bit 8 marks an omitted modifier: its slot is forced to 0xc00, and
        // BaseModifier.INSTANCE replaces it once the body runs. Defaults bit 0x10 does the same
        // for label, using DefaultSlots.chipLabel.
        int modifierDefault = defaults & 8;
        UiModifier rowModifier;
        if (modifierDefault != 0) {
            dirty |= 0xc00;
            rowModifier = modifier;
        } else if ((changed & 0xc00) == 0) {
            rowModifier = modifier;
            dirty |= composer.changed(modifier) ? 2048 : 1024;
        } else {
            rowModifier = modifier;
        }
        int labelDefault = defaults & 0x10;
        SlotContent chipLabel;
        if (labelDefault != 0) {
            dirty |= 0x6000;
            chipLabel = label;
        } else if ((changed & 0x6000) == 0) {
            chipLabel = label;
            dirty |= composer.changedInstance(label) ? 16384 : 8192;
        } else {
            chipLabel = label;
        }
        int noChange = 0;
        // (dirty & 0x2493) differs from 9362 when bit 0 is set or any of the five slots lacks its
        // unchanged bit (2, 16, 128, 1024 or 8192).
        if (composer.shouldRun(dirty & 1, (dirty & 0x2493) != 9362)) {
            if (modifierDefault != 0) {
                rowModifier = BaseModifier.INSTANCE;
            }
            if (labelDefault != 0) {
                chipLabel = DefaultSlots.chipLabel;
            }
            Spacing spacing = (Spacing) composer.consume(SpacingLocal.KEY);
            UiModifier fullWidth = Sizing.fillWidth(rowModifier, 1.0F);
            spacing.getClass();
            // The chips sit in a full-width lazy row with padding values 12, 2, 12, 2 and 6 of
            // spacing between items.
            PaddingSpec padding = new PaddingSpec(12.0F, 2.0F, 12.0F, 2.0F);
            SpacedArrangement arrangement = new SpacedArrangement(6.0F, true, new AlignmentRef(8));
            // invalid is set when items, selected, onSelect or label changed. The modifier is left
            // out because the remembered item content does not capture it.
            int invalid = ((dirty & 0xe) != 4 && ((dirty & 8) == 0 || !composer.changedInstance(items)) ? 0 : 1)
                    | ((dirty & 0x70) != 32 && ((dirty & 0x40) == 0 || !composer.changedInstance(selected)) ? 0 : 1)
                    | ((dirty & 0x380) == 256 ? 1 : 0)
                    | ((0xe000 & dirty) == 16384 ? 1 : noChange);
            Object content = composer.rememberedValue();
            // Rebuilds and remembers the item content only on a change or on first composition;
            // otherwise the remembered ChipRowItems instance is reused, keeping the lambda passed
            // to the row stable.
            if (invalid != 0 || content == EmptySlot.VALUE) {
                ChipRowItems rowItems = new ChipRowItems(items, selected, onSelect, chipLabel, dirty, 5);
                composer.updateRemembered(rowItems);
                content = rowItems;
            }
            LazyLists.row(fullWidth, null, padding, arrangement, null, null, false, null, (Action1) content, composer, 0, 490);
        } else {
            composer.skipGroup();
        }
        RestartScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            // The restart block keeps the modifier and label as resolved here, along with the
            // original changed and defaults values.
            restartScope.updateBlock = new ChipRowRestart(items, selected, onSelect, rowModifier, chipLabel, changed, defaults);
        }
    }

    public static final void LabeledRow(String label, String value, UiModifier modifier, UiComposer composer, int changed) {
        // label and value must be non-null.
        label.getClass();
        value.getClass();
        composer.beginRestartGroup(881709660);
        int labelDirty;
        if ((changed & 6) == 0) {
            labelDirty = changed | (composer.changed(label) ? 4 : 2);
        } else {
            labelDirty = changed;
        }
        // The modifier slot is filled with 0x180 outright, which always supplies bit 128. (dirty &
        // 0x93) then equals 146 only when bit 0 is clear and label and value both read unchanged
        // (bits 2 and 16).
        int dirty = ((changed & 0x30) == 0 ? labelDirty | (composer.changed(value) ? 32 : 16) : labelDirty) | 0x180;
        UiModifier usedModifier;
        if (composer.shouldRun(dirty & 1, (dirty & 0x93) != 146)) {
            Spacing spacing = (Spacing) composer.consume(SpacingLocal.KEY);
            BaseModifier base = BaseModifier.INSTANCE;
            UiModifier fullWidth = Sizing.fillWidth(base, 1.0F);
            spacing.getClass();
            // The row fills the width, is padded through symmetric with 12 and 6, and spreads
            // label and value apart, centered vertically.
            UiModifier padded = PaddingModifiers.symmetric(fullWidth, 12.0F, 6.0F);
            RowPolicy rowPolicy = RowLayouts.policy(Arrangements.spaceBetween, LayoutKeys.centerVertically, composer, 54);
            int hashCode = Long.hashCode(composer.compoundKey);
            LocalsMap locals = composer.localMap();
            UiModifier materialized = UiTools.materialize(composer, padded);
            NodeFactoryHolder.INSTANCE.getClass();
            // Emits the row's layout node: a new one while inserting, otherwise the existing node
            // is reused. The setters that follow apply policy, locals, key hash and the
            // materialized modifier, and endGroup(true) closes the node.
            composer.beginNode();
            if (composer.inserting) {
                composer.createNode(NodeConstructors.layoutNode);
            } else {
                composer.reuseNode();
            }
            NodeUpdates.set(LayoutKeys.setPolicy, composer, rowPolicy);
            NodeUpdates.set(LayoutKeys.setLocals, composer, locals);
            Integer keyHash = hashCode;
            NodeUpdates.set(LayoutKeys.setKeyHash, composer, keyHash);
            NodeUpdates.applyKeyHash(composer);
            NodeUpdates.set(LayoutKeys.setModifier, composer, materialized);
            LocalKey typeScaleKey = TypeScaleLocal.KEY;
            TextStyling labelStyle = ((TypeScale) composer.consume(typeScaleKey)).labelStyle;
            LocalKey colorsKey = ThemeColorsLocal.KEY;
            // The label uses the label style in the secondary text color and the value uses the
            // value style in the primary color. Each text call gets its argument's dirty slot
            // shifted down into the first position.
            TextLabels.show(label, null, ((ThemeColors) composer.consume(colorsKey)).textSecondary, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, labelStyle, composer,
                    dirty & 0xe, 0, 131066);
            TextStyling valueStyle = ((TypeScale) composer.consume(typeScaleKey)).valueStyle;
            TextLabels.show(value, null, ((ThemeColors) composer.consume(colorsKey)).textPrimary, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, valueStyle, composer,
                    dirty >> 3 & 0xe, 0, 131066);
            composer.endGroup(true);
            usedModifier = base;
        } else {
            composer.skipGroup();
            usedModifier = modifier;
        }
        RestartScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            restartScope.updateBlock = new ThreeArgRestart(label, value, usedModifier, changed, 11);
        }
    }

    public static final void PluginSheet(PluginInfo info, PluginTarget target, boolean inProgress, boolean enabled, Map settings,
            Action2 onSettingChange, Action0 onToggle, Action0 onDismiss, UiComposer composer, int changed) {
        // info, settings and the three callbacks must be non-null; target may be null as far as
        // this method checks.
        info.getClass();
        settings.getClass();
        onSettingChange.getClass();
        onToggle.getClass();
        onDismiss.getClass();
        composer.beginRestartGroup(-434758658);
        int dirty;
        // The same slot scheme covers eight arguments: info 4/2, target 32/16, inProgress 256/128,
        // enabled 2048/1024, settings 16384/8192, then onSettingChange, onToggle and onDismiss in
        // the next three slots. Caller bits 8, 0x40 and 0x8000 switch the first, second and fifth
        // comparisons to changedInstance.
        if ((changed & 6) == 0) {
            dirty = (((changed & 8) == 0 ? composer.changed(info) : composer.changedInstance(info)) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= ((changed & 0x40) == 0 ? composer.changed(target) : composer.changedInstance(target)) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composer.changedFlag(inProgress) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            dirty |= composer.changedFlag(enabled) ? 2048 : 1024;
        }
        if ((changed & 0x6000) == 0) {
            dirty |= ((0x8000 & changed) == 0 ? composer.changed(settings) : composer.changedInstance(settings)) ? 16384 : 8192;
        }
        if ((0x30000 & changed) == 0) {
            dirty |= composer.changedInstance(onSettingChange) ? 131072 : 65536;
        }
        if ((0x180000 & changed) == 0) {
            dirty |= composer.changedInstance(onToggle) ? 1048576 : 524288;
        }
        int fullDirty = (0xc00000 & changed) == 0 ? dirty | (composer.changedInstance(onDismiss) ? 8388608 : 4194304) : dirty;
        // 4793490 is the mask 0x492493 with bit 0 cleared, so the sheet recomposes whenever bit 0
        // is set or any of the eight slots lacks its unchanged bit.
        if (composer.shouldRun(fullDirty & 1, (0x492493 & fullDirty) != 4793490)) {
            StatusPalette palette = (StatusPalette) composer.consume(StatusPaletteLocal.KEY);
            // The modal sheet dismisses through onDismiss, and fullDirty >> 21 & 0xe moves
            // onDismiss's slot (bits 22 and 23) into the modal's first slot. The body lambda
            // captures every argument plus the status palette read here.
            Sheets.modal(onDismiss, null, LambdaFactory.composable(-655624761,
                    new PluginSheetBody(onDismiss, info, inProgress, target, enabled, onToggle, palette, settings, onSettingChange), composer),
                    composer, fullDirty >> 21 & 0xe | 0x180, 2);
        } else {
            composer.skipGroup();
        }
        RestartScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            restartScope.updateBlock = new PluginSheetRestart(info, target, inProgress, enabled, settings, onSettingChange, onToggle, onDismiss, changed);
        }
    }

    public static final void ServerStateCard(ServerStatus status, UiComposer composer, int changed) {
        composer.beginRestartGroup(1487815484);
        // With a single argument, dirty gets 4 when status changed and 2 otherwise; (dirty & 3) !=
        // 2 holds when bit 0 is set or the unchanged bit is missing.
        int dirty = (composer.changed(status) ? 4 : 2) | changed;
        if (composer.shouldRun(dirty & 1, (dirty & 3) != 2)) {
            StatusPalette palette = (StatusPalette) composer.consume(StatusPaletteLocal.KEY);
            // State ordinals map to a message, a color and a tone. Ordinal 0 is connected
            // (success). Ordinals 1 app not running, 2 endpoint unavailable, 3 no interactive
            // session and 6 unknown are warnings. Ordinals 4 version too old and 5 missing app are
            // errors.
            int ordinal = status.state.ordinal();
            StatusTone errorTone = StatusTone.ERROR;
            StatusTone warningTone = StatusTone.WARNING;
            ValueTriple stateInfo;
            switch (ordinal) {
                case 0:
                    {
                        // Each branch sits in its own replace group with a distinct key, so a
                        // change of state replaces the previous branch's group rather than reusing
                        // its slots.
                        composer.beginReplaceGroup(-551172887);
                        String text = StringResources.get(R.string.plugins_server_state_connected, composer);
                        long successColor = palette.successColor;
                        ColorValue color = new ColorValue(successColor);
                        StatusTone successTone = StatusTone.SUCCESS;
                        stateInfo = new ValueTriple(text, color, successTone);
                        composer.endGroup(false);
                        break;
                    }
                case 1:
                    {
                        composer.beginReplaceGroup(-550902877);
                        String text = StringResources.get(R.string.plugins_server_state_app_not_running, composer);
                        long warningColor = palette.warningColor;
                        ColorValue color = new ColorValue(warningColor);
                        stateInfo = new ValueTriple(text, color, warningTone);
                        composer.endGroup(false);
                        break;
                    }
                case 2:
                    {
                        composer.beginReplaceGroup(-550621986);
                        String text = StringResources.get(R.string.plugins_server_state_endpoint_unavailable, composer);
                        long warningColor = palette.warningColor;
                        ColorValue color = new ColorValue(warningColor);
                        stateInfo = new ValueTriple(text, color, warningTone);
                        composer.endGroup(false);
                        break;
                    }
                case 3:
                    {
                        composer.beginReplaceGroup(-550334244);
                        String text = StringResources.get(R.string.plugins_server_state_no_interactive_session, composer);
                        long warningColor = palette.warningColor;
                        ColorValue color = new ColorValue(warningColor);
                        stateInfo = new ValueTriple(text, color, warningTone);
                        composer.endGroup(false);
                        break;
                    }
                case 4:
                    {
                        composer.beginReplaceGroup(-550051865);
                        String text = StringResources.get(R.string.plugins_server_state_version_too_old, composer);
                        long errorColor = palette.errorColor;
                        ColorValue color = new ColorValue(errorColor);
                        stateInfo = new ValueTriple(text, color, errorTone);
                        composer.endGroup(false);
                        break;
                    }
                case 5:
                    {
                        composer.beginReplaceGroup(-549784149);
                        String text = StringResources.get(R.string.plugins_server_state_missing_app, composer);
                        long errorColor = palette.errorColor;
                        ColorValue color = new ColorValue(errorColor);
                        stateInfo = new ValueTriple(text, color, errorTone);
                        composer.endGroup(false);
                        break;
                    }
                case 6:
                    {
                        composer.beginReplaceGroup(-549524245);
                        String text = StringResources.get(R.string.plugins_server_state_unknown, composer);
                        long warningColor = palette.warningColor;
                        ColorValue color = new ColorValue(warningColor);
                        stateInfo = new ValueTriple(text, color, warningTone);
                        composer.endGroup(false);
                        break;
                    }
                default:
                    // An ordinal outside 0 to 6 throws via KtHelpers.unexpectedBranch.
                    throw KtHelpers.unexpectedBranch(-433422112, composer, false);
            }
            String stateText = (String) stateInfo.first;
            ((ColorValue) stateInfo.second).getClass();
            StatusTone tone = (StatusTone) stateInfo.third;
            // The card fills the width, and its body lambda receives the status, the chosen text
            // and the tone.
            Cards.outlined(Sizing.fillWidth(BaseModifier.INSTANCE, 1.0F), null, null, null, null,
                    LambdaFactory.composable(-2047785554, new ContentLambda(status, stateText, tone, 19), composer), composer, 196614,
                    30);
        } else {
            composer.skipGroup();
        }
        RestartScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            restartScope.updateBlock = new PairRestartLambda(status, changed, 17);
        }
    }

    public static final void SettingsCard(SettingsEntry entry, String title, boolean checked, Action1 onChange, UiComposer composer, int changed) {
        composer.beginRestartGroup(-587135327);
        // All four slots are filled by asking the composer, with entry and onChange compared
        // through changedInstance, and the results are combined with the caller's bits.
        int dirty = changed | (composer.changedInstance(entry) ? 4 : 2) | (composer.changed(title) ? 32 : 16)
                | (composer.changedFlag(checked) ? 256 : 128) | (composer.changedInstance(onChange) ? 2048 : 1024);
        // (dirty & 0x493) equals 1170 only when bit 0 is clear and every slot carries its
        // unchanged bit.
        if (composer.shouldRun(dirty & 1, (dirty & 0x493) != 1170)) {
            Cards.outlined(Sizing.fillWidth(BaseModifier.INSTANCE, 1.0F), null, null, null, null,
                    LambdaFactory.composable(1868583699, new SettingsCardBody(entry, title, onChange, checked, 8), composer), composer,
                    196614, 30);
        } else {
            composer.skipGroup();
        }
        RestartScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            restartScope.updateBlock = new FourArgRestart(entry, title, checked, onChange, changed);
        }
    }

    public static final void PressureBanner(MemoryPressureStatus memory, DiskPressureStatus disk, UiModifier modifier, UiComposer composer, int changed) {
        composer.beginRestartGroup(-1587807383);
        int memoryDirty;
        if ((changed & 6) == 0) {
            memoryDirty = (((changed & 8) == 0 ? composer.changed(memory) : composer.changedInstance(memory)) ? 4 : 2) | changed;
        } else {
            memoryDirty = changed;
        }
        // The modifier slot is forced to 0x180, so only memory and disk changes affect the mask
        // test.
        int dirty = ((changed & 0x30) == 0
                ? memoryDirty | (((changed & 0x40) == 0 ? composer.changed(disk) : composer.changedInstance(disk)) ? 32 : 16)
                : memoryDirty) | 0x180;
        UiModifier usedModifier;
        if (composer.shouldRun(dirty & 1, (dirty & 0x93) != 146)) {
            PressureLevel level = null;
            // Picks one level in priority order: disk critical, memory critical, an out-of-memory
            // suspected at last boot, disk elevated, memory elevated. A null status fails each of
            // its checks, so with both null nothing is shown.
            boolean diskIsCritical = Equality.areEqual(disk != null ? disk.getPressure() : null, "critical");
            PressureLevel memoryCritical = PressureLevel.MEMORY_CRITICAL;
            PressureLevel diskCritical = PressureLevel.DISK_CRITICAL;
            if (diskIsCritical) {
                level = diskCritical;
            } else if (Equality.areEqual(memory != null ? memory.getPressure() : null, "critical")) {
                level = memoryCritical;
            } else if (memory != null ? Equality.areEqual(memory.getLast_boot_suspected_oom(), Boolean.TRUE) : false) {
                level = PressureLevel.OOM_RESTART;
            } else if (Equality.areEqual(disk != null ? disk.getPressure() : null, "elevated")) {
                level = PressureLevel.DISK_ELEVATED;
            } else if (Equality.areEqual(memory != null ? memory.getPressure() : null, "elevated")) {
                level = PressureLevel.MEMORY_ELEVATED;
            }
            // With no level, the restart group is closed here and the method returns early. It
            // registers PressureBannerSkip instead of the restart block at the end, and nothing is
            // drawn.
            if (level == null) {
                RestartScope restartScope = composer.endRestartGroup();
                if (restartScope != null) {
                    restartScope.updateBlock = new PressureBannerSkip(memory, disk, changed);
                    return;
                }
                return;
            }
            StatusPalette palette = (StatusPalette) composer.consume(StatusPaletteLocal.KEY);
            long background;
            // The two critical levels use the palette's critical banner color; the others use the
            // elevated color.
            if ((level != diskCritical && level != memoryCritical ? 0 : 1) != 0) {
                background = palette.criticalBannerColor;
            } else {
                background = palette.elevatedBannerColor;
            }
            // The content color is picked for contrast: a background with luminance above 0.5 gets
            // the dark content color, any other the light one.
            long contentColor = UiTools.luminance(background) > 0.5F ? ContentColors.dark : ContentColors.light;
            // Ordinals 0 to 4 are disk critical, memory critical, OOM restart, disk elevated and
            // memory elevated, matching the resource each branch loads.
            int ordinal = level.ordinal();
            String message;
            if (ordinal != 0) {
                int groupKey;
                int resId;
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        if (ordinal == 3) {
                            composer.beginReplaceGroup(-1894094696);
                            String prefix = StringResources.get(R.string.pressure_banner_disk_elevated, composer);
                            DiskPressureStatus.Companion companion = DiskPressureStatus.Companion;
                            // Disk messages append the free-space suffix, which is empty when the
                            // status or its free_mb is missing. Memory messages are read inside
                            // their own group by GroupHelpers.stringInGroup.
                            message = prefix + diskFreeSuffix(disk, composer);
                            composer.endGroup(false);
                        } else {
                            if (ordinal != 4) {
                                throw KtHelpers.unexpectedBranch(-1169485452, composer, false);
                            }
                            groupKey = -1893656511;
                            resId = R.string.pressure_banner_memory_elevated;
                            message = GroupHelpers.stringInGroup(composer, groupKey, resId, composer, false);
                        }
                    } else {
                        groupKey = -1893787610;
                        resId = R.string.pressure_banner_memory_oom;
                        message = GroupHelpers.stringInGroup(composer, groupKey, resId, composer, false);
                    }
                } else {
                    groupKey = -1893919391;
                    resId = R.string.pressure_banner_memory_critical;
                    message = GroupHelpers.stringInGroup(composer, groupKey, resId, composer, false);
                }
            } else {
                composer.beginReplaceGroup(-1894269288);
                String prefix = StringResources.get(R.string.pressure_banner_disk_critical, composer);
                DiskPressureStatus.Companion companion = DiskPressureStatus.Companion;
                message = prefix + diskFreeSuffix(disk, composer);
                composer.endGroup(false);
            }
            BaseModifier base = BaseModifier.INSTANCE;
            // A full-width surface with the theme's medium shape and the chosen background shows
            // the message in the content color.
            Surfaces.surface(Sizing.fillWidth(base, 1.0F), ((ShapeSet) composer.consume(ShapesLocal.KEY)).medium, background, 0L, 0.0F, 0.0F, null,
                    LambdaFactory.composable(495923908, new PressureBannerBody(contentColor, message), composer),
                    composer, 12582912, 120);
            usedModifier = base;
        } else {
            composer.skipGroup();
            usedModifier = modifier;
        }
        RestartScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            restartScope.updateBlock = new ThreeArgRestart(memory, disk, usedModifier, changed, 3);
        }
    }

    // Both arguments are two floats packed into a long (x in the high half, y in the low half).
    public static final FloatRect rectFromOffsetAndSize(long offset, long size) {
        // Both halves are reinterpreted as float bits, and right and bottom are the size added to
        // the offset. Offset (10, 20) and size (30, 40) give the rect (10, 20, 40, 60).
        int xBits = (int) (offset >> 32);
        float left = Float.intBitsToFloat(xBits);
        int yBits = (int) (offset & 0xffffffffL);
        float top = Float.intBitsToFloat(yBits);
        float x = Float.intBitsToFloat(xBits);
        float right = Float.intBitsToFloat((int) (size >> 32)) + x;
        float y = Float.intBitsToFloat(yBits);
        float bottom = Float.intBitsToFloat((int) (size & 0xffffffffL)) + y;
        return new FloatRect(left, top, right, bottom);
    }

    /**
     * Builds a rounded rect whose four corners share one radius. The radius long is unpacked into
     * x and y and repacked in the same layout, x high and y low.
     */
    public static final RoundRectSpec roundRectWithRadius(float left, float top, float right, float bottom, long radius) {
        float radiusX = Float.intBitsToFloat((int) (radius >> 32));
        float radiusY = Float.intBitsToFloat((int) (radius & 0xffffffffL));
        long corner = (long) Float.floatToRawIntBits(radiusX) << 32
                | 0xffffffffL & Float.floatToRawIntBits(radiusY);
        return new RoundRectSpec(left, top, right, bottom, corner, corner, corner, corner);
    }

    public static final void SearchField(String query, Action1 onQueryChange, UiModifier modifier, String placeholder,
            UiComposer composer, int changed, int defaults) {
        // query and onQueryChange must be non-null; placeholder is only compared.
        query.getClass();
        onQueryChange.getClass();
        composer.beginRestartGroup(-1095721346);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (composer.changed(query) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changedInstance(onQueryChange) ? 32 : 16;
        }
        // Defaults bit 4 marks an omitted modifier: its slot is forced to 0x180, and
        // BaseModifier.INSTANCE is used once the body runs.
        int modifierDefault = defaults & 4;
        UiModifier fieldModifier;
        if (modifierDefault != 0) {
            dirty |= 0x180;
            fieldModifier = modifier;
        } else if ((changed & 0x180) == 0) {
            fieldModifier = modifier;
            dirty |= composer.changed(modifier) ? 256 : 128;
        } else {
            fieldModifier = modifier;
        }
        if ((changed & 0xc00) == 0) {
            dirty |= composer.changed(placeholder) ? 2048 : 1024;
        }
        if (composer.shouldRun(dirty & 1, (dirty & 0x493) != 1170)) {
            if (modifierDefault != 0) {
                fieldModifier = BaseModifier.INSTANCE;
            }
            LocalKey colorsKey = ThemeColorsLocal.KEY;
            long textColor = ((ThemeColors) composer.consume(colorsKey)).textPrimary;
            // The field is 40 high and fills the width. It has the theme's field background with
            // 12-radius rounded corners, a 1-wide border in the border color at 30% alpha, and
            // padding 12 from symmetricDefaults. Text uses the label style in the primary text
            // color, and the placeholder lambda gets the query, callback and placeholder.
            TextInputs.field(query, onQueryChange,
                    PaddingModifiers.symmetricDefaults(Borders.border(Backgrounds.background(Sizing.height(Sizing.fillWidth(fieldModifier, 1.0F), 40.0F),
                            ((ThemeColors) composer.consume(colorsKey)).fieldBackground, ShapeFactory.rounded(12.0F)), 1.0F,
                    ColorValue.withAlpha(0.3F, ((ThemeColors) composer.consume(colorsKey)).border), ShapeFactory.rounded(12.0F)), 12.0F, 0.0F, 2), false, false,
                    TextStyling.copyWith(((TypeScale) composer.consume(TypeScaleLocal.KEY)).labelStyle, textColor, 0L, null, null, null, 0L, null, 0, 0, 0L, null, 16777214),
                    new KeyboardSpec(0, 0, 3, 119), null, true, 0, 0, null, null, null, null,
                    LambdaFactory.composable(-2015309727, new ContentLambda(query, onQueryChange, placeholder, 24), composer),
                    composer, dirty & 0xe | 0x6180000 | dirty & 0x70, 32408);
        } else {
            composer.skipGroup();
        }
        RestartScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            restartScope.updateBlock = new SearchFieldRestart(query, onQueryChange, fieldModifier, placeholder, changed, defaults, 3);
        }
    }

    public static final void SectionHeader(String title, UiModifier modifier, Action2 trailing, UiComposer composer, int changed, int defaults) {
        title.getClass();
        composer.beginRestartGroup(1690562824);
        int titleDirty = (composer.changed(title) ? 4 : 2) | changed;
        // The modifier slot is always given 0x30, so modifier changes are never compared. Defaults
        // bit 4 marks omitted trailing content and forces its slot to 0x180, for 0x1b0 overall
        // with the modifier bits.
        int dirty = titleDirty | 0x30;
        int trailingDefault = defaults & 4;
        Action2 trailingContent;
        if (trailingDefault != 0) {
            dirty = titleDirty | 0x1b0;
            trailingContent = trailing;
        } else if ((changed & 0x180) == 0) {
            trailingContent = trailing;
            dirty |= composer.changedInstance(trailing) ? 256 : 128;
        } else {
            trailingContent = trailing;
        }
        UiModifier usedModifier;
        if (composer.shouldRun(dirty & 1, (dirty & 0x93) != 146)) {
            if (trailingDefault != 0) {
                // Omitted trailing content becomes null, which draws only the title.
                trailingContent = null;
            }
            Spacing spacing = (Spacing) composer.consume(SpacingLocal.KEY);
            BaseModifier base = BaseModifier.INSTANCE;
            UiModifier fullWidth = Sizing.fillWidth(base, 1.0F);
            spacing.getClass();
            UiModifier padded = PaddingModifiers.symmetric(fullWidth, 12.0F, 6.0F);
            RowPolicy rowPolicy = RowLayouts.policy(Arrangements.spaceBetween, LayoutKeys.centerVertically, composer, 54);
            int hashCode = Long.hashCode(composer.compoundKey);
            LocalsMap locals = composer.localMap();
            UiModifier materialized = UiTools.materialize(composer, padded);
            NodeFactoryHolder.INSTANCE.getClass();
            composer.beginNode();
            if (composer.inserting) {
                composer.createNode(NodeConstructors.layoutNode);
            } else {
                composer.reuseNode();
            }
            NodeUpdates.set(LayoutKeys.setPolicy, composer, rowPolicy);
            NodeUpdates.set(LayoutKeys.setLocals, composer, locals);
            Integer keyHash = hashCode;
            NodeUpdates.set(LayoutKeys.setKeyHash, composer, keyHash);
            NodeUpdates.applyKeyHash(composer);
            NodeUpdates.set(LayoutKeys.setModifier, composer, materialized);
            TextStyling headerStyle = ((TypeScale) composer.consume(TypeScaleLocal.KEY)).headerStyle;
            // The title uses the header style in the accent color with semi-bold weight.
            TextLabels.show(title, null, ((ThemeColors) composer.consume(ThemeColorsLocal.KEY)).accent, 0L, null, FontWeights.semiBold, null, 0L, null, 0L, 0, false, 0, 0, null, headerStyle, composer,
                    dirty & 0xe | 0x180000, 0, 131002);
            // The two branches open replace groups with different keys, so adding or removing
            // trailing content swaps groups rather than shifting later slots. The empty branch
            // closes its group immediately.
            if (trailingContent == null) {
                composer.beginReplaceGroup(1616976525);
                composer.endGroup(false);
            } else {
                composer.beginReplaceGroup(-1056218124);
                // The trailing slot is moved from bits 7 and 8 down to the first slot for the
                // call.
                GroupHelpers.invokeInGroup(dirty >> 6 & 0xe, trailingContent, composer, false);
            }
            composer.endGroup(true);
            usedModifier = base;
        } else {
            composer.skipGroup();
            usedModifier = modifier;
        }
        RestartScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            restartScope.updateBlock = new SectionHeaderRestart(title, usedModifier, trailingContent, changed, defaults, 4);
        }
    }

    public static final void InfoCard(String title, String subtitle, UiModifier modifier, ImageVectorSpec icon, long tint,
            UiComposer composer, int changed, int defaults) {
        title.getClass();
        subtitle.getClass();
        composer.beginRestartGroup(-127587119);
        // title, subtitle and modifier are always compared by the composer; how the icon and tint
        // slots are filled depends on defaults.
        int baseDirty = changed | (composer.changed(title) ? 4 : 2) | (composer.changed(subtitle) ? 32 : 16)
                | (composer.changed(modifier) ? 256 : 128);
        // Defaults bit 8 marks an omitted icon and bit 16 an omitted tint. Their slots are then
        // filled without asking the composer, and the values are resolved in the defaults block.
        int iconDefault = defaults & 8;
        int iconDirty;
        ImageVectorSpec cardIcon;
        if (iconDefault != 0) {
            iconDirty = baseDirty | 0xc00;
            cardIcon = icon;
        } else {
            cardIcon = icon;
            iconDirty = baseDirty | (composer.changed(icon) ? 2048 : 1024);
        }
        int dirty = (changed & 0x6000) == 0 ? iconDirty | ((defaults & 16) == 0 && composer.changed(tint) ? 0x4000 : 0x2000) : iconDirty;
        if (composer.shouldRun(dirty & 1, (dirty & 0x2493) != 9362)) {
            // Default resolution runs inside its own group. When caller bit 1 is set and the
            // composer reports defaults still valid, the group is skipped and icon and tint are
            // used as passed.
            composer.beginDefaults();
            int resolvedDirty;
            if ((changed & 1) != 0 && !composer.defaultsInvalid()) {
                composer.skipGroup();
                resolvedDirty = dirty & ~0xe000;
            } else {
                // Otherwise an omitted icon becomes null and an omitted tint becomes the theme
                // accent color. On both paths the tint slot (~0xe000) is cleared from the mask
                // afterwards.
                cardIcon = iconDefault != 0 ? null : cardIcon;
                tint = (defaults & 16) != 0 ? ((ThemeColors) composer.consume(ThemeColorsLocal.KEY)).accent : tint;
                resolvedDirty = dirty & ~0xe000;
            }
            composer.endDefaults();
            Spacing spacing = (Spacing) composer.consume(SpacingLocal.KEY);
            // The card uses the field background colors and passes the modifier's slot along,
            // moved from bits 7 and 8 to the first slot. Its body lambda receives spacing, texts,
            // icon and tint.
            Cards.outlined(modifier, null, CardColorSets.of(((ThemeColors) composer.consume(ThemeColorsLocal.KEY)).fieldBackground, composer), null, null,
                    LambdaFactory.composable(183463107, new InfoCardBody(spacing, subtitle, cardIcon, tint, title), composer),
                    composer, resolvedDirty >> 6 & 0xe | 0x30000, 26);
        } else {
            composer.skipGroup();
        }
        RestartScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            restartScope.updateBlock = new InfoCardRestart(title, subtitle, modifier, cardIcon, tint, changed, defaults);
        }
    }

    public static final void StatusPill(String text, StatusTone tone, UiModifier modifier, UiComposer composer, int changed) {
        text.getClass();
        composer.beginRestartGroup(-1731719863);
        int textDirty = changed | (composer.changed(text) ? 4 : 2);
        // The tone is compared through its ordinal, with -1 standing for null; the modifier slot
        // is forced to 0x180.
        int dirty = ((changed & 0x30) == 0 ? textDirty | (composer.changedInt(tone == null ? -1 : tone.ordinal()) ? 32 : 16) : textDirty) | 0x180;
        UiModifier usedModifier;
        if (composer.shouldRun(dirty & 1, (dirty & 0x93) != 146)) {
            Spacing spacing = (Spacing) composer.consume(SpacingLocal.KEY);
            ValuePair colors = toneColors(tone, (StatusPalette) composer.consume(StatusPaletteLocal.KEY));
            // toneColors returns null for ordinal 4, so the card background and secondary text
            // colors are used instead. The empty replace group in the other branch keeps the group
            // structure alike on both paths.
            if (colors == null) {
                composer.beginReplaceGroup(-2030434587);
                LocalKey colorsKey = ThemeColorsLocal.KEY;
                long cardBackground = ((ThemeColors) composer.consume(colorsKey)).cardBackground;
                ColorValue background = new ColorValue(cardBackground);
                long textSecondary = ((ThemeColors) composer.consume(colorsKey)).textSecondary;
                ColorValue content = new ColorValue(textSecondary);
                colors = new ValuePair(background, content);
                composer.endGroup(false);
            } else {
                composer.beginReplaceGroup(-2030436322);
                composer.endGroup(false);
            }
            long background = ((ColorValue) colors.first).value;
            long content = ((ColorValue) colors.second).value;
            // The pill is a surface with 8-radius rounded corners that shows the text in the
            // content color.
            RoundedShape shape = ShapeFactory.rounded(8.0F);
            ComposableBlock body = LambdaFactory.composable(476902756, new StatusPillBody(spacing, content, text), composer);
            usedModifier = BaseModifier.INSTANCE;
            Surfaces.surface(usedModifier, shape, background, 0L, 0.0F, 0.0F, null, body, composer, 12582918, 120);
        } else {
            composer.skipGroup();
            usedModifier = modifier;
        }
        RestartScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            restartScope.updateBlock = new ThreeArgRestart(text, tone, usedModifier, changed, 12);
        }
    }

    /**
     * onDone must be non-null; key may be null as far as this method checks.
     */
    public static final void ContextEffect(String key, Action0 onDone, UiComposer composer, int changed) {
        onDone.getClass();
        composer.beginRestartGroup(1840880246);
        int dirty;
        if ((changed & 6) == 0) {
            dirty = (composer.changed(key) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changedInstance(onDone) ? 32 : 16;
        }
        boolean unchanged = false;
        if (composer.shouldRun(dirty & 1, (dirty & 0x13) != 18)) {
            Context context = (Context) composer.consume(AndroidLocals.context);
            // The remembered task is rebuilt when key, the consumed Android Context or onDone
            // changes, so the launched task holds the current context and callback.
            boolean invalid = (dirty & 0xe) == 4 | composer.changedInstance(context) | ((dirty & 0x70) == 32 ? true : unchanged);
            Object task = composer.rememberedValue();
            if (invalid || task == EmptySlot.VALUE) {
                ContextEffectTask effectTask = new ContextEffectTask(key, context, onDone, null, 21);
                composer.updateRemembered(effectTask);
                task = effectTask;
            }
            // The task is launched with key passed as its effect key.
            EffectScopes.launch((Action2) task, composer, key);
        } else {
            composer.skipGroup();
        }
        RestartScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            restartScope.updateBlock = new ContextEffectRestart(key, onDone, changed, 1);
        }
    }

    public static final void ToolMessageCard(ChatMessage message, UiModifier modifier, String query, boolean highlighted,
            UiComposer composer, int changed) {
        composer.beginRestartGroup(1518765524);
        // The modifier slot is forced to 0x30, and message is compared through changedInstance
        // when caller bit 8 is set.
        int dirty = ((changed & 6) == 0
                ? (((changed & 8) == 0 ? composer.changed(message) : composer.changedInstance(message)) ? 4 : 2) | changed
                : changed) | 0x30;
        if ((changed & 0x180) == 0) {
            dirty |= composer.changed(query) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            dirty |= composer.changedFlag(highlighted) ? 2048 : 1024;
        }
        UiModifier usedModifier;
        if (composer.shouldRun(dirty & 1, (dirty & 0x493) != 1170)) {
            // Each rememberedValue call reads the next remembered slot, so these remember blocks
            // must run in the same order on every composition. The first two hold Boolean states
            // starting false.
            Object remembered = composer.rememberedValue();
            EmptySlotMarker empty = EmptySlot.VALUE;
            if (remembered == empty) {
                remembered = States.mutable(Boolean.FALSE);
                composer.updateRemembered(remembered);
            }
            MutableValue expanded = (MutableValue) remembered;
            Object rememberedSecond = composer.rememberedValue();
            if (rememberedSecond == empty) {
                rememberedSecond = States.mutable(Boolean.FALSE);
                composer.updateRemembered(rememberedSecond);
            }
            MutableValue secondFlag = (MutableValue) rememberedSecond;
            LocalKey colorsKey = ThemeColorsLocal.KEY;
            long cardBackground = ((ThemeColors) composer.consume(colorsKey)).cardBackground;
            long textSecondary = ((ThemeColors) composer.consume(colorsKey)).textSecondary;
            StatusPalette palette = (StatusPalette) composer.consume(StatusPaletteLocal.KEY);
            String content = message.getContent();
            String toolName = message.getToolName();
            boolean failed = ChatMessageChecks.isFailure(message);
            // The summary is recomputed only when the content, tool name or failure flag changes.
            // The non-short-circuit | makes all three comparisons run, so the composer records
            // each value every time.
            boolean summaryInvalid = composer.changed(content) | composer.changed(toolName) | composer.changedFlag(failed);
            Object rememberedSummary = composer.rememberedValue();
            if (summaryInvalid || rememberedSummary == empty) {
                ToolSummaryParser parser = ToolSummaries.DEFAULT;
                rememberedSummary = ToolSummaries.summarize(message.getContent(), message.getToolName(), ChatMessageChecks.isFailure(message));
                composer.updateRemembered(rememberedSummary);
            }
            ToolSummary summary = (ToolSummary) rememberedSummary;
            String badgeName = message.getToolName();
            String iconName;
            // A message without a tool name shows the badge text "tool", while the icon lookup
            // gets null.
            if (badgeName == null) {
                iconName = badgeName;
                badgeName = "tool";
            } else {
                iconName = badgeName;
            }
            ToolBadge badge = new ToolBadge(badgeName, ToolIcons.forName(iconName).icon);
            ClipboardAccess clipboard = (ClipboardAccess) composer.consume(UiLocals.clipboard);
            Object rememberedScope = composer.rememberedValue();
            if (rememberedScope == empty) {
                rememberedScope = EffectScopes.newScope(composer);
                composer.updateRemembered(rememberedScope);
            }
            ScopeRef scope = (ScopeRef) rememberedScope;
            // A third Boolean state starts false, and its current value is the key for a
            // remembered effect task that is created once.
            Object rememberedThird = composer.rememberedValue();
            if (rememberedThird == empty) {
                rememberedThird = States.mutable(Boolean.FALSE);
                composer.updateRemembered(rememberedThird);
            }
            MutableValue thirdFlag = (MutableValue) rememberedThird;
            Boolean value = (Boolean) thirdFlag.getValue();
            value.getClass();
            Object rememberedTask = composer.rememberedValue();
            if (rememberedTask == empty) {
                rememberedTask = new FlagEffectTask(thirdFlag, null, 3);
                composer.updateRemembered(rememberedTask);
            }
            EffectScopes.launch((Action2) rememberedTask, composer, value);
            BaseModifier base = BaseModifier.INSTANCE;
            // The card sits in a full-width box, padded through symmetric with 8 and 1 and aligned
            // top-start.
            UiModifier padded = PaddingModifiers.symmetric(Sizing.fillWidth(base, 1.0F), 8.0F, 1.0F);
            BoxPolicy boxPolicy = BoxLayouts.policy(LayoutKeys.topStart, false);
            int hashCode = Long.hashCode(composer.compoundKey);
            LocalsMap locals = composer.localMap();
            UiModifier materialized = UiTools.materialize(composer, padded);
            NodeFactoryHolder.INSTANCE.getClass();
            composer.beginNode();
            if (composer.inserting) {
                composer.createNode(NodeConstructors.layoutNode);
            } else {
                composer.reuseNode();
            }
            NodeUpdates.set(LayoutKeys.setPolicy, composer, boxPolicy);
            NodeUpdates.set(LayoutKeys.setLocals, composer, locals);
            Integer keyHash = hashCode;
            NodeUpdates.set(LayoutKeys.setKeyHash, composer, keyHash);
            NodeUpdates.applyKeyHash(composer);
            NodeUpdates.set(LayoutKeys.setModifier, composer, materialized);
            CardColorSet cardColors = CardColorSets.of(cardBackground, composer);
            RoundedShape shape = ShapeFactory.rounded(8.0F);
            // The click action is created once and bound to the expanded state.
            Object rememberedToggle = composer.rememberedValue();
            if (rememberedToggle == empty) {
                rememberedToggle = new ToggleAction(expanded, 24);
                composer.updateRemembered(rememberedToggle);
            }
            // The body lambda receives the message, badge, colors, summary, search query,
            // highlight flag and the three remembered states.
            Cards.clickable((Action0) rememberedToggle, null, false, shape, cardColors, null, null,
                    LambdaFactory.composable(607494073,
                            new ToolCardBody(message, badge, textSecondary, palette, summary, query, highlighted, expanded, secondFlag, thirdFlag), composer),
                    composer, 100663302, 230);
            composer.endGroup(true);
            usedModifier = base;
        } else {
            composer.skipGroup();
            usedModifier = modifier;
        }
        RestartScope restartScope = composer.endRestartGroup();
        if (restartScope != null) {
            restartScope.updateBlock = new ToolCardRestart(message, usedModifier, query, highlighted, changed, 1);
        }
    }

    // Removes an identical span already covering the range before setting the new one.
    public static void replaceSpan(SpannableStringBuilder builder, Object span, int start, int end) {
        // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. Only spans of the same class with exactly
        // this start, end and flag are removed, so calling again for the same range replaces the
        // earlier span instead of stacking another.
        for (Object existing : builder.getSpans(start, end, span.getClass())) {
            if (builder.getSpanStart(existing) == start && builder.getSpanEnd(existing) == end && builder.getSpanFlags(existing) == 33) {
                builder.removeSpan(existing);
            }
        }
        builder.setSpan(span, start, end, 33);
    }

    /**
     * Builds a header line and an optional subtitle from a tool summary, returning null when the
     * header would be blank.
     */
    public static final ValuePair toolHeader(ToolSummary summary, String toolName) {
        summary.getClass();
        String detail = summary.detail;
        String title = summary.title;
        NamePattern pattern = ToolNames.PATTERN;
        // The title counts as generic when it equals, ignoring case, the display name of the tool,
        // or of "tool" when no name is given.
        boolean sameAsTool = title.equalsIgnoreCase(ToolNames.displayName(toolName == null ? "tool" : toolName));
        String subtitle = summary.subtitle;
        // A blank subtitle, or one that repeats the title, is dropped.
        if (StringsExt.isBlank(subtitle) || subtitle.equals(title)) {
            subtitle = null;
        }
        DiffStats stats = summary.diffStats;
        String statsText;
        // Diff stats are rendered by KtHelpers.joinPair with the pieces " (+", "/-" and ")";
        // without stats nothing is added.
        if (stats != null) {
            statsText = KtHelpers.joinPair(stats.added, stats.removed, " (+", "/-", ")");
        } else {
            statsText = "";
        }
        String header;
        // A generic title is left out: the header becomes subtitle, stats and detail, and the
        // subtitle is cleared so it does not show twice. Subtitle "main.kt" and detail "2 files"
        // without stats give "main.kt (2 files)".
        if (sameAsTool) {
            StringBuilder builder = new StringBuilder();
            if (subtitle != null) {
                builder.append(subtitle);
            }
            builder.append(statsText);
            if (detail != null) {
                builder.append(" (" + detail + ")");
            }
            header = builder.toString();
            subtitle = null;
        } else {
            // Otherwise the title leads and the subtitle stays separate; title "Search" with
            // detail "12 hits" and no stats gives "Search (12 hits)".
            StringBuilder builder = new StringBuilder();
            builder.append(title);
            builder.append(statsText);
            if (detail != null) {
                builder.append(" (" + detail + ")");
            }
            header = builder.toString();
        }
        // A generic title with no subtitle, stats or detail leaves an empty header, which becomes
        // null.
        if (StringsExt.isBlank(header)) {
            header = null;
        }
        if (header != null) {
            return new ValuePair(header, subtitle);
        }
        return null;
    }

    /**
     * Returns the formatted free-space suffix when the status and its free_mb are both present,
     * otherwise "".
     */
    public static final String diskFreeSuffix(DiskPressureStatus status, UiComposer composer) {
        // Both return paths close the replace group opened here, keeping the caller's group
        // structure balanced.
        composer.beginReplaceGroup(-1552702452);
        if (status != null) {
            Integer free_mb = status.getFree_mb();
            if (free_mb != null) {
                String suffix = StringResources.format(R.string.pressure_banner_disk_free_suffix, new Object[]{free_mb}, composer);
                composer.endGroup(false);
                return suffix;
            }
        }
        composer.endGroup(false);
        return "";
    }

    // Writes bytes of the value, from the most significant selected byte downwards, as two hex characters each.
    public static final void writeHexPairs(long value, byte[] out, int offset, int startByte, int endByte) {
        // Byte 0 is the most significant, and bytes startByte up to endByte - 1 are written.
        // startByte 0 and endByte 8 give all 16 hex characters; out needs 2 * (endByte -
        // startByte) free bytes from offset.
        int shiftIndex = 7 - startByte;
        int lastIndex = 8 - endByte;
        // Nothing is written when endByte is not above startByte.
        if (lastIndex <= shiftIndex) {
            while (true) {
                // shiftIndex << 3 turns the byte position into a bit shift, so the top byte
                // (shiftIndex 7) is shifted down by 56.
                int byteValue = (int) (value >> (shiftIndex << 3) & 0xffL);
                // Each table entry holds both output characters: the first in bits 8 to 15 and the
                // second in the low byte.
                int hexPair = HexTable.PAIRS[byteValue];
                int next = offset + 1;
                out[offset] = (byte) (hexPair >> 8);
                offset += 2;
                out[next] = (byte) hexPair;
                if (shiftIndex == lastIndex) {
                    return;
                }
                shiftIndex--;
            }
        }
    }

    public static final String formatTime(long epochMillis, boolean use24Hour) {
        // Uses the device's default time zone. A local time of 13:05 gives "13:05" with use24Hour
        // and, in an English locale, "1:05 PM" otherwise.
        String formatted = DateTimeFormatter.ofPattern(use24Hour ? "HH:mm" : "h:mm a").withZone(ZoneId.systemDefault())
                .format(Instant.ofEpochMilli(epochMillis));
        return formatted;
    }

    public static final SavedStateOwner findSavedStateOwner(View view) {
        // getClass() rejects a null view.
        view.getClass();
        // Walks from the view up through its View ancestors and returns the first SavedStateOwner
        // stored under the view_tree_saved_state_registry_owner tag. A parent that is not a View
        // ends the search with null.
        while (view != null) {
            Object tag = view.getTag(R.id.view_tree_saved_state_registry_owner);
            SavedStateOwner owner;
            if (tag instanceof SavedStateOwner) {
                owner = (SavedStateOwner) tag;
            } else {
                owner = null;
            }
            if (owner != null) {
                return owner;
            }
            ViewParent parent = ViewParents.parentOf(view);
            if (parent instanceof View) {
                view = (View) parent;
                continue;
            }
            view = null;
        }
        return null;
    }

    /**
     * The icon is built on the first call and cached in pushPinIcon; later calls return that same
     * instance.
     */
    public static final ImageVectorSpec getPushPinIcon() {
        ImageVectorSpec icon = ComposeHelpers.pushPinIcon;
        if (icon != null) {
            return icon;
        }
        // A 24 by 24 outlined push-pin, drawn as one filled path whose fill color is unspecified.
        VectorBuilder builder = new VectorBuilder("Outlined.PushPin", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
        int defaultFill = VectorDefaults.DEFAULT_FILL;
        SolidFill fill = new SolidFill(ColorValue.UNSPECIFIED);
        VectorPathBuilder path = new VectorPathBuilder(1, false);
        path.moveTo(14.0F, 4.0F);
        path.verticalLineToRelative(5.0F);
        path.curveToRelative(0.0F, 1.12F, 0.37F, 2.16F, 1.0F, 3.0F);
        path.horizontalLineTo(9.0F);
        path.curveToRelative(0.65F, -0.86F, 1.0F, -1.9F, 1.0F, -3.0F);
        path.verticalLineTo(4.0F);
        path.horizontalLineTo(14.0F);
        path.moveTo(17.0F, 2.0F);
        path.horizontalLineTo(7.0F);
        path.curveTo(6.45F, 2.0F, 6.0F, 2.45F, 6.0F, 3.0F);
        path.curveToRelative(0.0F, 0.55F, 0.45F, 1.0F, 1.0F, 1.0F);
        path.curveToRelative(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        path.lineToRelative(1.0F, 0.0F);
        path.verticalLineToRelative(5.0F);
        path.curveToRelative(0.0F, 1.66F, -1.34F, 3.0F, -3.0F, 3.0F);
        path.verticalLineToRelative(2.0F);
        path.horizontalLineToRelative(5.97F);
        path.verticalLineToRelative(7.0F);
        path.lineToRelative(1.0F, 1.0F);
        path.lineToRelative(1.0F, -1.0F);
        path.verticalLineToRelative(-7.0F);
        path.horizontalLineTo(19.0F);
        path.verticalLineToRelative(-2.0F);
        path.curveToRelative(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        path.curveToRelative(-1.66F, 0.0F, -3.0F, -1.34F, -3.0F, -3.0F);
        path.verticalLineTo(4.0F);
        path.lineToRelative(1.0F, 0.0F);
        path.curveToRelative(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        path.curveToRelative(0.55F, 0.0F, 1.0F, -0.45F, 1.0F, -1.0F);
        path.curveTo(18.0F, 2.45F, 17.55F, 2.0F, 17.0F, 2.0F);
        path.lineTo(17.0F, 2.0F);
        path.close();
        VectorBuilder.addPath(builder, path.nodes, 0, fill);
        return ComposeHelpers.pushPinIcon = builder.build();
    }

    public static final String selectedModelLabel(ModelPickerState state) {
        state.getClass();
        // Picks the first option whose id equals selectedId.
        Iterator iterator = ((Iterable) state.options).iterator();
        Object candidate;
        do {
            if (!iterator.hasNext()) {
                candidate = null;
                break;
            }
            candidate = iterator.next();
        } while (!Equality.areEqual(((ModelOption) candidate).id, state.selectedId));
        ModelOption option = (ModelOption) candidate;
        String customName = state.customName;
        // Label precedence: a matching option (described together with the custom name), then the
        // catalog entry for the custom name, then the catalog entry resolved from modelId and
        // providerId.
        if (option != null) {
            return ModelLabels.describe(option, customName);
        }
        if (customName != null) {
            return ModelCatalog.resolveCustom(customName).entry.displayName;
        }
        String providerId = state.providerId;
        return ModelCatalog.resolve(state.modelId, providerId).entry.displayName;
    }

    /**
     * Uses the paragraph direction when the offset shares a line with the character before or
     * after it, and the run direction at line boundaries or in empty text. In one-line "abc",
     * offset 0 shares its line with offset 1, so the paragraph direction applies.
     */
    public static final ResolvedDirection directionAt(TextLayoutOutcome layout, int offset) {
        LayoutInput input = layout.input;
        ParagraphStack paragraphs = layout.paragraphs;
        if (input.text.plain.length() != 0) {
            int line = paragraphs.lineOf(offset);
            if (offset != 0 && line == paragraphs.lineOf(offset - 1) || offset != input.text.plain.length() && line == paragraphs.lineOf(offset + 1)) {
                return layout.paragraphDirection(offset);
            }
        }
        return layout.runDirection(offset);
    }

    /**
     * Unknown-host and SSL failures count as not retryable; every other IOException, timeouts
     * included, is retryable.
     */
    public static final boolean isRetryable(IOException e) {
        return !(e instanceof UnknownHostException) && !(e instanceof SSLException);
    }

    // True when all four corners share one radius whose x and y parts are equal.
    public static final boolean isSimpleRoundRect(RoundRectSpec rect) {
        // Compares raw bit patterns rather than float values, so x and y must encode identically;
        // a radius of 4.0 in both halves on all four corners returns true.
        long radius = rect.topLeftRadius;
        return radius >>> 32 == (0xffffffffL & radius) && radius == rect.topRightRadius && radius == rect.bottomRightRadius
                && radius == rect.bottomLeftRadius;
    }

    public abstract void setExpanded(boolean value);

    public abstract void setVisible(boolean value);

    /**
     * The unchecked cast to the type variable lets any Throwable, checked ones included, be thrown
     * without a throws clause at the call site. The return type lets callers write throw
     * sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
