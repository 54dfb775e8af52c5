// Stand-in for the EaseUI library (Hyphenate), which can't be had here: the base of its screens.
package com.hyphenate.easeui.ui;

import android.support.v4.app.FragmentActivity;

public class EaseBaseActivity extends FragmentActivity {
}
