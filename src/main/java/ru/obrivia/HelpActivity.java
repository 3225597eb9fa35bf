/*
 * Shows the fixed help screen from the activity_help layout; it reads no intent data and sets no
 * result.
 */
package ru.obrivia;

import android.app.Activity;
import android.os.Bundle;

public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
