/*
 * Robolectric tests for the login screen. login() returns the next started intent, or null when
 * the login is refused, and each refusal names its cause in the latest toast. A good login opens
 * the catalog, binds the user record to the device and saves the credentials. A subscription stays
 * valid for one month to the day. Link extras choose the screen that opens after login. The first
 * start shows two notices once, and two buttons open code registration and the support page.
 */
package alvilin.online.prolauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void loginOpensTheCatalogAndBindsTheDevice() throws Exception {
        Intent next = login("ivan", "1234", null);
        assertEquals(KatalogActivity.class.getName(), next.getComponent().getClassName());
        // The first login writes this device's id into the user record; anna's case below shows
        // that a different stored id is refused.
        assertEquals("device-1", database().getJSONObject("users").getJSONObject("ivan").getString("device_id"));
        assertEquals("ivan", preferences.getString(app, "Login"));
        assertEquals("1234", preferences.getString(app, "Password"));
        // checkBebra must accept what a good login saved; at the end of the refusal test, where no
        // login succeeded, it must not.
        assertTrue(SplashActivity.checkBebra(app));

        // a later login on the same device passes, a space after the login aside, and the saved login fills the fields
        next = login("ivan ", "1234", null);
        assertEquals(KatalogActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The field must show ivan with no trailing space, even after the login typed with one.
        assertEquals("ivan", ((TextView) main.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void everyRefusalSaysWhy() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the login returns null and the toast reads Нет соединения, no
        // connection; the network is then restored so the later cases get past this check.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(login("ivan", "1234", null));
        assertEquals("Нет соединения", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        // anna's date 01.03.2024 is later than ivan's accepted payment of 15.02.2024, so her
        // subscription is still valid and only the device check can refuse her; petr's 01.01.2024
        // is more than a month older.
        writeDatabase(DATA.replace("'ivan': {", "'petr': {'password': 'p', 'date': '01.01.2024'}, 'anna': "
                + "{'password': 'a', 'date': '01.03.2024', 'device_id': 'other'}, 'ivan': {"));
        // In order: empty login, unknown login, a login with a dot that gets the same answer as an
        // unknown one, wrong password, expired subscription, and account bound to another device.
        String[][] cases = {
                {"", "1234", "Введите логин и пароль"},
                {"nobody", "1234", "Данного аккаунта не существует"},
                {"iv.an", "1234", "Данного аккаунта не существует"},
                {"ivan", "wrong", "Неверный пароль"},
                {"petr", "p", "Ваша подписка на Pro Launcher закончилась. Продлите ее в тех. поддержке"},
                {"anna", "a", "Данный аккаунт привязан к другому устройству. Напишите в тех. поддержку"},
        };
        for (String[] c : cases) {
            // The login is passed as the assertion message, so a failing case names itself.
            assertNull(c[0], login(c[0], c[1], null));
            assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(SplashActivity.checkBebra(app));
    }

    @Test
    public void subscriptionLastsOneMonthToTheDay() throws Exception {
        // paid 15.02.2024: still valid on 15.03.2024, over on 16.03.2024
        assertEquals(KatalogActivity.class.getName(), login("ivan", "1234", null).getComponent().getClassName());
        // Moving 15.03.2024 one day later in the data must turn the same login into a subscription
        // refusal, so a date exactly one month after payment still counts.
        writeDatabase(DATA.replace("15.03.2024", "16.03.2024"));
        assertNull(login("ivan", "1234", null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ваша подписка"));
    }

    @Test
    public void linkExtrasPickTheNextScreenOnFirstAndLaterLogin() {
        // Runs twice, so the extras are routed both on the first login, which binds the device,
        // and on a later one.
        for (int round = 0; round < 2; round++) {
            Intent next = login("ivan", "1234", new Intent(app, MainActivity.class).putExtra("search_construct", "Anim"));
            // search_construct opens the constructor and search_sborka opens the catalog; each
            // passes its text on as search.
            assertEquals(ConstructActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("Anim", next.getStringExtra("search"));
        }
        Intent next = login("ivan", "1234", new Intent(app, MainActivity.class).putExtra("search_sborka", "Best"));
        assertEquals(KatalogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Best", next.getStringExtra("search"));
    }

    @Test
    public void firstStartShowsTheNoticesOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        later(1000);
        StringBuilder shown = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            shown.append(((TextView) d.findViewById(android.R.id.message)).getText()).append('\n');
        }
        assertTrue(shown.toString().contains("на свой страх и риск"));
        assertTrue(shown.toString().contains("отсутсвуют Google Play Services"));
        // Exactly two dialogs: the at-your-own-risk notice and the missing Google Play Services
        // notice.
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        later(1000);
        // ShadowDialog keeps every dialog shown during the test, so a count still at 2 proves the
        // second start showed none.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void buttonsOpenCodeRegistrationAndSupport() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.active_code).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CodeRegisterActivity.class.getName(), next.getComponent().getClassName());
        // The auth extra tells the code screen it was opened for registration.
        assertEquals("true_reg", next.getStringExtra("auth"));
        main.findViewById(R.id.buy_dostup).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://vk.com/launcher_support", next.getDataString());
    }
}
