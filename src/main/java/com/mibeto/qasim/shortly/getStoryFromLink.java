/*
 * Loads the specific story named by a shared link and shows it in the ReadingVars views.
 * onPreExecute copies the link's length into MainActivity.mins and sets idkey and defidkey the
 * same way MainActivity does for its buttons, so later next-story and share actions behave as if
 * that length had been chosen. setJSON then fetches the story by length and id on a background
 * thread, and onPostExecute fills the text or shows an error. Unlike getStory, it neither reads
 * nor updates the list of read ids.
 */
package com.mibeto.qasim.shortly;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class getStoryFromLink extends AsyncTask<Void, Void, Void>{

    ProgressDialog progressDialog;
    JSONObject story;
    Context context;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String idsread;
    Random rand;

    public getStoryFromLink(Context context){
        this.context = context;
    }

    @Override
    protected void onPreExecute(){
        ReadingVars.line1.setVisibility(View.INVISIBLE);
        ReadingVars.line2.setVisibility(View.INVISIBLE);
        ReadingVars.progressBar.setVisibility(View.VISIBLE);
        ReadingVars.nextStorybtn.setVisibility(View.INVISIBLE);
        ReadingVars.sharebutton.setVisibility(View.INVISIBLE);

        // A length other than 1, 3 or 5 leaves idkey and defidkey at their earlier values.
        MainActivity.mins = MainActivity.minsfromLink;

        if(MainActivity.minsfromLink == 1) {
            MainActivity.idkey = "idsread1";
            MainActivity.defidkey = "282,";
        }
        if(MainActivity.minsfromLink == 3) {
            MainActivity.idkey = "idsread3";
            MainActivity.defidkey = "422,";
        }
        if(MainActivity.minsfromLink == 5) {
            MainActivity.idkey = "idsread5";
            MainActivity.defidkey = "170,";
        }

        super.onPreExecute();

    }

    private boolean isNetworkAvailable(){
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Checked only after the fetch; if the request or parse failed, story is null, the lookups
        // throw into the catch, and the generic error is shown.
        if (isNetworkAvailable()){
            try {
                ReadingVars.prompt.setText(story.get("prompt").toString());
                ReadingVars.story.setText(story.get("content").toString());
                ReadingVars.promptLabel.setText("Writer's Prompt");
                ReadingVars.author.setText("Author: " + story.get("author").toString());
                ReadingVars.progressBar.setVisibility(View.GONE);
                ReadingVars.line1.setVisibility(View.VISIBLE);
                ReadingVars.line2.setVisibility(View.VISIBLE);
                ReadingVars.nextStorybtn.setVisibility(View.VISIBLE);
                ReadingVars.sharebutton.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
                ReadingVars.author.setText("An error has occured. Please try again.");
                ReadingVars.progressBar.setVisibility(View.GONE);
            }
        }
        else {
            ReadingVars.author.setText("Cannot connect to internet. Please try again.");
            ReadingVars.progressBar.setVisibility(View.GONE);
        }
        super.onPostExecute(aVoid);
    }

    @Override
    protected Void doInBackground(Void... params) {
        setJSON();

        return null;
    }

    public void setJSON(){

        // The path is /story/<mins>/<id>/, for example /story/3/42/ for a link with mins 3 and
        // story 42.
        String url = "http://stories.example:8000/story/" + MainActivity.minsfromLink + "/" + MainActivity.idfromLink + "/";
        try {
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .addHeader("content-type", "application/json")
                    .build();

            Response response = client.newCall(request).execute();
            String myjson = response.body().string();

            Log.d("tagg", myjson);

            // The reply is parsed as a single JSON object, not as an array as in getStory.
            story = new JSONObject(myjson);

            // Sets the shared id so the share button rebuilds a link to this same story.
            MainActivity.id = Integer.valueOf(story.get("id").toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
