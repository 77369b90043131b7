// Stand-in for the maker's common library (com.kasitskyi.common): the legal notices screen.
package com.kasitskyi.common;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

public class LegalNoticesAvtivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView text = new TextView(this);
        text.setText(getString(R.string.legal_notices));
        text.setPadding(32, 32, 32, 32);
        final ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
