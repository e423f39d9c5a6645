/*
 * Draws one row of a list for each call: invoke takes an item scope, an index into items, a
 * composer and an int of flags, and kind picks which of ten branches reads items.get(index) and
 * draws it. Kinds 0 to 6 pass the element to row functions in UnlockComposables,
 * AnalyticsComposables or RowContent. Kind 7 turns a KanbanDetailEvent into a KanbanEventSummary
 * and lays out a marker beside a title and an optional detail line. Kind 8 wraps a KanbanComment
 * in a card, and any other kind draws the element as small text. Every branch first adjusts the
 * flags the same way and draws only when composer.V accepts them, calling Y otherwise; the
 * instance keeps no state beyond kind and the list it was given.
 */
package unnamed;

import com.m57.hermescontrol.data.model.Achievement;
import com.m57.hermescontrol.data.model.AnalyticsModelEntry;
import com.m57.hermescontrol.data.model.AnalyticsSkillEntry;
import com.m57.hermescontrol.data.model.AnalyticsToolUsage;
import com.m57.hermescontrol.data.model.KanbanComment;
import com.m57.hermescontrol.data.model.KanbanDetailEvent;
import com.m57.hermescontrol.data.model.ModelsAnalyticsModelEntry;
import com.m57.hermescontrol.data.model.RecentUnlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import online.turkservis.aiturk.mobil.R;

/**
 * Both fields are fixed at construction, so every element of items must have the runtime type that
 * the kind's branch casts it to; a mismatch throws ClassCastException on the first call for that
 * index, not when the object is built.
 */
public final class ListItemRenderer implements ComposableFunction {
    /**
     * Selects the branch and thus the element type: 0 RecentUnlock, 1 Achievement, 2
     * AnalyticsToolUsage, 3 ModelsAnalyticsModelEntry, 4 AnalyticsModelEntry, 5
     * AnalyticsSkillEntry, 6 ListEntry, 7 KanbanDetailEvent, 8 KanbanComment; any other value,
     * negative ones included, takes the default branch and expects String.
     */
    public final int kind;
    /**
     * The constructor stores the caller's list reference itself, so later changes to that list
     * show up in later calls; each call reads exactly one element by index, and an index outside 0
     * to size-1 makes List.get throw IndexOutOfBoundsException.
     */
    public final List items;

    public ListItemRenderer(int i, List list) {
        this.kind = i;
        this.items = list;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        switch (this.kind) {
            case 0:
                ItemScope itemScope = (ItemScope) obj;
                int iIntValue11 = ((Number) obj2).intValue();
                Composer composer = (Composer) obj3;
                int iIntValue12 = ((Number) obj4).intValue();
                // Bits 2 and 4 (mask 6) describe the scope argument: only when the caller left
                // both clear does this set 4 if f(itemScope) is true and 2 if it is false. Mask 48
                // does the same for the index, with 32 or 16 chosen by d.
                if ((iIntValue12 & 6) == 0) {
                    iIntValue12 |= !composer.f(itemScope) ? 2 : 4;
                }
                if ((iIntValue12 & 48) == 0) {
                    iIntValue12 |= composer.d(iIntValue11) ? 32 : 16;
                }
                // The second argument to V is false only when the bits under mask 147 (1, 2, 16,
                // 128) equal 146, that is 2, 16 and 128 set with 1 clear. Example: incoming flags
                // 0, f false, d false give 2 | 16 = 18, and 18 & 147 = 18, not 146, so true is
                // passed. Bit 1 travels separately as the first argument.
                if (composer.V(iIntValue12 & 1, (iIntValue12 & 147) != 146)) {
                    // The element is fetched only inside the accepted branch, so a rejected call
                    // never touches the list.
                    RecentUnlock recentUnlock = (RecentUnlock) this.items.get(iIntValue11);
                    // Each branch passes its own distinct constant to e0 and closes with q(false)
                    // on the same path; keep every such pair together when moving or adding
                    // drawing code.
                    composer.e0(85915800);
                    UnlockComposables.recentUnlockRow(recentUnlock, null, composer, RecentUnlock.$stable);
                    composer.q(false);
                } else {
                    // When V rejects the flags nothing from items is read and Y is called in place
                    // of the row.
                    composer.Y();
                }
                return Unit.a;
            case 1:
                ItemScope itemScope2 = (ItemScope) obj;
                int iIntValue13 = ((Number) obj2).intValue();
                Composer composer2 = (Composer) obj3;
                int iIntValue14 = ((Number) obj4).intValue();
                if ((iIntValue14 & 6) == 0) {
                    iIntValue14 |= !composer2.f(itemScope2) ? 2 : 4;
                }
                if ((iIntValue14 & 48) == 0) {
                    iIntValue14 |= composer2.d(iIntValue13) ? 32 : 16;
                }
                if (composer2.V(iIntValue14 & 1, (iIntValue14 & 147) != 146)) {
                    // Same flag handling as kind 0; only the element type, the e0 constant and the
                    // row function differ.
                    Achievement achievement = (Achievement) this.items.get(iIntValue13);
                    composer2.e0(1232967710);
                    UnlockComposables.achievementRow(achievement, null, composer2, Achievement.$stable);
                    composer2.q(false);
                } else {
                    composer2.Y();
                }
                return Unit.a;
            case 2:
                ItemScope itemScope3 = (ItemScope) obj;
                int iIntValue15 = ((Number) obj2).intValue();
                Composer composer3 = (Composer) obj3;
                int iIntValue16 = ((Number) obj4).intValue();
                if ((iIntValue16 & 6) == 0) {
                    iIntValue16 |= !composer3.f(itemScope3) ? 2 : 4;
                }
                if ((iIntValue16 & 48) == 0) {
                    iIntValue16 |= composer3.d(iIntValue15) ? 32 : 16;
                }
                if (composer3.V(iIntValue16 & 1, (iIntValue16 & 147) != 146)) {
                    // Kinds 2 to 5 call AnalyticsComposables rows that take no second argument,
                    // unlike kinds 0, 1 and 6, which pass null there.
                    AnalyticsToolUsage toolUsage = (AnalyticsToolUsage) this.items.get(iIntValue15);
                    composer3.e0(-856937624);
                    AnalyticsComposables.toolUsageRow(toolUsage, composer3, AnalyticsToolUsage.$stable);
                    composer3.q(false);
                } else {
                    composer3.Y();
                }
                return Unit.a;
            case 3:
                ItemScope itemScope4 = (ItemScope) obj;
                int iIntValue17 = ((Number) obj2).intValue();
                Composer composer4 = (Composer) obj3;
                int iIntValue18 = ((Number) obj4).intValue();
                if ((iIntValue18 & 6) == 0) {
                    iIntValue18 |= !composer4.f(itemScope4) ? 2 : 4;
                }
                if ((iIntValue18 & 48) == 0) {
                    iIntValue18 |= composer4.d(iIntValue17) ? 32 : 16;
                }
                if (composer4.V(iIntValue18 & 1, (iIntValue18 & 147) != 146)) {
                    // Kind 3 reads ModelsAnalyticsModelEntry, a separate type from the
                    // AnalyticsModelEntry of kind 4; a list meant for one kind breaks the cast in
                    // the other.
                    ModelsAnalyticsModelEntry modelsEntry = (ModelsAnalyticsModelEntry) this.items.get(iIntValue17);
                    composer4.e0(2121336311);
                    AnalyticsComposables.modelsModelRow(modelsEntry, composer4, ModelsAnalyticsModelEntry.$stable);
                    composer4.q(false);
                } else {
                    composer4.Y();
                }
                return Unit.a;
            case 4:
                ItemScope itemScope5 = (ItemScope) obj;
                int iIntValue19 = ((Number) obj2).intValue();
                Composer composer5 = (Composer) obj3;
                int iIntValue20 = ((Number) obj4).intValue();
                if ((iIntValue20 & 6) == 0) {
                    iIntValue20 |= !composer5.f(itemScope5) ? 2 : 4;
                }
                if ((iIntValue20 & 48) == 0) {
                    iIntValue20 |= composer5.d(iIntValue19) ? 32 : 16;
                }
                if (composer5.V(iIntValue20 & 1, (iIntValue20 & 147) != 146)) {
                    // Kind 4 draws AnalyticsModelEntry with modelRow.
                    AnalyticsModelEntry modelEntry = (AnalyticsModelEntry) this.items.get(iIntValue19);
                    composer5.e0(-990973485);
                    AnalyticsComposables.modelRow(modelEntry, composer5, AnalyticsModelEntry.$stable);
                    composer5.q(false);
                } else {
                    composer5.Y();
                }
                return Unit.a;
            case 5:
                ItemScope itemScope6 = (ItemScope) obj;
                int iIntValue21 = ((Number) obj2).intValue();
                Composer composer6 = (Composer) obj3;
                int iIntValue22 = ((Number) obj4).intValue();
                if ((iIntValue22 & 6) == 0) {
                    iIntValue22 |= !composer6.f(itemScope6) ? 2 : 4;
                }
                if ((iIntValue22 & 48) == 0) {
                    iIntValue22 |= composer6.d(iIntValue21) ? 32 : 16;
                }
                if (composer6.V(iIntValue22 & 1, (iIntValue22 & 147) != 146)) {
                    // Kind 5 draws AnalyticsSkillEntry with skillRow.
                    AnalyticsSkillEntry skillEntry = (AnalyticsSkillEntry) this.items.get(iIntValue21);
                    composer6.e0(1952937208);
                    AnalyticsComposables.skillRow(skillEntry, composer6, AnalyticsSkillEntry.$stable);
                    composer6.q(false);
                } else {
                    composer6.Y();
                }
                return Unit.a;
            case 6:
                ItemScope itemScope7 = (ItemScope) obj;
                int iIntValue23 = ((Number) obj2).intValue();
                Composer composer7 = (Composer) obj3;
                int iIntValue24 = ((Number) obj4).intValue();
                if ((iIntValue24 & 6) == 0) {
                    iIntValue24 |= !composer7.f(itemScope7) ? 2 : 4;
                }
                if ((iIntValue24 & 48) == 0) {
                    iIntValue24 |= composer7.d(iIntValue23) ? 32 : 16;
                }
                if (composer7.V(iIntValue24 & 1, (iIntValue24 & 147) != 146)) {
                    // Kind 6 hands a ListEntry to RowContent.entryRow with null as its second
                    // argument.
                    ListEntry listEntry = (ListEntry) this.items.get(iIntValue23);
                    composer7.e0(-1809013474);
                    RowContent.entryRow(listEntry, null, composer7, ListEntry.$stable);
                    composer7.q(false);
                } else {
                    composer7.Y();
                }
                return Unit.a;
            case 7:
                ItemScope itemScope8 = (ItemScope) obj;
                int iIntValue25 = ((Number) obj2).intValue();
                Composer composer8 = (Composer) obj3;
                int iIntValue26 = ((Number) obj4).intValue();
                if ((iIntValue26 & 6) == 0) {
                    iIntValue26 |= !composer8.f(itemScope8) ? 2 : 4;
                }
                if ((iIntValue26 & 48) == 0) {
                    iIntValue26 |= composer8.d(iIntValue25) ? 32 : 16;
                }
                if (composer8.V(iIntValue26 & 1, (iIntValue26 & 147) != 146)) {
                    // Kind 7 first derives a KanbanEventSummary from the event's kind and payload,
                    // then lays it out itself rather than delegating to a row function.
                    KanbanDetailEvent kanbanDetailEvent = (KanbanDetailEvent) this.items.get(iIntValue25);
                    composer8.e0(73715898);
                    // The summary is rebuilt only when f reports true for this event or Q returns
                    // the EmptyMarker.a sentinel; otherwise the object Q returns is reused as the
                    // summary and cast at the layout step.
                    boolean eventChanged = composer8.f(kanbanDetailEvent);
                    Object objQ = composer8.Q();
                    if (eventChanged || objQ == EmptyMarker.a) {
                        JsonDefaults jsonDefaults = EventPayloadParser.json;
                        JsonElement dataJson = kanbanDetailEvent.getPayload();
                        // Starts from EmptyMapConstants.m, so a null payload, an array payload or
                        // a primitive for which b() is false all leave every key lookup below with
                        // nothing to find.
                        Map mapK = EmptyMapConstants.m;
                        // A string payload holding a JSON object is parsed; any other non-empty string is kept under "raw".
                        parsePayload:
                        {
                            if (dataJson != null) {
                                if (dataJson instanceof JsonObject) {
                                    // An object payload is used as the key map directly, with no
                                    // copy.
                                    mapK = (Map) dataJson;
                                } else if (dataJson instanceof JsonPrimitive) {
                                    JsonPrimitive jsonPrimitive = (JsonPrimitive) dataJson;
                                    // Only when b() holds is the primitive's text read; a1 is
                                    // applied to it before the brace checks, and its result is
                                    // what gets tested.
                                    if (jsonPrimitive.b()) {
                                        String strA1 = StringChecks.a1(jsonPrimitive.a()).toString();
                                        if (StringExtensions.i0(strA1, "{", false) && StringExtensions.a0(strA1, "}", false)) {
                                            try {
                                                // The text is parsed with EventPayloadParser.json; a
                                                // result that is not a JsonObject, or any Throwable
                                                // from parsing, falls through to the "raw" rule
                                                // below instead of failing the row.
                                                JsonElement jsonElementD = EventPayloadParser.json.d(strA1);
                                                if (jsonElementD instanceof JsonObject) {
                                                    mapK = (Map) jsonElementD;
                                                    // Leaves the labelled block so the "raw" wrapping
                                                    // below is skipped for a successfully parsed object.
                                                    break parsePayload;
                                                }
                                            } catch (Throwable unused) {
                                            }
                                        }
                                        // The singleton map holds the original primitive, not the
                                        // processed text, and cannot be modified; a string that is
                                        // empty after a1 keeps the empty default map.
                                        if (strA1.length() > 0) {
                                            mapK = Collections.singletonMap("raw", dataJson);
                                        }
                                    }
                                }
                            }
                        }
                        Locale locale = Locale.ROOT;
                        String strToLowerCase = kanbanDetailEvent.getKind().toLowerCase(locale);
                        switch (strToLowerCase) {
                            case "spawned": {
                                // When stringValue finds no "pid", the raw element's toString is
                                // used instead, so a non-null element still yields some text.
                                String pid = EventPayloadParser.stringValue("pid", mapK);
                                if (pid == null) {
                                    JsonElement jsonElement = (JsonElement) mapK.get("pid");
                                    pid = jsonElement != null ? jsonElement.toString() : null;
                                }
                                // Text equal to "null" counts as absent, giving no detail line;
                                // for pid "42" the detail becomes "PID 42" and the same value goes
                                // into the args.
                                String strL = pid != null && !pid.equals("null") ? "PID ".concat(pid) : null;
                                List pidArgs = CollectionUtils.X(pid != null && !pid.equals("null") ? pid : null);
                                objQ = new KanbanEventSummary("Worker started", strL, KanbanEventType.WORKER_STARTED, pidArgs);
                                break;
                            }
                            // Kinds without payload fields (archived, specified, completed,
                            // promoted) get a fixed title, no detail and no args.
                            case "archived":
                                objQ = new KanbanEventSummary("Archived", null, KanbanEventType.ARCHIVED, null, 10);
                                break;
                            case "specified":
                                objQ = new KanbanEventSummary("Specified", null, KanbanEventType.SPECIFIED, null, 10);
                                break;
                            case "commented": {
                                // A missing author becomes "someone", so the title reads "Comment
                                // by someone" and the args list still carries one value.
                                String author = EventPayloadParser.stringValue("author", mapK);
                                if (author == null) {
                                    author = "someone";
                                }
                                objQ = new KanbanEventSummary("Comment by ".concat(author), null, KanbanEventType.COMMENTED, CollectionUtils.U(author), 2);
                                break;
                            }
                            case "completed":
                                objQ = new KanbanEventSummary("Completed", null, KanbanEventType.COMPLETED, null, 10);
                                break;
                            case "promoted":
                                objQ = new KanbanEventSummary("Promoted to ready", null, KanbanEventType.PROMOTED, null, 10);
                                break;
                            case "status": {
                                // A missing status becomes "?", giving "Moved to ?"; the reason,
                                // when present, becomes the detail line.
                                String status = EventPayloadParser.statusOf(mapK);
                                if (status == null) {
                                    status = "?";
                                }
                                String reason = EventPayloadParser.stringValue("reason", mapK);
                                String parent = EventPayloadParser.stringValue("parent", mapK);
                                // Only when g(reason, "parent_reopened") holds is the reason
                                // rewritten, using text assembled by l around the parent value, or
                                // "Parent reopened" when there is no parent.
                                if (EqualityKt.g(reason, "parent_reopened")) {
                                    reason = parent != null ? ComposeHelpers.l("Parent ", parent, " reopened") : "Parent reopened";
                                }
                                objQ = new KanbanEventSummary("Moved to ".concat(status), reason, KanbanEventType.MOVED, CollectionUtils.U(status));
                                break;
                            }
                            case "assigned": {
                                String assignee = EventPayloadParser.stringValue("assignee", mapK);
                                // A null assignee switches both the title and the type, so an
                                // event with no assignee is summarised as UNASSIGNED rather than
                                // ASSIGNED.
                                String assignedTitle = assignee != null ? "Assigned to ".concat(assignee) : "Unassigned";
                                KanbanEventType assignedType = assignee != null ? KanbanEventType.ASSIGNED : KanbanEventType.UNASSIGNED;
                                objQ = new KanbanEventSummary(assignedTitle, null, assignedType, CollectionUtils.X(assignee), 2);
                                break;
                            }
                            case "scheduled":
                                objQ = new KanbanEventSummary("Scheduled", EventPayloadParser.stringValue("reason", mapK), KanbanEventType.SCHEDULED, null, 8);
                                break;
                            case "blocked":
                                objQ = new KanbanEventSummary("Blocked", EventPayloadParser.stringValue("reason", mapK), KanbanEventType.BLOCKED, null, 8);
                                break;
                            case "claimed": {
                                // Any source_status other than "review", absence included, is
                                // treated as a worker claim.
                                String sourceStatus = EventPayloadParser.stringValue("source_status", mapK);
                                String claimedTitle = EqualityKt.g(sourceStatus, "review") ? "Claimed for review" : "Claimed by worker";
                                KanbanEventType claimedType = EqualityKt.g(sourceStatus, "review") ? KanbanEventType.CLAIMED_REVIEW : KanbanEventType.CLAIMED_WORKER;
                                objQ = new KanbanEventSummary(claimedTitle, null, claimedType, null, 10);
                                break;
                            }
                            case "reclaimed":
                                objQ = new KanbanEventSummary("Reclaimed", EventPayloadParser.stringValue("reason", mapK), KanbanEventType.RECLAIMED, null, 8);
                                break;
                            case "created": {
                                String column = EventPayloadParser.statusOf(mapK);
                                if (column == null) {
                                    column = "Todo";
                                }
                                String creator = EventPayloadParser.stringValue("assignee", mapK);
                                // With creator "alice" and column "Doing" the title is built by
                                // StringConcat.e from "Created in ", "Doing", " by ", "alice";
                                // with no creator it is "Created in Doing" and the type is
                                // CREATED.
                                String createdTitle = creator != null ? StringConcat.e("Created in ", column, " by ", creator) : "Created in ".concat(column);
                                KanbanEventType createdType = creator != null ? KanbanEventType.CREATED_BY : KanbanEventType.CREATED;
                                // The args always hold the column first and the creator second,
                                // even when the creator is null, so index 1 may hold null.
                                ArrayList createdArgs = CollectionUtils.W(new String[]{column, creator});
                                objQ = new KanbanEventSummary(createdTitle, null, createdType, createdArgs, 2);
                                break;
                            }
                            case "reprioritized": {
                                // Two fallbacks: the raw element's toString when stringValue gives
                                // null, then "?" when the key is absent altogether.
                                String priority = EventPayloadParser.stringValue("priority", mapK);
                                if (priority == null) {
                                    JsonElement jsonElement3 = (JsonElement) mapK.get("priority");
                                    priority = jsonElement3 != null ? jsonElement3.toString() : null;
                                    if (priority == null) {
                                        priority = "?";
                                    }
                                }
                                objQ = new KanbanEventSummary("Priority set to ".concat(priority), null, KanbanEventType.PRIORITY, CollectionUtils.U(priority), 2);
                                break;
                            }
                            case "unblocked": {
                                // With status "done" the title is built from "Unblocked (",
                                // "done", ")"; with no status the plain "Unblocked" is used and
                                // the args come from X(null).
                                String unblockedStatus = EventPayloadParser.statusOf(mapK);
                                String unblockedTitle = unblockedStatus != null ? ComposeHelpers.l("Unblocked (", unblockedStatus, ")") : "Unblocked";
                                objQ = new KanbanEventSummary(unblockedTitle, null, KanbanEventType.UNBLOCKED, CollectionUtils.X(unblockedStatus), 2);
                                break;
                            }
                            default: {
                                // Unknown kinds get a title from f0 over the original, not
                                // lowercased, kind with '_' and ' ' as arguments.
                                String fallbackName = StringExtensions.f0(kanbanDetailEvent.getKind(), '_', ' ');
                                if (fallbackName.length() > 0) {
                                    // Only the first character is uppercased, with Locale.ROOT; an
                                    // empty kind yields an empty title.
                                    String firstCharToString = String.valueOf(fallbackName.charAt(0));
                                    String upperCase = firstCharToString.toUpperCase(locale);
                                    fallbackName = upperCase + fallbackName.substring(1);
                                }
                                ArrayList primitiveEntries = new ArrayList();
                                // Only entries whose value is a JsonPrimitive reach the detail
                                // line; nested objects and arrays are dropped.
                                for (Object obj5 : (Iterable) mapK.entrySet()) {
                                    if (((Map.Entry) obj5).getValue() instanceof JsonPrimitive) {
                                        primitiveEntries.add(obj5);
                                    }
                                }
                                // The kept entries are joined by G0 with " " and formatted by
                                // HermesMessageHandler(26); when A0 holds for the joined text the
                                // detail is null, so an event with no primitive fields shows only
                                // its title.
                                String strK0 = CollectionJoiner.G0(primitiveEntries, " ", null, null, new HermesMessageHandler(26), 30);
                                String fallbackDetail = StringChecks.A0(strK0) ? null : strK0;
                                objQ = new KanbanEventSummary(fallbackName, fallbackDetail, null, null, 12);
                                break;
                            }
                        }
                        // The freshly built summary is handed to n0 before the layout begins, so
                        // later calls in which f is false read it back from Q.
                        composer8.n0(objQ);
                    }
                    // From here on the row reads only the summary: the type picks the displayed
                    // title and the detail text decides whether a second line is drawn.
                    KanbanEventSummary kanbanEventSummary = (KanbanEventSummary) objQ;
                    AlignmentKey topAlignment = AppHelper.TOP_ALIGNMENT;
                    ModifierCompanion modifierCompanion = ModifierCompanion.m;
                    // The outer box fills the width with a vertical padding of 2, and
                    // TOP_ALIGNMENT is passed to BoxFactory.a.
                    SizedModifier sizedModifierE = SizeModifiers.E(ModifierBuilder.f(modifierCompanion, 1.0f), 0.0f, 2.0f, 1);
                    AnimatedState animatedStateA = BoxFactory.a(AlignmentCompanion.b, topAlignment, composer8, 48);
                    // The hash of T, the l() locals map and the modifier are captured before h0;
                    // they are written into the node below through the four Y calls.
                    int hashCode = Long.hashCode(composer8.T);
                    CompositionLocalMap compositionLocalMapL = composer8.l();
                    SizedModifier modifierO = LayoutPolicy.O(composer8, sizedModifierE);
                    ComposeRuntimeCompanion.d.getClass();
                    composer8.h0();
                    NodeFactory nodeFactory = ComposeNodeConstants.e0;
                    // S decides whether k or q0 runs; whichever one runs, the four Y updates must
                    // follow it in this key order, and the inner row repeats the same sequence.
                    if (composer8.S) {
                        composer8.k(nodeFactory);
                    } else {
                        composer8.q0();
                    }
                    // The SIZE_MAPPER keys are reused for the inner row, so each key always
                    // receives the same kind of value: measurement policy, locals map, hash,
                    // modifier.
                    NodeParameterKey nodeParameterKey = AppHelper.SIZE_MAPPER_26;
                    NodeUpdater.Y(nodeParameterKey, composer8, animatedStateA);
                    NodeParameterKey nodeParameterKey2 = AppHelper.SIZE_MAPPER_25;
                    NodeUpdater.Y(nodeParameterKey2, composer8, compositionLocalMapL);
                    Integer numValueOf = Integer.valueOf(hashCode);
                    NodeParameterKey nodeParameterKey3 = AppHelper.SIZE_MAPPER_27;
                    NodeUpdater.Y(nodeParameterKey3, composer8, numValueOf);
                    NodeUpdater.V(composer8);
                    NodeParameterKey nodeParameterKey4 = AppHelper.SIZE_MAPPER_24;
                    NodeUpdater.Y(nodeParameterKey4, composer8, modifierO);
                    // The marker is a box 6 wide and offset 5 from the top, with a border in
                    // colour a of the theme colours.
                    SizedModifier sizedModifierN = ModifierBuilder.n(SizeModifiers.G(modifierCompanion, 0.0f, 5.0f, 0.0f, 0.0f, 13), 6.0f);
                    LocalKey localKey = LocalColors.a;
                    BoxLayout.a(BorderModifiers.f(sizedModifierN, ((ThemeColors) composer8.j(localKey)).a, DimensionFactory.a), composer8, 0);
                    StringResolver.n(composer8, ModifierBuilder.r(modifierCompanion, 10.0f));
                    // The weighted row is the second node opened in this branch; the
                    // ComposeHelpers.u call at the end follows both text blocks.
                    WeightModifierSpec weightModifierSpec = new WeightModifierSpec(1.0f, true);
                    RowLayoutMeasurementPolicy rowLayoutMeasurementPolicy = RowLayout.a(AlignmentCompanion.d, AppHelper.START_ALIGNMENT, composer8, 0);
                    int hashCode2 = Long.hashCode(composer8.T);
                    CompositionLocalMap compositionLocalMapL2 = composer8.l();
                    SizedModifier modifierO2 = LayoutPolicy.O(composer8, weightModifierSpec);
                    composer8.h0();
                    if (composer8.S) {
                        composer8.k(nodeFactory);
                    } else {
                        composer8.q0();
                    }
                    NodeUpdater.Y(nodeParameterKey, composer8, rowLayoutMeasurementPolicy);
                    NodeUpdater.Y(nodeParameterKey2, composer8, compositionLocalMapL2);
                    RecomposeHelper.s(hashCode2, composer8, nodeParameterKey3, composer8);
                    NodeUpdater.Y(nodeParameterKey4, composer8, modifierO2);
                    // args may be null for types whose summary was built without them; of the
                    // resource branches, only 0 to 3, 5, 11 and 17 read the list.
                    KanbanEventType kanbanEventType3 = kanbanEventSummary.type;
                    List list = kanbanEventSummary.args;
                    String string;
                    // Each ordinal maps to a string resource; when the list is shorter than the
                    // resource needs, a fallback fills the gap, mirroring the defaults used while
                    // building the summary.
                    switch (kanbanEventType3.ordinal()) {
                        case 0:
                            composer8.e0(1435023118);
                            string = StringResolver.N(R.string.kanban_event_created, new Object[]{list.size() > 0 ? list.get(0) : "Todo"}, composer8);
                            composer8.q(false);
                            break;
                        case 1:
                            composer8.e0(1435178087);
                            // With a single arg the second placeholder gets "", so a created-by
                            // line never fails on a short list.
                            string = StringResolver.N(R.string.kanban_event_created_by, new Object[]{list.size() > 0 ? list.get(0) : "Todo", 1 < list.size() ? list.get(1) : ""}, composer8);
                            composer8.q(false);
                            break;
                        case 2:
                            composer8.e0(1435423731);
                            string = StringResolver.N(R.string.kanban_event_moved, new Object[]{list.size() > 0 ? list.get(0) : "?"}, composer8);
                            composer8.q(false);
                            break;
                        case 3:
                            composer8.e0(1435568625);
                            string = StringResolver.N(R.string.kanban_event_assigned, new Object[]{list.size() > 0 ? list.get(0) : ""}, composer8);
                            composer8.q(false);
                            break;
                        case 4:
                            string = StringResourceLoader.n(composer8, 1435716340, R.string.kanban_event_unassigned, composer8, false);
                            break;
                        case 5:
                            composer8.e0(1435830761);
                            string = StringResolver.N(R.string.kanban_event_commented, new Object[]{list.size() > 0 ? list.get(0) : "someone"}, composer8);
                            composer8.q(false);
                            break;
                        case 6:
                            string = StringResourceLoader.n(composer8, 1435990256, R.string.kanban_event_claimed_review, composer8, false);
                            break;
                        case 7:
                            string = StringResourceLoader.n(composer8, 1436112272, R.string.kanban_event_claimed_worker, composer8, false);
                            break;
                        case 8:
                            string = StringResourceLoader.n(composer8, 1436234288, R.string.kanban_event_worker_started, composer8, false);
                            break;
                        case 9:
                            string = StringResourceLoader.n(composer8, 1436351189, R.string.kanban_event_completed, composer8, false);
                            break;
                        case 10:
                            string = StringResourceLoader.n(composer8, 1436461239, R.string.kanban_event_blocked, composer8, false);
                            break;
                        case 11:
                            // Two e0 calls nest here: the outer one closes after either branch,
                            // the inner one only on the non-empty path, each with its own
                            // q(false).
                            composer8.e0(1436576714);
                            if (list.isEmpty()) {
                                string = StringResourceLoader.n(composer8, 1436616301, R.string.kanban_event_unblocked, composer8, false);
                            } else {
                                composer8.e0(1436701334);
                                string = StringResolver.N(R.string.kanban_event_unblocked_to, new Object[]{list.get(0)}, composer8);
                                composer8.q(false);
                            }
                            composer8.q(false);
                            break;
                        case 12:
                            string = StringResourceLoader.n(composer8, 1436853141, R.string.kanban_event_reclaimed, composer8, false);
                            break;
                        case 13:
                            string = StringResourceLoader.n(composer8, 1436965237, R.string.kanban_event_specified, composer8, false);
                            break;
                        case 14:
                            string = StringResourceLoader.n(composer8, 1437076310, R.string.kanban_event_promoted, composer8, false);
                            break;
                        case 15:
                            string = StringResourceLoader.n(composer8, 1437187445, R.string.kanban_event_scheduled, composer8, false);
                            break;
                        case 16:
                            string = StringResourceLoader.n(composer8, 1437298518, R.string.kanban_event_archived, composer8, false);
                            break;
                        case 17:
                            composer8.e0(1437409808);
                            string = StringResolver.N(R.string.kanban_event_priority, new Object[]{list.size() > 0 ? list.get(0) : "?"}, composer8);
                            composer8.q(false);
                            break;
                        case 18:
                            composer8.e0(1437554361);
                            composer8.q(false);
                            // Only ordinal 18 shows the summary's own English title instead of a
                            // resource string.
                            string = kanbanEventSummary.title;
                            break;
                        default:
                            // Any ordinal without a case throws what ComposeHelpers.e returns, so
                            // adding a KanbanEventType value needs a matching case here.
                            throw ComposeHelpers.e(-230803002, composer8, false);
                    }
                    LocalKey localKey2 = LocalTypography.a;
                    TextStyleHolder depth = ((AppTypography) composer8.j(localKey2)).l;
                    // The title always uses typography l and FontWeights.s; the last three ints
                    // are passed as the function expects and must stay in step with which
                    // arguments are non-default.
                    TextComposable.b(string, null, 0L, 0L, null, FontWeights.s, null, 0L, null, 0L, 0, false, 0, 0, null, depth, composer8, 1572864, 0, 131006);
                    String detail = kanbanEventSummary.detail;
                    // The detail line appears only for a non-null detail for which A0 is false; it
                    // uses typography o and colour s, and the else path still opens and closes its
                    // own e0 and q(false) pair.
                    if (detail != null && !StringChecks.A0(detail)) {
                        composer8.e0(-1524566540);
                        String strH = kanbanEventSummary.detail;
                        TextStyleHolder textDim = ((AppTypography) composer8.j(localKey2)).o;
                        long textSecondary = ((ThemeColors) composer8.j(localKey)).s;
                        TextComposable.b(strH, null, textSecondary, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, textDim, composer8, 0, 0, 131066);
                        composer8.q(false);
                    } else {
                        composer8.e0(-1524297615);
                        composer8.q(false);
                    }
                    // The u call comes after both text blocks inside the two nodes opened above.
                    ComposeHelpers.u(composer8, true, true, false);
                } else {
                    composer8.Y();
                }
                return Unit.a;
            case 8:
                ItemScope itemScope9 = (ItemScope) obj;
                int iIntValue27 = ((Number) obj2).intValue();
                Composer composer9 = (Composer) obj3;
                int iIntValue28 = ((Number) obj4).intValue();
                if ((iIntValue28 & 6) == 0) {
                    iIntValue28 |= !composer9.f(itemScope9) ? 2 : 4;
                }
                if ((iIntValue28 & 48) == 0) {
                    // The ternary is written in inverted form but gives the same bits as the other
                    // branches: 32 when d is true, 16 when it is false.
                    iIntValue28 |= !composer9.d(iIntValue27) ? 16 : 32;
                }
                if (composer9.V(iIntValue28 & 1, (iIntValue28 & 147) != 146)) {
                    KanbanComment kanbanComment = (KanbanComment) this.items.get(iIntValue27);
                    composer9.e0(-1258683895);
                    LocalKey localKey3 = LocalColors.a;
                    // The card colours come from F applied to theme colour r, and the corners use
                    // a shape of 6.
                    CardColorSet cardColors = CoroutineScopeFactory.F(((ThemeColors) composer9.j(localKey3)).r, composer9);
                    CornerShape cornerShape = DimensionFactory.b(6.0f);
                    // The comment body is drawn by CommentContent(kanbanComment, 2), wrapped
                    // through ComposableLambdaFactory.E with its own constant, inside a full-width
                    // card.
                    ChatComposables.d(ModifierBuilder.f(ModifierCompanion.m, 1.0f), cornerShape, cardColors, null, null, ComposableLambdaFactory.E(57811946, new CommentContent(kanbanComment, 2), composer9), composer9, 196614, 24);
                    composer9.q(false);
                } else {
                    composer9.Y();
                }
                return Unit.a;
            default:
                ItemScope itemScope10 = (ItemScope) obj;
                int iIntValue29 = ((Number) obj2).intValue();
                Composer composer10 = (Composer) obj3;
                int iIntValue30 = ((Number) obj4).intValue();
                if ((iIntValue30 & 6) == 0) {
                    iIntValue30 |= !composer10.f(itemScope10) ? 2 : 4;
                }
                if ((iIntValue30 & 48) == 0) {
                    iIntValue30 |= composer10.d(iIntValue29) ? 32 : 16;
                }
                if (composer10.V(iIntValue30 & 1, (iIntValue30 & 147) != 146)) {
                    // Every kind outside 0 to 8 lands here and casts the element to String, so a
                    // list of any other type fails here.
                    String str7 = (String) this.items.get(iIntValue29);
                    composer10.e0(-1680542845);
                    LocalKey localKey4 = LocalColors.a;
                    long j = ((ThemeColors) composer10.j(localKey4)).q;
                    long fontSize = TextUnits.D(12);
                    // The text fills the width with a vertical padding of 2, uses colour q from
                    // the theme, font size TextUnits.D(12) and FontFamilyHolder.p.
                    TextComposable.b(str7, SizeModifiers.E(ModifierBuilder.f(ModifierCompanion.m, 1.0f), 0.0f, 2.0f, 1), j, fontSize, null, null, FontFamilyHolder.p, 0L, null, 0L, 0, false, 0, 0, null, null, composer10, 24624, 0, 261992);
                    composer10.q(false);
                } else {
                    composer10.Y();
                }
                return Unit.a;
        }
    }
}
