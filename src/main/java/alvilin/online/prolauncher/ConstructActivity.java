/*
 * Shows a searchable, category-filtered two-column grid of builds read from the Firebase Realtime
 * Database node "builds_construct", and downloads and installs the build the user picks or a
 * client APK. The query field decides what the grid shows: chip taps, search text, a "search"
 * intent extra and onStart each set it and hand it to Lisining, which swaps in a new
 * FirebaseRecyclerAdapter that the caller then starts listening. Tapping a card opens a preview
 * sheet whose button calls download. download fetches the file with PRDownloader, then either
 * hands an APK to the package installer or raises the build's download counter and unpacks the
 * archive through unzip. The play button opens a sheet that starts another package's activities by
 * explicit component, first checking that package's version against Remote Config, and falls back
 * to updateclient, which also ends in download.
 */
package alvilin.online.prolauncher;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import com.google.android.material.chip.ChipGroup;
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
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.io.IOUtils;

public class ConstructActivity extends AppCompatActivity {
    BottomNavigationView btnNav;
    /**
     * Created and shown near the end of onCreate, not cancelable, and dismissed by the root
     * ChildEventListener once the first child snapshot arrives.
     */
    AlertDialog loading;
    AlertDialog custom_dialog;
    FloatingActionButton play_btn;
    ChipGroup chip_group;
    EditText search_bar;
    private static final String TAG = "";
    /**
     * Stays null until the load callback in onCreate delivers an ad, and is set back to null on a
     * failed load; the build download button shows it only when it is non-null.
     */
    InterstitialAd mInterstitialAd;
    Animation button_anim;
    RecyclerView mRecyclerView;
    /**
     * Replaced on every Lisining call. Callers must call startListening on the new instance
     * afterwards, and onStop stops whichever instance is current at that moment.
     */
    FirebaseRecyclerAdapter<ItemModel, ItemViewHolder> mRecyclerViewAdapter;
    DatabaseReference mDatabase;
    ChildEventListener mDatabaseListener;
    FirebaseRecyclerOptions mOptions;
    FirebaseRecyclerOptions mOptions2;
    /**
     * Current grid query, shared by the chip listener, the search watcher, Search_String and
     * onStart. onStart falls back to the full category ordering only while this is still null, so
     * a filter or search chosen earlier is kept across a stop and start.
     */
    private Query query;
    private Query query2;
    /**
     * Points at the "builds_construct" node. onCreate assigns it only after the search extra has
     * been handled, so code that runs before that assignment cannot use it.
     */
    private DatabaseReference reference;
    ProgressDialog progressDialog;
    ProgressDialog progressDialog1;
    Handler handler;
    /**
     * Read later without waiting for the fetch started in onCreate, so "code_client" and
     * "update_url_client" hold whatever values are active when the play or update button is
     * tapped.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID"; //Ключ для доступа к OneSignal
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_construct);
        button_anim = AnimationUtils.loadAnimation(this, R.anim.button_anim);
        chip_group = findViewById(R.id.chip_group);
        mRecyclerView = findViewById(R.id.myRecycleView);

        // Логирование
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

        // Инициализируем OpeSignal
        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);

        // The launching intent may carry a "search" extra. It is read further down, once the
        // search bar view has been looked up.
        Intent search = getIntent();

        // Инициализируем Google AdMob
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // The only interstitial load request in the activity. The reference it fills is used by
        // every later build download in this screen's lifetime.
        InterstitialAd.load(this,"YOUR_ADMOB_INTERSTITIAL_UNIT_ID", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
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

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);



        if (!SplashActivity.checkBebra(getApplicationContext())) {
            loading.dismiss();
            TextView title_text;
            title_text = findViewById(R.id.title_read);
            title_text.setText("Nigga");
            System.exit(0);
        }

        // Remote Config starts with an empty defaults map and a minimum fetch interval of 7
        // seconds. The completion listener of fetchAndActivate is empty, so nothing in onCreate
        // waits for or reacts to the fetched values.
        Map<String, Object> remoteConfigDefualt = new HashMap<>();
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(7L)
                .build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(remoteConfigDefualt);
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {

                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {

                    }
                });

        // Two seconds after start, opens the user agreement sheet if the check on the stored
        // "Privacy" preference passes. PrivacyPoliticDialog writes "true" under that key when the
        // user accepts.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (preferences.getString(getApplicationContext(), "Privacy") == "") {
                    PrivacyPoliticDialog();
                }
            }
        }, 2000);




        // Bottom Navigation click potential
        btnNav = findViewById(R.id.Dashboard);
        // The screen's own item is marked selected before the listener is attached, so this call
        // does not run the navigation code below.
        btnNav.setSelectedItemId(R.id.constructor_dashboard);
        btnNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Catalog and settings replace this activity: they start with no transition and
                // finish this one. Help opens on top with a fade and returns false, so the
                // constructor item stays highlighted. The constructor item itself does nothing and
                // reports true.
                switch (item.getItemId()) {
                    case R.id.constructor_dashboard:
                        break;

                    case R.id.katalog_dashboard: {
                        Intent catalog = new Intent(ConstructActivity.this, KatalogActivity.class);
                        startActivity(catalog);
                        overridePendingTransition(0, 0);
                        finish();
                        break;
                    }
                    case R.id.settings_dashboard: {
                        Intent settings = new Intent(ConstructActivity.this, SettingsActivity.class);
                        startActivity(settings);
                        overridePendingTransition(0, 0);
                        finish();
                        return true;
                    }
                    case R.id.user_dashboard: {
                        Intent help = new Intent(ConstructActivity.this, HelpActivity.class);
                        startActivity(help);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        return false;
                    }
                    default:
                        return false;
                }

                return true;
            }
        });


        //Play Button
        play_btn = findViewById(R.id.float_play);
        play_btn.setColorFilter(Color.WHITE);
        play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertDialog(R.layout.choose_game_dialog);
            }
        });


        search_bar = findViewById(R.id.search_bar);
        // A "search" extra fills the bar and loads the matching titles at once. Search_String sets
        // the text before the watcher below is registered, so the watcher does not run a second
        // query for it.
        String Use_data = search.getStringExtra("search");
        if (Use_data != null) {
            Search_String(Use_data);
        }

        // Search
        search_bar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text brings back the full list ordered by category. Any other text runs a
                // title prefix query and rebuilds the adapter on every keystroke.
                if (s.toString().equals("")) {
                    query = reference.orderByChild("category");
                    Lisining(query);
                    mRecyclerViewAdapter.startListening();
                } else {
                    String query_1 = s.toString();
                    query = reference.orderByChild("title").startAt(query_1).endAt(query_1 + "\uf8ff");
                    Lisining(query);
                    mRecyclerViewAdapter.startListening();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //Диално загрузки

        AlertDialog.Builder builder =   new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        // Loading sheet built from dialog_loading. The transparent window background leaves only
        // the layout visible, and setCancelable(false) keeps it up until the database listener
        // closes it.
        View view = getLayoutInflater().inflate(R.layout.dialog_loading,null);
        builder.setView(view);
        loading = builder.create();
        loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loading.setCancelable(false);
        loading.show();


        //Загрузка таблицы
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // keepSynced on the database root keeps a local copy of the whole tree current, for
        // offline use.
        mDatabase.keepSynced(true); // For Offline capabilities
        // Registered on the root only to learn that data has arrived: the first onChildAdded
        // closes the loading dialog, and later calls dismiss a dialog that is already gone. If no
        // child is ever delivered the dialog stays, because it cannot be cancelled. The other
        // callbacks are empty, and onDestroy removes this listener.
        mDatabaseListener = mDatabase.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                loading.dismiss();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        //ChipGroup selected
        reference = FirebaseDatabase.getInstance().getReference().child("builds_construct");
        chip_group.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(ChipGroup chipGroup, int checkedId) {
                // Each chip maps to an equality filter on "category", using the same string as the
                // value it matches. chip_all and any other id, including the value sent when no
                // chip is checked, list everything ordered by category.
                switch (checkedId) {
                    case R.id.chip_all: {
                        query = reference.orderByChild("category");
                        break;
                    }
                    case R.id.chip_anim: {
                        query = reference.orderByChild("category").equalTo("anim");
                        break;
                    }
                    case R.id.chip_batton: {
                        query = reference.orderByChild("category").equalTo("batton");
                        break;
                    }
                    case R.id.chip_etc: {
                        query = reference.orderByChild("category").equalTo("etc");
                        break;
                    }
                    case R.id.chip_fist: {
                        query = reference.orderByChild("category").equalTo("fist");
                        break;
                    }
                    case R.id.chip_ganpack: {
                        query = reference.orderByChild("category").equalTo("ganpack");
                        break;
                    }
                    case R.id.chip_pricel: {
                        query = reference.orderByChild("category").equalTo("pricel");
                        break;
                    }
                    case R.id.chip_radaroutline: {
                        query = reference.orderByChild("category").equalTo("radaroutline");
                        break;
                    }
                    case R.id.chip_sound: {
                        query = reference.orderByChild("category").equalTo("sound");
                        break;
                    }
                    case R.id.chip_timecicle: {
                        query = reference.orderByChild("category").equalTo("timecicle");
                        break;
                    }
                    default: {
                        query = reference.orderByChild("category");
                        break;
                    }
                }
                // Whatever the chip, the grid is rebuilt on the new query and started, in that
                // order.
                Lisining(query);
                mRecyclerViewAdapter.startListening();
            }
        });
    }

    /**
     * Puts the text into the search bar and runs the same title prefix query as the watcher. The
     * query is built from the database root because the reference field is not yet assigned when
     * onCreate calls this.
     */
    private void Search_String(String search) {
        search_bar.setText(search);
        query = FirebaseDatabase.getInstance().getReference().child("builds_construct").orderByChild("title").startAt(search).endAt(search + "\uf8ff");
        Lisining(query);
        mRecyclerViewAdapter.startListening();
    }

    /**
     * Swaps the grid adapter for a new FirebaseRecyclerAdapter over the given query, in a
     * two-column grid. The previous adapter is stopped first so two adapters never listen at once.
     * The new one is left stopped, so each caller must start it.
     */
    private void Lisining(Query query) {
        if (mRecyclerViewAdapter != null) mRecyclerViewAdapter.stopListening();
        mRecyclerView.hasFixedSize();
        // The linear manager set here is replaced by the grid manager a few lines below, and the
        // grid is what is displayed.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mOptions = new FirebaseRecyclerOptions.Builder<ItemModel>().setQuery(query, ItemModel.class).build();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerViewAdapter = new FirebaseRecyclerAdapter<ItemModel, ItemViewHolder>(mOptions) {

            @SuppressLint("SetTextI18n")
            @Override
            protected void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull ItemModel model) {
                // Each card shows the title, the verification mark and the thumbnail taken from
                // the model FirebaseUI parsed from the snapshot at this position.
                holder.setTitle(model.getTitle());
                holder.setVerefy(model.getVerefy());
                holder.setImage(getBaseContext(), model.getImage());

                holder.mView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        // Long press copies a share link built from the title with every space
                        // replaced by "&": "Red Sky Pack" becomes ".../construct/Red&Sky&Pack". A
                        // toast and a 15 ms vibration confirm the copy.
                        String url = "https://launcher.example/app/construct/" + model.getTitle();
                        url = url.replace(" ","&");
                        ClipboardManager Clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData Url = ClipData.newPlainText("", url);
                        Clip.setPrimaryClip(Url);
                        Toast.makeText(getApplicationContext(), "Ссылка на сборку скопирована", Toast.LENGTH_LONG).show();
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(15);
                        return true;
                    }
                });


                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Values come from the model bound to this card. The file name, download
                        // count and snapshot key go to download, and mImage_dialog is the preview
                        // source.
                        String mImage = model.getImage();
                        String mImage_url_download = model.getUrl_download();
                        String mTitle = model.getTitle();
                        String mDesc = model.getDescription();
                        String mImage_dialog = model.getImage_dialog();
                        String mFile_name = model.getFile_name();
                        String mType = model.getType_dialog();
                        String mUse = model.getUse();

                        // The bottom sheet is shown before its views are looked up; findViewById
                        // on the dialog needs the content view set above.
                        BottomSheetDialog dialog_build = new BottomSheetDialog(ConstructActivity.this, R.style.Dialog_Info_Theme); //Выбираем стиль
                        dialog_build.setContentView(R.layout.dialog_build); //Выбираем дизайн
                        dialog_build.show();
                        //Инициализируем строки
                        TextView text_desc = dialog_build.findViewById(R.id.text_description);
                        TextView text_title = dialog_build.findViewById(R.id.title);
                        AppCompatButton btn_update_desc = dialog_build.findViewById(R.id.accept);

                        VideoView videoView = dialog_build.findViewById(R.id.dialog_video);
                        ProgressCircula pro = dialog_build.findViewById(R.id.loading_progress);
                        ImageView error = dialog_build.findViewById(R.id.loading_error);
                        ImageView pause_viseo = dialog_build.findViewById(R.id.pause);
                        Animation slter_anim = AnimationUtils.loadAnimation(ConstructActivity.this, R.anim.slider_anim);
                        Animation slter_anim_out = AnimationUtils.loadAnimation(ConstructActivity.this, R.anim.slider_anim_out);
                        ImageView dialog_image = dialog_build.findViewById(R.id.dialog_image); //Ставим банер на задний фон
                        text_title.setText(model.getTitle());


                        // Type "video" plays mImage_dialog as a looping video. Any other or
                        // missing type loads the same string as an image with Picasso and hides
                        // the video view.
                        if (mType != null && mType.equals("video")) {
                            videoView.setVideoURI(Uri.parse(mImage_dialog));

                            pro.setVisibility(View.VISIBLE);
                            // The spinner stays visible until the player is prepared.
                            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                    pro.setVisibility(View.GONE);
                                }
                            });

                            // On a playback error the spinner is hidden and the error icon shown
                            // in its place.
                            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                                    pro.setVisibility(View.GONE);
                                    error.setVisibility(View.VISIBLE);

                                    return false;
                                }
                            });

                            // Looping: each time playback reaches the end it is started again from
                            // this listener.
                            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    videoView.pause();
                                    videoView.start();
                                }
                            });


                            // Tapping the video toggles pause. The pause overlay's visibility is
                            // the state flag: GONE means playing, so a tap pauses and slides the
                            // overlay in, and the next tap resumes and slides it out.
                            videoView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (pause_viseo.getVisibility() == View.GONE) {
                                        videoView.pause();
                                        pause_viseo.setVisibility(View.VISIBLE);
                                        pause_viseo.startAnimation(slter_anim);
                                    } else {
                                        videoView.start();
                                        pause_viseo.setVisibility(View.GONE);
                                        pause_viseo.startAnimation(slter_anim_out);
                                    }
                                }
                            });

                            videoView.setVisibility(View.VISIBLE);
                            dialog_image.setVisibility(View.GONE);
                            videoView.start();
                        } else {
                            ProgressCircula loading_progress = dialog_build.findViewById(R.id.loading_progress);
                            TextView loading_text = dialog_build.findViewById(R.id.loading_text);
                            ImageView loading_error = dialog_build.findViewById(R.id.loading_error);
                            loading_progress.setVisibility(View.VISIBLE);
                            loading_text.setVisibility(View.VISIBLE);
                            // Image path: a spinner and loading text stay up until Picasso
                            // reports. On failure the text changes to an error message and the
                            // error icon appears.
                            Picasso.get().load(mImage_dialog).into(dialog_image, new Callback() {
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

                            videoView.setVisibility(View.GONE);
                            dialog_image.setVisibility(View.VISIBLE);
                        }
                        // The download count is appended on its own line under the description,
                        // followed by "раз(а)".
                        String Use = "\nКоличество скачиваний: " + model.getUse() + " раз(а)";

                        text_desc.setText(model.getDescription() + Use); //Ставим данные в описание
                        dialog_build.setCancelable(true);

                        // Without storage write permission a tap only requests it, with request
                        // code 100, and the user has to tap again after granting. With permission,
                        // the interstitial is scheduled 500 ms later, the sheet closes, and
                        // download starts with type "build".
                        btn_update_desc.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (ActivityCompat.checkSelfPermission(ConstructActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        String[] PERMISSIONS = {
                                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        };
                                        requestPermissions(PERMISSIONS, 100);
                                    }
                                } else {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (mInterstitialAd != null) {
                                                mInterstitialAd.show(ConstructActivity.this);
                                            }
                                        }
                                    }, 500);
                                    dialog_build.dismiss();
                                    // getRef(position).getKey() is this item's child key under
                                    // "builds_construct". download uses it as mPos to find the
                                    // "use" counter to raise.
                                    download(mImage_url_download, null, mFile_name, mUse, getRef(position).getKey(), "build");
                                }
                            }
                        });
                    }
                });
            }

            // Each card inflates R.layout.item, attached later by the RecyclerView (false), and
            // wraps it in an ItemViewHolder.
            @Override
            public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item, parent, false);

                return new ItemViewHolder(view);
            }
        };
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
    }

    /**
     * Returns a folder named papka under the external storage root and creates it when it is
     * missing. When the root is null, or mkdirs fails, the storage root itself is returned instead
     * of the subfolder.
     */
    private File Papka(String papka) {
        File myPath = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            myPath = Environment.getExternalStorageDirectory();
        } else {
            myPath = Environment.getExternalStorageDirectory();
        }

        if (myPath == null) {
            return Environment.getExternalStorageDirectory();
        }

        File myPapka = new File(myPath, papka);
        if (myPapka.exists()) {
            return myPapka;
        }

        if (myPapka.isFile()) {
            myPapka.delete();
        }

        // mkdirs also creates any missing parent folders. It returns false on failure, which falls
        // back to the root below.
        if (myPapka.mkdirs()) {
            return myPapka;
        } else {
            return Environment.getExternalStorageDirectory();
        }

    }

    /**
     * Runs after onCreate, so reference is already set. Every start rebuilds the adapter on the
     * current query and starts it, matching the stop in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (query == null) query = reference.orderByChild("category");
        Lisining(query);
        mRecyclerViewAdapter.startListening();
    }

    /**
     * Stops the current adapter's database listeners while the screen is not visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        mRecyclerViewAdapter.stopListening();
    }

    /**
     * Removes the root listener added in onCreate, which would otherwise keep referring to this
     * activity's loading dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDatabase.removeEventListener(mDatabaseListener);
    }


    /**
     * Holds the card's root view. Each setter looks up its child view by id at call time rather
     * than caching it.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        View mView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;
        }

        public void setTitle(String title) {
            TextView txtTitle = mView.findViewById(R.id.title);
            txtTitle.setText(title);
        }

        /**
         * Only makes the selection image visible; the string argument is not read.
         */
        public void setSelected(String selected) {
            ImageView select = mView.findViewById(R.id.selected_image);
            select.setVisibility(View.VISIBLE);
        }

        /**
         * The verification icon is shown when the model's verefy value is non-null, whatever its
         * content, and hidden otherwise, so a recycled card does not keep an earlier item's mark.
         */
        public void setVerefy(String verefy) {
            ImageView galochka = mView.findViewById(R.id.veref_icon);
            if (verefy != null) {
                galochka.setVisibility(View.VISIBLE);
            } else {
                galochka.setVisibility(View.GONE);
            }
            // A long press sets the tooltip text "Выбор редакции" on the icon and returns false,
            // leaving the event unconsumed.
            galochka.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    TooltipCompat.setTooltipText(galochka, "Выбор редакции");

                    return false;
                }
            });
        }

        /**
         * Picasso loads the image URL into the card thumbnail asynchronously; a new request for
         * the same view replaces any earlier one still pending.
         */
        public void setImage(Context ctx, String image) {
            ImageView roomImageView = mView.findViewById(R.id.image);
            Picasso.get().load(image).into(roomImageView);
        }
    }

    /**
     * Game launch sheet with two modes. Each button waits 500 ms, acts, and then closes the sheet.
     */
    private void showAlertDialog(int playerLayout) {
        BottomSheetDialog custom_dialog = new BottomSheetDialog(ConstructActivity.this, R.style.Dialog_Info_Theme); //Выбираем стиль
        custom_dialog.setContentView(R.layout.choose_game_dialog); //Выбираем дизайн

        AppCompatButton dialog_stardant = custom_dialog.findViewById(R.id.dialog_stardant_mode);
        AppCompatButton dialog_sborka = custom_dialog.findViewById(R.id.dialog_sborka_mode);

        custom_dialog.show();

        // Modification mode targets the BrGame activity in package alvilin.online by explicit
        // component and adds the extra game=true_game.
        dialog_sborka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        String code = preferences.getString(ConstructActivity.this, "FC");
                        String packageName = "alvilin.online";
                        String packageNameGame = "com.rockstargames.gtacr.BrGame";
                        Intent launchIntentGame = new Intent();
                        launchIntentGame.setComponent(new ComponentName(packageName, packageNameGame));
                        launchIntentGame.putExtra("game", "true_game");
                        // resolveActivityInfo returns null when no such activity is installed. The
                        // launch below also requires the activity to be exported.
                        ActivityInfo activity = launchIntentGame.resolveActivityInfo(getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);
                        try {
                            // getPackageInfo throws NameNotFoundException when the package is
                            // absent, and that leads to the install prompt. versionCode is
                            // compared as a string to "code_client": with versionCode 57, a value
                            // of "57" launches the game, "58" opens the update prompt, and an
                            // unresolved or unexported activity opens the install prompt.
                            String version = String.valueOf(getPackageManager().getPackageInfo(packageName, 0).versionCode);
                            if (activity != null && activity.exported) {
                                if (version.equals(mFirebaseRemoteConfig.getString("code_client"))) {
                                    startActivity(launchIntentGame);
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    // The confirmation toast appears 6 seconds after launch,
                                    // posted on the same handler.
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "Режим модификации запущен...", Toast.LENGTH_LONG).show();
                                        }
                                    }, 6000);

                                } else {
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

        // Standard mode launches MainActivity of the same package with no extra. It checks only
        // that the activity resolves, with no version or export check, and otherwise shows a "not
        // installed" toast.
        dialog_stardant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        String packageNameStardant = "alvilin.online";
                        String packageNameGameStardant = "alvilin.online.activities.MainActivity";
                        Intent launchIntentStardant = new Intent();
                        launchIntentStardant.setComponent(new ComponentName(packageNameStardant, packageNameGameStardant));
                        ActivityInfo activity = launchIntentStardant.resolveActivityInfo(getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);
                        if (activity != null) {
                            startActivity(launchIntentStardant);
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Обычный режим запущен...", Toast.LENGTH_LONG).show();
                                }
                            }, 6000);
                        } else {
                            Toast.makeText(getApplicationContext(), "У вас не установлена Black Russia", Toast.LENGTH_LONG).show();
                        }
                        custom_dialog.dismiss();
                    }
                }, 500);
            }
        });
    }

    /**
     * Bottom sheet asking the user to install or update the client. Mess picks the layout:
     * "установить" hides the close button and widens the accept button, and any other value shows
     * the update icon and keeps the close button, which launches the game anyway.
     */
    public void updateclient(String TitleDialog, String Mess, String BtnClick) {
        BottomSheetDialog dialog_update = new BottomSheetDialog(ConstructActivity.this, R.style.Dialog_Info_Theme); //Выбираем стиль
        dialog_update.setContentView(R.layout.dialog_bottom); //Выбираем дизайн
        dialog_update.show();
        //Инициализируем строки
        ImageView ic_image = dialog_update.findViewById(R.id.image_dialog);
        AppCompatButton btn_close = dialog_update.findViewById(R.id.cancel);
        AppCompatButton btn_update = dialog_update.findViewById(R.id.accept);
        TextView text_title = dialog_update.findViewById(R.id.title);
        TextView text_text = dialog_update.findViewById(R.id.text);

        btn_update.setText(BtnClick);
        // Title, body and button text are assembled from the three arguments, for example
        // "Обновление" plus " клиента".
        text_title.setText(TitleDialog + " клиента");

        if (Mess.equals("установить")) {
            ic_image.setImageResource(R.drawable.ic_download);
            text_text.setText("Для входа в игру в режиме модификации необходимо " + Mess + " клиент");
            btn_close.setVisibility(View.GONE);
            // Full-width accept button: the layout width is set to MATCH_PARENT, and the button's
            // icon and padding are removed.
            ViewGroup.LayoutParams layoutParams = btn_update.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            btn_update.setLayoutParams(layoutParams);
            btn_update.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btn_update.setPadding(0, 0, 0, 0);
        } else {
            ic_image.setImageResource(R.drawable.ic_update);
            text_text.setText("Для входа в игру в режиме модификации рекомендуется " + Mess + " клиент");
        }
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The APK URL comes from Remote Config key "update_url_client". It is saved as
                // launcher.apk with type "apk". The count and key arguments are null because the
                // APK branch of download does not read them.
                String url = FirebaseRemoteConfig.getInstance().getString("update_url_client");
                dialog_update.dismiss();
                download(url, null, "launcher.apk", null, null, "apk");
            }
        });

        // Starts the same game intent as modification mode but skips the resolve and version
        // checks, then shows the same delayed toast.
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Handler handler = new Handler();
                String packageName = "alvilin.online";
                String packageNameGame = "com.rockstargames.gtacr.BrGame";
                Intent launchIntentGame = new Intent();
                launchIntentGame.setComponent(new ComponentName(packageName, packageNameGame));
                launchIntentGame.putExtra("game", "true_game");
                startActivity(launchIntentGame);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Режим модификации запущен...", Toast.LENGTH_LONG).show();
                    }
                }, 6000);
            }
        });
    }

    //Privacy Politic

    public void PrivacyPoliticDialog() {
        // User agreement sheet. It cannot be cancelled, so accepting is the only way to close it,
        // and accepting stores "true" under "Privacy" for the check in onCreate.
        BottomSheetDialog dialog_privacy = new BottomSheetDialog(ConstructActivity.this, R.style.Dialog_Info_Theme); //Выбираем стиль
        dialog_privacy.setContentView(R.layout.dialog_info); //Выбираем дизайн
        dialog_privacy.show();
        //Инициализируем строки
        ImageView ic_image = dialog_privacy.findViewById(R.id.image_dialog);
        AppCompatButton btn_close = dialog_privacy.findViewById(R.id.cancel);
        AppCompatButton btn_update = dialog_privacy.findViewById(R.id.accept);
        TextView text_title = dialog_privacy.findViewById(R.id.title);
        TextView text_text = dialog_privacy.findViewById(R.id.text);
        RelativeLayout relativeLayout = dialog_privacy.findViewById(R.id.buttons);
        ic_image.setImageResource(R.drawable.ic_info);

        text_text.setClickable(true);
        dialog_privacy.setCancelable(false);
        // LinkMovementMethod makes the anchor produced by Html.fromHtml respond to taps, and the
        // <br /> becomes a line break.
        text_text.setMovementMethod(LinkMovementMethod.getInstance());
        text_text.setText(Html.fromHtml("<pre>" + "Мы не несем ответственность за ваши действия, вы делаете все на свой страх и риск" + "<br />" + "Для пользования приложением вам необходимо согласиться с" + " <a href=\"https://launcher.example/Policy.html\">политикой пользования" + "</a></pre>"));

        text_title.setText("Пользовательское соглашение");

        // Only the accept button is kept, widened to full width with its icon and padding removed,
        // and the buttons container is made visible.
        btn_close.setVisibility(View.GONE);
        btn_update.setText("Согласен");
        ViewGroup.LayoutParams layoutParams = btn_update.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        btn_update.setLayoutParams(layoutParams);
        btn_update.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        btn_update.setPadding(0, 0, 0, 0);
        relativeLayout.setVisibility(View.VISIBLE);
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences.setString(getApplicationContext(), "Privacy", "true");
                dialog_privacy.dismiss();
            }
        });
    }

    // Скачивание файлов
    public void download(String url, String downloadPath, String filename, String mUse, String mPos, String mType) {
        // Permission is checked again here because updateclient reaches download without its own
        // check. When the permission is missing on Android 6+, the method only requests it and
        // returns, and the user has to start the download again.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS = {
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
            requestPermissions(PERMISSIONS, 100);
        } else {
            // The progress sheet cannot be cancelled until an error path below makes it
            // cancellable.
            BottomSheetDialog dialog_download = new BottomSheetDialog(ConstructActivity.this, R.style.Dialog_Info_Theme); //Выбираем стиль
            dialog_download.setContentView(R.layout.dialog_download); //Выбираем дизайн
            dialog_download.setCancelable(false);
            dialog_download.show();
            RoundedHorizontalProgressBar progress = dialog_download.findViewById(R.id.progress);
            ImageView ic_image = dialog_download.findViewById(R.id.image_dialog);
            TextView procent = dialog_download.findViewById(R.id.procent);

            // Seven-second watchdog: if the percentage text still reads "Секунду...", meaning no
            // progress update has replaced it yet, the sheet shows a network error in red with the
            // error icon and becomes cancellable.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (procent.getText().equals("Секунду...")) {
                        procent.setText("Ошибка подключения к сети");
                        procent.setTextColor(Color.parseColor("#ce0e03"));
                        ic_image.setImageResource(R.drawable.ic_error);
                        dialog_download.setCancelable(true);
                    }
                }
            }, 7000);

            // download is called from click handlers on the main thread, so this block runs at
            // once on that thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // PRDownloader saves the file as filename inside the directory from
                    // SplashActivity.getFileUrl(). The start, pause and cancel listeners are
                    // empty.
                    PRDownloader.download(url, SplashActivity.getFileUrl(), filename).build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {

                        }
                    }).setOnPauseListener(new OnPauseListener() {
                        @Override
                        public void onPause() {

                        }
                    }).setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel() {

                        }
                    }).setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress1) {
                            // Percent is currentBytes times 100 over totalBytes, in long
                            // arithmetic with truncation: 1,500,000 of 4,000,000 bytes gives 37.
                            // When the total is unknown (0 or less), the bar and text are left
                            // unchanged.
                            if (progress1.totalBytes > 0) {
                                progress.setProgress((int) ((progress1.currentBytes * 100) / progress1.totalBytes));
                                procent.setText((progress1.currentBytes * 100) / progress1.totalBytes + " %");
                            }
                        }
                    }).start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // mType selects the completion path: "apk" opens the installer, and
                            // "build" counts the download and unpacks or explains. Any other value
                            // only ends the download.
                            if (mType.equals("apk")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog_download.dismiss();
                                        // The saved file's path is rebuilt by string concatenation
                                        // of getFileUrl() and filename.
                                        File file = new File(SplashActivity.getFileUrl() + filename);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            Uri apkUri = FileProvider.getUriForFile(getBaseContext(), getApplicationContext().getPackageName() + ".provider", file);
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
                            } else if (mType.equals("build")) {
                                // The progress sheet is swapped for a result sheet that reuses the
                                // dialog_bottom layout.
                                BottomSheetDialog dialog_complete = new BottomSheetDialog(ConstructActivity.this, R.style.Dialog_Info_Theme); //Выбираем стиль
                                dialog_complete.setContentView(R.layout.dialog_bottom); //Выбираем дизайн


                                dialog_download.dismiss();
                                dialog_complete.show();
                                ImageView ic_image_complete = dialog_complete.findViewById(R.id.image_dialog);
                                TextView title_text_complete = dialog_complete.findViewById(R.id.title);
                                TextView text_text_complete = dialog_complete.findViewById(R.id.text);
                                AppCompatButton btn_update_complete = dialog_complete.findViewById(R.id.accept);
                                AppCompatButton btn_close_complete = dialog_complete.findViewById(R.id.cancel);
                                DatabaseReference use_database = FirebaseDatabase.getInstance().getReference().child("builds_construct");
                                // On Android 11 and later the counter is raised but the archive is
                                // not unpacked: the sheet gives the archive name and folder, plus
                                // a button that opens an instruction page. Earlier versions unpack
                                // on a worker thread.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    if (mUse != null) {
                                        // The counter is stored as a string under
                                        // builds_construct/<key>/use: "7" becomes "8", and a
                                        // missing count becomes "1".
                                        int value = Integer.parseInt(mUse) + 1;
                                        String Use = String.valueOf(value);
                                        DatabaseReference use_database_2 = use_database.child(mPos).child("use");
                                        use_database_2.setValue(Use);
                                    } else {
                                        DatabaseReference use_database_2 = use_database.child(mPos).child("use");
                                        use_database_2.setValue("1");
                                    }
                                    ic_image_complete.setImageResource(R.drawable.ic_error);
                                    title_text_complete.setText("Предупреждение");
                                    String message = "Ваше устройство находится на базе Android 11+, из-за чего автоматически сборку или модификацию установить нельзя. Ниже есть инструкция по установке. Название архива с вашей сборкой/модификацией " + "\"" + filename + "\"" + ". Архив находится в папке \"Download/Pro Launcher\"";
                                    text_text_complete.setText(message);

                                    btn_update_complete.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_book, 0, 0, 0);
                                    btn_update_complete.setText("Инструкция");
                                    btn_update_complete.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent launcher_url2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/@example-android11"));
                                            startActivity(launcher_url2);
                                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                        }
                                    });
                                    btn_close_complete.setText("Закрыть");
                                    btn_close_complete.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog_complete.dismiss();
                                        }
                                    });
                                } else {
                                    // The counter write and the unpacking run on a new thread so
                                    // the file work stays off the main thread. The outcome is
                                    // posted back with runOnUiThread because the views may only be
                                    // changed on the main thread.
                                    procent.setText("Установка сборки...");
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String error = null;
                                            try {
                                                if (mUse != null) {
                                                    int value = Integer.parseInt(mUse) + 1;
                                                    String Use = String.valueOf(value);
                                                    DatabaseReference use_database_2 = use_database.child(mPos).child("use");
                                                    use_database_2.setValue(Use);
                                                } else {
                                                    DatabaseReference use_database_2 = use_database.child(mPos).child("use");
                                                    use_database_2.setValue("1");
                                                }
                                                // The archive is unpacked into the files directory
                                                // of the alvilin.online package, under the
                                                // Android/data path of external storage.
                                                unzip(new File(SplashActivity.getFileUrl() + filename), new File(Environment.getExternalStorageDirectory() + "/Android/data/alvilin.online/files/"));
                                            } catch (IOException e) {
                                                error = "Ошибка распаковки";
                                                e.printStackTrace();
                                            } catch (ArchiveException e) {
                                                error = "Ошибка! Архив не найден";
                                                e.printStackTrace();
                                            }
                                            // error is assigned more than once, so it is not
                                            // effectively final. The final copy lets the inner
                                            // Runnable capture it.
                                            final String failure = error;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                            // On failure the toast shows the message and the
                                            // result sheet closes. On success the sheet switches
                                            // to its installed state, with one full-width button
                                            // that closes it.
                                            if (failure != null) {
                                                Toast.makeText(getApplicationContext(), failure, Toast.LENGTH_LONG).show();
                                                dialog_complete.dismiss();
                                                return;
                                            }

                                            ic_image_complete.setImageResource(R.drawable.ic_galochka);
                                            title_text_complete.setText("Сборка установлена");
                                            btn_update_complete.setText("Хорошо");
                                            text_text_complete.setText("Чтобы зайти в игру со сборкой, используйте Режим модификации" + "\n" + " " + "\n" + " Не забудьте поменять ник в лаунчере");
                                            btn_update_complete.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_book, 0, 0, 0);
                                            btn_close_complete.setVisibility(View.GONE);
                                            ViewGroup.LayoutParams layoutParams = btn_update_complete.getLayoutParams();
                                            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                                            btn_update_complete.setLayoutParams(layoutParams);
                                            btn_update_complete.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                            btn_close_complete.setPadding(0, 0, 0, 0);
                                            //Обработка нажатий
                                            btn_update_complete.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialog_complete.dismiss();
                                                }
                                            });
                                                }
                                            });
                                        }
                                    }).start();
                                }
                            }
                        }

                        // A failed download turns the text red, shows the error icon and makes the
                        // sheet cancellable, which is the only way to close it on this path.
                        @Override
                        public void onError(com.downloader.Error error) {
                            procent.setText("Ошибка загрузки");
                            procent.setTextColor(Color.parseColor("#ce0e03"));
                            ic_image.setImageResource(R.drawable.ic_error);
                            dialog_download.setCancelable(true);
                        }
                    });
                }
            });
        }
    }

    /**
     * Reads the zip as a stream, entry by entry, with UTF-8 names, unicode extra fields ignored,
     * and stored entries with data descriptors allowed. Directories are created as needed and
     * existing files are overwritten. A directory that cannot be created throws IOException.
     */
    public void unzip(File zipFile, File targetDirectory) throws IOException, ArchiveException {
        try (ArchiveInputStream i =
                     new ZipArchiveInputStream(new FileInputStream(zipFile), "UTF-8", false, true)) { // UTF8, allow stored
            ArchiveEntry entry = null;
            while ((entry = i.getNextEntry()) != null) {
                // Entries whose data the stream cannot read, for example encrypted entries or
                // unsupported compression methods, are printed and skipped.
                if (!i.canReadEntryData(entry)) {
                    System.out.println("Can't read entry: " + entry);
                    continue;
                }
                // The output path is the target's absolute path, a separator, and the entry name
                // as stored in the archive.
                String name = targetDirectory.getAbsolutePath() + File.separator + entry.getName();
                File f = new File(name);

                // Skip entries whose path would leave the target directory
                if (!f.getCanonicalPath().startsWith(targetDirectory.getCanonicalPath() + File.separator)) {
                    continue;
                }

                // Directory entries are created with their parents. A directory that already
                // exists is accepted.
                if (entry.isDirectory()) {
                    if (!f.isDirectory() && !f.mkdirs()) {
                        throw new IOException("failed to create directory " + f);
                    }
                } else {
                    // Parents are created before writing because a zip need not contain entries
                    // for its directories.
                    File parent = f.getParentFile();
                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("failed to create directory " + parent);
                    }
                    // newOutputStream without options creates the file or truncates an existing
                    // one. IOUtils.copy reads from the archive stream only until the current entry
                    // ends, because the stream signals end of input at each entry boundary.
                    try (OutputStream o = Files.newOutputStream(f.toPath())) {
                        IOUtils.copy(i, o);
                    }
                }
            }
        }
    }
}
