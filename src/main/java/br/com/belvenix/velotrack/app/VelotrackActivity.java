/*
 * Lets code reach an activity's Handler without knowing its concrete class.
 */
package br.com.belvenix.velotrack.app;

import android.os.Handler;

public interface VelotrackActivity {
    Handler getHandler();
}
