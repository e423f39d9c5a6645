/*
 * Finishes one half of a list item's change animation: variant 0 handles the old holder's view,
 * any other variant the new holder's. On end it detaches itself from the animator and resets the
 * view's alpha and translation. It then reports the holder finished, removes it from the
 * animator's running change animations and lets the animator check whether all work is done.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.Objects;

public final class ViewAnimationEndListener extends AnimatorListenerAdapter {
    public final int switching_field;
    /**
     * Holds the item animator.
     */
    public final ItemChangeAnimator debugName;
    public final ViewPropertyAnimator handler;
    public final View keyboardController;
    /**
     * Holds the change record with the old and new holders.
     */
    public final ItemHolder receiver;

    public ViewAnimationEndListener(ItemChangeAnimator itemAnimator, ItemHolder itemHolder, ViewPropertyAnimator viewPropertyAnimator, View view, int variant) {
        this.switching_field = variant;
        this.debugName = itemAnimator;
        this.receiver = itemHolder;
        this.handler = viewPropertyAnimator;
        this.keyboardController = view;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        ItemHolder itemHolder = this.receiver;
        ItemChangeAnimator itemAnimator = this.debugName;
        View view = this.keyboardController;
        ViewPropertyAnimator viewPropertyAnimator = this.handler;
        switch (this.switching_field) {
            case 0:
                // The listener is cleared first, so a reused animator does not call it again.
                viewPropertyAnimator.setListener(null);
                // Alpha and translation go back to rest values, so the view shows no leftover fade
                // or offset.
                view.setAlpha(1.0f);
                view.setTranslationX(0.0f);
                view.setTranslationY(0.0f);
                // Finished is dispatched before the removal, and dispatchFinishedWhenDone runs
                // last, so it sees the holder already removed.
                itemAnimator.dispatchFinished(itemHolder.oldHolder);
                itemAnimator.changeAnimations.remove(itemHolder.oldHolder);
                itemAnimator.dispatchFinishedWhenDone();
                break;
            default:
                viewPropertyAnimator.setListener(null);
                view.setAlpha(1.0f);
                view.setTranslationX(0.0f);
                view.setTranslationY(0.0f);
                itemAnimator.dispatchFinished(itemHolder.newHolder);
                itemAnimator.changeAnimations.remove(itemHolder.newHolder);
                itemAnimator.dispatchFinishedWhenDone();
                break;
        }
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        // Both variants only check that the item animator is non-null.
        switch (this.switching_field) {
            case 0:
                Objects.requireNonNull(this.debugName);
                break;
            default:
                Objects.requireNonNull(this.debugName);
                break;
        }
    }
}
