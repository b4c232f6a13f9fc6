/*
 * Registers a new account from an activation code, a login and a password. A tap on the register
 * button checks the three fields locally, then runs three chained single reads of the database:
 * the code under codes, the login under users, then config/date_now. Only when the code exists and
 * the login is free does it write the password and date under the login, delete the code and close
 * the screen. Any failed check shows a toast and stops there.
 */
package alvilin.online.prolauncher;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class CodeRegisterActivity extends AppCompatActivity {

    /**
     * The three inputs are read again on every tap, so edits made between taps are picked up.
     */
    private EditText code, username, password;
    private Button register;
    Animation button_anim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_register);

        button_anim = AnimationUtils.loadAnimation(this, R.anim.button_anim);
        code = findViewById(R.id.code);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        register = findViewById(R.id.register);

        // Root reference shared by all the nested listeners; every path below is built from it
        // with child().
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register.startAnimation(button_anim);
                // trim strips outer spaces, so "  ivan " is looked up and stored as "ivan"; a
                // field holding only spaces becomes empty and is stopped by the next check.
                String code_ = code.getText().toString().trim();
                String login_ = username.getText().toString().trim();
                String password_ = password.getText().toString().trim();
                // Any empty field stops the tap here, before the database is touched.
                if (TextUtils.isEmpty(code_) || TextUtils.isEmpty(login_) || TextUtils.isEmpty(password_)) {
                    Toast.makeText(CodeRegisterActivity.this, "Введите логин и пароль", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Code and login become database path keys, and Firebase Realtime Database keys
                // may not contain . # $ [ ]. The check runs on both joined together, so "77.7" or
                // "iv#an" is refused with a toast. The pattern accepts any run of other
                // characters; the empty case was already stopped above.
                if (!(code_ + login_).matches("[^.#$\\[\\]]*")) {
                    Toast.makeText(CodeRegisterActivity.this, "Логин и код не могут содержать . # $ [ ]", Toast.LENGTH_SHORT).show();
                    return;
                }
                // only the code, the login and the date are read, never the other users
                databaseReference.child("codes").child(code_).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot code) {
                        // A missing node under codes means the code was never issued or was
                        // already used, since a successful registration deletes it below.
                        if (!code.exists()) {
                            Toast.makeText(CodeRegisterActivity.this, "Неверный код активации", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        databaseReference.child("users").child(login_).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot account) {
                                // An existing users entry means the login is taken, and nothing is
                                // written.
                                if (account.exists()) {
                                    Toast.makeText(CodeRegisterActivity.this, "Данный логин уже занят", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The date comes from the value stored in config/date_now rather
                                // than the device clock, so every new account gets that configured
                                // date.
                                databaseReference.child("config").child("date_now").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot date_now) {
                                        // Writes go in this order: password, date, then removal of
                                        // the code, each as a separate setValue. If date_now is
                                        // absent, getValue gives null and the date child is
                                        // written as null, which stores nothing.
                                        DatabaseReference user = databaseReference.child("users").child(login_);
                                        user.child("password").setValue(password_);
                                        user.child("date").setValue(date_now.getValue(String.class));
                                        // Setting null deletes the node, so the same code fails
                                        // the existence check on any later registration.
                                        databaseReference.child("codes").child(code_).setValue(null);
                                        Toast.makeText(CodeRegisterActivity.this, "Аккаунт зарегистрирован, войдите в него", Toast.LENGTH_SHORT).show();
                                        // finish returns to the previous screen, where the new
                                        // account can log in; the fade pair replaces the default
                                        // transition.
                                        finish();
                                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {
                                    }
                                });
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                            }
                        });
                    }

                    // A cancelled read shows nothing and leaves the form as it is.
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });
            }
        });
    }
}
