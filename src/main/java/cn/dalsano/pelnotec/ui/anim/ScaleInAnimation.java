package cn.dalsano.pelnotec.ui.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Grows a view from half size to full size on both axes. The caller sets duration and
 * interpolator and starts the animators.
 */
public class ScaleInAnimation {
    private static final float SCALE_FROM = 0.5f;

    public Animator[] getAnimators(View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", SCALE_FROM, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", SCALE_FROM, 1f);
        return new Animator[]{scaleX, scaleY};
    }
}
