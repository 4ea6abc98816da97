/*
 * Fetches a random story of the selected length in the background and shows it in the views held
 * by ReadingVars. onPreExecute, on the main thread, blanks the text, shows the spinner and reads
 * the comma-separated list of already-read story ids from default preferences. setJSON sends that
 * list to the server and appends the returned id to it. onPostExecute then fills the text or shows
 * an error. MainActivity.mins, idkey and defidkey must be set before execute, and MainActivity.id
 * is updated for the share button.
 */
package com.mibeto.qasim.shortly;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class getStory extends AsyncTask<Void, Void, Void>{

    ProgressDialog progressDialog;
    JSONObject story;
    Context context;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String idsread;
    Random rand;

    public getStory(Context context){
        this.context = context;
    }

    @Override
    protected void onPreExecute(){
        ReadingVars.line1.setVisibility(View.INVISIBLE);
        ReadingVars.line2.setVisibility(View.INVISIBLE);
        ReadingVars.prompt.setText(" ");
        ReadingVars.story.setText(" ");
        ReadingVars.author.setText(" ");
        ReadingVars.promptLabel.setText(" ");
        ReadingVars.progressBar.setVisibility(View.VISIBLE);
        ReadingVars.nextStorybtn.setVisibility(View.INVISIBLE);
        ReadingVars.sharebutton.setVisibility(View.INVISIBLE);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();

        // Falls back to defidkey when nothing is stored under idkey yet, for example "282," for
        // the one-minute list.
        idsread = preferences.getString(MainActivity.idkey, MainActivity.defidkey);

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
        // Connectivity is checked only after the fetch has finished; if the request had failed,
        // story is still null, the lookup below throws into the catch, and the generic error is
        // shown.
        if (isNetworkAvailable()){
            try {
                // A prompt of "finished" resets the stored list under idkey to its default and
                // shows an error instead of a story.
                if ("finished".equals(story.get("prompt").toString())){
                    editor.putString(MainActivity.idkey, MainActivity.defidkey);
                    editor.apply();
                    ReadingVars.author.setText("An error has occured. Please try again.");
                    ReadingVars.progressBar.setVisibility(View.GONE);
                    return;
                }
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

        // The request path is /story/<mins>/all/random, with the read list as the idsread query
        // value.
        String url = "http://stories.example:8000/story/" + MainActivity.mins + "/all/random?idsread=" + idsread;
        try {
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .addHeader("content-type", "application/json")
                    .build();

            Response response = client.newCall(request).execute();
            String myjson = response.body().string();
            JSONArray json = new JSONArray(myjson);
            // Only the first element of the returned array is used.
            story = json.getJSONObject(0);

            // Adds a trailing comma so the list stays comma-terminated; a stored "282," becomes
            // "282,17," after story 17.
            String idread = story.get("id").toString() + ",";

            MainActivity.id = Integer.valueOf(story.get("id").toString());

            // Saved before onPostExecute checks the prompt, so for a "finished" reply the entry
            // appended here is then overwritten by the reset to the default.
            editor.putString(MainActivity.idkey, idsread + idread);
            editor.apply();
            Log.d("taggg", idsread);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
