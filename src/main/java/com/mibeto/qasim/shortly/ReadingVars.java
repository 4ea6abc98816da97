/*
 * Static holders for the reading screen's views, so background tasks can update them; ReadingPage
 * assigns them in onCreate before any task runs.
 */
package com.mibeto.qasim.shortly;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ReadingVars {

    static TextView promptLabel;
    static TextView prompt;
    static TextView author;
    static TextView story;
    static ImageButton closeButton;
    static ImageButton sharebutton;
    static ImageButton nextStorybtn;
    static ProgressBar progressBar;
    static View line1;
    static View line2;

}
