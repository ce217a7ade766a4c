/*
 * openLayer and closeLayer set the opened flag at once, then animate the translation over 250 ms
 * between the stuck edge's offset and zero. offsetX and offsetY work out that offset from the
 * panel's current size.
 */
package org.belrito.iris.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A panel that slides in from the edge it sticks to (-2 right, -3 left, -4 top, -5 bottom) and
 * out again. It starts closed (invisible, still laid out so its size is known).
 */
public class SlidingLayer extends FrameLayout {
    private int stickTo = -5;
    private boolean opened;

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(INVISIBLE);
    }

    public void setStickTo(int stickTo) {
        this.stickTo = stickTo;
    }

    public boolean isOpened() {
        return opened;
    }

    public void openLayer(boolean animate) {
        opened = true;
        // A running slide is cancelled first, so the end action of a close in progress cannot hide
        // a layer that is reopening.
        animate().cancel();
        setVisibility(VISIBLE);
        if (animate) {
            setTranslationX(offsetX());
            setTranslationY(offsetY());
            animate().translationX(0).translationY(0).setDuration(250).start();
        } else {
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    public void closeLayer(boolean animate) {
        opened = false;
        animate().cancel();
        if (animate) {
            animate().translationX(offsetX()).translationY(offsetY()).setDuration(250)
                    .withEndAction(() -> setVisibility(INVISIBLE)).start();
        } else {
            setVisibility(INVISIBLE);
        }
    }

    private float offsetX() {
        // Example: stuck right (-2) with a width of 300, the panel starts or ends at an x offset
        // of 300, just off its edge. Any other value gives 0, so there is no horizontal slide.
        return stickTo == -2 ? getWidth() : stickTo == -3 ? -getWidth() : 0;
    }

    private float offsetY() {
        return stickTo == -5 ? getHeight() : stickTo == -4 ? -getHeight() : 0;
    }
}
