package com.solnenix.awfi.base.Classes;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * When the fade starts, brings the view to the front and makes it visible. When it ends, sets
 * viewToDisable to GONE, which removes it from layout.
 */
public final class FadeAnimationListener implements Animation.AnimationListener {

    final ViewGroup view;
    final ViewGroup viewToDisable;

    FadeAnimationListener(ViewGroup view, ViewGroup viewToDisable) {
        this.view = view;
        this.viewToDisable = viewToDisable;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.view.clearAnimation();
        this.viewToDisable.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.view.bringToFront();
        this.view.setVisibility(View.VISIBLE);
    }
}
