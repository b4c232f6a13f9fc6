/*
 * Entry point for incoming view links: it inspects the link text, hands off to another screen with
 * a fade transition, then closes itself. A link containing the docs host goes to HelpActivity with
 * the whole link. Otherwise a path containing /builds/ or /construct/ is cut down to a search
 * string and passed to MainActivity under a key that tells which kind it is. Links that are not
 * ACTION_VIEW, or that carry no data, close the whole task.
 */
package alvilin.online.prolauncher;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class LinkActivity extends AppCompatActivity {

    ImageView back;
    Animation button_anim;

    WebView webView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        String appLinkData = appLinkIntent.getDataString();

        // finishAffinity closes this activity and every activity below it in the same task, not
        // just this screen.
        if (!Intent.ACTION_VIEW.equals(appLinkAction) || appLinkData == null) {
            this.finishAffinity();
        }else{
            boolean sborka = appLinkData.contains("/builds/");
            boolean construct = appLinkData.contains("/construct/");
            // The docs flag is excluded from both path branches, so a docs-host link that also
            // contains /builds/ or /construct/ still goes to the help screen.
            boolean docs = appLinkData.contains("docs.launcher.example");
            if(sborka && !docs){
                // 8 is the length of "/builds/", so only the text after it is kept and each &
                // becomes a space; for example, .../builds/abc&def yields "abc def".
                String search_link = appLinkData.substring(appLinkData.indexOf("/builds/") + 8).replace("&", " ");
                Toast.makeText(getApplicationContext(), "Для просмотра сборки авторизуйтесь в Pro Launcher", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(LinkActivity.this, MainActivity.class);
                intent.putExtra("search_sborka" , search_link);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            } else if(construct && !docs){
                // 11 is the length of "/construct/"; the tail after it is turned into search text
                // the same way as for builds.
                String search_link = appLinkData.substring(appLinkData.indexOf("/construct/") + 11).replace("&", " ");
                Toast.makeText(getApplicationContext(), "Для просмотра дополнения авторизуйтесь в Pro Launcher", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(LinkActivity.this, MainActivity.class);
                intent.putExtra("search_construct" , search_link);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            } else if(docs){
                Intent intent = new Intent(LinkActivity.this, HelpActivity.class);
                intent.putExtra("docs" , appLinkData);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        }
    }
}
