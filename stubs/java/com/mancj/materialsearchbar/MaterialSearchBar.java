/*
 * Stand-in for the MaterialSearchBar library, which no registry here serves: the app only uses
 * the type, so this is a plain View with the layout constructors.
 */
package com.mancj.materialsearchbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MaterialSearchBar extends View {
    public MaterialSearchBar(Context context) {
        super(context);
    }

    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialSearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
