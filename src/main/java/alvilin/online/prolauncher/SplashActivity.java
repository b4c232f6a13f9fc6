package alvilin.online.prolauncher;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SplashActivity {

    // The folder that downloads go to, "Download/Pro Launcher" on the external storage
    public static String getFileUrl() {
        return Environment.getExternalStorageDirectory() + "/Download/Pro Launcher" + File.separator;
    }

    // The login gate: MainActivity saves the login state (false) once a login has succeeded on this device
    public static boolean checkBebra(Context context) {
        return preferences.getString(context, "DataLogin").equals("false");
    }
}
