/*
 * Login screen that checks an account against Firebase Realtime Database and, on success, opens
 * the catalog or constructor screen. onCreate sets up push messaging, asks Firebase Messaging for
 * a registration token in the background, pre-fills saved credentials and schedules one-time
 * warning dialogs keyed by preference flags. A login tap runs a chain of single-shot reads:
 * config/date_now first, then users/<login>. It checks the password, a one-month subscription
 * window and the device binding before writing the token and device id back. A search string
 * passed in by LinkActivity is forwarded to whichever screen opens.
 */
package alvilin.online.prolauncher;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.messaging.FirebaseMessaging;
import com.onesignal.OneSignal;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
    private EditText username, password;
    private Button login, active_code;
    TextView buy_dostup;

    /**
     * Credentials read back from preferences in onCreate; both must be non-null before the input
     * fields are pre-filled.
     */
    String login_pref;
    String password_pref;

    /**
     * Registration token set by the getToken callback; it stays null until that call succeeds, and
     * the login path stores whatever value it holds at that moment.
     */
    String token = null;

    Animation button_anim;
    ProgressBar load;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Verbose logging goes to logcat, while no log messages are shown as on-screen alerts.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);

        button_anim = AnimationUtils.loadAnimation(this, R.anim.button_anim);

        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        login = findViewById(R.id.login);
        buy_dostup = findViewById(R.id.buy_dostup);
        active_code = findViewById(R.id.active_code);
        load = findViewById(R.id.button_progress);

        // Suppresses display of Firebase in-app messages from this point on.
        FirebaseInAppMessaging.getInstance().setMessagesSuppressed(true);

        // These extras come from LinkActivity, which sets at most one of them per link; on a
        // launch without them both are null.
        Intent intent = getIntent();
        String search_sborka = intent.getStringExtra("search_sborka");
        String search_construct = intent.getStringExtra("search_construct");

        // Root reference reused by the click handler for the config read, the user query and the
        // writes back to the account.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();

        // The token arrives asynchronously, so a login tap can complete before this callback has
        // set the token field.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // On failure, a warning about missing Google Play Services is prepared and shown
                // only if the Help_2 preference check passes; the early return leaves token null.
                if (!task.isSuccessful()) {
                    AlertDialog.Builder Help_2_Builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);
                    Help_2_Builder.setTitle("Предупреждение");
                    Help_2_Builder.setMessage("На вашем устройстве отсутсвуют Google Play Services, поэтому вы не будете получать уведомления и коды подтверждения от приложения\n" +
                            "Это не критично, но если вы хотите получать уведомления - воспользуйтесь инструкцией");
                    Help_2_Builder.setCancelable(false);
                    Help_2_Builder.setPositiveButton("Инструкция",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://consumer.huawei.com/ru/community/details/topicId_16098/"));
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                }
                            });
                    Help_2_Builder.setNegativeButton("Скрыть",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    if (preferences.getString(getApplicationContext(), "Help_2") == "") {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog alert = Help_2_Builder.create();
                                alert.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
                                alert.show();
                            }
                        });
                        // The flag is written as soon as the dialog is posted, before the user
                        // responds to it.
                        preferences.setString(MainActivity.this, "Help_2", "yes");
                    }
                    return;
                }
                if (task.isSuccessful()) {
                    token = task.getResult();
                }
            }
        });

        login_pref = preferences.getString(this, "Login");
        password_pref = preferences.getString(this, "Password");

        // Both saved values are needed; if either one is missing, both fields keep their layout
        // defaults.
        if(login_pref != null && password_pref != null) {
            username.setText(login_pref);
            password.setText(password_pref);
        }

        // Disclaimer dialog, built on every launch but shown only when the Help_3 preference check
        // passes.
        AlertDialog.Builder Help_3_Builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        Help_3_Builder.setTitle("Предупреждение");
        Help_3_Builder.setMessage("Вы используете Pro Launcher на свой страх и риск. Мы не несем ответственность за ваши действия");
        Help_3_Builder.setCancelable(false);
        Help_3_Builder.setPositiveButton("Я понял(а)",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        if (preferences.getString(getApplicationContext(), "Help_3") == "") {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog appears after a 1000 ms delay on the main looper, while the
                    // Help_3 flag is written immediately below, before the dialog is shown.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog alert = Help_3_Builder.create();
                            alert.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
                            alert.show();
                        }
                    }, 1000);
                }
            });
            preferences.setString(MainActivity.this, "Help_3", "yes");
        }

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text is cleared here, so every exit from this handler and from its
                // database callbacks must hide the spinner and restore the text "Войти".
                login.startAnimation(button_anim);
                load.setVisibility(View.VISIBLE);
                login.setText("");
                // isOnline only checks that some network is active, so a connected network without
                // internet access still passes this check.
                if (!isOnline()) {
                    Toast.makeText(MainActivity.this, "Нет соединения", Toast.LENGTH_SHORT).show();
                    load.setVisibility(View.INVISIBLE);
                    login.setText("Войти");
                    return;
                }
                // Trimmed values are checked for emptiness, but later only the login is trimmed;
                // the password is compared exactly as typed.
                if (TextUtils.isEmpty(username.getText().toString().trim()) || TextUtils.isEmpty(password.getText().toString().trim())) {
                    load.setVisibility(View.INVISIBLE);
                    login.setText("Войти");
                    Toast.makeText(MainActivity.this, "Введите логин и пароль", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The date_now value from config is read first, so the subscription check uses the
                // database's date rather than the device clock.
                databaseReference.child("config").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        String date_string = snapshot.child("date_now").getValue(String.class);
                        String login_ = username.getText().toString().trim();
                        // The characters . # $ [ and ] are not allowed in Realtime Database keys,
                        // so a login containing any of them is reported as a missing account
                        // without being queried.
                        if (login_.matches(".*[.#$\\[\\]].*")) {
                            load.setVisibility(View.INVISIBLE);
                            login.setText("Войти");
                            Toast.makeText(MainActivity.this, "Данного аккаунта не существует", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // orderByKey().equalTo(login_) returns a parent snapshot that holds at
                        // most the one child whose key is the login, which is why every lookup
                        // below goes through snapshot.child(login_).
                        databaseReference.child("users").orderByKey().equalTo(login_).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                String password_ = password.getText().toString();
                                String device_id = snapshot.child(login_).child("device_id").getValue(String.class);
                                String as = snapshot.child(login_).child("as").getValue(String.class);
                                String date = snapshot.child(login_).child("date").getValue(String.class);
                                // Both values stay 0 when the account has no date; a
                                // ParseException leaves at 0 whichever of them had not yet been
                                // assigned.
                                int supportDateInt = 0;
                                int dateNowInt = 0;
                                if (date != null) {
                                    try {
                                        // Both the stored and the server dates use day.month.year;
                                        // each is turned into a yyyyMMdd integer, and those
                                        // integers sort in the same order as the dates.
                                        DateFormat date_sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                                        Date date_date = date_sdf.parse(date);
                                        DateFormat text_sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

                                        // The subscription lasts one month from the stored date
                                        Calendar c = Calendar.getInstance();
                                        c.setTime(date_date);
                                        // For a stored date of day 15, month 1, adding a month
                                        // gives day 15 of month 2, so supportDateInt ends in 0215.
                                        // A date_now of day 10, month 2 in the same year gives a
                                        // smaller integer and passes. Calendar clamps day 31 to
                                        // the last day of a shorter following month.
                                        c.add(Calendar.MONTH, 1);
                                        supportDateInt = Integer.parseInt(text_sdf.format(c.getTime()));
                                        dateNowInt = Integer.parseInt(text_sdf.format(date_sdf.parse(date_string)));

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Checks run in this order: the account exists, the password
                                // matches, the subscription is still valid, then the device
                                // binding; each failure shows its own message and writes nothing.
                                if (snapshot.child(login_).exists()) {
                                    if (snapshot.child(login_).child("password").getValue(String.class).equals(password_)) {
                                        // The limit day itself still counts as valid, and an
                                        // account with no date fails this check in every case.
                                        if(dateNowInt <= supportDateInt && date != null) {
                                            // No device is bound yet, so this is the first
                                            // successful login: the current ANDROID_ID is written
                                            // as the binding, and the local 'as' value is set to
                                            // "true" rather than read from the account.
                                            if (snapshot.child(login_).child("device_id").getValue(String.class) == null) {
                                                load.setVisibility(View.INVISIBLE);
                                                login.setText("Войти");
                                                String notification_token = snapshot.child(login_).child("notification_token").getValue(String.class);
                                                // The token is rewritten only when it differs from
                                                // the stored one; if the token request has not
                                                // succeeded yet, null is written, which removes that
                                                // node in Realtime Database.
                                                if (notification_token == null || !notification_token.equals(token)) {
                                                    databaseReference.child("users").child(login_).child("notification_token").setValue(token);
                                                }
                                                databaseReference.child("users").child(login_).child("device_id").setValue(getDeviceID(MainActivity.this));
                                                preferences.setDataLogin(MainActivity.this, false);
                                                preferences.setDataAs(MainActivity.this, "true");

                                                // The catalog is the default target. A constructor
                                                // search replaces the whole intent, so if both
                                                // extras were present only the constructor search
                                                // would be passed on.
                                                Intent intent = new Intent(MainActivity.this, KatalogActivity.class);
                                                intent.putExtra("auth", "auth_login");
                                                if (search_sborka != null) {
                                                    intent.putExtra("search", search_sborka);
                                                }
                                                if (search_construct != null) {
                                                    intent = new Intent(MainActivity.this, ConstructActivity.class);
                                                    intent.putExtra("auth", "true_construct");
                                                    intent.putExtra("search", search_construct);
                                                }
                                                // Saved so that the next launch pre-fills both
                                                // fields in onCreate.
                                                preferences.setString(MainActivity.this, "Login", login_);
                                                preferences.setString(MainActivity.this, "Password", password_);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                                // finish removes the login screen from the back
                                                // stack, so back does not return to it.
                                                finish();
                                            } else {
                                                if (snapshot.child(login_).child("password").getValue(String.class).equals(password_)) {
                                                    // A stored device_id that differs from this device's
                                                    // ANDROID_ID means the account is bound elsewhere;
                                                    // login is refused and nothing is written.
                                                    if (snapshot.child(login_).child("device_id").getValue(String.class).equals(getDeviceID(MainActivity.this))) {
                                                        load.setVisibility(View.INVISIBLE);
                                                        login.setText("Войти");
                                                        String notification_token = snapshot.child(login_).child("notification_token").getValue(String.class);
                                                        if (notification_token == null || !notification_token.equals(token)) {
                                                            databaseReference.child("users").child(login_).child("notification_token").setValue(token);
                                                        }
                                                        preferences.setDataLogin(MainActivity.this, false);
                                                        // Unlike the first-login branch, this stores the
                                                        // account's own 'as' value, which is null if that
                                                        // node is absent.
                                                        preferences.setDataAs(MainActivity.this, as);

                                                        Intent intent = new Intent(MainActivity.this, KatalogActivity.class);
                                                        intent.putExtra("auth", "auth_login");
                                                        if (search_sborka != null) {
                                                            intent.putExtra("search", search_sborka);
                                                        }
                                                        if (search_construct != null) {
                                                            intent = new Intent(MainActivity.this, ConstructActivity.class);
                                                            intent.putExtra("auth", "true_construct");
                                                            intent.putExtra("search", search_construct);
                                                        }
                                                        preferences.setString(MainActivity.this, "Login", login_);
                                                        preferences.setString(MainActivity.this, "Password", password_);
                                                        startActivity(intent);
                                                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                                        finish();
                                                    } else {
                                                        load.setVisibility(View.INVISIBLE);
                                                        login.setText("Войти");
                                                        Toast.makeText(MainActivity.this, "Данный аккаунт привязан к другому устройству. Напишите в тех. поддержку", Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    load.setVisibility(View.INVISIBLE);
                                                    login.setText("Войти");
                                                    Toast.makeText(MainActivity.this, "Неверный пароль", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } else {
                                            load.setVisibility(View.INVISIBLE);
                                            login.setText("Войти");
                                            Toast.makeText(MainActivity.this, "Ваша подписка на Pro Launcher закончилась. Продлите ее в тех. поддержке", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        load.setVisibility(View.INVISIBLE);
                                        login.setText("Войти");
                                        Toast.makeText(MainActivity.this, "Неверный пароль", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    load.setVisibility(View.INVISIBLE);
                                    login.setText("Войти");
                                    Toast.makeText(MainActivity.this, "Данного аккаунта не существует", Toast.LENGTH_SHORT).show();
                                }
                            }

                            // Query failures, such as a permission denial, show the database's own
                            // error message.
                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                load.setVisibility(View.INVISIBLE);
                                login.setText("Войти");
                                Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        load.setVisibility(View.INVISIBLE);
                        login.setText("Войти");
                        Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });

        // Opens the code-activation screen without finishing this one, so back returns to the
        // login form.
        active_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                active_code.startAnimation(button_anim);
                Intent intent = new Intent(MainActivity.this, CodeRegisterActivity.class);
                intent.putExtra("auth", "true_reg");
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        // Opens an external web page through ACTION_VIEW; this screen stays open underneath.
        buy_dostup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy_dostup.startAnimation(button_anim);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/launcher_support"));
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }

    /**
     * Required by the implemented interface; the buttons register their own anonymous listeners
     * instead.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Returns true whenever any active network is reported, without testing whether it actually
     * reaches the internet.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null;
    }

    /**
     * ANDROID_ID is the value compared against users/<login>/device_id; on Android 8 and later it
     * differs per app signing key, and it changes after a factory reset.
     */
    public String getDeviceID(Activity activity){
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

    }

}
