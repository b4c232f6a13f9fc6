/*
 * Shows the settings screen with the shared bottom navigation bar. Choosing the catalog or
 * constructor item starts that screen without animation and finishes this one, so those screens
 * replace each other. The help item opens on top and keeps settings in the back stack.
 */
package alvilin.online.prolauncher;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class SettingsActivity extends AppCompatActivity {
    BottomNavigationView btnNav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        btnNav = findViewById(R.id.Dashboard);
        // The listener is attached only after this call, so marking the settings item here does
        // not run the switch below or start any navigation.
        btnNav.setSelectedItemId(R.id.settings_dashboard);
        btnNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.katalog_dashboard: {
                        Intent catalog = new Intent(SettingsActivity.this, KatalogActivity.class);
                        startActivity(catalog);
                        // Zero for both animations makes the swap between tabs instant.
                        overridePendingTransition(0, 0);
                        finish();
                        return true;
                    }
                    case R.id.constructor_dashboard: {
                        Intent construct = new Intent(SettingsActivity.this, ConstructActivity.class);
                        startActivity(construct);
                        overridePendingTransition(0, 0);
                        finish();
                        return true;
                    }
                    // Already on settings: returning true keeps the item selected and does nothing
                    // else.
                    case R.id.settings_dashboard:
                        return true;
                    case R.id.user_dashboard: {
                        Intent help = new Intent(SettingsActivity.this, HelpActivity.class);
                        startActivity(help);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        // Help opens over settings without finish, and returning false leaves the
                        // highlight on the settings item rather than the help entry.
                        return false;
                    }
                    default:
                        return false;
                }
            }
        });
    }
}
