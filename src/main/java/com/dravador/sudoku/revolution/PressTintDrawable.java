package com.dravador.sudoku.revolution;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class PressTintDrawable extends LayerDrawable {
    
    private boolean tintEnabled = false;
    private int tintColor;

    public PressTintDrawable(Drawable[] layers) {
        super(layers);
    }

    /**
     * Each setColorFilter call replaces the last, so disabled dimming wins over pressed darkening,
     * which wins over the tint.
     */
    @Override
    protected boolean onStateChange(int[] states) {
        // Clear any previous filter.
        super.setColorFilter(null);

        // If we should be filtering the image, then change the filter color.
        // Otherwise, the filter is already cleared.
        if (tintEnabled)
            super.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);

        // Search the state set for the "pressed" and "enabled" states.
        boolean enabled_state = false;
        for (int state : states) {
            if (state == android.R.attr.state_pressed) {
                // If it's there, darken the image.
                super.setColorFilter(Color.argb(255, 180, 180, 180), PorterDuff.Mode.MULTIPLY);
            } else if (state == android.R.attr.state_enabled) {
                enabled_state = true;
            }
        }
        
        // Dim the image when the drawable is not enabled.
        if (enabled_state == false) {
            super.setColorFilter(Color.argb(255, 220, 220, 220), PorterDuff.Mode.MULTIPLY);
        }
        // Invoke the superclass to update the image drawn on screen.
        return super.onStateChange(states);
    }
    
    @Override
    public boolean isStateful() {
        return true;
    }
}
