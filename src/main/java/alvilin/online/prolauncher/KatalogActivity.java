/*
 * Shows a searchable two-column catalog of builds read from the Firebase Realtime Database under
 * "builds", and lets the user preview, download and install a build or launch the game client in
 * one of two modes. The field query holds the current Firebase query; onCreate, the search
 * watcher, Search_String and onStart each hand it to Lisining, which replaces the list adapter, so
 * an adapter must exist before any startListening or stopListening call. Tapping a list item opens
 * a preview sheet whose download button calls download, which fetches the file with PRDownloader
 * and then either opens the package installer for an APK or counts the download and unpacks the
 * archive through unzip. The play button leads to showAlertDialog, which compares the installed
 * client's version code with the remote config value code_client and routes to updateclient on a
 * mismatch or when the client is missing.
 */
package alvilin.online.prolauncher;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mivozo.progresscircula.ProgressCircula;
import com.onesignal.OneSignal;
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.io.IOUtils;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;

public class KatalogActivity extends AppCompatActivity {
    BottomNavigationView btnNav;
    RecyclerView mRecyclerView;
    /**
     * Root reference of the database; it carries mDatabaseListener, which exists only to dismiss
     * the loading dialog once data arrives.
     */
    DatabaseReference mDatabase;
    /**
     * Kept so onDestroy can detach the same listener instance it registered in onCreate.
     */
    ChildEventListener mDatabaseListener;
    /**
     * Current list query, shared by the search watcher, Search_String and onStart; because it
     * outlives onStop, the last search is rebuilt when the screen comes back.
     */
    Query query;
    EditText search_bar;
    ImageView veref;
    /**
     * Non-cancelable loading dialog created in onCreate and dismissed by the root child listener.
     */
    AlertDialog loading;

    Animation button_anim;


    /**
     * Replaced by a new instance on every Lisining call, and null until the first such call.
     */
    FirebaseRecyclerAdapter<ItemModel, ItemViewHolder> mRecyclerViewAdapter;
    FirebaseRecyclerOptions<ItemModel> mOptions;
    Handler handler;

    FloatingActionButton play_btn;
    /**
     * Stays null until the interstitial finishes loading, and is reset to null if loading fails;
     * the download button checks it before showing.
     */
    InterstitialAd mInterstitialAd;

    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    UpdateManager mUpdateManager;
    String jsonresponse;

    /**
     * Supplies code_client, compared with the installed client's version code, and
     * update_url_client, the client download address.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_katalog);

        button_anim = AnimationUtils.loadAnimation(KatalogActivity.this, R.anim.button_anim);

        veref = findViewById(R.id.veref_icon);

        // Must run before any PRDownloader.download call made by download.
        PRDownloader.initialize(getApplicationContext());

        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);

        Intent i = getIntent();

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        AdRequest adRequest = new AdRequest.Builder().build();

        // Loads one interstitial asynchronously; the result is stored in mInterstitialAd by the
        // callbacks below, not returned here.
        InterstitialAd.load(KatalogActivity.this, "YOUR_ADMOB_INTERSTITIAL_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                mInterstitialAd = null;
            }
        });


        // Banner ad at the bottom of the layout, loaded with its own request.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest1);

        btnNav = findViewById(R.id.Dashboard);
        // The catalog tab is selected before the listener is attached, so this selection does not
        // fire the navigation callback.
        btnNav.setSelectedItemId(R.id.katalog_dashboard);
        btnNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Constructor and settings replace this screen with no transition; help opens on
                // top of it with a fade and leaves this screen in place.
                switch (item.getItemId()) {
                    case R.id.constructor_dashboard: {
                        // finish after startActivity removes the catalog from the back stack, so
                        // back from the constructor does not return here.
                        Intent i = new Intent(KatalogActivity.this, ConstructActivity.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finish();
                        return true;
                    }

                    case R.id.katalog_dashboard:
                        return true;
                    case R.id.settings_dashboard:
                        Intent i = new Intent(KatalogActivity.this, SettingsActivity.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finish();
                        return true;

                    case R.id.user_dashboard: {
                        Intent h = new Intent(KatalogActivity.this, HelpActivity.class);
                        startActivity(h);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                        // Returning false keeps the help item from being shown as selected, so the
                        // catalog tab stays highlighted when the user comes back.
                        return false;
                    }

                }
                return false;
            }
        });


        //Кнока запуска игры
        play_btn = findViewById(R.id.float_play);
        play_btn.setColorFilter(Color.WHITE);
        // The play button opens the game mode chooser built by showAlertDialog.
        play_btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAlertDialog(R.layout.choose_game_dialog);
                    }
                }
        );

        if (!SplashActivity.checkBebra(getApplicationContext())) {
            loading.dismiss();
            TextView title_text = findViewById(R.id.title_read);
            title_text.setText("Nigga");
            System.exit(0);
        }


        // Empty defaults map: remote config values used elsewhere come only from a fetched and
        // activated config.
        final HashMap<String, Object> firebaseDefaultMap = new HashMap<>();


        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A 7-second minimum fetch interval lets fetchAndActivate reach the server again after
        // only 7 seconds instead of serving a long-cached config.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(7)
                .build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(firebaseDefaultMap);


        // Fetches and activates asynchronously with no completion handling; code_client and
        // update_url_client are read later, at button press, so a slow fetch means older values
        // are used.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(KatalogActivity.this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                    }
                });


        //LoadingAlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        // The transparent window background leaves only the inflated layout visible, and the
        // dialog cannot be cancelled, so it blocks the screen until onChildAdded dismisses it.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_loading, null);
        builder.setView(dialogView);
        loading = builder.create();
        loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loading.setCancelable(false);
        loading.show();


        // After 2000 ms, the stored "Privacy" preference is checked and the agreement dialog may
        // be shown over the catalog.
        Handler han = new Handler();
        han.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (preferences.getString(KatalogActivity.this.getApplicationContext(), "Privacy") == "") {
                    //PrivacyDialog
                    PrivacyPoliticDialog();
                }

            }
        }, 2000);






        mDatabase = FirebaseDatabase.getInstance().getReference();
        // keepSynced keeps a local copy of the whole tree current, so later queries under builds
        // can be answered from the cache.
        mDatabase.keepSynced(true);

        // Each child of the root fires onChildAdded, so dismiss runs once per child and only the
        // first call has a visible effect; if the root has no children or the read is cancelled,
        // nothing here closes the loading dialog.
        mDatabaseListener = mDatabase.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                loading.dismiss();
            }


            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });


        mRecyclerView = findViewById(R.id.myRecycleView);
        // Without a search the list shows every build ordered by its database key.
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("builds");
        query = reference.orderByKey();


        search_bar = findViewById(R.id.search_bar);



        // A search string passed by the starting intent pre-fills the search bar and filters the
        // list.
        String search = i.getStringExtra("search");
        // This runs before the TextWatcher below is added, so setText in Search_String does not
        // also fire onTextChanged and the query is built only once here.
        if(search != null){
            Search_String(search);
        }



        // Every keystroke rebuilds the query and the adapter through Lisining, so the list always
        // reflects the full current text.
        search_bar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the text returns to the unfiltered key-ordered list.
                if (s.toString().equals("")) {
                    query = reference.orderByKey();
                    Lisining(query);
                    mRecyclerViewAdapter.startListening();
                } else {
                    String STRING_SEARCH = s.toString();


                    query = reference.orderByChild("title").startAt(STRING_SEARCH).endAt(STRING_SEARCH + "\uf8ff");
                    Lisining(query);
                    mRecyclerViewAdapter.startListening();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A one-time hint points at the play button; "Help_1" is set to "yes" right after it is
        // shown.
        if (preferences.getString(getApplicationContext(), "Help_1") == "") {
            GuideView.Builder guideView = new GuideView.Builder(this)
                    .setTitle("Подсказка")
                    .setContentText("Используйте эту кнопку\nчтобы зайти в игру")
                    .setGravity(Gravity.auto)
                    .setDismissType(DismissType.anywhere)
                    .setTargetView(play_btn)
                    .setContentTextSize(12)
                    .setTitleTextSize(14);

            guideView.build().show();
            preferences.setString(this, "Help_1", "yes");
        }
    }
    /**
     * Fills the search bar and switches the list to the same title-prefix query the TextWatcher
     * would build for that text.
     */
    private void Search_String(String string_seacrh){
        search_bar.setText(string_seacrh);

        query = FirebaseDatabase.getInstance().getReference().child("builds").orderByChild("title").startAt(string_seacrh).endAt(string_seacrh + "\uf8ff");
        Lisining(query);
        mRecyclerViewAdapter.startListening();
    }

    /**
     * Tears down the previous adapter and binds a new one for the given query; callers must call
     * startListening on mRecyclerViewAdapter afterwards, since the new adapter is not started
     * here.
     */
    private void Lisining(Query query){
        // Stops the old adapter first so its query no longer pushes updates into a list it no
        // longer owns.
        if (mRecyclerViewAdapter != null) mRecyclerViewAdapter.stopListening();
        mRecyclerView.hasFixedSize();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mOptions = new FirebaseRecyclerOptions.Builder<ItemModel>()
                .setQuery(query, ItemModel.class)
                .build();

        // Items are laid out two per row; the grid manager replaces the linear manager set just
        // above.
        int mNoOfColumns = 2;
        RecyclerView.LayoutManager recyce_manager =  new GridLayoutManager(this, mNoOfColumns);
        mRecyclerView.setLayoutManager(recyce_manager);
        mRecyclerViewAdapter = new FirebaseRecyclerAdapter<ItemModel, ItemViewHolder>(mOptions) {
            @Override
            protected void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull final ItemModel model) {
                // Each card shows the title, the verified badge when verefy is present, and the
                // cover image loaded from its URL.
                holder.setTitle(model.getTitle());
                holder.setVerefy(model.getVerefy());
                holder.setImage(getBaseContext(), model.getImage());

                holder.mView.setOnLongClickListener(
                        new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // Builds a share link from the title with spaces turned into "&":
                                // a build titled "Gold Pack" copies as .../builds/Gold&Pack.
                                String clipboardData = "https://launcher.example/app/builds/" + model.getTitle();
                                clipboardData = clipboardData.replace(" ", "&");
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("", clipboardData);
                                clipboard.setPrimaryClip(clip);

                                Toast.makeText(KatalogActivity.this.getApplicationContext(), "Ссылка на сборку скопирована", Toast.LENGTH_LONG).show();

                                Vibrator v1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                // A 15 ms vibration confirms the copy alongside the toast.
                                v1.vibrate(15);
                                return true;
                            }
                        }

                );

                //Dialog with build info
                holder.mView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override

                            public void onClick(View view) {
                                // Model values are captured as finals so the dialog and download
                                // listeners below can use them after the bind returns.
                                final String image = model.getImage();
                                final String url_download = model.getUrl_download();
                                final String title = model.getTitle();
                                final String description = model.getDescription();
                                final String image_dialog = model.getImage_dialog();
                                final String file_name = model.getFile_name();
                                final String type_dialog = model.getType_dialog();
                                final String use = model.getUse();

                                final BottomSheetDialog dialog_build = new BottomSheetDialog(KatalogActivity.this, R.style.Dialog_Info_Theme);
                                dialog_build.setContentView(R.layout.dialog_build);
                                dialog_build.show();


                                final TextView text_description = dialog_build.findViewById(R.id.text_description);
                                final TextView text_title = dialog_build.findViewById(R.id.title);
                                final AppCompatButton btn_download = dialog_build.findViewById(R.id.accept);
                                final VideoView dialog_video = dialog_build.findViewById(R.id.dialog_video);
                                final ProgressCircula video_progress = dialog_build.findViewById(R.id.loading_progress);
                                final ImageView video_error = dialog_build.findViewById(R.id.loading_error);
                                final ImageView pause_btn = dialog_build.findViewById(R.id.pause);
                                final Animation pause_anim = AnimationUtils.loadAnimation(KatalogActivity.this, R.anim.slider_anim);
                                final Animation pause_anim_out = AnimationUtils.loadAnimation(KatalogActivity.this, R.anim.slider_anim_out);

                                final ImageView dialog_image = dialog_build.findViewById(R.id.dialog_image);

                                text_title.setText(model.getTitle());

                                // Only the type "video" plays image_dialog as a video; any other
                                // value, including null, loads it as an image.
                                if(type_dialog != null && type_dialog.equals("video")){

                                    // The same image_dialog field holds the video address in this
                                    // branch.
                                    dialog_video.setVideoURI(Uri.parse(image_dialog));
                                    video_progress.setVisibility(View.VISIBLE);

                                    dialog_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
                                        public void onPrepared(MediaPlayer mp) {
                                            video_progress.setVisibility(View.GONE);
                                        }
                                    });

                                    dialog_video.setOnErrorListener(new MediaPlayer.OnErrorListener(){
                                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                                            video_progress.setVisibility(View.GONE);
                                            video_error.setVisibility(View.VISIBLE);
                                            return false;
                                        }
                                    });

                                    // Restarting on completion loops the preview video for as long
                                    // as the sheet is open.
                                    dialog_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mediaPlayer) {
                                            dialog_video.pause();
                                            dialog_video.start();
                                        }
                                    });

                                    dialog_video.setOnClickListener(new View.OnClickListener(){
                                        @Override
                                        public void onClick(View v) {
                                            // The visibility of the pause icon doubles as the play
                                            // state: hidden means playing, so a tap pauses and
                                            // shows it, and the next tap resumes and hides it.
                                            if (pause_btn.getVisibility() == View.GONE) {
                                                dialog_video.pause();

                                                pause_btn.setVisibility(View.VISIBLE);
                                                pause_btn.startAnimation(pause_anim);
                                            } else {
                                                dialog_video.start();

                                                pause_btn.setVisibility(View.GONE);
                                                pause_btn.startAnimation(pause_anim_out);
                                            }
                                        }
                                    });

                                    dialog_video.setVisibility(View.VISIBLE);
                                    dialog_image.setVisibility(View.GONE);

                                    dialog_video.start();
                                }
                                else {
                                    // The image branch looks up the same loading_progress and
                                    // loading_error views used by the video branch, plus a text
                                    // label.
                                    final ProgressCircula loading_progress = dialog_build.findViewById(R.id.loading_progress);
                                    final TextView loading_text = dialog_build.findViewById(R.id.loading_text);
                                    final ImageView loading_error = dialog_build.findViewById(R.id.loading_error);

                                    loading_progress.setVisibility(View.VISIBLE);
                                    loading_text.setVisibility(View.VISIBLE);

                                    // Picasso loads the preview asynchronously; onSuccess hides
                                    // the spinner and label, onError swaps the spinner for the
                                    // error icon and an error message.
                                    Picasso.get()
                                            .load(image_dialog)
                                            .into(dialog_image, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    loading_progress.setVisibility(View.GONE);
                                                    loading_text.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                    loading_progress.setVisibility(View.GONE);
                                                    loading_error.setVisibility(View.VISIBLE);
                                                    loading_text.setText("Ошибка загрузки");
                                                }
                                            });

                                    dialog_video.setVisibility(View.GONE);
                                    dialog_image.setVisibility(View.VISIBLE);
                                }

                                // Appends the download count from the use field; when use is null
                                // the text reads null.
                                text_description.setText(model.getDescription() + "\nКоличество скачиваний: " + model.getUse() + " раз(а)");

                                dialog_build.setCancelable(true);




                                btn_download.setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Without storage permission the tap only requests
                                                // it, with request code 100 on Android 6+, and
                                                // returns; the user has to tap again after granting.
                                                if (ActivityCompat.checkSelfPermission(KatalogActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                                                    }
                                                    return;
                                                } else {
                                                    Handler handler = new Handler();
                                                    // The interstitial, if one has loaded, is shown 500
                                                    // ms after the tap, while the download dialog opens.
                                                    handler.postDelayed(new Runnable() {
                                                        public void run() {
                                                            if (mInterstitialAd != null) {
                                                                mInterstitialAd.show(KatalogActivity.this);
                                                            }
                                                        }
                                                    }, 500);

                                                    dialog_build.dismiss();
                                                    // The database key of this row is passed so the
                                                    // download counter under builds/<key>/use can be
                                                    // updated after a successful build download.
                                                    download(url_download, null, file_name, model.getUse(), getRef(position).getKey(), "build");
                                                }
                                            }
                                        }
                                );

                            }
                        }
                );

                }

            @Override
            public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each item is inflated from R.layout.item without attaching, as RecyclerView
                // requires.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
                return new ItemViewHolder(view);
            }
        };

        mRecyclerView.setAdapter(mRecyclerViewAdapter);
    }

    /**
     * Returns the folder nazvanie under the external storage root, creating it if needed, and
     * falls back to the storage root when the folder cannot be created.
     */
    private File Papka(String nazvanie) {
        File baseDir;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            baseDir = Environment.getExternalStorageDirectory();
        } else
            baseDir = Environment.getExternalStorageDirectory();

        if (baseDir == null) {
            return Environment.getExternalStorageDirectory();
        }

        File aviaDir = new File(baseDir, nazvanie);

        // An existing entry at that path is returned as it stands, without checking whether it is
        // a directory.
        if (aviaDir.exists()) {
            return aviaDir;
        }
        if (aviaDir.isFile()) {
            aviaDir.delete();
        }
        // mkdirs also creates any missing parent folders; on failure the storage root is returned
        // instead of null.
        if (aviaDir.mkdirs()) {
            return aviaDir;
        }
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Holds one catalog card; the setters look up their child views in mView on each bind.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder{
        View mView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;
        }

        public void setTitle(String title){
            TextView holder_title = mView.findViewById(R.id.title);
            holder_title.setText(title);
        }
        /**
         * A non-null verefy shows the badge and null hides it, so recycled cards never keep a
         * badge from an earlier item.
         */
        public void setVerefy(String verefy){
            ImageView galochka = mView.findViewById(R.id.veref_icon);

            if (verefy != null) {
                galochka.setVisibility(View.VISIBLE);
            }else {
                galochka.setVisibility(View.GONE);
            }

            // The tooltip text is attached on the first long press of the badge; returning false
            // leaves the long press unconsumed.
            galochka.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    TooltipCompat.setTooltipText(galochka, "Выбор редакции");
                    return false;
                }
            });
        }
        /**
         * Loads the cover with Picasso into the card image; the context argument is not used by
         * this method.
         */
        public void setImage(Context c, String url){
            ImageView image = mView.findViewById(R.id.image);
            Picasso.get().load(url).into(image);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Lisining(query);
        mRecyclerViewAdapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        mRecyclerViewAdapter.stopListening();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDatabase.removeEventListener(mDatabaseListener);
    }

    /**
     * Offers two ways to start the game client; both act 500 ms after the tap and close the
     * chooser once they have handled the choice.
     */
    private void showAlertDialog(int dialogLayout) {
        final BottomSheetDialog custom_dialog = new BottomSheetDialog(this, R.style.Dialog_Info_Theme);
        custom_dialog.setContentView(R.layout.choose_game_dialog);

        final AppCompatButton sborka_mode = custom_dialog.findViewById(R.id.dialog_sborka_mode);
        final AppCompatButton stardant_mode = custom_dialog.findViewById(R.id.dialog_stardant_mode);

        custom_dialog.show();


        sborka_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Handler h = new Handler();

                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        String fc_staff = preferences.getString(KatalogActivity.this, "FC");

                        Intent intent1 = new Intent();
                        // The mod mode targets the game activity inside the alvilin.online package
                        // and passes game=true_game.
                        intent1.setComponent(new ComponentName("alvilin.online", "com.rockstargames.gtacr.BrGame"));
                        intent1.putExtra("game", "true_game");

                        // resolveActivityInfo returns null when no matching activity is installed;
                        // a null result or a non-exported activity both lead to the install
                        // prompt.
                        ActivityInfo info = intent1.resolveActivityInfo(getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);

                        try {


                            // getPackageInfo throws NameNotFoundException when alvilin.online is
                            // not installed, which lands in the catch and shows the install
                            // prompt.
                            String versionCode = String.valueOf(getPackageManager().getPackageInfo("alvilin.online", 0).versionCode);

                            if (info != null && info.exported) {
                                // The version code is compared as text: installed 42 with
                                // code_client "42" launches the game, while code_client "43" opens
                                // the update prompt.
                                if(versionCode.equals(mFirebaseRemoteConfig.getString("code_client"))) {
                                    startActivity(intent1);
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    Handler h = new Handler();
                                    h.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(KatalogActivity.this.getApplicationContext(), "Режим модификации запущен...", Toast.LENGTH_LONG).show();

                                        }
                                    }, 6000);
                                }
                                else {
                                    // The update prompt keeps a cancel button that launches the
                                    // current client anyway, unlike the install prompt.
                                    updateclient("Обновление", "обновить", "Обновить");
                                }
                            } else {
                                updateclient("Установка", "установить", "Установить");
                            }

                            custom_dialog.dismiss();

                        } catch (PackageManager.NameNotFoundException e) {
                            updateclient("Установка", "установить", "Установить");
                            custom_dialog.dismiss();
                        }

                    }
                }, 500);
            }
        });

        stardant_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Standard mode starts the client's main activity directly, with no
                        // version check.
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("alvilin.online", "alvilin.online.activities.MainActivity"));

                        ActivityInfo info = intent.resolveActivityInfo(getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);
                        // When nothing resolves, a toast reports the missing client instead of
                        // offering a download.
                        if (info != null) {

                            startActivity(intent);
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(KatalogActivity.this.getApplicationContext(), "Обычный режим запущен...", Toast.LENGTH_LONG).show();

                                }
                            }, 6000);
                        } else {
                            Toast.makeText(KatalogActivity.this.getApplicationContext(), "У вас не установлена Black Russia", Toast.LENGTH_LONG).show();
                        }


                        custom_dialog.dismiss();
                    }
                }, 500);

            }
        });


    }


    //Update Alert Dialog
    public void updateclient(String title, String textchange, String textbuttom) {
        // Shows an install or update prompt; the "установить" wording selects the install layout,
        // and any other wording gets the update layout.
        final BottomSheetDialog dialog_update = new BottomSheetDialog(this, R.style.Dialog_Info_Theme);
        dialog_update.setContentView(R.layout.dialog_bottom);
        dialog_update.show();

        final ImageView dialog_image = dialog_update.findViewById(R.id.image_dialog);
        final AppCompatButton cancel_btn = dialog_update.findViewById(R.id.cancel);
        final AppCompatButton accept_btn = dialog_update.findViewById(R.id.accept);
        final TextView text_title = dialog_update.findViewById(R.id.title);
        final TextView text_text = dialog_update.findViewById(R.id.text);

        accept_btn.setText(textbuttom);
        text_title.setText(title + " клиента");

        // The install prompt hides cancel and stretches accept to full width with no icon, since
        // there is nothing to launch without a client.
        if (textchange.equals("установить")) {
            dialog_image.setImageResource(R.drawable.ic_download);
            text_text.setText("Для входа в игру в режиме модификации необходимо " + textchange + " клиент");
            cancel_btn.setVisibility(View.GONE);
            final ViewGroup.LayoutParams layoutParams = accept_btn.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            accept_btn.setLayoutParams(layoutParams);
            accept_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0); // clear icons
            accept_btn.setPadding(0, 0, 0, 0);
        } else {
            dialog_image.setImageResource(R.drawable.ic_update);

            text_text.setText("Для входа в игру в режиме модификации рекомендуется " + textchange + " клиент");

        }

        accept_btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The client download address is read from remote config at tap time, so
                        // it reflects the latest activated values.
                        String url_client = FirebaseRemoteConfig.getInstance().getString("update_url_client");
                        dialog_update.dismiss();
                        // Type "apk" sends the file to the installer after download; the use and
                        // key arguments are null because no counter is touched for the client.
                        download(url_client, null, "launcher.apk", null, null, "apk");
                    }
                }
        );

        cancel_btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Declining the update starts the installed client as it is, with the same
                        // intent the mod mode uses.
                        Handler h = new Handler();
                        Intent intent1 = new Intent();
                        intent1.setComponent(new ComponentName("alvilin.online", "com.rockstargames.gtacr.BrGame"));
                        intent1.putExtra("game", "true_game");

                        startActivity(intent1);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Режим модификации запущен...", Toast.LENGTH_LONG).show();
                            }
                        }, 6000);


                    }
                }
        );

    }


    /**
     * Opens a connection to the launcher site with a 5-second connect timeout; failure shows up
     * only as an IOException, since no result is returned.
     */
    public void isActiveNetwork() throws IOException {
        URL url = new URL("https://launcher.example");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5 * 1000);
        connection.connect();
        // Reading the response code forces the request to be sent and answered; the code itself is
        // discarded.
        connection.getResponseCode();
    }

    /**
     * Shows the usage agreement as a non-cancelable sheet that closes only through its accept
     * button.
     */
    public void PrivacyPoliticDialog() {
        final BottomSheetDialog dialog_privacy = new BottomSheetDialog(this, R.style.Dialog_Info_Theme);
        dialog_privacy.setContentView(R.layout.dialog_info);
        dialog_privacy.show();

        final ImageView dialog_image = dialog_privacy.findViewById(R.id.image_dialog);
        final AppCompatButton cancel_btn = dialog_privacy.findViewById(R.id.cancel);
        final AppCompatButton accept_btn = dialog_privacy.findViewById(R.id.accept);
        final TextView text_title = dialog_privacy.findViewById(R.id.title);
        final TextView privacy_text = dialog_privacy.findViewById(R.id.text);
        final RelativeLayout buttons = dialog_privacy.findViewById(R.id.buttons);
        dialog_image.setImageResource(R.drawable.ic_info);
        privacy_text.setClickable(true);
        dialog_privacy.setCancelable(false);
        // LinkMovementMethod makes the policy link inside the HTML text open when tapped.
        privacy_text.setMovementMethod(LinkMovementMethod.getInstance());
        privacy_text.setText(Html.fromHtml("<pre>" + "Мы не несем ответственность за ваши действия, вы делаете все на свой страх и риск" + "<br />" + "Для пользования приложением вам необходимо согласиться с <a href=\"https://launcher.example/Policy.html\">политикой пользования</a>" + "</pre>"));


        text_title.setText("Пользовательское соглашение");

        cancel_btn.setVisibility(View.GONE);

        accept_btn.setText("Согласен");

        final ViewGroup.LayoutParams layoutParams = accept_btn.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        accept_btn.setLayoutParams(layoutParams);
        accept_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0); // clear icons
        accept_btn.setPadding(0, 0, 0, 0);

        buttons.setVisibility(View.VISIBLE);


        accept_btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Storing "Privacy" as "true" records consent for the check made in
                        // onCreate.
                        preferences.setString(getApplicationContext(), "Privacy", "true");
                        dialog_privacy.dismiss();
                    }
                }
        );
    }

    /**
     * Downloads url into the SplashActivity.getFileUrl folder as file_name and finishes by type:
     * "apk" opens the installer, "build" bumps builds/<key_build>/use and installs or explains;
     * path is not used.
     */
    public void download(String url, String path, String file_name, String use_build, String key_build, String type){
        // Storage permission is requested only on Android 6+, where runtime permissions exist;
        // earlier versions go straight to the download.
        if (ActivityCompat.checkSelfPermission(KatalogActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            return;
        } else {
            final BottomSheetDialog dialog_download = new BottomSheetDialog(this, R.style.Dialog_Info_Theme);
            dialog_download.setContentView(R.layout.dialog_download);
            // The progress sheet cannot be dismissed until an error path makes it cancelable.
            dialog_download.setCancelable(false);
            dialog_download.show();

            final RoundedHorizontalProgressBar file_Progress = dialog_download.findViewById(R.id.progress);
            final ImageView file_icon = dialog_download.findViewById(R.id.image_dialog);
            final TextView procent = dialog_download.findViewById(R.id.procent);


            //Проверка подключения к интернету
            Handler h = new Handler();
            // After 7000 ms, a label still reading "Секунду..." means no progress update has
            // arrived, so a network error is shown and the sheet becomes dismissable.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (procent.getText().equals("Секунду...")) {
                        procent.setText("Ошибка подключения к сети");
                        procent.setTextColor(Color.parseColor("#ce0e03"));
                        file_icon.setImageResource(R.drawable.ic_error);
                        dialog_download.setCancelable(true);
                    }
                }
            }, 7000);


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The same url, folder and file_name also build the path used after
                    // completion, so file_name must match the saved file.
                    PRDownloader.download(url, SplashActivity.getFileUrl(), file_name)
                            .build()
                            .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                @Override
                                public void onStartOrResume() {

                                }
                            })
                            .setOnPauseListener(new OnPauseListener() {
                                @Override
                                public void onPause() {

                                }
                            })
                            .setOnCancelListener(new OnCancelListener() {
                                @Override
                                public void onCancel() {

                                }
                            })
                            .setOnProgressListener(new OnProgressListener() {
                                @Override
                                public void onProgress(Progress progress) {

                                    // Progress with an unknown total is skipped; otherwise
                                    // 3,000,000 of 12,000,000 bytes gives 3,000,000*100/12,000,000
                                    // = 25 %, multiplied before dividing in long so whole percents
                                    // are exact.
                                    if (progress.totalBytes > 0) {
                                        long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                                        file_Progress.setProgress((int) progressPercent);
                                        procent.setText(progressPercent + " %");
                                    }
                                }
                            })
                            .start(new OnDownloadListener() {
                                @Override
                                public void onDownloadComplete() {
                                    // An APK is handed to the system installer; any other type
                                    // other than "build" only receives the download with no
                                    // follow-up.
                                    if (type.equals("apk")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog_download.dismiss();

                                                File file = new File(SplashActivity.getFileUrl() + file_name);
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                    // On Android 7+ the file is shared through the
                                                    // FileProvider authority packageName + ".provider"
                                                    // with a read grant, since plain file URIs cannot be
                                                    // passed to another app there.
                                                    Uri apkUri = FileProvider.getUriForFile(getBaseContext(),
                                                            getApplicationContext().getPackageName() + ".provider", file);
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, apkUri);
                                                    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                                                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    startActivity(intent);
                                                } else {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intent);
                                                }
                                            }
                                        });
                                    }
                                    else if(type.equals("build")){
                                        final BottomSheetDialog dialog = new BottomSheetDialog(KatalogActivity.this, R.style.Dialog_Info_Theme);
                                        dialog.setContentView(R.layout.dialog_bottom);
                                        dialog_download.dismiss();
                                        dialog.show();
                                        final ImageView dialog_image_complete = dialog.findViewById(R.id.image_dialog);
                                        final TextView title_text_complete = dialog.findViewById(R.id.title);
                                        final TextView text_text_complete = dialog.findViewById(R.id.text);
                                        final AppCompatButton btn_update_complete = dialog.findViewById(R.id.accept);
                                        final AppCompatButton btn_close_complete = dialog.findViewById(R.id.cancel);



                                        // The counter lives in builds/<key_build>/use as a string.
                                        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("builds");

                                        // On Android 11+ the build is not unpacked into the client
                                        // folder; the download is counted and the user is sent to
                                        // a manual install guide instead.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                                            if(use_build != null) {
                                                // The counter is stored as text, so "7" is parsed,
                                                // incremented and written back as "8"; a missing
                                                // counter is written as "1".
                                                int use_vse_builds = Integer.parseInt(use_build);
                                                use_vse_builds += 1;
                                                reference.child(key_build).child("use").setValue(String.valueOf(use_vse_builds));
                                            }else {
                                                reference.child(key_build).child("use").setValue("1");
                                            }

                                            dialog_image_complete.setImageResource(R.drawable.ic_error);
                                            title_text_complete.setText("Предупреждение");
                                            text_text_complete.setText("Ваше устройство находится на базе Android 11+, из-за чего автоматически сборку или модификацию установить нельзя. Ниже есть инструкция по установке. Название архива с вашей сборкой/модификацией \""+file_name+"\". Архив находится в папке \"Download/Pro Launcher\"");
                                            btn_update_complete.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_book, 0, 0, 0);
                                            btn_update_complete.setText("Инструкция");
                                            btn_update_complete.setOnClickListener(
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://launcher.example/guide-android11"));
                                                            startActivity(intent);
                                                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                                        }
                                                    }
                                            );

                                            btn_close_complete.setText("Закрыть");
                                            btn_close_complete.setOnClickListener(
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dialog.dismiss();
                                                        }
                                                    }
                                            );
                                        }
                                        else{
                                            // The progress label is updated while extraction
                                            // starts in the background.
                                            procent.setText("Установка сборки...");
                                            // Counting and unzipping run off the main thread; the
                                            // outcome is handed back to the UI through
                                            // runOnUiThread.
                                            new Thread(new Runnable() {
                                                public void run() {
                                                    String error = null;
                                                    try {



                                                        if(use_build != null) {
                                                            int use_vse_builds = Integer.parseInt(use_build);
                                                            use_vse_builds += 1;
                                                            reference.child(key_build).child("use").setValue(String.valueOf(use_vse_builds));
                                                        }else {
                                                         reference.child(key_build).child("use").setValue("1");
                                                        }


                                                        // The downloaded archive is extracted into the
                                                        // client's external files folder, which is where the
                                                        // mod mode client is expected to read the build.
                                                        unzip(new File(SplashActivity.getFileUrl() + file_name), new File(Environment.getExternalStorageDirectory() + "/Android/data/alvilin.online/files/"));
                                                    } catch (IOException e) {
                                                        error = "Ошибка распаковки";
                                                        e.printStackTrace();
                                                    } catch (ArchiveException e) {
                                                        error = "Ошибка! Архив не найден";
                                                        e.printStackTrace();
                                                    }
                                                    // The error is copied into a final local so the UI
                                                    // runnable can read it; null means success.
                                                    final String failure = error;
                                                    KatalogActivity.this.runOnUiThread(new Runnable() {
                                                        public void run() {
                                                    if (failure != null) {
                                                        Toast.makeText(KatalogActivity.this.getApplicationContext(), failure, Toast.LENGTH_LONG).show();
                                                        dialog.dismiss();
                                                        return;
                                                    }


                                                    // On success the completion sheet becomes a single
                                                    // full-width button that just closes it.
                                                    dialog_image_complete.setImageResource(R.drawable.ic_galochka);
                                                    title_text_complete.setText("Сборка установлена");
                                                    btn_update_complete.setText("Хорошо");
                                                    text_text_complete.setText("Чтобы зайти в игру со сборкой, используйте Режим модификации" + "\n \n Не забудьте поменять ник в лаунчере");

                                                    btn_update_complete.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_book, 0, 0, 0);
                                                    btn_close_complete.setVisibility(View.GONE);

                                                    final ViewGroup.LayoutParams layoutParams = btn_update_complete.getLayoutParams();
                                                    layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                                                    btn_update_complete.setLayoutParams(layoutParams);
                                                    btn_update_complete.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0); // clear icons
                                                    btn_close_complete.setPadding(0, 0, 0, 0);

                                                    btn_update_complete.setOnClickListener(
                                                            new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    dialog.dismiss();
                                                                }
                                                            }
                                                    );

                                                        }
                                                    });
                                                }
                                            }).start();
                                        }
                                    }
                                }

                                @Override
                                public void onError(com.downloader.Error error) {
                                    // A download failure turns the label red, shows the error icon
                                    // and lets the user dismiss the sheet.
                                    procent.setText("Ошибка загрузки");
                                    procent.setTextColor(Color.parseColor("#ce0e03"));
                                    file_icon.setImageResource(R.drawable.ic_error);
                                    dialog_download.setCancelable(true);
                                }
                            });
                }

                // Extracts every readable zip entry under targetDirectory and aborts with
                // IOException on the first entry whose resolved path falls outside it.
                public void unzip(File zipFile, File targetDirectory) throws IOException, ArchiveException {
                    String location = targetDirectory.getAbsolutePath();
                    String canonicalLocation = targetDirectory.getCanonicalPath();

                    // UTF-8 entry names, no Unicode extra fields, and stored entries with data
                    // descriptors allowed; the stream is closed by try-with-resources even when an
                    // entry throws.
                    try (ArchiveInputStream i = new ZipArchiveInputStream(new FileInputStream(zipFile), "UTF-8", false, true)) {
                        ArchiveEntry entry;
                        while ((entry = i.getNextEntry()) != null) {
                            // Entries the stream cannot decode are skipped with a console message
                            // rather than failing the whole archive.
                            if (!i.canReadEntryData(entry)) {
                                System.out.println("Can't read entry: " + entry);
                                continue;
                            }
                            String name = location + File.separator + entry.getName();
                            File f = new File(name);
                            String canonicalName = f.getCanonicalPath();
                            // Canonical paths resolve ".." segments, so an entry named "../x"
                            // resolves outside the target, fails both checks and stops the
                            // extraction.
                            if (!canonicalName.equals(canonicalLocation)
                                    && !canonicalName.startsWith(canonicalLocation + File.separator)) {
                                throw new IOException("entry is outside of the target directory: " + entry.getName());
                            }
                            // Directory entries only create folders; file entries make sure their
                            // parent exists first, since archives need not list directories before
                            // their files.
                            if (entry.isDirectory()) {
                                if (!f.isDirectory() && !f.mkdirs()) {
                                    throw new IOException("failed to create directory " + f);
                                }
                            } else {
                                File parent = f.getParentFile();
                                if (!parent.isDirectory() && !parent.mkdirs()) {
                                    throw new IOException("failed to create directory " + parent);
                                }
                                // IOUtils.copy reads only the current entry's data from the
                                // archive stream, and an existing file at that path is replaced.
                                try (OutputStream o = Files.newOutputStream(f.toPath())) {
                                    IOUtils.copy(i, o);
                                }
                            }
                        }
                    }
                }
            });

        }
    }
}
