// Stand-in for the Facebook SDK (com.facebook.FacebookActivity): the login and share screen. It
// shows nothing of its own; whoever ends it sets the result (see FacebookStandIn), and leaving it
// without one answers RESULT_CANCELED.
package com.facebook;

import android.app.Activity;

public class FacebookActivity extends Activity {
}
