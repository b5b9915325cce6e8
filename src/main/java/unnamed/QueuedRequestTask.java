package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Parses a page request in the background. On the UI thread it then flushes pendingValues to
 * PreferenceStore and opens any queued pendingPage.
 */
class QueuedRequestTask extends AsyncTask {

    final ImageFetcher owner;

    QueuedRequestTask(ImageFetcher owner) {
        this.owner = owner;
    }

    protected PageRequest runJob(PageRequest... data) {
        PageRequest req = data[0];

        // Created before parsing so the map exists while the Loader runs. onJobFinished nulls it
        // again after a non-empty flush.
        if (owner.owner.pendingPrefs == null) {
            owner.owner.pendingPrefs = new HashMap<String, String>();
        }

        Parser psr = null;

        // A CodedException discards the parser, so nothing is loaded. The request is still
        // returned and onJobFinished still runs.
        try {
            psr = new Parser();
            psr.parse(req.data);
        } catch (CodedException ex) {
            psr = null;
        }

        if (psr != null) {
            (new Loader(owner.owner, owner.owner.context, req.local)).load(psr);
        }

        return req;
    }

    protected void onJobFinished(PageRequest req) {
        String key = null;
        String value = null;

        // flush the values collected while parsing into the preference store
        if (owner.owner.pendingPrefs != null) {
            // An empty map is left in place and commit is skipped. Only a non-empty flush sets
            // version 1 and nulls the map.
            if (owner.owner.pendingPrefs.size() > 0) {
                for (String val : owner.owner.pendingPrefs.keySet()) {
                    key = val;
                    value = owner.owner.pendingPrefs.get(key);
                    com.evdelia.webaxn.utils.PreferenceStore.getInstance(owner.owner.context).putString(
                            key,
                            value);
                }

                com.evdelia.webaxn.utils.PreferenceStore.getInstance(owner.owner.context).commit(1);
                owner.owner.pendingPrefs.clear();
                owner.owner.pendingPrefs = null;
            }
        }

        com.evdelia.webaxn.utils.ViewUtils.busy = false;
        // req.config must be non-null here.
        FormState state = req.config.formState;

        if (!TextUtils.isEmpty(com.evdelia.webaxn.utils.ViewUtils.pendingPage)) {
            // If openPage returns false, any matching group is added and navigateTo is tried. The
            // view is refreshed only when it reports more than zero tiles.
            if (!owner.owner.handleInternalAction(
                    com.evdelia.webaxn.utils.ViewUtils.pendingPage,
                    false,
                    null,
                    null,
                    owner.owner.getAppState(),
                    state)) {
                    OptionGroup otherGrp =
                            com.evdelia.webaxn.utils.ViewUtils.parseOptionGroup(
                                    com.evdelia.webaxn.utils.ViewUtils.pendingPage,
                                    owner.owner.getAppState().getGroups());
                    if (otherGrp != null) {
                        owner.owner.getAppState().addGroup(otherGrp);
                    }

                    int nbOfTiles = owner.owner.submitAction(
                            com.evdelia.webaxn.utils.ViewUtils.pendingPage,
                            false,
                            false,
                            null,
                            false,
                            false,
                            null,
                            state);

                    if (nbOfTiles > 0) {
                        owner.owner.showProgress();
                    }
            }

            // pendingPage is cleared whether or not it opened, so it is attempted only once.
            com.evdelia.webaxn.utils.ViewUtils.pendingPage = null;
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return (Object) runJob((PageRequest[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onJobFinished((PageRequest) result);
    }
}
