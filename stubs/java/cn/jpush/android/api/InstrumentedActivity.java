// Stand-in for the JPush SDK class cn.jpush.android.api.InstrumentedActivity. In the SDK it only adds
// JPush's activity statistics, which go to the push server this host can't reach, so here it is a
// plain Activity.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
