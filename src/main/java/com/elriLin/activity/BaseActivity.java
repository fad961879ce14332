/*
 * Common parent for these screens, inheriting LocalizationActivity with no added behaviour.
 */
package com.elriLin.activity;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

public class BaseActivity extends LocalizationActivity {

    @Override
    public void onResume() {
        super.onResume();
    }
}
