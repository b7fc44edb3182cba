// Stand-in for the daimajia slider's com.daimajia.slider.library.Animations.DescriptionAnimation: fades in the
// description of the slide that comes on screen.
package com.daimajia.slider.library.Animations;

import android.view.View;

public class DescriptionAnimation implements BaseAnimationInterface {
    @Override
    public void onNextItemAppear(View view) {
        View description = view.findViewWithTag("description");
        if (description != null) {
            description.setAlpha(0f);
            description.animate().alpha(1f).setDuration(400);
        }
    }
}
