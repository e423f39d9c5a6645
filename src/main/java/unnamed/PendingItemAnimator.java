/*
 * Animates list item changes by queuing move, change, add and removal records, tracking batches
 * and running animations. The pending lists hold queued work. movesList, additionsList and
 * changesList hold batches, each of which is itself a list. The four *Animations lists hold
 * holders whose animations are running. animateMove and animateChange translate views back to
 * where they started and queue a record. endAnimation snaps a single holder to its final state and
 * removes it from every list. endAllAnimations does the same for all holders. prepareForAnimation
 * ends any existing animation on a holder before a new one is queued.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;

public final class PendingItemAnimator extends BaseItemAnimator {
    /**
     * Copied once from a new ValueAnimator's interpolator and shared by every instance.
     */
    public static TimeInterpolator defaultInterpolator;
    public boolean flag;
    public ArrayList pendingRemovals;
    public ArrayList pendingAdditions;
    public ArrayList pendingMoves;
    public ArrayList pendingChanges;
    /**
     * Each element of the three batch lists is itself an ArrayList of records or holders.
     */
    public ArrayList additionsList;
    public ArrayList movesList;
    public ArrayList changesList;
    /**
     * Holders whose animations are currently running.
     */
    public ArrayList addAnimations;
    public ArrayList moveAnimations;
    public ArrayList removeAnimations;
    public ArrayList changeAnimations;

    /**
     * Walks the list back to front and cancels each view's animator. The list itself is left
     * unchanged.
     */
    public static void cancelAll(ArrayList list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            ((ItemHolder) list.get(i)).view.animate().cancel();
        }
    }

    @Override
    public final boolean animateChange(ItemHolder oldHolder, ItemHolder newHolder, HolderBounds preInfo, HolderBounds postInfo) {
        // The start point always comes from preInfo, and the target from postInfo unless the new
        // holder is ignored.
        int fromX = preInfo.left;
        int fromY = preInfo.top;
        int toY;
        int toX;
        // An ignored holder stays where it started.
        if (newHolder.isIgnored()) {
            toX = preInfo.left;
            toY = preInfo.top;
        } else {
            toX = postInfo.left;
            toY = postInfo.top;
        }
        // When the old and new holders are the same, the change becomes a plain move from the pre
        // position to the post position.
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY);
        }
        View oldView = oldHolder.view;
        // The old view's translation and alpha are captured first, because prepareForAnimation
        // calls endAnimation, which can reset them. They are restored right afterwards.
        float translationX = oldView.getTranslationX();
        float translationY = oldView.getTranslationY();
        float alpha = oldView.getAlpha();
        prepareForAnimation(oldHolder);
        oldView.setTranslationX(translationX);
        oldView.setTranslationY(translationY);
        oldView.setAlpha(alpha);
        View newView = newHolder.view;
        prepareForAnimation(newHolder);
        // Places the new view over the old view's visual position. With fromX 0, toX 100 and an
        // old translationX of 10, the new view gets -(100 - 0 - 10) = -90, so it shows at 100 - 90
        // = 10, the same spot as the old view at 0 + 10.
        newView.setTranslationX(-(int) (toX - fromX - translationX));
        newView.setTranslationY(-(int) (toY - fromY - translationY));
        // The new view starts invisible, and the queued change record holds both holders and both
        // positions.
        newView.setAlpha(0.0F);
        ArrayList pendingChanges = this.pendingChanges;
        ChangeInfo info = new ChangeInfo();
        info.oldHolder = oldHolder;
        info.newHolder = newHolder;
        info.fromX = fromX;
        info.fromY = fromY;
        info.toX = toX;
        info.toY = toY;
        pendingChanges.add(info);
        return true;
    }

    @Override
    public final void endAnimation(ItemHolder holder) {
        ArrayList additionsList = this.additionsList;
        ArrayList movesList = this.movesList;
        ArrayList changesList = this.changesList;
        View view = holder.view;
        // The holder is then removed from every queue and batch. Moves reset the translation, and
        // removals and additions restore alpha to 1. Each hit reports dispatchFinished.
        view.animate().cancel();
        ArrayList pendingMoves = this.pendingMoves;
        // Iterating back to front lets remove(i) run without skipping the next element.
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            if (((MoveInfo) pendingMoves.get(i)).holder == holder) {
                view.setTranslationY(0.0F);
                view.setTranslationX(0.0F);
                dispatchFinished(holder);
                pendingMoves.remove(i);
            }
        }
        endChangesFor(pendingChanges, holder);
        if (pendingRemovals.remove(holder)) {
            view.setAlpha(1.0F);
            dispatchFinished(holder);
        }
        if (this.pendingAdditions.remove(holder)) {
            view.setAlpha(1.0F);
            dispatchFinished(holder);
        }
        // Batches left empty after a holder is ended are dropped from changesList.
        for (int i = changesList.size() - 1; i >= 0; i--) {
            ArrayList changes = (ArrayList) changesList.get(i);
            endChangesFor(changes, holder);
            if (changes.isEmpty()) {
                changesList.remove(i);
            }
        }
        for (int i = movesList.size() - 1; i >= 0; i--) {
            ArrayList moves = (ArrayList) movesList.get(i);
            for (int j = moves.size() - 1; j >= 0; j--) {
                if (((MoveInfo) moves.get(j)).holder == holder) {
                    view.setTranslationY(0.0F);
                    view.setTranslationX(0.0F);
                    dispatchFinished(holder);
                    moves.remove(j);
                    if (moves.isEmpty()) {
                        movesList.remove(i);
                    }
                    // Only the first matching move in each batch is ended before the loop moves to
                    // the next batch.
                    break;
                }
            }
        }
        for (int i = additionsList.size() - 1; i >= 0; i--) {
            ArrayList additions = (ArrayList) additionsList.get(i);
            if (additions.remove(holder)) {
                view.setAlpha(1.0F);
                dispatchFinished(holder);
                if (additions.isEmpty()) {
                    additionsList.remove(i);
                }
            }
        }
        // Removing the holder from the running lists does not dispatch finished a second time.
        removeAnimations.remove(holder);
        this.addAnimations.remove(holder);
        changeAnimations.remove(holder);
        moveAnimations.remove(holder);
        dispatchFinishedWhenDone();
    }

    @Override
    public final void endAllAnimations() {
        ArrayList pendingChanges = this.pendingChanges;
        ArrayList changesList = this.changesList;
        ArrayList additionsList = this.additionsList;
        ArrayList movesList = this.movesList;
        ArrayList pendingAdditions = this.pendingAdditions;
        ArrayList pendingRemovals = this.pendingRemovals;
        ArrayList pendingMoves = this.pendingMoves;
        // Queued moves, removals and additions finish first, with their views snapped to the final
        // translation or alpha.
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            MoveInfo info = (MoveInfo) pendingMoves.get(i);
            View view = info.holder.view;
            view.setTranslationY(0.0F);
            view.setTranslationX(0.0F);
            dispatchFinished(info.holder);
            pendingMoves.remove(i);
        }
        for (int i = pendingRemovals.size() - 1; i >= 0; i--) {
            dispatchFinished((ItemHolder) pendingRemovals.get(i));
            pendingRemovals.remove(i);
        }
        for (int i = pendingAdditions.size() - 1; i >= 0; i--) {
            ItemHolder holder = (ItemHolder) pendingAdditions.get(i);
            holder.view.setAlpha(1.0F);
            dispatchFinished(holder);
            pendingAdditions.remove(i);
        }
        for (int i = pendingChanges.size() - 1; i >= 0; i--) {
            ChangeInfo info = (ChangeInfo) pendingChanges.get(i);
            ItemHolder oldHolder = info.oldHolder;
            if (oldHolder != null) {
                endChangeAnimation(info, oldHolder);
            }
            ItemHolder newHolder = info.newHolder;
            if (newHolder != null) {
                endChangeAnimation(info, newHolder);
            }
        }
        // Both holders of every change were ended above, so the queue is cleared in one step.
        pendingChanges.clear();
        // Returns early when every list is already empty. The batch and running-list handling
        // below only runs when something remains.
        if (!hasPendingAnimations()) {
            return;
        }
        for (int i = movesList.size() - 1; i >= 0; i--) {
            ArrayList moves = (ArrayList) movesList.get(i);
            for (int j = moves.size() - 1; j >= 0; j--) {
                MoveInfo info = (MoveInfo) moves.get(j);
                View view = info.holder.view;
                view.setTranslationY(0.0F);
                view.setTranslationX(0.0F);
                dispatchFinished(info.holder);
                moves.remove(j);
                if (moves.isEmpty()) {
                    movesList.remove(moves);
                }
            }
        }
        for (int i = additionsList.size() - 1; i >= 0; i--) {
            ArrayList additions = (ArrayList) additionsList.get(i);
            for (int j = additions.size() - 1; j >= 0; j--) {
                ItemHolder holder = (ItemHolder) additions.get(j);
                holder.view.setAlpha(1.0F);
                dispatchFinished(holder);
                additions.remove(j);
                if (additions.isEmpty()) {
                    additionsList.remove(additions);
                }
            }
        }
        for (int i = changesList.size() - 1; i >= 0; i--) {
            ArrayList changes = (ArrayList) changesList.get(i);
            for (int j = changes.size() - 1; j >= 0; j--) {
                ChangeInfo info = (ChangeInfo) changes.get(j);
                ItemHolder oldHolder = info.oldHolder;
                if (oldHolder != null) {
                    endChangeAnimation(info, oldHolder);
                }
                ItemHolder newHolder = info.newHolder;
                if (newHolder != null) {
                    endChangeAnimation(info, newHolder);
                }
                if (changes.isEmpty()) {
                    changesList.remove(changes);
                }
            }
        }
        // Running animators are cancelled here. The running lists themselves are not cleared.
        cancelAll(removeAnimations);
        cancelAll(moveAnimations);
        cancelAll(this.addAnimations);
        cancelAll(changeAnimations);
        ArrayList listeners = this.listeners;
        if (listeners.size() <= 0) {
            listeners.clear();
            return;
        }
        listeners.get(0).getClass();
        Errors.fail();
    }

    @Override
    public final boolean hasPendingAnimations() {
        // True when any of the eleven queue, batch or running lists is non-empty.
        return !pendingAdditions.isEmpty() || !pendingChanges.isEmpty() || !pendingMoves.isEmpty() || !pendingRemovals.isEmpty() || !moveAnimations.isEmpty() || !removeAnimations.isEmpty()
                || !addAnimations.isEmpty() || !changeAnimations.isEmpty() || !movesList.isEmpty() || !additionsList.isEmpty() || !changesList.isEmpty();
    }

    public final boolean animateMove(ItemHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.view;
        // The start includes the view's current translation, so a view that is already shifted
        // moves on from where it is drawn.
        int startX = fromX + (int) view.getTranslationX();
        int startY = fromY + (int) holder.view.getTranslationY();
        prepareForAnimation(holder);
        int deltaX = toX - startX;
        int deltaY = toY - startY;
        // Zero distance reports finished at once and returns false, so nothing is queued.
        if (deltaX == 0 && deltaY == 0) {
            dispatchFinished(holder);
            return false;
        }
        // Sets only the axes that move. With fromX 0, a translationX of 20 and toX 50, startX is
        // 20 and deltaX is 30, so translationX becomes -30 and the view still shows at 20.
        if (deltaX != 0) {
            view.setTranslationX(-deltaX);
        }
        if (deltaY != 0) {
            view.setTranslationY(-deltaY);
        }
        ArrayList pendingMoves = this.pendingMoves;
        MoveInfo info = new MoveInfo();
        info.holder = holder;
        info.fromX = startX;
        info.fromY = startY;
        info.toX = toX;
        info.toY = toY;
        pendingMoves.add(info);
        return true;
    }

    // Notifies the finished listeners once nothing is pending or running.
    public final void dispatchFinishedWhenDone() {
        if (!hasPendingAnimations()) {
            ArrayList listeners = this.listeners;
            if (listeners.size() <= 0) {
                listeners.clear();
                return;
            }
            listeners.get(0).getClass();
            Errors.fail();
        }
    }

    /**
     * A change record is removed only after both its holders have been ended and cleared to null.
     */
    public final void endChangesFor(ArrayList list, ItemHolder holder) {
        for (int i = list.size() - 1; i >= 0; i--) {
            ChangeInfo info = (ChangeInfo) list.get(i);
            if (endChangeAnimation(info, holder) && info.oldHolder == null && info.newHolder == null) {
                list.remove(info);
            }
        }
    }

    // Resets the holder's view if it takes part in the change; returns false otherwise.
    public final boolean endChangeAnimation(ChangeInfo info, ItemHolder holder) {
        // Clears whichever side of the record matches. The view then gets alpha 1 and zero
        // translation, and finished is dispatched.
        if (info.newHolder == holder) {
            info.newHolder = null;
        } else {
            if (info.oldHolder != holder) {
                return false;
            }
            info.oldHolder = null;
        }
        View view = holder.view;
        view.setAlpha(1.0F);
        view.setTranslationX(0.0F);
        view.setTranslationY(0.0F);
        dispatchFinished(holder);
        return true;
    }

    public final void prepareForAnimation(ItemHolder holder) {
        // The interpolator is created only on the first call and reused after that.
        if (defaultInterpolator == null) {
            defaultInterpolator = new ValueAnimator().getInterpolator();
        }
        holder.view.animate().setInterpolator(defaultInterpolator);
        // Ends any earlier animation for the holder, so the same holder never sits in two queues
        // at once.
        endAnimation(holder);
    }
}
