/*
 * Shows the about layout as a screen of its own and keeps no state.
 */
package com.lanrevo.android.knightraid;

import android.app.Activity;
import android.os.Bundle;

public class About extends Activity
{
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
    }
}
