/*
 * Robolectric tests for link routing, the help page, settings navigation and account creation by
 * activation code. Shared links go through LinkActivity, which finishes at once. It starts the
 * login screen with a search extra, or the help screen for docs links, and after login the
 * matching list opens already filtered. register() drives the code screen from the login screen
 * and returns the latest toast. The registration test relies on the data each call leaves behind,
 * so the order of its calls matters.
 */
package alvilin.online.prolauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Links, help, settings and the code registration. */
public class ScreensTest extends AppTest {

    /**
     * Builds LinkActivity with a view intent for the address, or with a plain intent when the
     * address is null, and returns whatever it started; the activity must finish in both cases.
     */
    Intent link(String address) {
        LinkActivity links = Robolectric.buildActivity(LinkActivity.class,
                address == null ? new Intent(app, LinkActivity.class) : new Intent(Intent.ACTION_VIEW, Uri.parse(address)))
                .setup().get();
        Intent next = shadowOf(links).getNextStartedActivity();
        assertTrue(links.isFinishing());
        return next;
    }

    @Test
    public void eachLinkKindOpensItsScreen() {
        // a build link goes through the login screen: a wrong login stays there, the right one opens the build
        Intent next = link("https://launcher.example/app/builds/Best&Build");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The '&' in the path becomes a space, Best&Build giving Best Build.
        assertEquals("Best Build", next.getStringExtra("search_sborka"));
        // The same intent survives a refused login, so the right password afterwards still reaches
        // the build.
        assertNull(login("ivan", "wrong", next));
        assertEquals("Неверный пароль", ShadowToast.getTextOfLatestToast());
        KatalogActivity katalog = open(KatalogActivity.class, login("ivan", "1234", next));
        assertEquals(java.util.Collections.singletonList("Best Build"), titles(katalog));

        next = link("https://launcher.example/app/construct/Anim&One");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Anim One", next.getStringExtra("search_construct"));
        next = link("https://docs.launcher.example/install");
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
        // With no address, nothing is started.
        assertEquals(null, link(null));
    }

    @Test
    public void helpShowsTheDocsPageAndGoesBack() {
        HelpActivity help = open(HelpActivity.class, link("https://docs.launcher.example/install"));
        assertEquals("https://docs.launcher.example/install", shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
        help.findViewById(R.id.back).performClick();
        assertTrue(help.isFinishing());
        // Without an intent, the help screen falls back to the docs root.
        help = open(HelpActivity.class, null);
        assertEquals("https://docs.launcher.example/", shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void settingsNavigatesOn() {
        KatalogActivity katalog = loggedIn(KatalogActivity.class, null);
        ((BottomNavigationView) katalog.findViewById(R.id.Dashboard)).setSelectedItemId(R.id.settings_dashboard);
        SettingsActivity settings = open(SettingsActivity.class, shadowOf(katalog).getNextStartedActivity());
        BottomNavigationView nav = settings.findViewById(R.id.Dashboard);
        // The settings screen marks its own item in the bottom bar.
        assertEquals(R.id.settings_dashboard, nav.getSelectedItemId());
        nav.setSelectedItemId(R.id.constructor_dashboard);
        assertEquals(ConstructActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Switching to the constructor starts it and closes settings.
        assertTrue(settings.isFinishing());
    }

    String register(String code, String login, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.active_code).performClick();
        CodeRegisterActivity screen = open(CodeRegisterActivity.class, shadowOf(main).getNextStartedActivity());
        ((EditText) screen.findViewById(R.id.code)).setText(code);
        ((EditText) screen.findViewById(R.id.username)).setText(login);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.register).performClick();
        idle();
        // Only a toast starting with Аккаунт, account, closes the screen; every refusal keeps it
        // open.
        assertEquals(ShadowToast.getTextOfLatestToast().startsWith("Аккаунт"), screen.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void codeRegistrationCreatesTheAccountOnce() throws Exception {
        assertEquals("Введите логин и пароль", register("777", "", "pw"));
        assertEquals("Неверный код активации", register("778", "olga", "pw"));
        // A valid code with a dotted login is refused with the message that login and code cannot
        // contain . # $ [ ].
        assertEquals("Логин и код не могут содержать . # $ [ ]", register("777", "ol.ga", "pw"));
        assertEquals("Данный логин уже занят", register("777", "ivan", "pw"));
        assertEquals("Аккаунт зарегистрирован, войдите в него", register("777", "olga", "pw"));
        JSONObject data = database();
        assertEquals("pw", data.getJSONObject("users").getJSONObject("olga").getString("password"));
        assertEquals("15.03.2024", data.getJSONObject("users").getJSONObject("olga").getString("date"));
        // The used code must be gone, whether the whole codes table was removed or only its 777
        // key.
        assertFalse(data.has("codes") && data.getJSONObject("codes").has("777"));
        // olga consumed 777, so reusing it now fails as an invalid code.
        assertEquals("Неверный код активации", register("777", "oleg", "pw"));
        assertEquals(KatalogActivity.class.getName(), login("olga", "pw", null).getComponent().getClassName());
    }
}
