/*
 * Lets the user pick a reading length of one, three or five minutes, then opens the story screen
 * with a slide-up animation. The three choice buttons work as a single-choice group through their
 * selected state. The first pick enables the read button, which starts greyed out and inert. The
 * chosen length, its preference key and its default id list go into static fields that
 * ReadingPage, getStory and getStoryFromLink read later, so these statics, not Intent extras,
 * carry the choice between screens.
 */
package com.mibeto.qasim.shortly;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MainActivity extends AppCompatActivity{

    ViewGroup layout;
    ImageButton one;
    ImageButton three;
    ImageButton five;
    ImageButton readbutton;

    /**
     * These statics are shared across activities and tasks. mins, idkey and defidkey are set here
     * on launch and overwritten by getStoryFromLink for shared links; id is filled in by whichever
     * task last loaded a story.
     */
    static int mins;
    static int id;
    static String idkey;
    static String defidkey;
    static int minsfromLink;
    static int idfromLink;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Resource booleans fix the orientation per device configuration; when neither is true the
        // orientation is left unrestricted.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
        else if (getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        init();
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Main Page");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Makes the read button usable once any length is chosen. It runs on every choice click, and
     * each call replaces the previous touch listener rather than adding another.
     */
    private void readButtonOn(){
        readbutton.setImageAlpha(255);
        readbutton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dims to half opacity while pressed and restores on release; returning false
                // leaves the event unconsumed so the click listener still fires.
                if(event.getAction()==MotionEvent.ACTION_DOWN)
                {
                    readbutton.setImageAlpha(127);
                }
                if(event.getAction()==MotionEvent.ACTION_UP)
                {
                    readbutton.setImageAlpha(255);
                }
                return false;
            }
        });
        readbutton.setEnabled(true);
    }

    private void init(){

        TextView redditText = findViewById(R.id.redditText);
        TextView mainText = findViewById(R.id.mainText);

        one = findViewById(R.id.one);
        three = findViewById(R.id.three);
        five = findViewById(R.id.five);
        readbutton = findViewById(R.id.readbutton);
        // Disabled and dimmed until a length is chosen, so getStoryPage does not run before one of
        // the three buttons has been selected.
        readbutton.setEnabled(false);
        readbutton.setImageAlpha(127);


        Typeface HNLight = Typeface.createFromAsset(getAssets(), "fonts/HN-Thin.ttf");

        redditText.setTypeface(HNLight);
        mainText.setTypeface(HNLight);

        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting one button clears the other two, keeping exactly one selected for the
                // getters below.
                readButtonOn();
                one.setSelected(true);
                three.setSelected(false);
                five.setSelected(false);
            }
        });

        three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readButtonOn();
                one.setSelected(false);
                three.setSelected(true);
                five.setSelected(false);
            }
        });

        five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readButtonOn();
                one.setSelected(false);
                three.setSelected(false);
                five.setSelected(true);
            }
        });

        readbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStoryPage();
            }
        });

    }

    private void getStoryPage(){
        Intent intent = new Intent(getApplicationContext(), ReadingPage.class);
        // startActivity only posts the launch, so the statics assigned after it are already set
        // when ReadingPage's onCreate reads them later on the main thread.
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.dont_slide);
        mins = getSelectedminutes();
        idkey = getSelectedIdkey();
        defidkey = getDefIdkey();

    }

    /**
     * Returns 1, 3 or 5 for the selected button and also sets idkey as a side effect; with nothing
     * selected the previous static value is returned unchanged.
     */
    public int getSelectedminutes(){
        if (one.isSelected()){
            mins = 1;
            idkey = "idsread1";
        }
        else if (three.isSelected()){
            mins = 3;
            idkey = "idsread3";
        }
        else if (five.isSelected()){
            mins = 5;
            idkey = "idsread5";
        }
        return mins;
    }

    public String getSelectedIdkey(){
        if (one.isSelected()){
            idkey = "idsread1";
        }
        else if (three.isSelected()){
            idkey = "idsread3";
        }
        else if (five.isSelected()){
            idkey = "idsread5";
        }
        return idkey;
    }

    /**
     * Picks the comma-terminated default id list for the chosen length. getStory uses it as the
     * fallback when nothing is stored under idkey yet, and getStoryFromLink repeats the same three
     * pairings.
     */
    public String getDefIdkey(){
        if (one.isSelected()){
            defidkey = "282,";
        }
        else if (three.isSelected()){
            defidkey = "422,";
        }
        else if (five.isSelected()){
            defidkey = "170,";
        }
        return defidkey;
    }
}
