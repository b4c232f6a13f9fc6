/*
 * Reads and writes strings in one private SharedPreferences file named prolauncher. Reading an
 * unset key yields the empty string. Writes go through apply, which updates memory at once and
 * saves to disk in the background.
 */
package alvilin.online.prolauncher;

import android.content.Context;
import android.content.SharedPreferences;

public class preferences {

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences("prolauncher", Context.MODE_PRIVATE);
    }

    // An unset key gives the "" literal itself, which the callers compare with ==
    public static String getString(Context context, String key) {
        return get(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static void setDataLogin(Context context, boolean value) {
        // A boolean is stored as its text, so false is saved as "false".
        setString(context, "DataLogin", String.valueOf(value));
    }

    public static void setDataAs(Context context, String value) {
        setString(context, "As", value);
    }
}
