/*
 * Creates and releases graphics layers for one owner view and picks the implementation by API
 * level. On SDK 29 and later, every layer uses ModernLayerImpl. Below that, it tries ViewLayerImpl
 * first. If that construction throws, it falls back to a FallbackLayerImpl backed by a container
 * view that is created once and added to the owner. acquire and release both synchronize on lock.
 * The constructor registers memory component callbacks when the owner is already attached, and it
 * adds an attach listener.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.View;

import online.turkservis.aiturk.mobil.R;

public final class LayerProvider implements LayerFactory {
    /**
     * Static, so one failed ViewLayerImpl construction disables that path for every LayerProvider
     * in the process.
     */
    public static boolean nativeLayerAllowed = true;
    /**
     * Created lazily by getOrCreateFallbackView and then reused for all fallback layers of this
     * provider.
     */
    public LayerContainerView fallbackLayer;
    public final OwnerView owner;
    public final Object lock;
    public final MemoryCallbacks componentCallbacks;
    /**
     * Prevents the component callbacks from being registered twice on the application context.
     */
    public boolean callbacksRegistered;

    public LayerProvider(OwnerView owner) {
        this.owner = owner;
        lock = new Object();
        componentCallbacks = new MemoryCallbacks();
        if (owner.isAttachedToWindow()) {
            Context context = owner.getContext();
            if (!callbacksRegistered) {
                context.getApplicationContext().registerComponentCallbacks(componentCallbacks);
                callbacksRegistered = true;
            }
        }
        owner.addOnAttachStateChangeListener(new AttachListener(this, 0));
    }

    @Override
    public final void release(GraphicsLayerHandle layer) {
        synchronized (lock) {
            // The released flag makes a repeated release a no-op, so dispose runs at most once per
            // layer.
            if (!layer.released) {
                layer.released = true;
                layer.dispose();
            }
        }
    }

    @Override
    public final GraphicsLayerHandle acquire() {
        GraphicsLayerHandle layer;
        synchronized (lock) {
            View owner = this.owner;
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 29) {
                owner.getUniqueDrawingId();
            }
            LayerImpl impl;
            if (sdk >= 29) {
                impl = new ModernLayerImpl();
            } else if (nativeLayerAllowed) {
                // Once this construction fails, later layers use the fallback container directly.
                try {
                    impl = new ViewLayerImpl(this.owner, new LayerCanvasHolder(), new LayerDrawScope());
                } catch (Throwable error) {
                    nativeLayerAllowed = false;
                    impl = new FallbackLayerImpl(getOrCreateFallbackView(this.owner));
                }
            } else {
                impl = new FallbackLayerImpl(getOrCreateFallbackView(this.owner));
            }
            layer = new GraphicsLayerHandle(impl);
        }
        return layer;
    }

    public final LayerContainer getOrCreateFallbackView(OwnerView owner) {
        LayerContainerView fallbackLayer = this.fallbackLayer;
        // Only the first call builds the container. It disables clipping of children and padding,
        // tags the container to be hidden in the inspector, and adds it to the owner.
        if (fallbackLayer == null) {
            Context context = owner.getContext();
            LayerContainerView container = new LayerContainerView(context);
            container.setClipChildren(false);
            container.setClipToPadding(false);
            container.setTag(R.id.hide_graphics_layer_in_inspector_tag, Boolean.TRUE);
            owner.addView(container, -1);
            this.fallbackLayer = container;
            return container;
        }
        return fallbackLayer;
    }
}
