// Stand-in for the daimajia slider's com.daimajia.slider.library.Animations.BaseAnimationInterface: what a
// SliderLayout runs on the slide that comes on screen.
package com.daimajia.slider.library.Animations;

import android.view.View;

public interface BaseAnimationInterface {
    void onNextItemAppear(View view);
}
