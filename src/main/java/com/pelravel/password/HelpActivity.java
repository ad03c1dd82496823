/*
 * Builds the help screen and puts an interstitial ad in front of leaving it. onCreate applies the
 * stored theme, inflates the layout, fills it with one HelpTopicView per topic from three parallel
 * resource arrays, and starts loading an interstitial. The back button and the action bar's up
 * arrow both go through showIntAd, which shows the ad if it has finished loading and otherwise
 * finishes at once. When a shown ad is closed, its listener finishes the activity.
 */
package com.pelravel.password;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class HelpActivity extends AppCompatActivity {
	LinearLayout help_main_ll;
	ImageButton help_close_btn;

    private InterstitialAd mInterstitialAd;
    private AdView mBannerAd;


    /**
     * headings, contents and img_ids are read with the same index, and setHelpTopics loops over
     * headings.length, so the other two arrays need at least as many entries.
     */
    int[] headings = new int[]{
            R.string.h_1,
            R.string.h_2,
            R.string.h_3,
            R.string.h_4,
            R.string.h_5,
            R.string.h_6,
            R.string.h_7,
            R.string.h_8,
            R.string.h_9,
            R.string.h_10,
            R.string.h_11,
            R.string.h_12,
            R.string.h_13,
            R.string.h_14,
    };

    int[] contents = new int[]{
            R.string.h_1_d,
            R.string.h_2_d,
            R.string.h_3_d,
            R.string.h_4_d,
            R.string.h_5_d,
            R.string.h_6_d,
            R.string.h_7_d,
            R.string.h_8_d,
            R.string.h_9_d,
            R.string.h_10_d,
            R.string.h_11_d,
            R.string.h_12_d,
            R.string.h_13_d,
            R.string.h_14_d,
    };

    /**
     * An empty inner array gives that topic no pictures.
     */
    int[][] img_ids = new int[][]{
            new int[]{R.drawable.h1i1},
            new int[]{},
            new int[]{R.drawable.h3i1},
            new int[]{},
            new int[]{R.drawable.h5i1},
            new int[]{R.drawable.h6i1},
            new int[]{R.drawable.h7i2},
            new int[]{},
            new int[]{R.drawable.h9},
            new int[]{R.drawable.h10},
            new int[]{},
            new int[]{},
            new int[]{},
            new int[]{R.drawable.h14i1},
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String theme = sharedPreferences.getString("theme", "Light");
        // Only the exact value "Dark" picks the dark style, and anything else, including the
        // missing-key default, is light. The theme is set before super.onCreate and setContentView
        // so the inflated views take its attributes.
        if (theme.equals("Dark")) {
            setTheme(R.style.AppTheme_customDark);
        } else {
            setTheme(R.style.AppTheme_customLight);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
		help_main_ll = findViewById(R.id.help_main_ll);
		setHelpTopics();

        mInterstitialAd = createNewIntAd();
        loadIntAd();
	}

    @Override
    public void onBackPressed() {

        //if Ad is loaded show Ad else finish()

        showIntAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            // Leaving through the up arrow takes the same ad-then-finish path as the back button.
            showIntAd();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

	private void setHelpTopics() {
		final int len = headings.length;

		for (int i = 0; i < len; i++) {
			HelpTopicView helpTopicView = new HelpTopicView(this);

            // Topics are numbered from one, so index 0 shows as "1. " before its heading.
            helpTopicView.setHeading((i+1) + ". " + getResources().getString(headings[i]));
            // Each description string is split on "@" into paragraphs, and HelpTopicView fills one
            // slot per piece.
            helpTopicView.setContents(getResources().getString(contents[i]).split("@"));
            helpTopicView.setImages(img_ids[i]);

			help_main_ll.addView(helpTopicView);
		}
	}

    private void showBannerAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        mBannerAd.loadAd(adRequest);
    }

    private InterstitialAd createNewIntAd(){
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                //close the current activity
                HelpActivity.this.finish();
            }
        });
        return interstitialAd;
    }

    private void showIntAd(){
        // If the ad is still loading or failed to load, the screen closes right away instead of
        // waiting.
        if(mInterstitialAd != null && mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }else{
            //finish the current activity
            this.finish();
        }
    }

    private void loadIntAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

}
