/*
 * Robolectric tests for the add-on constructor screen. Category chips and typed text filter the
 * list. A long press copies a share link, and LinkActivity plus the login route that link back to
 * the same add-on. A download raises the add-on's use counter, and an install either unpacks an
 * archive into the game folder or reports an error. The tests call idle() or settle() before
 * asserting, so that work posted to the main thread, including the download's callbacks from a
 * worker thread, has run.
 */
package alvilin.online.prolauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

public class ConstructTest extends AppTest {

    @Test
    public void chipsFilterTheAddOnsByCategory() {
        ActivityController<ConstructActivity> controller = Robolectric.buildActivity(ConstructActivity.class);
        login("ivan", "1234", null);
        // Counted before the activity exists, so the equality after destroy holds only if the
        // screen removes every database listener it added; one left behind raises the count.
        int listeners = listeners();
        ConstructActivity construct = controller.setup().get();
        idle();
        // The loading dialog must be gone once idle() has let the data arrive.
        assertFalse(construct.loading.isShowing());
        assertEquals(Arrays.asList("Anim One", "Sound Two"), titles(construct));
        construct.findViewById(R.id.chip_sound).performClick();
        idle();
        assertEquals(Collections.singletonList("Sound Two"), titles(construct));
        // the chosen chip outlives a stop and a start
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(Collections.singletonList("Sound Two"), titles(construct));
        construct.findViewById(R.id.chip_all).performClick();
        idle();
        assertEquals(Arrays.asList("Anim One", "Sound Two"), titles(construct));
        // a closed constructor leaves no listener on the database
        controller.pause().stop().destroy();
        assertEquals(listeners, listeners());
    }

    @Test
    public void copiedLinkAndTypedSearchFindTheAddOn() {
        ConstructActivity construct = loggedIn(ConstructActivity.class, null);
        list(construct).getChildAt(0).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The space in the title becomes '&' in the link, Anim One giving Anim&One; ScreensTest
        // checks that links map '&' back to a space.
        assertEquals("https://launcher.example/app/construct/Anim&One", link);

        LinkActivity links = Robolectric.buildActivity(LinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // LinkActivity hands its next intent to the login, which must carry the add-on title
        // through to the constructor.
        construct = open(ConstructActivity.class, login("ivan", "1234", shadowOf(links).getNextStartedActivity()));
        assertEquals(Collections.singletonList("Anim One"), titles(construct));

        assertEquals(Collections.singletonList("Sound Two"), typed(construct, "Sound"));
        assertEquals(Collections.singletonList("Anim One"), typed(construct, "Anim"));
        assertEquals(Arrays.asList("Anim One", "Sound Two"), typed(construct, ""));
    }

    @Test
    public void downloadCountsTheAddOn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        served("alpha.zip", new byte[100]);
        android.app.Dialog progress = download(loggedIn(ConstructActivity.class, null));
        // The request runs on a worker thread and reports through the main looper, so the test
        // waits for the progress dialog to close instead of calling idle() once.
        settle(() -> !progress.isShowing());
        JSONObject data = database();
        // After one download the add-on's counter, stored as a string, must read 2.
        assertEquals("2", data.getJSONObject("builds_construct").getJSONObject("c1").getString("use"));
        // The count goes to the constructor table only; the build table must not gain a c1 entry.
        assertFalse(data.getJSONObject("builds").has("c1"));
    }

    @Test
    public void belowAndroid11TheAddOnIsUnpackedOrTheErrorShown() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConstructActivity construct = loggedIn(ConstructActivity.class, null);
        File game = new File(Environment.getExternalStorageDirectory(), "Android/data/alvilin.online/files");
        assertEquals("Сборка установлена", install(construct, zip("anim/", "anim/a.txt")));
        assertEquals(4, new File(game, "anim/a.txt").length());
        // Bytes that are not a zip archive give the unpacking-error message.
        assertEquals("Ошибка распаковки", install(construct, "this is a text file, not a zip archive".getBytes()));
    }
}
