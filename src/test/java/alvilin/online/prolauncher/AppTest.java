package alvilin.online.prolauncher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The app under Robolectric: database and remote config files of the test's own, a loopback HTTP server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String DATA = "{'config': {'date_now': '15.03.2024'},"
            + " 'users': {'ivan': {'password': '1234', 'date': '15.02.2024'}},"
            + " 'codes': {'777': 'free'},"
            + " 'builds': {'b1': {'title': 'Alpha', 'use': '5', 'file_name': 'alpha.zip', 'url_download': 'URL/alpha.zip',"
            + "   'description': 'First', 'verefy': 'true'},"
            + "  'b2': {'title': 'Best Build', 'use': '2', 'type_dialog': 'video', 'image_dialog': 'URL/v.mp4'}},"
            + " 'builds_construct': {'c1': {'title': 'Anim One', 'category': 'anim', 'use': '1', 'file_name': 'anim.zip',"
            + "   'url_download': 'URL/alpha.zip'}, 'c2': {'title': 'Sound Two', 'category': 'sound'}}}";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Application app;
    File db;
    File config;
    HttpServer server;
    String url;
    /**
     * Request paths in arrival order, so tests can check which files were fetched.
     */
    final List<String> served = new ArrayList<>();

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port, which is read back below to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            served.add(path);
            // A request for /alpha.zip maps to www/alpha.zip in the temporary folder, where
            // served(name, body) writes it.
            File file = new File(tmp.getRoot(), "www" + path);
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            }
            // Closing ends the exchange in both branches.
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        // The database is written only after url is known, because the data's URL markers are
        // replaced by it.
        writeDatabase(DATA);
        config = tmp.newFile("config.json");
        // code_client 42 is the client version the catalog tests register to pass the version
        // check; update_url_client points at /client.apk on this server.
        Files.write(config.toPath(), ("{\"code_client\": \"42\", \"update_url_client\": \"" + url + "/client.apk\"}")
                .getBytes(StandardCharsets.UTF_8));
        // The config file's path is published as the system property firebase.remoteconfig.
        System.setProperty("firebase.remoteconfig", config.getPath());
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A fixed device identifier, so any code reading ANDROID_ID sees the same value in every
        // test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void stopServer() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** Points the database at a new file holding that data. */
    void writeDatabase(String json) throws Exception {
        // Each call makes a fresh file, so a test may call this again to swap the data, as the
        // download error test does.
        db = tmp.newFile();
        System.setProperty("firebase.database", db.getPath());
        // The URL replacement here changes nothing when the caller has already replaced URL
        // itself.
        Files.write(db.toPath(), json.replace('\'', '"').replace("URL", url).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Parses the file as it is now, so writes the app has made, such as a raised use count, are
     * visible.
     */
    JSONObject database() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(db.toPath()), StandardCharsets.UTF_8));
    }

    File served(String name, byte[] body) throws Exception {
        File file = new File(tmp.getRoot(), "www/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
        return file;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike idle, which runs only the tasks due now, this moves the looper clock forward and runs
     * whatever comes due in that span.
     */
    static void later(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the worker threads (downloads) have handed on their results. */
    static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds. The check comes before each round, so a
        // supplier that is already true returns at once without sleeping.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /** Logs in through the login screen, as a user does, and returns the screen it opened. */
    Intent login(String login, String password, Intent start) {
        // setup takes the login screen through create, start and resume before the fields are
        // filled.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        idle();
        ((EditText) main.findViewById(R.id.username)).setText(login);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        ((Button) main.findViewById(R.id.login)).performClick();
        idle();
        // getNextStartedActivity gives null when the click started no activity.
        return shadowOf(main).getNextStartedActivity();
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        if (intent == null) {
            intent = new Intent(app, screen);
        }
        // Fails the test if the intent leads to another screen, so a login that opened something
        // unexpected is caught here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** A logged-in user's screen (the catalog as the login opens it): the login comes first, as the gate wants. */
    <T extends Activity> T loggedIn(Class<T> screen, Intent intent) {
        Intent next = login("ivan", "1234", null);
        // Only the catalog reuses the intent the login started. Any other screen, or a given
        // intent, is opened as asked, and open builds a plain intent when none is given.
        return open(screen, intent == null && screen == KatalogActivity.class ? next : intent);
    }

    static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.myRecycleView);
        // A RecyclerView creates its item views only on layout, so the list is measured and laid
        // out at 1080 by 4000 pixels before its children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    static List<String> titles(Activity activity) {
        RecyclerView list = list(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads the title view of each laid-out row, in row order.
            titles.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** Types into the screen's search field and returns the titles listed then. */
    static List<String> typed(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.search_bar)).setText(text);
        idle();
        return titles(activity);
    }

    /** How many listeners the database stand-in holds now. */
    static int listeners() {
        // Reads the size of the registrations list held by the database Repo instance, through
        // reflection, so tests can compare listener counts before and after a screen closes.
        Object repo = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(AppTest.class.getClassLoader(), "com.google.firebase.database.Repo"), "get");
        return ((List<?>) ReflectionHelpers.getField(repo, "registrations")).size();
    }

    static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                // Names ending in / become empty directory entries; every other entry holds the
                // four bytes "data", which is why an unpacked file measures 4.
                out.write(name.endsWith("/") ? new byte[0] : "data".getBytes());
            }
        }
        return zip.toByteArray();
    }

    /** Starts the first item's download and waits until it has begun (or failed): the progress dialog. */
    static Dialog download(Activity screen) throws Exception {
        // Tapping the first row opens its card; accept starts the download, and the newest dialog
        // becomes the progress dialog.
        list(screen).getChildAt(0).performClick();
        dialog().findViewById(R.id.accept).performClick();
        Dialog progress = dialog();
        assertEquals("Секунду...", text(progress, R.id.procent));
        // Waits until another dialog appears or the progress text leaves its waiting text, either
        // of which shows the download has begun or ended.
        settle(() -> dialog() != progress || !"Секунду...".equals(text(progress, R.id.procent)));
        return progress;
    }

    /** Downloads the first item, served as that archive, below Android 11 and waits for the unpacking: the dialog's title, or the error shown. */
    String install(Activity screen, byte[] archive) throws Exception {
        served("alpha.zip", archive);
        int sdk = Build.VERSION.SDK_INT;
        // SDK 29 takes the path for versions below Android 11; the finally block restores the real
        // value so no later test runs with it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        Dialog progress;
        try {
            progress = download(screen);
            settle(() -> !progress.isShowing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The result dialog is the one shown right after the progress dialog in the shown-dialogs
        // list.
        Dialog done = shown.get(shown.indexOf(progress) + 1);
        settle(() -> !done.isShowing() || !text(done, R.id.title).isEmpty());
        // While the result dialog is up, its title is returned; if it has closed, the latest toast
        // text is returned instead.
        return done.isShowing() ? text(done, R.id.title) : ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }
}
