/*
 * Holds a launch intent together with optional runtime info; both fields can be reassigned.
 */
package cyou.joiplay.joiplay.utilities

import android.content.Intent

data class IntentData(var runtimeInfo: RuntimeInfo?, var intent: Intent)
