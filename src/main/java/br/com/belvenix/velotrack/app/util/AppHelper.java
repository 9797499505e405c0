/*
 * Static helpers for activities: picking the newer of the last GPS and network fixes, reading the
 * default locale string, showing a plain OK dialog, and breaking text into lines after a fixed
 * number of spaces.
 */
package br.com.belvenix.velotrack.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.Locale;

public class AppHelper {
    public static final String TAG = "AppHelper";

    /**
     * Returns whichever last-known fix is newer. It returns null when neither provider has a fix
     * or when location permission is missing; in the second case the SecurityException is only
     * logged.
     */
    public static Location getLastBestLocation(Activity activity) {

        LocationManager mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location locationGPS = null;
        Location locationNet = null;
        Location returnLoc = null;
        try {
            locationGPS = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            locationNet = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            long GPSLocationTime = 0;
            if (null != locationGPS) {
                GPSLocationTime = locationGPS.getTime();
            }

            long NetLocationTime = 0;

            if (null != locationNet) {
                NetLocationTime = locationNet.getTime();
            }

            // A missing fix counts as time 0, so GPS wins only when it is strictly newer. On a
            // tie, or with no GPS fix, the network fix is returned, even if it is null. Example:
            // GPS at 5000 ms and no network fix gives 5000 - 0 > 0, so GPS is chosen.
            if (0 < GPSLocationTime - NetLocationTime) {
                returnLoc = locationGPS;
            } else {
                returnLoc = locationNet;
            }
        } catch (SecurityException e) {
            Log.d(TAG, e.getMessage());
        }
        return returnLoc;
    }

    public static String getLang() {
        Locale locale = Locale.getDefault();
        // Gives the language and country joined by an underscore, for example "pt_BR".
        return locale.toString();
    }

    public static void showMessage(String mensagem, String titulo, Context c) {
        AlertDialog.Builder alert = new AlertDialog.Builder(c);

        alert.setMessage(mensagem);
        alert.setTitle(titulo);
        alert.setCancelable(true);
        // The listener does nothing; the dialog's default button handling dismisses it on click.
        alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Copies the text character by character and turns every spaceBreak-th space into a newline.
     * Example with spaceBreak 2: "a b c d" becomes "a b\nc d", because the second space breaks and
     * the first and third stay spaces. A null text returns an empty string. A spaceBreak of 0
     * fails at the first space and returns only the characters before it; either failure is just
     * logged.
     */
    public static String wrapText(String text, int spaceBreak) {
        String result = "";
        Integer x = 0;
        Integer spaceCount = 0;

        try {
            while (x < text.length()) {
                if (text.substring(x, x + 1).equals(" ")) {
                    spaceCount++;
                    if (spaceCount % spaceBreak == 0) {
                        result += "\n";
                    } else {
                        result += " ";
                    }
                } else {
                    result += text.substring(x, x + 1);
                }
                x++;
            }
        } catch (Exception e) {
            Log.d("wrapText", "Falha ao executar AppHelper.wrapText");
        }

        return result;
    }
}
