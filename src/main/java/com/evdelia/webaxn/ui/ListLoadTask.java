/*
 * Loads a JSON list over HTTP on a background thread and replaces the owning ChoiceView's entries
 * with the parsed items. When it finishes, it hides the progress view on the UI thread and passes
 * the list to the owner's adapter. doInBackground uses only the first parameter, as the URL. The
 * owner's entries list is shared state: it is changed on the worker thread and then returned. A
 * non-200 response or a failure before parsing returns the old entries unchanged, while a JSON
 * error after clearing leaves a partial list.
 */
package com.evdelia.webaxn.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.evdelia.webaxn.transport.HttpTransport;
import com.evdelia.webaxn.utils.PreferenceStore;
import com.evdelia.webaxn.utils.ViewUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class ListLoadTask extends AsyncTask {

  final ChoiceView owner;

  ListLoadTask(ChoiceView view) {
    owner = view;
  }


  /**
   * Fetches the JSON list at the given URL into the owner's entries
   */
  protected ArrayList<ListEntry> fetchList(String... url) {
    String fetchURL = url[0];
    try {
      String dataStr = null;
      // The connection goes through HttpTransport with the proxy URL stored under
      // "serviceproxyurl".
      HttpURLConnection connection = HttpTransport.openConnection(fetchURL,
          PreferenceStore.getInstance(owner.context)
              .getString("serviceproxyurl"));
      connection.setRequestMethod("GET");
      connection.addRequestProperty(
          "User-Agent",
          "1.0.0.9212/"
              + PreferenceStore.getInstance(owner.context)
              .getUserAgentSuffix());
      // Any status other than 200 returns the current entries untouched.
      if (connection.getResponseCode() != java.net.HttpURLConnection.HTTP_OK) {
        return owner.entries;
      }
      try {
        InputStream dataStream = new BufferedInputStream(connection.getInputStream());

        if (dataStream != null) {
          dataStr = ViewUtils.readStream(dataStream);
          dataStream.close();
        }
        // Entries are cleared only when the body is non-empty, so an empty body keeps the previous
        // list. The body must be an object with a "list" array of objects holding "id" and "name":
        // {"list":[{"id":"7","name":"A"}]} yields one entry with key "7" and label "A".
        if (!TextUtils.isEmpty(dataStr)) {
          if (owner.entries.size() > 0) {
            owner.entries.clear();
          }
          JSONObject objAll = new JSONObject(dataStr);
          JSONArray jsonArr = objAll.getJSONArray("list");
          for (int i = 0; i < jsonArr.length(); i++) {
            ListEntry entry = new ListEntry();
            entry.key = jsonArr.getJSONObject(i).getString("id");
            entry.label = jsonArr.getJSONObject(i).getString("name");
            owner.entries.add(entry);
          }
        }
      } finally {
        // Disconnect runs whether parsing succeeds or throws.
        connection.disconnect();
      }

    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return owner.entries;
  }


  /**
   * Hides the progress view and hands the entries to the owner's adapter
   */
  protected void showResult(ArrayList<ListEntry> result) {
    if (owner.progressView != null) {
      owner.progressView.setVisibility(View.GONE);
    }
    owner.adapter.setItems(result);
  }

  @Override
  protected ArrayList<ListEntry> doInBackground(Object... params) {
    // The cast requires the array passed to execute to be a String[] at runtime.
    return fetchList((String[]) params);
  }

  @Override
  protected void onPostExecute(Object result) {
    // Runs on the UI thread with the list that doInBackground returned.
    showResult((ArrayList<ListEntry>) result);
  }

}
