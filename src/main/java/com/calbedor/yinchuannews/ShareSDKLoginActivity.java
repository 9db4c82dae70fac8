/*
 * Empty Activity with no behavior beyond what Activity itself provides.
 */
package com.calbedor.yinchuannews;

import android.app.Activity;

public class ShareSDKLoginActivity extends Activity {
}
