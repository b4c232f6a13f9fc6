/*
 * Catalog screen tests built on AppTest's data and server. They cover listing, the login gate,
 * search, link copying, the item card, downloads and their errors, unpacking below Android 11, the
 * two play modes against a registered client package, bottom navigation and first-start hints.
 * Where a screen needs it, a test logs in as ivan first, then acts through views. It checks
 * dialogs, toasts, started intents, files and the database file.
 */
package alvilin.online.prolauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;

public class CatalogTest extends AppTest {

    @Test
    public void catalogListsBuildsInTwoColumns() {
        KatalogActivity katalog = loggedIn(KatalogActivity.class, null);
        // The loading dialog is expected to be closed once the database read has been delivered.
        assertFalse(katalog.loading.isShowing());
        // The order follows the builds keys b1 and b2 in DATA.
        assertEquals(Arrays.asList("Alpha", "Best Build"), titles(katalog));
        assertEquals(2, ((GridLayoutManager) list(katalog).getLayoutManager()).getSpanCount());
        // Only b1 has verefy 'true', so only its row shows the check icon.
        assertEquals(View.VISIBLE, list(katalog).getChildAt(0).findViewById(R.id.veref_icon).getVisibility());
        assertEquals(View.GONE, list(katalog).getChildAt(1).findViewById(R.id.veref_icon).getVisibility());
    }

    @Test
    public void gateRefusesTheListsBeforeAnyLogin() {
        // With no login run in this test, opening either list screen is expected to throw
        // NullPointerException during setup.
        assertThrows(NullPointerException.class, () -> Robolectric.buildActivity(KatalogActivity.class).setup());
        assertThrows(NullPointerException.class, () -> Robolectric.buildActivity(ConstructActivity.class).setup());
    }

    @Test
    public void searchTypedOrHandedIn() {
        Intent next = login("ivan", "1234", null);
        // The count is taken before the catalog opens, so after destroy it must return to the same
        // number.
        int listeners = listeners();
        ActivityController<KatalogActivity> controller = Robolectric.buildActivity(KatalogActivity.class, next).setup();
        KatalogActivity katalog = controller.get();
        idle();
        // Typing filters the titles, and clearing the field brings back the full list.
        assertEquals(Collections.singletonList("Alpha"), typed(katalog, "Alpha"));
        assertEquals(Arrays.asList("Alpha", "Best Build"), typed(katalog, ""));
        // a closed catalog leaves no listener on the database
        controller.pause().stop().destroy();
        assertEquals(listeners, listeners());

        // The search extra both fills the search field and filters the list at start.
        katalog = open(KatalogActivity.class, new Intent(app, KatalogActivity.class).putExtra("search", "Alp"));
        assertEquals(Collections.singletonList("Alpha"), titles(katalog));
        assertEquals("Alp", ((EditText) katalog.findViewById(R.id.search_bar)).getText().toString());
    }

    @Test
    public void longPressCopiesTheLink() {
        KatalogActivity katalog = loggedIn(KatalogActivity.class, null);
        list(katalog).getChildAt(1).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The space in the title "Best Build" appears as & in the copied link, giving Best&Build.
        assertEquals("https://launcher.example/app/builds/Best&Build", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals("Ссылка на сборку скопирована", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapShowsTheCardWithPictureOrVideo() {
        KatalogActivity katalog = loggedIn(KatalogActivity.class, null);
        list(katalog).getChildAt(0).performClick();
        Dialog card = dialog();
        assertEquals("Alpha", text(card, R.id.title));
        // The description, a newline and the use count come from b1: "First" and 5.
        assertEquals("First\nКоличество скачиваний: 5 раз(а)", text(card, R.id.text_description));
        assertEquals(View.VISIBLE, card.findViewById(R.id.dialog_image).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.dialog_video).getVisibility());
        list(katalog).getChildAt(1).performClick();
        // b2 has type_dialog 'video', so its card swaps the image view for the video view.
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.dialog_video).getVisibility());
        assertEquals(View.GONE, dialog().findViewById(R.id.dialog_image).getVisibility());
    }

    /** Taps the first item's download button and waits for the download to end. */
    @Test
    public void downloadAsksForStorageThenCountsAndSaysHowToInstall() throws Exception {
        KatalogActivity katalog = loggedIn(KatalogActivity.class, null);
        list(katalog).getChildAt(0).performClick();
        dialog().findViewById(R.id.accept).performClick();
        // The first accept, made without storage permission, only asks for that permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(katalog).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 20000 zero bytes are served as alpha.zip, which is also the size expected on disk below.
        served("alpha.zip", new byte[20000]);
        Dialog progress = download(katalog);
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progress)).getProgress());
        assertEquals("Предупреждение", text(dialog(), R.id.title));
        assertTrue(text(dialog(), R.id.text).contains("\"alpha.zip\""));
        assertEquals(20000, new File(SplashActivity.getFileUrl() + "alpha.zip").length());
        // b1's use goes from 5 to 6 in the database file after one download.
        assertEquals("6", database().getJSONObject("builds").getJSONObject("b1").getString("use"));
        assertNull(katalog.mInterstitialAd);
        assertTrue(katalog.findViewById(R.id.adView) instanceof AdView);

        // Lets the updated count reach the list, so the reopened card shows 6.
        idle();
        list(katalog).getChildAt(0).performClick();
        assertEquals("First\nКоличество скачиваний: 6 раз(а)", text(dialog(), R.id.text_description));
    }

    @Test
    public void downloadErrors() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        KatalogActivity katalog = loggedIn(KatalogActivity.class, null);
        // Nothing is served at alpha.zip, so the server answers 404, and use stays at 5.
        Dialog progress = download(katalog);
        assertEquals("Ошибка загрузки", text(progress, R.id.procent));
        assertEquals("5", database().getJSONObject("builds").getJSONObject("b1").getString("use"));

        // This socket is bound with a backlog of 1 but never accepted, so a connection can open
        // while no reply ever comes.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Replacing URL before writeDatabase makes the download address point at this silent
            // socket.
            writeDatabase(DATA.replace("URL", "http://127.0.0.1:" + silent.getLocalPort()));
            katalog = loggedIn(KatalogActivity.class, null);
            list(katalog).getChildAt(0).performClick();
            dialog().findViewById(R.id.accept).performClick();
            Dialog waiting = dialog();
            // Moves the main looper 7000 ms ahead, so delayed callbacks due in that span run.
            later(7000);
            assertEquals("Ошибка подключения к сети", text(waiting, R.id.procent));
        }
    }

    @Test
    public void belowAndroid11TheArchiveIsUnpackedIntoTheGameFolderOrTheErrorShown() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        KatalogActivity katalog = loggedIn(KatalogActivity.class, null);
        // The folder under external storage that archives are unpacked into.
        File game = new File(Environment.getExternalStorageDirectory(), "Android/data/alvilin.online/files");
        assertEquals("Сборка установлена", install(katalog, zip("mods/", "mods/a.txt")));
        // mods/a.txt holds the four bytes that zip() writes for a file entry.
        assertEquals(4, new File(game, "mods/a.txt").length());
        assertEquals("6", database().getJSONObject("builds").getJSONObject("b1").getString("use"));

        assertEquals("Ошибка распаковки", install(katalog, "this is a text file, not a zip archive".getBytes()));
        // An entry named ../evil.txt would land beside the game folder; the test expects the
        // unpack error and no such file there.
        assertEquals("Ошибка распаковки", install(katalog, zip("../evil.txt")));
        assertFalse(new File(game.getParentFile(), "evil.txt").exists());
    }

    /**
     * Registers with Robolectric's package manager a package named alvilin.online with the given
     * version code and exported activities. Calling it again with another version changes what the
     * app finds.
     */
    static void installClient(int versionCode, String... activities) {
        PackageInfo client = new PackageInfo();
        client.packageName = "alvilin.online";
        client.versionCode = versionCode;
        client.applicationInfo = new ApplicationInfo();
        client.applicationInfo.packageName = "alvilin.online";
        client.activities = new ActivityInfo[activities.length];
        for (int i = 0; i < activities.length; i++) {
            client.activities[i] = new ActivityInfo();
            client.activities[i].packageName = "alvilin.online";
            client.activities[i].name = activities[i];
            client.activities[i].exported = true;
            client.activities[i].applicationInfo = client.applicationInfo;
        }
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(client);
    }

    Intent playMode(KatalogActivity katalog, int mode) {
        katalog.findViewById(R.id.float_play).performClick();
        dialog().findViewById(mode).performClick();
        // Gives 500 ms of looper time to anything the mode choice posts with a delay.
        later(500);
        return shadowOf(katalog).getNextStartedActivity();
    }

    @Test
    public void moddedModeWithTheClientMissingInstallsIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        KatalogActivity katalog = loggedIn(KatalogActivity.class, null);
        // With no alvilin.online package registered, nothing starts and the client install dialog
        // appears.
        assertNull(playMode(katalog, R.id.dialog_sborka_mode));
        assertEquals("Установка клиента", text(dialog(), R.id.title));
        served("client.apk", new byte[3000]);
        dialog().findViewById(R.id.accept).performClick();
        Dialog progress = dialog();
        settle(() -> !progress.isShowing());
        Intent installer = shadowOf(katalog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // The downloaded APK is handed to the system installer as a view intent with the APK MIME
        // type.
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // Exactly one request was made: the client APK named by update_url_client.
        assertEquals(Collections.singletonList("/client.apk"), served);
    }

    @Test
    public void moddedModeStartsTheClientOnlyAtTheConfiguredVersion() {
        // Version 41 is below code_client 42 from the config file, so an update is asked for.
        installClient(41, "com.rockstargames.gtacr.BrGame");
        KatalogActivity katalog = loggedIn(KatalogActivity.class, null);
        assertNull(playMode(katalog, R.id.dialog_sborka_mode));
        assertEquals("Обновление клиента", text(dialog(), R.id.title));

        installClient(42, "com.rockstargames.gtacr.BrGame");
        // At version 42 the client's game activity starts, with the extra game set to true_game.
        Intent game = playMode(katalog, R.id.dialog_sborka_mode);
        assertEquals("com.rockstargames.gtacr.BrGame", game.getComponent().getClassName());
        assertEquals("true_game", game.getStringExtra("game"));
    }

    @Test
    public void standardModeStartsTheGameOrSaysItIsMissing() {
        KatalogActivity katalog = loggedIn(KatalogActivity.class, null);
        // Standard mode without the client starts nothing and shows a toast saying it is not
        // installed.
        assertNull(playMode(katalog, R.id.dialog_stardant_mode));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("У вас не установлена"));
        // Registering the client's MainActivity gives standard mode something to start.
        installClient(42, "alvilin.online.activities.MainActivity");
        assertEquals("alvilin.online.activities.MainActivity",
                playMode(katalog, R.id.dialog_stardant_mode).getComponent().getClassName());
    }

    @Test
    public void bottomNavigationOpensTheOtherScreens() {
        KatalogActivity katalog = loggedIn(KatalogActivity.class, null);
        BottomNavigationView nav = katalog.findViewById(R.id.Dashboard);
        nav.setSelectedItemId(R.id.user_dashboard);
        assertEquals(HelpActivity.class.getName(), shadowOf(katalog).getNextStartedActivity().getComponent().getClassName());
        // Help opens on top, and the catalog stays open.
        assertFalse(katalog.isFinishing());
        nav.setSelectedItemId(R.id.settings_dashboard);
        assertEquals(SettingsActivity.class.getName(), shadowOf(katalog).getNextStartedActivity().getComponent().getClassName());
        // Settings replaces the catalog, which finishes.
        assertTrue(katalog.isFinishing());
        // A new catalog is opened because the previous one has finished.
        katalog = open(KatalogActivity.class, null);
        ((BottomNavigationView) katalog.findViewById(R.id.Dashboard)).setSelectedItemId(R.id.constructor_dashboard);
        assertEquals(ConstructActivity.class.getName(), shadowOf(katalog).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Depth-first search for a TextView with exactly that text; returns null when there is none.
     */
    static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void firstStartShowsTheAgreementAndThePlayHint() {
        KatalogActivity katalog = loggedIn(KatalogActivity.class, null);
        TextView hint = find(katalog.getWindow().getDecorView(), "Подсказка");
        assertTrue(hint.isShown());
        // The agreement dialog appears after a delay, reached by advancing 2000 ms of looper time.
        later(2000);
        assertEquals("Пользовательское соглашение", text(dialog(), R.id.title));
        dialog().findViewById(R.id.accept).performClick();
        // Accepting stores "true" under Privacy; a second start then shows neither the hint nor
        // the agreement.
        assertEquals("true", preferences.getString(app, "Privacy"));

        katalog = open(KatalogActivity.class, null);
        later(2000);
        assertNull(find(katalog.getWindow().getDecorView(), "Подсказка"));
        assertFalse(dialog().isShowing());
    }
}
