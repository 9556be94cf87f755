// Stand-in for GlowButton: a plain Button (the glow is not drawn).
package com.smb.glowbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class GlowButton extends Button {

    public GlowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
