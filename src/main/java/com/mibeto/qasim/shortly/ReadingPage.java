/*
 * Shows one story, fetched in the background: either a specific story named by an incoming link or
 * a random one for the length chosen on the main screen. onCreate parses the link's mins and story
 * query values into MainActivity's static fields and publishes its views through ReadingVars. init
 * then wires the buttons and starts the matching task, which fills those shared views when it
 * finishes. The next button loads another random story in place, share builds a link with the same
 * query names this screen parses, and closing or going back plays the slide-down exit.
 */
package com.mibeto.qasim.shortly;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ReadingPage extends Activity{

    NestedScrollView scrollView;
    Uri data;

    private Tracker mTracker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.readingpage);

        Intent intent = getIntent();

        // getData is null when the screen is opened from MainActivity, and that null later selects
        // getStory over getStoryFromLink.
        data = intent.getData();

        if (data != null && data.isHierarchical()) {

            // Both values must be present before either is parsed; a link ending in
            // ?mins=3&story=42 sets minsfromLink to 3 and idfromLink to 42.
            if (data.getQueryParameter("mins") != null && data.getQueryParameter("story") != null){

                MainActivity.minsfromLink = Integer.parseInt(data.getQueryParameter("mins"));
                MainActivity.idfromLink = Integer.parseInt(data.getQueryParameter("story"));

            }
        }

        // These views must be in ReadingVars before init runs, because init starts a task whose
        // onPreExecute immediately changes their visibility.
        ReadingVars.progressBar = findViewById(R.id.progressBar);
        ReadingVars.progressBar.setVisibility(View.GONE);
        ReadingVars.line1 = findViewById(R.id.view);
        ReadingVars.line2 = findViewById(R.id.view2);

        init();

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate, so for a link the task's onPreExecute has already copied
        // minsfromLink into mins; a three-minute story is reported as "Story Page 3".
        mTracker.setScreenName("Story Page " + MainActivity.mins);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void init(){
        ReadingVars.promptLabel = findViewById(R.id.promptLabel);
        ReadingVars.prompt = findViewById(R.id.prompt);
        ReadingVars.author = findViewById(R.id.author);
        ReadingVars.story = findViewById(R.id.story);
        ReadingVars.closeButton = findViewById(R.id.closeButton);
        ReadingVars.sharebutton = findViewById(R.id.share);
        ReadingVars.nextStorybtn = findViewById(R.id.nextstory);

        scrollView = findViewById(R.id.nestedScrollView);

        // Gives the same press feedback as the main screen's read button, with ACTION_CANCEL added
        // so the icon is restored when the gesture is aborted; returning false lets the click
        // still fire.
        ReadingVars.sharebutton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        ReadingVars.sharebutton.setImageAlpha(127);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        ReadingVars.sharebutton.setImageAlpha(255);
                        break;
                }
                return false;
            }
        });

        ReadingVars.nextStorybtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        ReadingVars.nextStorybtn.setImageAlpha(127);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        ReadingVars.nextStorybtn.setImageAlpha(255);
                        break;
                }
                return false;
            }
        });

        ReadingVars.sharebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharePage= new Intent(android.content.Intent.ACTION_SEND);
                sharePage.setType("text/plain");

                String url = "https://stories.example";
                String folder = "read";
                String minsfolder = "?mins=";
                String storyfolder = "&story=";
                // Built from the current static mins and id, so with mins 3 and id 42 the text
                // ends in read/?mins=3&story=42, the same query names onCreate reads back from an
                // incoming link.
                String shareBodyText = ("Check out this thrilling short story from Shortly!\n\n" + url + "/" + folder + "/" + minsfolder + String.valueOf(MainActivity.mins) + storyfolder + MainActivity.id);

                sharePage.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(sharePage, "Share this story!"));
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Shared")
                        .setAction("Shared (Android)")
                        .setLabel("Share button clicked (Android)")
                        .build());
            }
        });

        ReadingVars.nextStorybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls to the top first so the next story starts at its beginning; the task
                // then blanks the views and fetches a random story using the current static length
                // and key.
                scrollView.fullScroll(View.FOCUS_UP);
                getStory getStory = new getStory(ReadingPage.this);
                getStory.execute();
            }
        });

        Typeface Georgia = Typeface.createFromAsset(getAssets(), "fonts/Georgia.ttf");
        Typeface GeorgiaItalic = Typeface.createFromAsset(getAssets(), "fonts/Georgia-Italic.ttf");
        ReadingVars.promptLabel.setTypeface(GeorgiaItalic);
        ReadingVars.prompt.setTypeface(Georgia);
        ReadingVars.author.setTypeface(GeorgiaItalic);
        ReadingVars.story.setTypeface(Georgia);

        ReadingVars.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // backAnim comes after finish so that its transition override applies to this
                // exit.
                finish();
                backAnim();
            }
        });

        // Any link data chooses the link task, even when the query lacked mins or story.
        if (data != null) {
            getStoryFromLink getStoryFromLink = new getStoryFromLink(ReadingPage.this);
            getStoryFromLink.execute();
        }
        else {
            getStory getStory = new getStory(ReadingPage.this);
            getStory.execute();
        }
    }

    private void backAnim(){
        overridePendingTransition(R.anim.dont_slide, R.anim.slide_down);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backAnim();
    }
}
