package com.solnenix.awfi.base.Classes;

import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * When the fade starts, brings the view to the front and makes it visible (0). When it ends, sets
 * viewToDisable to GONE (8), which removes it from layout.
 */
public final class FadeAnimationListener implements Animation.AnimationListener {

    final ViewGroup view;
    final ViewGroup viewToDisable;

    FadeAnimationListener(ViewGroup viewGroup, ViewGroup viewGroup2) {
        this.view = viewGroup;
        this.viewToDisable = viewGroup2;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.view.clearAnimation();
        this.viewToDisable.setVisibility(8);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.view.bringToFront();
        this.view.setVisibility(0);
    }
}
