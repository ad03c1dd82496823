/*
 * Main screen of a password store, started with the master password as the "masterpassword" intent
 * extra. It builds the encryption and backup helpers from that password, then moves between
 * stacked layouts (record lists, add, modify, backup, restore, help, about) by toggling their
 * visibility in setLayout, which also remembers the current and previous screen. Record lists come
 * from DBHelper as lists of maps and are shown through a SearchableListViewAdapter that the
 * toolbar search box filters. The add and modify forms are built at runtime from resource strings
 * that describe each group's fields, and are saved as Record objects whose name, username,
 * password and other values are encrypted. The drawer, options menu, floating menu and back button
 * all route through setLayout, and an interstitial ad can appear when leaving a non-home screen.
 */
package com.pelravel.password;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the drawer and search listener roles itself; onCreate registers the drawer listener
 * and onCreateOptionsMenu registers the search listener.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener ,
        android.support.v7.widget.SearchView.OnQueryTextListener{

    /**
     * Layout codes passed to setLayout and getLayout. Several codes share one container: L_ALL and
     * L_EMAIL through L_CARD all show layout_home, each with a different record query. Unlike the
     * rest, L_MODIFY is visible within the package.
     */
    private static final int L_HOME = 1;
    private static final int L_ALL = 2;
    private static final int L_ADD = 3;
    static final int L_MODIFY = 4;
    private static final int L_EMAIL = 5;
    private static final int L_DEVICE = 6;
    private static final int L_SOCIAL = 7;
    private static final int L_WEBSITE = 8;
    private static final int L_CARD = 9;
    private static final int L_BACKUP = 10;
    private static final int L_RESTORE = 11;
    private static final int L_HELP = 12;
    private static final int L_ABOUT = 13;

    /**
     * Behaviour tags as they appear in the groups_fields_behavior resource; the add and modify
     * handlers switch on them to decide which Record field an input box feeds, so they must stay
     * compile-time constants. field_TYPE also serves as the sort column passed to DBHelper
     * queries.
     */
    private static final String field_ID = "id";
    private static final String field_TYPE = "type";
    private static final String field_NAME = "name";
    private static final String field_USERNAME = "username";
    private static final String field_PASSWORD = "password";
    private static final String field_NOTE = "note";
    private static final String field_OTHER = "other";
    private static final String field_FAVOURITE = "favourite";

    /**
     * Created in a field initializer with this activity as context, before onCreate runs; every
     * list, add and modify path goes through this one helper.
     */
    DBHelper db = new DBHelper(this);
    /**
     * Built in onCreate from the master password; it encrypts name, username, password and other
     * on save and decrypts them in getFieldValue, while the note field passes through unencrypted
     * in both directions.
     */
    Encription encription;
    /**
     * Keeps restore state between calls: setPathType, loadFileList, the selection dialog and
     * setSelectedFileName all prepare what doRestore later uses.
     */
    BackupRestore backupRestore;

    LinearLayout layout_home, layout_add, layout_modify, layout_backup, layout_restore, layout_help, layout_info;
    LinearLayout add_parent_ll, modify_parent_ll, help_main_ll;

    ListView home_records_lv;
    Spinner spinner , spinner_modify;
    Button add_add_btn, add_cancel_btn, modify_modify_btn, modify_cancel_btn;
    RadioGroup backup_location_rgroup, restore_location_rgroup;
    CheckBox b_use_p_cb;
    EditText b_pass_et, b_file_name_et ;
    Button backup_btn ;
    TextView restore_selected_file_tv;
    Button restore_select_btn, restore_restore_btn;
    TextView no_records_tv ;
    Button info_pp_btn, info_rate_btn, info_share_btn;
    LinearLayout info_app_ad_psychrometry, info_app_ad_unitconverter, info_app_ad_or;

    /**
     * theme and howtoshowrecords hold the preference strings read in onCreate. theme is compared
     * with "Dark" to choose the style and with "Light" to choose the text colour of generated
     * input boxes.
     */
    String master_password, howtoshowrecords, theme;
    NavigationView navigationView ;
    private FirebaseAnalytics mFirebaseAnalytics;
    /** Ads */
    private AdView mBannerAd;
    private InterstitialAd mInterstitialAd;
    /**
     * Back presses from a non-home screen try the interstitial only while interstitialAdShownCount
     * is below this threshold. With threshold 1 and the count starting at 0, only the first such
     * press in an activity instance tries to show it, and later presses go straight home.
     */
    private static int interstitialAdShownThreshold = 1;
    private int interstitialAdShownCount = 0;
            /** Floating Action Button */
    com.github.clans.fab.FloatingActionMenu add_floating_menu ;
            /**
             * Floating action menu whose five buttons each open the add form with one group
             * preselected.
             */
            com.github.clans.fab.FloatingActionButton fab_add_email , fab_add_device , fab_add_social, fab_add_website, fab_add_card;


    Animation anim_in ;
    /**
     * hidepassword is handed to every list adapter; useanim decides whether the record list gets
     * the layout animation controller.
     */
    Boolean hidepassword, useanim;
    LayoutAnimationController controller;
    /**
     * Overlay shown for one second before the interstitial appears.
     */
    LinearLayout ad_showing_progress_main;

    /**
     * Shows the progress overlay, then posts to this thread's looper: after 1000 ms it hides the
     * overlay and shows the interstitial. Callers check isLoaded first, and the ad's onAdClosed
     * listener then switches to the home layout.
     */
    private void showInterstitialAdAfterLoadingAnimation() {
        ad_showing_progress_main.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ad_showing_progress_main.setVisibility(View.INVISIBLE);
                mInterstitialAd.show();
            }
        }, 1000);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // All preference reads happen before super.onCreate so the theme value is ready when
        // setTheme runs below.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        // welcome2 records that the first-run dialog has been shown. It is written as true as soon
        // as the dialog is displayed, whatever the user answers, so the dialog appears only once.
        boolean welcomed = preferences.getBoolean("welcome2", false);

        // if the user never changed a setting, its default value is used.
        theme = preferences.getString("theme", "Light");
        howtoshowrecords = preferences.getString("howtoshowrecords", "All Records");
        hidepassword = preferences.getBoolean("hidepassword", false);
        useanim = preferences.getBoolean("useanim", true);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        if (!welcomed) {
            new AlertDialog.Builder(this)
                    .setTitle("Welcome")
                    .setMessage("Welcome to PASSWORD.\n Are you a first time user? Do yo want to know how to use this app? Click YES for Help.")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The tap can only happen after onCreate has returned, so the layouts
                            // and navigation view exist by the time setLayout runs.
                            setLayout(L_HELP);
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
            // Editing and committing changes
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("welcome2", true);
            // commit writes synchronously, so the flag is stored before the rest of startup
            // continues.
            editor.commit();
        }

        // before setcontentview() method
        if (theme.equals("Dark")) {
            // The style has to be set before super.onCreate and setContentView inflate the views,
            // or those views would not pick it up.
            setTheme(R.style.AppTheme_customDark);
        } else {
            setTheme(R.style.AppTheme_customLight);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar that the drawer toggle and setActionBarName
        // work on.
        setSupportActionBar(toolbar);


        // Calls DBHelper's upgrade routine directly on every start, with old version 1 and new
        // version 2; the changes it makes are defined in DBHelper.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);

// Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps the drawer icons in their own drawable colours instead of the
        // default tint.
        navigationView.setItemIconTintList(null);


        // hide the default action bar title and show the custom view
        try {
            // getSupportActionBar can return null when the theme has no action bar; the try block
            // swallows that and any other failure so startup continues.
            ActionBar ab = getSupportActionBar();
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
        } catch (Exception e) {
        }

        layout_home = findViewById(R.id.layout_home);
        layout_add = findViewById(R.id.layout_add);
        layout_modify = findViewById(R.id.layout_modify);
        layout_backup = findViewById(R.id.layout_backup);
        layout_restore = findViewById(R.id.layout_restore);
        layout_help = findViewById(R.id.layout_help);
        layout_info = findViewById(R.id.layout_info);

        add_parent_ll = findViewById(R.id.add_parent_ll);
        modify_parent_ll = findViewById(R.id.modify_parent_ll);
        help_main_ll = findViewById(R.id.help_main_ll);
        ad_showing_progress_main = findViewById(R.id.ad_showing_progress_main);

        home_records_lv = findViewById(R.id.home_records_lv);
        spinner = findViewById(R.id.spinner);
        spinner_modify = findViewById(R.id.spinner_modify);
        add_add_btn = findViewById(R.id.add_add_btn);
        add_cancel_btn = findViewById(R.id.add_cancel_btn);
        modify_modify_btn = findViewById(R.id.modify_modify_btn);
        modify_cancel_btn = findViewById(R.id.modify_cancel_btn);

        backup_location_rgroup = findViewById(R.id.backup_location_rgroup);
        restore_location_rgroup = findViewById(R.id.restore_location_rgroup);
        b_use_p_cb = findViewById(R.id.b_use_p_cb);
        b_pass_et = findViewById(R.id.b_pass_et);
        b_file_name_et = findViewById(R.id.b_file_name_et);
        backup_btn = findViewById(R.id.backup_btn) ;
        restore_selected_file_tv = findViewById(R.id.restore_selected_file_tv);
        restore_select_btn = findViewById(R.id.restore_select_btn);
        restore_restore_btn = findViewById(R.id.restore_restore_btn);

        no_records_tv = findViewById(R.id.no_records_tv);

        info_pp_btn = findViewById(R.id.info_pp_btn);
        info_rate_btn = findViewById(R.id.info_rate_btn);
        info_share_btn = findViewById(R.id.info_share_btn);
        info_app_ad_or = findViewById(R.id.info_app_ad_or);
        info_app_ad_psychrometry = findViewById(R.id.info_app_ad_psychrometry);
        info_app_ad_unitconverter = findViewById(R.id.info_app_ad_unitconverter);

        // The master password arrives as an intent extra; the sentinel value "error" makes the
        // activity request finish.
        master_password = getIntent().getStringExtra("masterpassword");
        if (master_password.equals("error"))
        {
            finish();
        }
        // Both helpers keep the master password, which is also passed to every list adapter
        // created later.
        encription = new Encription(master_password);
        backupRestore = new BackupRestore(MainActivity.this, master_password);

        //////////////////////////////////////////// ads /////////////////////////////////////////////

        // Load the banner Ad.
        mBannerAd = findViewById(R.id.banner_adview);
        // The banner stays hidden unless a load succeeds; a failed load sets it to GONE so it
        // takes no space in the layout.
        mBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mBannerAd.setVisibility(View.VISIBLE);
                super.onAdLoaded();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mBannerAd.setVisibility(View.GONE);
                super.onAdFailedToLoad(errorCode);
            }
        });
        showBannerAd();

        // The interstitial is created and its load started here; showIntAd later checks isLoaded
        // before showing it.
        mInterstitialAd = createNewIntAd();
        loadIntAd();


            // animation
            anim_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_in);

            controller = AnimationUtils.loadLayoutAnimation(this, R.anim.listview_child_anim_controller);


            // Must come after controller is loaded, because setHomeRecords applies it when useanim
            // is on.
            setLayout(L_HOME);



        // floating action menu to add records of a chosen group
        add_floating_menu = findViewById(R.id.add_floating_menu);
        fab_add_email = findViewById(R.id.fab_add_email);
        fab_add_device = findViewById(R.id.fab_add_device);
        fab_add_social = findViewById(R.id.fab_add_social);
        fab_add_website = findViewById(R.id.fab_add_website);
        fab_add_card = findViewById(R.id.fab_add_card);
        add_floating_menu.setClosedOnTouchOutside(true);
        // One click listener is shared by all five floating buttons. It opens the add layout if
        // needed, then preselects the group by its spinner position.
        View.OnClickListener mOnButtonClick = new View.OnClickListener() {

            public void onClick(View v) {

                // When an add or modify form is already showing, the layout is left alone so that
                // previous_layout is not overwritten. Example: going from L_EMAIL to L_ADD makes
                // previous L_EMAIL; calling setLayout(L_ADD) a second time would make previous
                // L_ADD, and cancel would no longer leave the form.
                if (current_layout != L_ADD && current_layout != L_MODIFY) {
                    setLayout(L_ADD);
                }

                // spinner position of the group (email is 0)
                int spinner_value = 0;
                // Email keeps the default 0, and the other buttons map to positions 1 to 4. The
                // saved record type is the position plus one, so the card button leads to type 5.
                switch (v.getId()) {
                    case R.id.fab_add_device:
                        spinner_value = 1;
                        break;
                    case R.id.fab_add_social:
                        spinner_value = 2;
                        break;
                    case R.id.fab_add_website:
                        spinner_value = 3;
                        break;
                    case R.id.fab_add_card:
                        spinner_value = 4;
                        break;
                }

                selectAddLayoutWithType(spinner_value);

                // Closes the menu with its animation once a group has been chosen.
                add_floating_menu.close(true);
            }
        };
        fab_add_email.setOnClickListener(mOnButtonClick);
        fab_add_device.setOnClickListener(mOnButtonClick);
        fab_add_social.setOnClickListener(mOnButtonClick);
        fab_add_website.setOnClickListener(mOnButtonClick);
        fab_add_card.setOnClickListener(mOnButtonClick);


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle listens to the drawer and is synced so the toolbar icon matches the drawer's
        // current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // Write access to external storage is requested at startup because the backup folder lives
        // in external storage.
        if (ContextCompat.checkSelfPermission(
                getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            reqPermissionWrite();
        }

        // older versions saved backups in a folder named "Password 1.0"
        File root_path1 = Environment.getExternalStorageDirectory();
        // The rename prompt below appears on every launch for as long as the legacy folder exists.
        File file1 = new File(root_path1, "Password 1.0");
        File file2 = new File(root_path1,"Password");


        if (file1.exists())
        {
            new AlertDialog.Builder(this)
                    .setTitle("Alert")
                    .setMessage("There was a bug in older version of this app. Backup saving folder name was \"Password 1.0\". It should be renamed as \"Password\". Press OK to rename it. It will not affect your saved backups.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            if (backupRestore.renameFolder())
                            {
                                showMessege("Renamed." , Toast.LENGTH_SHORT, 2);
                            }
                            else
                            {
                                showMessege("Error occured." , Toast.LENGTH_SHORT, 1);
                            }
                        }
                    })
                    .setNegativeButton("No", null )
                    .show();

        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // The add and modify forms return to the screen they were opened from. Example:
            // L_SOCIAL, then L_ADD, then back returns to L_SOCIAL.
            if (current_layout == L_ADD || current_layout == L_MODIFY) {
                    setLayout(previous_layout);
            }
            else if (current_layout != L_HOME) {
                // Any other non-home screen goes home. On the first such press the count goes from
                // 0 to 1 and showIntAd runs, which either shows the ad (whose close handler then
                // sets L_HOME) or goes home directly. On later presses 1 < 1 is false, so the
                // screen goes home at once.
                if (interstitialAdShownCount < interstitialAdShownThreshold) {
                    interstitialAdShownCount++;
                    showIntAd();
                } else {
                    setLayout(L_HOME);
                }
            } else {
                // On the home screen the default back behaviour applies, which closes the
                // activity.
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // to start itemSearch
        MenuItem itemSearch = menu.findItem(R.id.action_search);
        // The search item's action view is the support SearchView. Typed text goes to
        // onQueryTextChange, which filters whichever adapter the list shows at the time.
        final SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(itemSearch);
        if (searchView != null)
        {
            searchView.setOnQueryTextListener(MainActivity.this);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            // Settings receives the master password as an extra, and this activity finishes right
            // after starting it.
            Intent setting_intent = new Intent(MainActivity.this, SettingActivity.class);
            setting_intent.putExtra("masterpassword", master_password);
            startActivityForResult(setting_intent, 111);
            finish();
            return true;
        }
        else if (id == R.id.action_reset) {
            // Opens the login screen with reset set to true and closes this screen.
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            intent.putExtra("reset", true);
            startActivity(intent);
            finish();
            return true;
        }
        else if (id == R.id.action_help) {
           setLayout(L_HELP);
            return true;
        }

        else if (id == R.id.action_about) {
            setLayout(L_ABOUT);
            return true;
        }
        else if (id == R.id.action_exit)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Every item except settings falls through to the drawer close at the end and returns true,
     * which marks the item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home)
        {
            setLayout(L_HOME);
        }
        else if (id == R.id.nav_all)
        {
            setLayout(L_ALL);
        }
        else if (id == R.id.nav_add)
        {
            if (current_layout != L_ADD && current_layout != L_MODIFY) {
                setLayout(L_ADD);
            }

        }
        else if (id == R.id.nav_email)
        {
            setLayout(L_EMAIL);
        }
        else if (id == R.id.nav_device)
        {
            setLayout(L_DEVICE);
        }
        else if (id == R.id.nav_social)
        {
            setLayout(L_SOCIAL);
        }
        else if (id == R.id.nav_website)
        {
            setLayout(L_WEBSITE);
        }
        else if (id == R.id.nav_card)
        {
            setLayout(L_CARD);
        }
        else if (id == R.id.nav_setting)
        {
            // Returns early and skips the drawer close below, because the activity is finishing
            // anyway.
            Intent setting_intent = new Intent(MainActivity.this, SettingActivity.class);
            setting_intent.putExtra("masterpassword", master_password);
            startActivityForResult(setting_intent, 111);
            finish();
            return true;
        }
        else if (id == R.id.nav_backup)
        {
            setLayout(L_BACKUP);
        }
        else if (id == R.id.nav_restore)
        {
            setLayout(L_RESTORE);
        }
        else if (id == R.id.nav_help)
        {
            setLayout(L_HELP);
        }
        else if (id == R.id.nav_rate)
        {
            String link = getResources().getString(R.string.app_link);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // FLAG_ACTIVITY_NEW_TASK opens the link in its own task.
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(browserIntent);
        }
        else if (id == R.id.nav_share)
        {
            // We can share any data string with other applications
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String share_message = getResources().getString(R.string.share_app_message);
            shareIntent.putExtra(Intent.EXTRA_TEXT , share_message);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT , "Try a new app 'Password'");
            // createChooser always shows the app picker instead of going to a default share
            // target.
            startActivity(Intent.createChooser(shareIntent , "Share this App..."));
        }
        else if (id == R.id.nav_about)
        {
            setLayout(L_ABOUT);
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Both arrays are indexed by spinner position 0 to 4, which is the record type minus one.
     * color_list tints the generated headings and input underlines on the add and modify forms.
     */
    int[] groups_name = {R.string.email,R.string.device , R.string.social, R.string.website, R.string.card} ;
    int[] color_list = {R.color.c1, R.color.c2 , R.color.c3, R.color.c4, R.color.c5} ;
    /**
     * setLayout moves current into previous on each call, so only one level of history is kept;
     * cancel and back on the add and modify forms return to previous_layout.
     */
    int current_layout = L_HOME, previous_layout = L_HOME ;

    /**
     * Ids of the input boxes now on the add form and the modify form, indexed by field position,
     * where 0 means no box. With six slots, a group may define at most six fields. Add boxes use
     * ids 10 to 15 and modify boxes use ids 20 to 25, so lookups on the two forms never collide.
     */
    int[] created_et_ids = {0,0,0,0,0,0} ;
    int[] created_et_ids_modify = {0,0,0,0,0,0} ;

    /**
     * Hides all seven containers, then shows the one for the requested code, fills it, checks the
     * matching drawer item and sets the toolbar title. List, add, backup, restore, help and about
     * calls rebuild their content each time, for example by querying the database again. The move
     * into previous and current is recorded even when the code does not change.
     */
    public void setLayout(int layout_name) {

        layout_home.setVisibility(View.INVISIBLE);
        layout_add.setVisibility(View.INVISIBLE);
        layout_modify.setVisibility(View.INVISIBLE);
        layout_backup.setVisibility(View.INVISIBLE);
        layout_restore.setVisibility(View.INVISIBLE);
        layout_help.setVisibility(View.INVISIBLE);
        layout_info.setVisibility(View.INVISIBLE);

        switch (layout_name)
        {
            case L_HOME:
                layout_home.setVisibility(View.VISIBLE);
                setHomeRecords();
                navigationView.setCheckedItem(R.id.nav_home);
                setActionBarName(getResources().getString(R.string.app_name));

                break;

            case L_ALL:
                layout_home.setVisibility(View.VISIBLE);
                setAllRecords();
                navigationView.setCheckedItem(R.id.nav_all);
                setActionBarName(getResources().getString(R.string.all));

                break;

            case L_ADD:
                layout_add.setVisibility(View.VISIBLE);
                setAddLayout();
                navigationView.setCheckedItem(R.id.nav_add);
                setActionBarName(getResources().getString(R.string.add));
                break;

            // The modify form is not filled here: setModifyLayout(record_id) builds its fields and
            // buttons, and no drawer item is checked for it.
            case L_MODIFY:
                layout_modify.setVisibility(View.VISIBLE);
                setActionBarName(getResources().getString(R.string.modify));
                break;


            // Group screens pass record types 1 to 5 to setGroupsRecords, one more than the
            // matching spinner position.
            case L_EMAIL:
                layout_home.setVisibility(View.VISIBLE);
                setGroupsRecords(1);
                navigationView.setCheckedItem(R.id.nav_email);
                setActionBarName(getResources().getString(R.string.email));
                break;

            case L_DEVICE:
                layout_home.setVisibility(View.VISIBLE);
                setGroupsRecords(2);
                navigationView.setCheckedItem(R.id.nav_device);
                setActionBarName(getResources().getString(R.string.device));
                break;

            case L_SOCIAL:
                layout_home.setVisibility(View.VISIBLE);
                setGroupsRecords(3);
                navigationView.setCheckedItem(R.id.nav_social);
                setActionBarName(getResources().getString(R.string.social));
                break;

            case L_WEBSITE:
                layout_home.setVisibility(View.VISIBLE);
                setGroupsRecords(4);
                navigationView.setCheckedItem(R.id.nav_website);
                setActionBarName(getResources().getString(R.string.website));
                break;

            case L_CARD:
                layout_home.setVisibility(View.VISIBLE);
                setGroupsRecords(5);
                navigationView.setCheckedItem(R.id.nav_card);
                setActionBarName(getResources().getString(R.string.card));
                break;

            case L_BACKUP:
                layout_backup.setVisibility(View.VISIBLE);
                setBackup();

                navigationView.setCheckedItem(R.id.nav_backup);
                setActionBarName(getResources().getString(R.string.backup));
                break;

            case L_RESTORE:
                layout_restore.setVisibility(View.VISIBLE);
                setRestore();
                navigationView.setCheckedItem(R.id.nav_restore);
                setActionBarName(getResources().getString(R.string.restore));
                break;

            case L_HELP:
                layout_help.setVisibility(View.VISIBLE);
                setHelp();
                navigationView.setCheckedItem(R.id.nav_help);
                setActionBarName(getResources().getString(R.string.help));
                break;

            case L_ABOUT:
                layout_info.setVisibility(View.VISIBLE);
                setInfo();
                navigationView.setCheckedItem(R.id.nav_about);
                setActionBarName(getResources().getString(R.string.about));

                break;


            // Unknown codes show the home container and title without loading any records.
            default:
                layout_home.setVisibility(View.VISIBLE);
                navigationView.setCheckedItem(R.id.nav_home);
                setActionBarName(getResources().getString(R.string.app_name));

                break;
        }

        // Order matters: previous takes the old current before current is replaced. Going from
        // L_HOME to L_BACKUP gives previous = L_HOME and current = L_BACKUP.
        previous_layout = current_layout ;
        current_layout = layout_name ;

    }

    /**
     * Maps a layout code to the container that setLayout shows for it, following the same
     * grouping; unknown codes fall back to layout_home.
     */
    public LinearLayout getLayout(int layout_number)
    {
        switch (layout_number)
        {
            case L_HOME:
                return layout_home;


            case L_ALL:
                return layout_home;


            case L_ADD:
                return layout_add;


            case L_MODIFY:
                return layout_modify;


            case L_EMAIL:
            case L_DEVICE:
            case L_SOCIAL:
            case L_WEBSITE:
            case L_CARD:
                return layout_home;

            case L_BACKUP:
                return layout_backup;

            case L_RESTORE:
                return layout_restore;

            case L_HELP:
                return layout_help;

            case L_ABOUT:
                return layout_info;

            default:
                return layout_home;
        }
    }

    /**
     * The list shown now and its adapter. Each set*Records method replaces both, and the search
     * box filters this adapter.
     */
    ArrayList<HashMap> all_records_hashlist;
    SearchableListViewAdapter all_records_adapter;

    /**
     * The home list shows every record when the howtoshowrecords preference is "All Records"; any
     * other value shows favourites only. Both are sorted ascending by type. Unlike the other list
     * builders, this one also sets the divider height.
     */
    public void setHomeRecords()
    {
            if (howtoshowrecords.equals("All Records")) {
            all_records_hashlist = db.getAllRecordsHashmap(field_TYPE, "Ascending");

        } else {
                all_records_hashlist = db.getRecordsFavourite(field_TYPE, "Ascending");
        }
        all_records_adapter = new SearchableListViewAdapter(master_password,MainActivity.this,
                all_records_hashlist, hidepassword);

        home_records_lv.setDividerHeight((int)getResources().getDimension(R.dimen.divider_height));
        home_records_lv.setAdapter(all_records_adapter);

        // An empty result shows the no-records message; otherwise the message is removed from the
        // layout.
        if (all_records_hashlist.size() == 0) {
            no_records_tv.setVisibility(View.VISIBLE);
        } else {
            no_records_tv.setVisibility(View.GONE);

        }

        // The animation controller is attached only when the useanim preference is on.
        if (useanim) {
            home_records_lv.setLayoutAnimation(controller);
        }

    }

    /**
     * Always loads every record regardless of the home-list preference, sorted ascending by type.
     */
    public void setAllRecords()
    {

        all_records_hashlist = db.getAllRecordsHashmap(field_TYPE, "Ascending");
        all_records_adapter = new SearchableListViewAdapter(master_password,MainActivity.this,
                all_records_hashlist, hidepassword);

        home_records_lv.setAdapter(all_records_adapter);

        if (all_records_hashlist.size() == 0) {
            no_records_tv.setVisibility(View.VISIBLE);
        } else {
            no_records_tv.setVisibility(View.GONE);

        }
        if (useanim) {
            home_records_lv.setLayoutAnimation(controller);
        }

    }

    /**
     * type_number is the stored record type, from 1 for email to 5 for card, as setLayout passes
     * it.
     */
    public void setGroupsRecords(int type_number)
    {
        all_records_hashlist = db.getRecordsByType(type_number, field_TYPE, "Ascending");
        all_records_adapter = new SearchableListViewAdapter(master_password,MainActivity.this,
                all_records_hashlist, hidepassword);

        home_records_lv.setAdapter(all_records_adapter);

        if (all_records_hashlist.size() == 0) {
            no_records_tv.setVisibility(View.VISIBLE);
        } else {
            no_records_tv.setVisibility(View.GONE);
        }

        if (useanim) {
            home_records_lv.setLayoutAnimation(controller);
        }

    }



    /**
     * Fills the group spinner and rebuilds the form on each selection from parallel resource
     * strings: groups_fields for labels, groups_fields_compulsary for a y or n per field, and
     * groups_fields_behavior, read at save time, for the Record field each box feeds. Each string
     * is split on "@" into one segment per group, then on "," into one entry per field, so entry i
     * of each string matches input box i.
     */
    public void setAddLayout()
    {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.group_name_array, android.R.layout.simple_list_item_1);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l)
            {
                // Clearing the views and ids first keeps the boxes of the previously chosen group
                // off the screen and out of created_et_ids.
                if (add_parent_ll.getChildCount() > 0) {
                    add_parent_ll.removeAllViews();
                    created_et_ids = new int[]{0,0,0,0,0,0};
                }

                // Example with made-up values: if groups_fields were "A,B@C,D,E" and index were 1,
                // split("@")[1] gives "C,D,E" and the fields are C, D and E.
                String[] fields = getResources().getString(R.string.groups_fields).split("@")[index].split(",");
                String[] compulsary_fields = getResources().getString(R.string.groups_fields_compulsary).split("@")[index].split(",");

                for (int i=0;i<fields.length;i++)
                {

                    DrawerLayout.LayoutParams LLParams = new DrawerLayout.LayoutParams( DrawerLayout.LayoutParams.MATCH_PARENT , DrawerLayout.LayoutParams.WRAP_CONTENT);

                    TextView textView = new TextView(getApplicationContext());
                    textView.setLayoutParams(LLParams);
                    textView.setTextColor(getResources().getColor(color_list[index]));

                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.detail_field_heading_size));
                    // Required fields get a trailing asterisk, so the compulsory list must have at
                    // least as many entries as the group has fields.
                    if (compulsary_fields[i].equals("y")) {
                        textView.setText(fields[i] + " *");
                    } else {
                        textView.setText(fields[i]);
                    }
                    add_parent_ll.addView(textView);

                    EditText editText = new EditText(getApplicationContext());

                    // Box i gets id 10+i; the third field gets 12. The save handler finds the box
                    // again through this id with findViewById.
                    int id_et = 10;
                    editText.setId(id_et+i);
                    editText.setLayoutParams(LLParams);
                    // The underline is tinted with the group's colour. Text colour follows the
                    // theme preference, and any value other than "Light" uses the dark-theme
                    // colour.
                    editText.getBackground().setColorFilter(getResources().getColor(color_list[index]), PorterDuff.Mode.SRC_ATOP);

                    if (theme.equals("Light")) {
                        editText.setTextColor(getResources().getColor(R.color.text_light));
                    } else {
                        editText.setTextColor(getResources().getColor(R.color.text_dark));
                    }

                    add_parent_ll.addView(editText);
                    created_et_ids[i] = id_et+i;
                    }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        add_add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // spinner position is 0-based, record types start at 1
                int type = spinner.getSelectedItemPosition() + 1 ;
                // All behaviours are separated by , (comma) symbol
                String groups_fields_behaviour = getResources().getString(R.string.groups_fields_behavior);
                // For a card selection (position 4, type 5), this takes the fifth "@" segment of
                // the behaviour string.
                String compulsary_fields_behaviour = groups_fields_behaviour.split("@")[type-1];

                String[] fields_behaviour = compulsary_fields_behaviour.split(",");

                // check for compulsary fields are empty or not ;
                String compulsary_fields = getResources().getString(R.string.groups_fields_compulsary).split("@")[type-1];
                String[] compulsary_fields_a = compulsary_fields.split(",");

                Boolean compulsary_field_empty = false ;

                // Checks all six slots and skips empty ones (id 0). An empty required box marks
                // the form invalid. An empty optional box is filled with a single space, even when
                // another field fails the check.
                for (int i=0 ; i<6 ; i++)
                {

                    if (created_et_ids[i] != 0) {

                        EditText iterating_field_et = findViewById(created_et_ids[i]);
                        if (iterating_field_et.getText().toString().length() == 0 && compulsary_fields_a[i].equals("y")) {
                            compulsary_field_empty = true;
                        }

                    }

                    if (created_et_ids[i] != 0) {

                        EditText iterating_field_et = findViewById(created_et_ids[i]);
                        if (iterating_field_et.getText().toString().length() == 0 && compulsary_fields_a[i].equals("n")) {
                            iterating_field_et.setText(" ");
                        }

                    }

                }

                if (compulsary_field_empty == false) {

                    // all "other" field values are joined together with "_____"
                    String name, username, password, note, other;

                    name = username = password = note = other = "";

                    // Walks the behaviour list by field position, so behaviour entry i reads box
                    // created_et_ids[i]. A later field with the same tag overwrites an earlier
                    // one, except "other", which appends: other boxes holding "a" and "b" give
                    // "a_____b".
                    for (int i=0; i<fields_behaviour.length; i++){
                        switch (fields_behaviour[i]) {
                            case field_NAME:
                                EditText name_et = findViewById(created_et_ids[i]);
                                name = name_et.getText().toString();
                                break;
                            case field_USERNAME:
                                EditText username_et = findViewById(created_et_ids[i]);
                                username = username_et.getText().toString();
                                break;

                            case field_PASSWORD:
                                EditText password_et = findViewById(created_et_ids[i]);
                                password = password_et.getText().toString();
                                break;

                            case field_NOTE:
                                EditText note_et = findViewById(created_et_ids[i]);
                                note = note_et.getText().toString();
                                break;

                            case field_OTHER:
                                EditText other_et = findViewById(created_et_ids[i]);
                                if (!other.equals("")) {
                                    other += "_____";
                                }
                                other += other_et.getText().toString();
                                break;

                        }
                    }


                // Name, username, password and the joined other string are encrypted with the
                // master-password key, and the note is stored as typed. New records get the
                // favourite value FALSE, which is the int 1.
                Record record = new Record(type, encription.encrypt(name),
                        encription.encrypt(username), encription.encrypt(password), note, encription.encrypt(other), FALSE);
                db.createRecord(record);

                showMessege("Record Added", Toast.LENGTH_SHORT, 2);

                // all previously created et clearing their data to input new data
                for (int i=0 ; i<6 ; i++)
                {

                    // After saving, the boxes are cleared but the form stays open for another
                    // entry of the same group.
                    if (created_et_ids[i] != 0) {

                        EditText iterating_field_et = findViewById(created_et_ids[i]);
                            iterating_field_et.setText("");
                    }
                }

            }
            else {
                showMessege(getResources().getString(R.string.compulsary_field_error), Toast.LENGTH_SHORT, 1);
            }
            }
        });

        // Returns to previous_layout, the screen shown before the add form was opened.
        add_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                setLayout(previous_layout);

            }

        });


    }



    /**
     * type is a spinner position (0 for email), not a stored record type. When the position
     * differs from the current one, the add spinner's listener rebuilds the form for the new
     * group.
     */
    public void selectAddLayoutWithType(int type)
    {
        spinner.setSelection(type);
    }


    /**
     * Loads the record by id, selects its group in the modify spinner, builds a form filled with
     * the decrypted values and wires the save and cancel buttons. Showing the form is a separate
     * step, setLayout(L_MODIFY), which leaves this content as built.
     */
    public void setModifyLayout(int record_id)
    {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.group_name_array, android.R.layout.simple_list_item_1);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_modify.setAdapter(adapter);

        final Record old_record = db.readRecord(record_id);
        // Record types start at 1, so type 3 selects spinner position 2.
        spinner_modify.setSelection(old_record.getType() - 1 );


        // first id of the modify EditTexts
        final int low_id = 20 ;
        spinner_modify.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l)
            {
                if (modify_parent_ll.getChildCount() > 0) {
                    modify_parent_ll.removeAllViews();
                    created_et_ids_modify = new int[]{0,0,0,0,0,0};
                }

                // index parameter contains the index of selected item
                // i.e. 0 for first Group, 1 for second Group, 2 for third Group .....
                String[] fields = getResources().getString(R.string.groups_fields).split("@")[index].split(",");

                String[] fields_behaviour = getResources().getString(R.string.groups_fields_behavior).split("@")[index].split(",");


                String[] compulsary_fields = getResources().getString(R.string.groups_fields_compulsary).split("@")[index].split(",");

                // other_count numbers the "other" fields met so far, starting at 1. For behaviours
                // name, other, other, box 1 gets piece 1 of the joined value and box 2 gets piece
                // 2.
                int other_count = 1 ;


                for (int i=0;i<fields.length;i++)
                {
                    String field_name = fields[i] , field_behaviour = fields_behaviour[i] ;
                    // Values always come from old_record, so choosing a different group maps the
                    // stored values onto the new group's fields by behaviour tag.
                    String field_value = getFieldValue(old_record, field_behaviour, other_count);

                    if (field_behaviour.equals(field_OTHER)) {
                        other_count++;
                    }

                    DrawerLayout.LayoutParams LLParams = new DrawerLayout.LayoutParams( DrawerLayout.LayoutParams.MATCH_PARENT , DrawerLayout.LayoutParams.WRAP_CONTENT);

                    TextView textView = new TextView(getApplicationContext());
                    textView.setLayoutParams(LLParams);
                    textView.setTextColor(getResources().getColor(color_list[index]));

                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.detail_field_heading_size));
                    if (compulsary_fields[i].equals("y")) {
                        textView.setText(field_name + " *");
                    } else {
                        textView.setText(field_name);
                    }
                    modify_parent_ll.addView(textView);


                    EditText editText = new EditText(getApplicationContext());

                    // Modify boxes use ids 20+i, kept apart from the add form's 10+i.
                    editText.setId(low_id+i);
                    editText.setText(field_value);
                    editText.setLayoutParams(LLParams);
                    editText.getBackground().setColorFilter(getResources().getColor(color_list[index]), PorterDuff.Mode.SRC_ATOP);

                    if (theme.equals("Light")) {
                        editText.setTextColor(getResources().getColor(R.color.text_light));
                    } else {
                        editText.setTextColor(getResources().getColor(R.color.text_dark));
                    }

                    modify_parent_ll.addView(editText);
                    created_et_ids_modify[i] = low_id+i;

                    }



            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        modify_modify_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The saved type is the group now selected, so changing the spinner moves the
                // record to another group.
                int type = spinner_modify.getSelectedItemPosition() + 1 ;

                String[] fields = getResources().getString(R.string.groups_fields).split("@")[type-1].split(",");

                String[] fields_behaviour = getResources().getString(R.string.groups_fields_behavior).split("@")[type-1].split(",");

                // check for compulsary fields are empty or not ;
                String compulsary_fields = getResources().getString(R.string.groups_fields_compulsary).split("@")[type-1];
                String[] compulsary_fields_a = compulsary_fields.split(",");

                Boolean compulsary_field_empty = false ;

                // Same validation and space padding as the add form, applied to the modify boxes.
                for (int i=0 ; i<6 ; i++)
                {

                    if (created_et_ids_modify[i] != 0) {

                        EditText iterating_field_et = findViewById(created_et_ids_modify[i]);
                        if (iterating_field_et.getText().toString().length() == 0 && compulsary_fields_a[i].equals("y")) {
                            compulsary_field_empty = true;
                        }

                    }

                    if (created_et_ids_modify[i] != 0) {

                        EditText iterating_field_et = findViewById(created_et_ids_modify[i]);
                        if (iterating_field_et.getText().toString().length() == 0 && compulsary_fields_a[i].equals("n")) {
                            iterating_field_et.setText(" ");
                        }

                    }

                }

                if (compulsary_field_empty == false) {

                    String name, username, password, note, other;

                    name = username = password = note = other = "";

                    for (int i = 0; i < fields_behaviour.length; i++) {
                        switch (fields_behaviour[i]) {
                            case field_NAME:
                                EditText name_et = findViewById(created_et_ids_modify[i]);
                                name = name_et.getText().toString();
                                break;
                            case field_USERNAME:
                                EditText username_et = findViewById(created_et_ids_modify[i]);
                                username = username_et.getText().toString();
                                break;

                            case field_PASSWORD:
                                EditText password_et = findViewById(created_et_ids_modify[i]);
                                password = password_et.getText().toString();
                                break;

                            case field_NOTE:
                                EditText note_et = findViewById(created_et_ids_modify[i]);
                                note = note_et.getText().toString();
                                break;

                            case field_OTHER:
                                EditText others_et = findViewById(created_et_ids_modify[i]);
                                if (!other.equals("")) {
                                    other += "_____";
                                }
                                other += others_et.getText().toString();
                                break;

                        }
                    }

                    // The favourite flag is kept from the stored record. Everything else comes
                    // from the form and is encrypted as on the add path, with the note left as
                    // typed.
                    Record record = new Record(type, encription.encrypt(name),
                            encription.encrypt(username), encription.encrypt(password), note,
                            encription.encrypt(other), old_record.getFavourite());

                    // Overwrites the record with the same id, then returns to the screen the form
                    // was opened from.
                    db.updateRecord(record_id, record);


                    showMessege("Record Updated", Toast.LENGTH_SHORT, 2);
                    setLayout(previous_layout);
                }
                    else {
                        showMessege(getResources().getString(R.string.compulsary_field_error), Toast.LENGTH_SHORT, 1);
                    }

            }
        });

        // Leaves the stored record unchanged and returns to the previous screen.
        modify_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                setLayout(previous_layout);
            }
        });

    }

    // value of a record field for the given behaviour; other_count picks which of the joined "other" values
    private String getFieldValue(Record record, String field_behaviour, int other_count)
    {
        // Name, username and password are decrypted, and the note is returned as stored. For
        // "other", the decrypted string is split on "_____" and the piece at position other_count
        // is returned, so "a_____b" with other_count 2 gives "b". A count past the last piece, or
        // an unknown tag, gives an empty string.
        switch (field_behaviour) {
            case field_NAME:
                return encription.decrypt(record.getName());

            case field_USERNAME:
                return encription.decrypt(record.getUsername());

            case field_PASSWORD:
                return encription.decrypt(record.getPassword());

            case field_NOTE:
                return record.getNote();

            case field_OTHER:
                String[] other_array = encription.decrypt(record.getOther()).split("_____");
                if (other_count-1 < other_array.length) {
                    return other_array[other_count-1];
                }
                break;
        }
        return "";
    }


    /**
     * Asks for storage permission when the screen opens and again on each backup attempt, then
     * checks the input before handing off to BackupRestore.
     */
    public void setBackup()
    {
        if (ContextCompat.checkSelfPermission(getBaseContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            reqPermissionWrite();
        }

        backup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (ContextCompat.checkSelfPermission(getBaseContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    reqPermissionWrite();
                }
                else {

                    Boolean error_found = false;

                    // backup location type for the selected radio button
                    int location = 1;
                    int selected_b_id = backup_location_rgroup.getCheckedRadioButtonId();

                    // Only the b_l_ad1 button means location 1; any other state, including no
                    // button checked, means location 2.
                    if (selected_b_id == R.id.b_l_ad1) {
                        location = 1;
                    } else {
                        location = 2;
                    }

                    String backup_password = "", file_name = "MyPasswords";
                    // Lists the files already at the chosen location so a duplicate name can be
                    // refused before anything is written.
                    backupRestore.loadFileList(location);
                    String[] file_list = backupRestore.getFileList();

                    // A password is required only when the checkbox is ticked. Each failed check
                    // shows its own message, so several messages can appear for one attempt.
                    if (b_use_p_cb.isChecked()) {
                        if (b_pass_et.getText().toString().length() == 0) {
                            showMessege("Enter password", Toast.LENGTH_SHORT, 1);
                            error_found = true;
                        } else {
                            backup_password = b_pass_et.getText().toString();
                        }
                    }

                    if (b_file_name_et.getText().toString().length() == 0) {
                        showMessege("Enter file name", Toast.LENGTH_SHORT, 1);
                        error_found = true;

                    } else {


                        file_name = b_file_name_et.getText().toString();

                        // Names are compared with ".spbf" appended, so typing MyPasswords clashes
                        // with an existing MyPasswords.spbf. The comparison is case-sensitive.
                        for (int i = 0; i < file_list.length; i++) {
                            if ((file_name + file_extention).equals(file_list[i])) {

                                error_found = true;
                                showMessege("This file name is already exists.", Toast.LENGTH_SHORT, 1);

                            }
                        }


                    }

                    if (error_found == false) {

                        // The two doBackup calls differ only in the optional backup password.
                        if (b_use_p_cb.isChecked()) {
                            backupRestore.doBackup(MainActivity.this, location, file_name, backup_password);
                        } else {
                            backupRestore.doBackup(MainActivity.this, location, file_name);
                        }
                    }
                }
        }
    });

        // The password box is visible only while the checkbox is ticked.
        b_use_p_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b_use_p_cb, boolean checked) {
                if (checked)
                {
                    b_pass_et.setVisibility(View.VISIBLE);
                }
                else
                {
                    b_pass_et.setVisibility(View.GONE);
                }
            }
        });


    }

    /**
     * Extension of backup files, used to spot duplicate backup names and to decide whether a
     * chosen restore file is shown in the label.
     */
    String file_extention = ".spbf" ;
    /**
     * Wires file selection and the restore button. Locations 1 and 2 list the backups there in a
     * dialog. Location 3, used when neither of those buttons is checked, opens the system document
     * picker, whose result arrives in onActivityResult.
     */
    public void setRestore()
    {
        if (ContextCompat.checkSelfPermission(getBaseContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            reqPermissionWrite();
        }

        restore_select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (ContextCompat.checkSelfPermission(getBaseContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    reqPermissionWrite();
                }
                else
                {
                    // location type 3 picks the file with a file chooser
                    int location = 3;

                    switch (restore_location_rgroup.getCheckedRadioButtonId()) {
                        case R.id.r_l_ad1:
                            location = 1;
                            break;
                        case R.id.r_l_ad2:
                            location = 2;
                            break;

                    }

                    // The path type is recorded for every location, including 3, so BackupRestore
                    // matches the source the user picks next.
                    backupRestore.setPathType(location);

                    if (location != 3) {
                        backupRestore.loadFileList(location);

                        // After the dialog closes, the label shows the chosen name only if it
                        // contains ".spbf"; otherwise it shows just the heading.
                        Dialog dialog = backupRestore.getDialog(1000);
                        dialog.show();

                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {

                                String selectedFileName = backupRestore.getSelectedFileName();
                                if (selectedFileName.contains(file_extention)) {
                                    restore_selected_file_tv.setText("Selected File:\n" + selectedFileName);
                                } else {
                                    restore_selected_file_tv.setText("Selected File:");
                                }

                            }
                        });
                    } else {
                        // to call file chooser application
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        // The picker accepts any MIME type, and its result comes back to
                        // onActivityResult under FILE_CHOOSE_INTENT_CODE.
                        intent.setType("*/*");
                        intent.putExtra("filechooser", FILE_CHOOSE_INTENT_CODE);
                        startActivityForResult(intent, FILE_CHOOSE_INTENT_CODE);
                    }
                }
            }
        });

        restore_restore_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores from whatever file name BackupRestore holds at the time, whether it
                // came from the dialog or from the document picker.
                backupRestore.doRestore();
            }
        });

    }


    /**
     * Request code that onActivityResult matches to recognise the document picker's result.
     */
    final int FILE_CHOOSE_INTENT_CODE = 33 ;

    /**
     * Uses only picker results with RESULT_OK and data. The label shows the URI's path part, while
     * BackupRestore receives the full URI string, because a document URI's path is not a file
     * system path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {

        if (requestCode == FILE_CHOOSE_INTENT_CODE) {
            if (resultCode == RESULT_OK) {
                if (resultIntent != null) {
                    Uri uri = resultIntent.getData();
                    File file = new File(uri.getPath());//create path from uri
                    final String path = file.getAbsolutePath();
                    restore_selected_file_tv.setText("Selected File:\n" + path);
                    backupRestore.setSelectedFileName(uri.toString());
                }
            }
        }
    }

    /**
     * Attaches the about screen's buttons. Each link button opens a URL from string resources in a
     * new task, and share sends the app message as plain text through a chooser. Running again on
     * a later visit replaces the same listeners.
     */
    public void setInfo()
    {

        info_pp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String link = getResources().getString(R.string.privacy_policy_link);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
            }
        });
        info_rate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String link = getResources().getString(R.string.app_link);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
            }
        });
        info_share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // We can share any data string with other applications
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String share_message = getResources().getString(R.string.share_app_message);
                shareIntent.putExtra(Intent.EXTRA_TEXT, share_message);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Try a new app 'Password'");
                startActivity(Intent.createChooser(shareIntent, "Share this App..."));
            }
        });
        info_app_ad_or.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String link = getResources().getString(R.string.or_app_ad_url);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
            }
        });

        info_app_ad_psychrometry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String link = getResources().getString(R.string.psychrometry_app_ad_url);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
            }
        });
        info_app_ad_unitconverter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String link = getResources().getString(R.string.unitconverter_app_ad_url);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
            }
        });


    }


    /**
     * Runs only on API 23 and above. Asks again after an ordinary denial too, so backup and restore
     * can still get storage access.
     */
    public void reqPermissionWrite() {
        // Permission is not granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // Request code 1. The system shows its permission dialog, and the calling screen
                // carries on without waiting for the answer.
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);

            }
        }
    }

    /**
     * Turns on modal multi-select for a list with a contextual action bar. Selections are mirrored
     * in the given adapter, and the delete action removes the selected records through it.
     */
    private void setMultipleSelect(final ListView listView, final ListViewAdapter listViewAdapter)
    {
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener()
        {
            // Each check change toggles that position in the adapter, keeping its selection in
            // step with the list's checked items.
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // show the number of checked items as the title
                mode.setTitle(listView.getCheckedItemCount()+"Selected");
                // Calls toggleSelection method from listViewAdapter Class
                listViewAdapter.toggleSelection(position);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                //Inflate the menu for the CAB
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.multiple_actions, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId())
                {
                    case R.id.multiple_delete:

                        // Calls getSelectedIds method from ListViewAdapter Class
                        SparseBooleanArray selected = listViewAdapter.getSelectedItemIds();

                        // Captures all selected ids with a loop
                        for (int i = (selected.size() - 1); i >= 0; i--) {
                            if (selected.valueAt(i)) {
                                listViewAdapter.doDeleteRecord(selected.keyAt(i));
                            }
                        }
                        // Close CAB
                        mode.finish();
                        return true;

                    default:
                        return false;
                }

            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clears the adapter's selection whenever the action bar closes, after a delete or
                // a cancel.
                listViewAdapter.removeSelection();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu did not change after creation.
                return false;
            }
        });
    }


    /**
     * Parallel help arrays with one entry per topic, 14 in all: a heading string, a content string
     * whose parts are split on "@", and that topic's images, which may be none. All three must
     * keep the same length and order.
     */
    int[] headings = {R.string.h_1, R.string.h_2, R.string.h_3, R.string.h_4, R.string.h_5, R.string.h_6,
            R.string.h_7, R.string.h_8, R.string.h_9, R.string.h_10, R.string.h_11, R.string.h_12,
            R.string.h_13, R.string.h_14
    };

    int[] contents = {
            R.string.h_1_d,       R.string.h_2_d,           R.string.h_3_d,           R.string.h_4_d,       R.string.h_5_d,
            R.string.h_6_d,       R.string.h_7_d,    R.string.h_8_d,
            R.string.h_9_d,   R.string.h_10_d,   R.string.h_11_d,   R.string.h_12_d,   R.string.h_13_d,   R.string.h_14_d


    } ;

    int[][] img_ids = {
            {R.drawable.h1i1},      {},                 {R.drawable.h3i1},      {},                 {R.drawable.h5i1},
            {R.drawable.h6i1},      {R.drawable.h7i2},    {},
            {R.drawable.h9}, {R.drawable.h10},         {},                     {},                     {},                     {R.drawable.h14i1}


    } ;

    /**
     * Rebuilds the help list on every visit: it clears help_main_ll, then adds one expandable
     * topic view per heading, numbered from 1, so the first heading reads "1. " followed by the
     * h_1 text.
     */
    private void setHelp()
    {

        Runnable r1 = new Runnable() {
            @Override
            public void run() {

                help_main_ll.removeAllViews();

                for (int i = 0; i < headings.length; i++) {
                    ExpandableHelpTopicView expandableHelpTopicView = new ExpandableHelpTopicView(MainActivity.this);
                    expandableHelpTopicView.setHeading((i + 1) + ". " + getResources().getString(headings[i]));
                    expandableHelpTopicView.setContentAndOnClickEvent(getResources().getString(contents[i]).split("@"), img_ids[i]);

                    help_main_ll.addView(expandableHelpTopicView);


                }
            }
        };

        // run() executes on the calling thread
        new Thread(r1).run();
    }

    /**
     * Turns the title back on after onCreate disabled it and sets the text; standard navigation
     * mode keeps the bar free of tabs and list navigation.
     */
    public void setActionBarName (String navmenu_name)
    {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(navmenu_name);

    }


    /**
     * LENGTH_LONG is kept, and any other duration becomes LENGTH_SHORT.
     */
    public void showMessege(String message, int duration, int allign)
    {
        Toast.makeText(this, message, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Int values for a record's favourite flag: FALSE is 1 and TRUE is 0. New records are saved
     * with FALSE.
     */
    int FALSE = 1, TRUE=0 ;

    ///////////////////////////////////////// Search Execution /////////////////////////////////////

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Submitting adds nothing, because filtering already happens as the text changes;
        // returning true marks the event as handled.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Filters the adapter of the list shown now, so a search on a group screen covers only
        // that group's records. The first setLayout(L_HOME) in onCreate creates this adapter
        // before the options menu exists.
        all_records_adapter.getFilter().filter(query);

        return true;
    }



    ///////////////////////////////////////////ads///////////////////////////////////////////////////////


    private void showBannerAd() {
        // Builds a default request; the listener set in onCreate shows or hides the banner
        // depending on the result.
        AdRequest adRequest = new AdRequest.Builder().build();
        mBannerAd.loadAd(adRequest);
    }

    /**
     * Creates the interstitial with the unit id from resources. Closing it switches to the home
     * layout, which completes the back press that showed it. A failed load leaves it unloaded, and
     * showIntAd then goes home directly.
     */
    private InterstitialAd createNewIntAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                setLayout(L_HOME);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });

        return interstitialAd;
    }


    /**
     * Shows the interstitial after the overlay delay when it is loaded; otherwise it goes home at
     * once so the back press still takes effect.
     */
    private void showIntAd() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            showInterstitialAdAfterLoadingAnimation();
        } else {
            setLayout(L_HOME);
        }
    }

    /**
     * Starts an asynchronous load with a default request; isLoaded becomes true only once the load
     * completes.
     */
    private void loadIntAd() {
        AdRequest interstitialRequest =
                new AdRequest.Builder().build();
        mInterstitialAd.loadAd(interstitialRequest);
    }
}
