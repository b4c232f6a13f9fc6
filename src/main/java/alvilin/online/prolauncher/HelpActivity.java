/*
 * Shows a web page full-screen in a WebView, with a back button. The page address comes from the
 * intent's "docs" extra, or a built-in documentation address when the extra is missing. Back
 * closes the screen with a fade.
 */
package alvilin.online.prolauncher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class HelpActivity extends AppCompatActivity {

    ImageView back;
    Animation button_anim;

    WebView webView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        button_anim = AnimationUtils.loadAnimation(this, R.anim.button_anim);
        back = findViewById(R.id.back);
        webView = findViewById(R.id.webView);

        Intent intent = getIntent();
        String docs = intent.getStringExtra("docs");
        // getStringExtra gives null when the caller put no "docs" extra, as the help intent in
        // SettingsActivity does.
        if (docs == null) {
            docs = "https://docs.launcher.example/";
        }
        // A WebViewClient keeps links tapped in the page loading inside this WebView instead of
        // handing them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(docs);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back.startAnimation(button_anim);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }
}
