// Stand-in for the Louvre picker library (com.andremion.louvre), written for this project.
package com.andremion.louvre.util.transition;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Transition;

/** A transition listener with empty methods, to override only the ones needed. */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class TransitionCallback implements Transition.TransitionListener {

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
