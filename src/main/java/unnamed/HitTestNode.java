/*
 * Builds and delivers pointer events for one node of a hit-test tree. hitTest runs the children
 * first, walks the modifier chain for a coordinator, copies each tracked pointer's change into
 * local coordinates in previousHitResult, and assembles hitResults with its type adjusted from the
 * inside flags. dispatchMainEventPass delivers the Initial pass going down the tree and the Main
 * pass coming back up; dispatchFinalEventPass delivers the Final pass, then cleans up and clears
 * previousHitResult and coordinator. Both dispatch methods act only when hitTest has filled
 * previousHitResult in the same round.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class HitTestNode extends NodeParent {
    /**
     * Head of the modifier chain walked by hitTest, dispatchCancel and both dispatch passes; its
     * isAttached flag gates hitTest and the dispatch passes.
     */
    public final ModifierNode modifierNode;
    /**
     * Coordinator of the last PointerInputNode reached by the hitTest walk; used to convert
     * positions and to read measuredSize during dispatch, and set back to null at the end of
     * dispatchFinalEventPass.
     */
    public Coordinator coordinator;
    /**
     * Pointer ids this node follows: hitTest converts only changes whose id is listed and drops
     * listed ids missing from the incoming map; cleanUpHits and removePointerId also remove ids.
     */
    public final PointerIdArray pointerIds;
    /**
     * Converted changes keyed by pointer id, filled by hitTest and emptied after the final pass;
     * while it is empty both dispatch passes skip this node.
     */
    public final LongKeyArray previousHitResult;
    /**
     * Event assembled by the latest hitTest that reached conversion; dispatch delivers it,
     * cleanUpHits reads it, and the next hitTest compares positions against it.
     */
    public PointerEventData hitResults;
    /**
     * isInside as saved by cleanUpHits, so the next hitTest can tell whether the inside state
     * changed.
     */
    public boolean wasInside;
    /**
     * Starts true; afterwards true only when the last cleaned-up event had type 5. hitTest uses it
     * to decide whether a type 4 event becomes type 3.
     */
    public boolean isDirectHit;
    /**
     * Whether the first active pointer counts as inside; set false when hit-tested outside a
     * layer, recomputed from the bounds only while false, and cleared by cleanUpHits.
     */
    public boolean isInside;

    public HitTestNode(ModifierNode modifierNode) {
        this.modifierNode = modifierNode;

        PointerIdArray pointerIds = new PointerIdArray();
        // Starts with room for two ids.
        pointerIds.ids = new long[2];
        this.pointerIds = pointerIds;

        this.previousHitResult = new LongKeyArray(2);

        // isInside starts true, so the first hitTest inside a layer keeps it true without a bounds
        // check.
        this.isInside = true;
        this.isDirectHit = true;
    }

    /**
     * Returns true except in one case decided at the end: no child reported true, the type is 3
     * and no position moved. A detached node, or one with no coordinator, returns true and leaves
     * pointerIds, previousHitResult and hitResults untouched.
     */
    @Override
    public final boolean hitTest(LongKeyArray hitResults,
                                 CoordinateSpace scope,
                                 PointerEventContext bounds,
                                 boolean inLayer) {
        GrowableArray stack;

        // Children are hit-tested before this node; when this call returns true, this node returns
        // true too once it converts.
        boolean childrenHandled = super.hitTest(hitResults, scope, bounds, inLayer);

        ModifierNode node = this.modifierNode;
        if (node.isAttached) {
            ModifierNode prev;
            stack = null;
            prev = node;

            // Walk of the chain without recursion: a PointerInputNode supplies the coordinator (a
            // later one overwrites an earlier one) and is not expanded; a DelegatingNode whose
            // kindSet has 0x10 set is expanded into its delegates with that bit. A single match is
            // visited next directly; two or more all go onto the stack. Example: delegates A
            // (match), B (no), C (match) set prev to A, then on C push A and C and clear prev, so
            // both are popped later.
            do {
                if (prev instanceof PointerInputNode) {
                    PointerInputNode pointerInputNode = (PointerInputNode) prev;
                    this.coordinator = NodeUtils.requireCoordinator(pointerInputNode, 16);
                } else if ((prev.kindSet & 0x10) != 0 && prev instanceof DelegatingNode) {
                    // Delegated node

                    DelegatingNode delegating = (DelegatingNode) prev;
                    int count = 0;
                    ModifierNode do_node = delegating.delegate;

                    while (do_node != null) {
                        if ((do_node.kindSet & 0x10) != 0) {
                            count++;
                            if (count == 1) {
                                prev = do_node;
                            } else {
                                if (stack == null) {
                                    ModifierNode[] nodes = new ModifierNode[16];
                                    stack = new GrowableArray(nodes, 0);
                                }
                                // The first match was kept in prev; once a second appears it moves
                                // onto the stack so no match is lost.
                                if (prev != null) {
                                    stack.add(prev);
                                    prev = null;
                                }
                                stack.add(do_node);
                            }
                        }
                        do_node = do_node.child;
                    }

                    if (count == 1) {
                        // Exactly one match: visit it next without touching the stack; prev is
                        // non-null, so the loop goes on.
                        continue;
                    }
                }
                // Take the next node from the stack, if any
                prev = NodeUtils.pop(stack);
            } while (prev != null);

            // Without a coordinator no position can be converted, so the method falls through to
            // return true and leaves the tracking state alone.
            if (this.coordinator != null) {
                int size = hitResults.size();
                long pointerId;


                // Each entry whose id this node tracks is copied with its positions moved into
                // local coordinates and stored under the same id; entries with untracked ids or a
                // failing position check are skipped.
                for (int i = 0; i < size; i++) {
                    pointerId = hitResults.keyAt(i);
                    PointerChange hit = (PointerChange) hitResults.valueAt(i);
                    if (this.pointerIds.contains(pointerId)) {
                        long layerCoordinates = hit.previousPosition;
                        long coordinates = hit.position;
                        // Both positions must have finite components
                        if (((layerCoordinates & 0x7fffffff7fffffffL) + 36028792732385279L & 0x8000000080000000L) == 0L
                                && ((coordinates & 0x7fffffff7fffffffL) + 36028792732385279L & 0x8000000080000000L) == 0L) {
                            // History is rebuilt in local coordinates; points whose position fails
                            // the same check are dropped, so the copy may hold fewer points than
                            // the source.
                            int size2 = hit.historical().size();
                            ArrayList collisionPositionWithTypes = new ArrayList(size2);
                            List historical = hit.historical();
                            int size3 = historical.size();
                            for (int i2 = 0; i2 < size3; i2++) {
                                HistoricalPoint val = (HistoricalPoint) historical.get(i2);
                                long collisionPosition = val.position;
                                boolean valid = ((collisionPosition & 0x7fffffff7fffffffL) + 36028792732385279L & 0x8000000080000000L) == 0L;
                                if (valid) {
                                    long visiblePosition = val.uptimeMillis;
                                    long updatedCollisionPosition;
                                    Coordinator historyCoordinator = this.coordinator;
                                    historyCoordinator.getClass();
                                    updatedCollisionPosition = historyCoordinator.toLocalPosition(scope, collisionPosition);
                                    float distance = val.pressure;
                                    long position = val.scrollDelta;
                                    long previousPosition = val.originalPosition;
                                    collisionPositionWithTypes.add(new HistoricalPoint(visiblePosition, updatedCollisionPosition, distance, position, previousPosition));
                                }
                            }
                            // Convert the positions into this node's coordinates.
                            Coordinator layerCoordinator = this.coordinator;
                            layerCoordinator.getClass();
                            long updatedLayerCoordinates = layerCoordinator.toLocalPosition(scope, layerCoordinates);
                            Coordinator positionCoordinator = this.coordinator;
                            positionCoordinator.getClass();
                            long updatedCoordinates = positionCoordinator.toLocalPosition(scope, coordinates);
                            long visiblePosition = hit.id;
                            long distanceToIncomingEdge = hit.uptimeMillis;
                            boolean isInMinimumTouchTarget = hit.pressed;
                            float distanceToEdge = hit.pressure;
                            long interceptTestDirection = hit.previousUptimeMillis;
                            boolean isTouchInBounds = hit.previousPressed;
                            int collisionDepth = hit.type;
                            float collisionRadius = hit.collisionRadius;

                            long delta = hit.delta;
                            long dimens = hit.dimens;
                            // The copy keeps id, times, pressed flags, pressure, type,
                            // scrollDelta, collisionRadius, delta and dimens; only the two
                            // positions and the history are converted.
                            PointerChange copy = new PointerChange(
                                    visiblePosition,
                                    distanceToIncomingEdge,
                                    updatedCoordinates,
                                    isInMinimumTouchTarget,
                                    distanceToEdge,
                                    interceptTestDirection,
                                    updatedLayerCoordinates,
                                    isTouchInBounds,
                                    collisionDepth,
                                    collisionPositionWithTypes,
                                    hit.scrollDelta,
                                    collisionRadius,
                                    delta,
                                    dimens);

                            // original always points at the first change of a chain of copies: the
                            // source's own original when set, otherwise the source itself.
                            PointerChange prevOriginal = hit.original;
                            PointerChange originalHit = prevOriginal != null ? prevOriginal : hit;
                            copy.original = originalHit;
                            PointerChange prevCurrent = hit.original;
                            PointerChange current = prevCurrent != null ? prevCurrent : hit;
                            copy.original = current;
                            this.previousHitResult.put(copy, pointerId);
                        }
                    }
                }

                // No tracked pointer produced a copy: this node stops following every pointer,
                // drops its children and reports true, while hitResults keeps the previous event.
                if (this.previousHitResult.size() == 0) {
                    this.pointerIds.size = 0;
                    this.children.clear();
                    return true;
                }

                // Drop the pointer ids that are no longer in the hit results
                for (int i = this.pointerIds.size - 1; -1 < i; i--) {
                    long pointerId2 = this.pointerIds.ids[i];
                    // binarySearch below scans keys[0, entryCount) and needs them sorted, so
                    // DELETED entries are squeezed out first; this rewrites the caller's map in
                    // place and happens at most once per call because hasGarbage is then cleared.
                    // Example: keys [1, 2, 3] with the value for 2 DELETED become keys [1, 3] and
                    // entryCount 2.
                    if (hitResults.hasGarbage) {
                        // Compact the entries, leaving out deleted ones
                        int entryCount = hitResults.entryCount;
                        long[] keys = hitResults.keys;
                        Object[] values = hitResults.values;
                        int kept = 0;
                        for (int j = 0; j < entryCount; j++) {
                            Object value = values[j];
                            if (value != SparseMarkers.DELETED) {
                                if (j != kept) {
                                    keys[kept] = keys[j];
                                    values[kept] = value;
                                    values[j] = null;
                                }
                                kept++;
                            }
                        }
                        hitResults.hasGarbage = false;
                        hitResults.entryCount = kept;
                    }
                    // A tracked id missing from the map is removed by shifting later ids left one
                    // slot; ids [4, 7, 9] with 7 missing at i = 1 become [4, 9] with size 2.
                    if (ArraySearch.binarySearch(hitResults.keys, hitResults.entryCount, pointerId2) < 0) {
                        int idCount = this.pointerIds.size;
                        if (i < idCount) {
                            idCount--;
                            for (int k = i; k < idCount; k++) {
                                long[] ids = this.pointerIds.ids;
                                ids[k] = ids[k + 1];
                            }
                            this.pointerIds.size--;
                        }
                    }
                }

                // The event lists the copies in previousHitResult's index order, not in the
                // incoming map's order.
                List newHitPointerInputs = new ArrayList(this.previousHitResult.size());

                int size2 = this.previousHitResult.size();

                for (int i = 0; i < size2; i++) {
                    PointerChange hit = (PointerChange) this.previousHitResult.valueAt(i);
                    newHitPointerInputs.add(hit);
                }

                PointerEventData hitResult = new PointerEventData(newHitPointerInputs, bounds);

                int inputCount = newHitPointerInputs.size();
                PointerChange firstHit = null;
                // The first copy whose pointer bounds reports active drives the inside test and
                // the type changes; with none, both are left as they were.
                for (int i = 0; i < inputCount; i++) {
                    PointerChange candidate = (PointerChange) newHitPointerInputs.get(i);
                    if (bounds.isActive(candidate.id)) {
                        firstHit = candidate;
                        break;
                    }
                }

                boolean newIsInside;

                if (firstHit != null) {
                    boolean isMinimumTouchTarget = firstHit.pressed;
                    // Outside a layer the pointer never counts as inside.
                    if (!inLayer) {
                        this.isInside = false;
                    } else {
                        // The bounds check runs only while isInside is false and the pointer is
                        // pressed now or was before, so once inside, the flag stays set until
                        // cleanUpHits clears it.
                        if (!this.isInside) {
                            if (isMinimumTouchTarget || firstHit.previousPressed) {
                                MeasuredNode coordinator = this.coordinator;
                                coordinator.getClass();
                                long measuredSize = coordinator.measuredSize;
                                long position = firstHit.position;
                                // position packs x in the high 32 bits and y in the low 32 bits as
                                // float bits; measuredSize packs width and height as ints the same
                                // way.
                                float xPosition = Float.intBitsToFloat((int) (position >> 32));
                                float yPosition = Float.intBitsToFloat((int) (position & 0xffffffffL));

                                int width = (int) (measuredSize >> 32);
                                int height = (int) (measuredSize & 0xffffffffL);

                                // Edges count as inside: with a 100 by 50 size, (100, 50) is
                                // inside and (120, 10) is outside.
                                boolean isOutside =
                                        (yPosition > height | yPosition < 0.0f)
                                        | (xPosition > width | xPosition < 0.0f);

                                this.isInside = !isOutside;
                            }
                        }
                    }
                    newIsInside = this.isInside;
                    boolean inside = this.wasInside;

                    // When isInside differs from wasInside, a type 3, 4 or 5 event becomes 4 if
                    // now inside or 5 if now outside, and other types stay. Otherwise a type 4
                    // event becomes 3 when already inside and the last event was not type 5, and a
                    // type 5 event becomes 3 when inside and pressed. Example: wasInside false,
                    // isInside true, type 3 gives 4.
                    testLabel: {
                        int hitState = hitResult.type;
                        if (newIsInside != inside) {
                            if (hitState != 3) {
                                if (hitState != 4) {
                                    if (hitState != 5) {
                                        break testLabel;
                                    }
                                }
                            }
                            hitResult.type = newIsInside ? 4 : 5;
                            break testLabel;
                        }
                        if (hitState == 4 && inside && !this.isDirectHit) {
                            hitResult.type = 3;
                        } else if (hitState == 5 && newIsInside && isMinimumTouchTarget) {
                            hitResult.type = 3;
                        }
                    }
                }

                // The result is false only when no child reported true, the type is 3, a previous
                // event exists with as many changes, and every pair of positions is equal under
                // OffsetMath.isEqual.
                boolean newHitResult = true;
                if (!childrenHandled) {
                    if (hitResult.type == 3) {
                        PointerEventData oldHitResult = this.hitResults;
                        if (oldHitResult != null) {
                            List<PointerChange> oldHits = oldHitResult.changes;
                            int pointerInputNodeCount = oldHits.size();
                            if (pointerInputNodeCount == ((List) hitResult.changes).size()) {
                                int count = ((List) hitResult.changes).size();
                                int i3 = 0;
                                while (true) {
                                    if (i3 >= count) {
                                        newHitResult = false;
                                        break;
                                    }
                                    PointerChange firstHit2 = oldHits.get(i3);
                                    PointerChange secondHit = (PointerChange) ((List) hitResult.changes).get(i3);
                                    if (!OffsetMath.isEqual(firstHit2.position, secondHit.position)) {
                                        break;
                                    }
                                    i3++;
                                }
                            }
                        }
                    }
                }

                // hitResults is replaced even when the result is false, so the next comparison is
                // made against this event.
                this.hitResults = hitResult;
                return newHitResult;
            }
        }
        return true;
    }

    /**
     * Runs at the end of the final pass: saves isInside into wasInside, stops following each
     * pointer of the last event that is released and either inactive or outside, then clears
     * isInside and records whether the event had type 5. Example: a released, active pointer
     * outside the node is dropped; a pressed pointer is kept whatever its state.
     */
    @Override
    public final void cleanUpHits(PointerEventContext bounds) {
        super.cleanUpHits(bounds);
        PointerEventData hitResult = this.hitResults;
        // With no event only the children are cleaned up, and the flags keep their values.
        if (hitResult == null) {
            return;
        }

        this.wasInside = this.isInside;

        List<PointerChange> hits = hitResult.changes;
        int size = hits.size();

        for (int i = 0; i < size; i++) {
            PointerChange hit = (PointerChange) hits.get(i);
            boolean isMinimumTouchTarget = hit.pressed;
            long pointerId = hit.id;
            boolean isActive = bounds.isActive(pointerId);
            // Every pointer is judged against the same inside flag, read before it is cleared
            // below.
            boolean wasInside = this.isInside;

            if (!isMinimumTouchTarget && !isActive || !isMinimumTouchTarget && !wasInside) {
                this.pointerIds.remove(pointerId);
            }
        }

        this.isInside = false;
        this.isDirectHit = hitResult.type == 5;
    }

    /**
     * Removes pointerId from this node's ids and converted changes only when it is tracked and
     * this node is not in nodes, then recurses into every child regardless, so listed nodes keep
     * the id while the others in the subtree drop it.
     */
    public final void removePointerId(long pointerId, NodeList nodes) {
        PointerIdArray pointerIds = this.pointerIds;
        if (pointerIds.contains(pointerId)) {
            if (nodes.indexOf(this) < 0) {
                pointerIds.remove(pointerId);
                this.previousHitResult.remove(pointerId);
            }
        }
        GrowableArray children = this.children;
        Object[] content = children.content;
        int count = children.size;
        for (int i = 0; i < count; i++) {
            ((HitTestNode) content[i]).removePointerId(pointerId, nodes);
        }
    }

    /**
     * Cancels depth-first, children before this node, then walks the modifier chain the same way
     * as hitTest and calls onCancelPointerInput on each PointerInputNode reached. It checks
     * neither attachment nor tracked pointers and changes none of this node's fields.
     */
    public final void dispatchCancel() {
        GrowableArray children = this.children;
        Object[] content = children.content;
        int childCount = children.size;
        for (int i = 0; i < childCount; i++) {
            ((HitTestNode) content[i]).dispatchCancel();
        }

        ModifierNode node = this.modifierNode;
        GrowableArray stack;
        stack = null;
        while (node != null) {
            if (node instanceof PointerInputNode) {
                PointerInputNode pointerInputNode = (PointerInputNode) node;
                pointerInputNode.onCancelPointerInput();
            } else if ((node.kindSet & 0x10) != 0 && node instanceof DelegatingNode) {
                DelegatingNode delegating = (DelegatingNode) node;
                int count = 0;
                ModifierNode target = delegating.delegate;
                while (target != null) {
                    if ((target.kindSet & 0x10) != 0) {
                        count++;
                        if (count != 1) {
                            if (stack == null) {
                                stack = new GrowableArray(new ModifierNode[16], 0);
                            }
                            // The first match was held in node; it joins the stack once a second
                            // match appears.
                            if (node != null) {
                                stack.add(node);
                                node = null;
                            }
                            stack.add(target);
                        } else {
                            node = target;
                        }
                    }
                    target = target.child;
                }
                if (count == 1) {
                    continue;
                }
            }

            node = NodeUtils.pop(stack);
        }
    }

    /**
     * Delivers the Final pass to this node's pointer-input nodes and then to its children, and
     * always ends the round by cleaning up hits, emptying previousHitResult and clearing
     * coordinator, even when nothing was delivered. Returns true only when this node delivered the
     * event.
     */
    public final boolean dispatchFinalEventPass(PointerEventContext bounds) {
        LongKeyArray previousHitResult = this.previousHitResult;
        boolean childHandled = false;

        int size = previousHitResult.size();
        if (size != 0) {
            ModifierNode node = this.modifierNode;
            if (node.isAttached) {
                boolean isAttached;
                Coordinator nodeCoordinator = node.coordinator;
                LookaheadState lookaheadDelegate;
                // Delivery also needs the modifier node's own coordinator field (not
                // this.coordinator) with an attached lookahead delegate; a missing one counts as
                // detached.
                if (nodeCoordinator == null || (lookaheadDelegate = nodeCoordinator.lookaheadDelegate) == null) {
                    isAttached = false;
                } else {
                    isAttached = lookaheadDelegate.isAttached();
                }
                if (isAttached) {
                    PointerEventData event = this.hitResults;
                    // getClass() makes a missing event or coordinator fail at once with a
                    // NullPointerException.
                    event.getClass();
                    MeasuredNode coordinator = this.coordinator;
                    coordinator.getClass();
                    long measuredSize = coordinator.measuredSize;

                    GrowableArray stack;
                    ModifierNode childNode;
                    stack = null;
                    childNode = node;
                    // Same walk as in hitTest, but each PointerInputNode reached receives the
                    // event for the Final pass with the coordinator's measuredSize.
                    while (true) {
                        boolean notPointerInput = false;
                        if (childNode instanceof PointerInputNode) {
                            PointerInputNode pointerInputNode = (PointerInputNode) childNode;
                            pointerInputNode.onPointerEvent(event, PointerPass.Final, measuredSize);
                        } else {
                            notPointerInput = true;
                        }
                        if (notPointerInput && ((childNode.kindSet & 0x10) != 0) && (childNode instanceof DelegatingNode)) {
                            DelegatingNode delegating = (DelegatingNode) childNode;
                            int count = 0;
                            ModifierNode target = delegating.delegate;

                            while (target != null) {
                                if (((target.kindSet & 0x10) != 0)) {
                                    count++;
                                    if (count == 1) {
                                        childNode = target;
                                    } else {
                                        if (stack == null) {
                                            stack = new GrowableArray(new ModifierNode[16], 0);
                                        }
                                        if (childNode != null) {
                                            stack.add(childNode);
                                            childNode = null;
                                        }
                                        stack.add(target);
                                    }
                                }
                                target = target.child;
                            }
                            if (count == 1) {
                                continue;
                            }
                        }
                        // Take the next node from the stack, if any
                        childNode = NodeUtils.pop(stack);
                        if (childNode == null) {
                            break;
                        }
                    }

                    // Traverse child nodes while still attached
                    if (node.isAttached) {
                        GrowableArray children = this.children;
                        Object[] content = children.content;
                        int i2 = 0;
                        int n = children.size;
                        while (i2 < n) {
                            HitTestNode childHitTest = (HitTestNode) content[i2];
                            // Child results are ignored. When this node skips delivery, its
                            // children are not called at all, so this call does not clean up their
                            // hit state.
                            childHitTest.dispatchFinalEventPass(bounds);
                            i2++;
                        }
                    }
                    childHandled = true;
                }
            }
        }

        // Clean up the hits once the final pass is done
        cleanUpHits(bounds);
        previousHitResult.clear();
        this.coordinator = null;
        return childHandled;
    }

    /**
     * Delivers the Initial pass to this node's pointer-input nodes, then the whole main dispatch
     * to each child, then the Main pass here, so Initial runs parent before child and Main runs
     * child before parent. Returns false when there are no converted changes or the node is
     * detached, and true once this node has delivered, whatever its children return; all state is
     * left for the final pass to clear.
     */
    public final boolean dispatchMainEventPass(PointerEventContext bounds,
            boolean inLayer) {
        if (this.previousHitResult.size() == 0) {
            return false;
        }

        ModifierNode node = this.modifierNode;
        if (node.isAttached) {
            boolean isAttached;
            Coordinator nodeCoordinator = node.coordinator;
            LookaheadState lookaheadDelegate;

            if (nodeCoordinator == null || (lookaheadDelegate = nodeCoordinator.lookaheadDelegate) == null) {
                isAttached = false;
            } else {
                isAttached = lookaheadDelegate.isAttached();
            }
            if (isAttached) {
                PointerEventData event = this.hitResults;
                event.getClass();
                MeasuredNode coordinator = this.coordinator;
                coordinator.getClass();
                long measuredSize = coordinator.measuredSize;

                {
                    GrowableArray stack;
                    ModifierNode childNode;
                    stack = null;
                    childNode = node;
                    while (true) {
                        boolean notPointerInput = false;
                        if (childNode instanceof PointerInputNode) {
                            PointerInputNode pointerInputNode = (PointerInputNode) childNode;
                            pointerInputNode.onPointerEvent(event, PointerPass.Initial, measuredSize);
                        } else {
                            notPointerInput = true;
                        }
                        if (notPointerInput && ((childNode.kindSet & 0x10) != 0) && (childNode instanceof DelegatingNode)) {
                            DelegatingNode delegating = (DelegatingNode) childNode;
                            int count = 0;
                            ModifierNode target = delegating.delegate;

                            while (target != null) {
                                if (((target.kindSet & 0x10) != 0)) {
                                    count++;
                                    if (count == 1) {
                                        childNode = target;
                                    } else {
                                        if (stack == null) {
                                            stack = new GrowableArray(new ModifierNode[16], 0);
                                        }
                                        if (childNode != null) {
                                            stack.add(childNode);
                                            childNode = null;
                                        }
                                        stack.add(target);
                                    }
                                }
                                target = target.child;
                            }
                            if (count == 1) {
                                continue;
                            }
                        }
                        // Take the next node from the stack, if any
                        childNode = NodeUtils.pop(stack);
                        if (childNode == null) {
                            break;
                        }
                    }
                }
                // Traverse child nodes while still attached
                if (node.isAttached) {
                    GrowableArray children = this.children;
                    int i = 0;

                    int size = children.size;
                    Object[] array = children.content;
                    while (i < size) {
                        HitTestNode child = (HitTestNode) array[i];
                        Coordinator coordinator2 = this.coordinator;
                        coordinator2.getClass();
                        child.dispatchMainEventPass(bounds, inLayer);
                        i++;
                    }
                }
                // Checked again after the children ran; if detached by then, Main is skipped but
                // the method still returns true.
                if (node.isAttached) {
                    GrowableArray stack = null;
                    while (true) {
                        boolean notPointerInput = false;
                        if (node instanceof PointerInputNode) {
                            PointerInputNode pointerInputNode = (PointerInputNode) node;
                            pointerInputNode.onPointerEvent(event, PointerPass.Main, measuredSize);
                        } else {
                            notPointerInput = true;
                        }
                        if (notPointerInput && ((node.kindSet & 0x10) != 0) && (node instanceof DelegatingNode)) {
                            DelegatingNode delegating = (DelegatingNode) node;
                            int count = 0;
                            ModifierNode target = delegating.delegate;

                            while (target != null) {
                                if (((target.kindSet & 0x10) != 0)) {
                                    count++;
                                    if (count == 1) {
                                        node = target;
                                    } else {
                                        if (stack == null) {
                                            stack = new GrowableArray(new ModifierNode[16], 0);
                                        }
                                        if (node != null) {
                                            stack.add(node);
                                            node = null;
                                        }
                                        stack.add(target);
                                    }
                                }
                                target = target.child;
                            }
                            if (count == 1) {
                                continue;
                            }
                        }
                        // Take the next node from the stack, if any
                        node = NodeUtils.pop(stack);
                        if (node == null) {
                            break;
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the chain head, children and tracked ids, but not the hit results or the inside flags.
     */
    @Override
    public final String toString() {
        return "Node(modifierNode=" + this.modifierNode + ", children=" + this.children + ", pointerIds=" + this.pointerIds + ')';
    }
}
