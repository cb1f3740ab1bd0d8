package com.meta.android.mpg.mix.util2;

import android.widget.EditText;

public class EditTextUtils {

    /**
     * A password field: its text can't be selected, so it can't be copied out.
     */
    public static void setup(EditText editText) {
        // With no long press, no copy or paste menu appears.
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
    }
}
