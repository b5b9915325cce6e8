/*
 * Runs one page request in two halves. doInBackground passes the PageRequest array to runJob,
 * which makes sure the owner's owner has a pendingPrefs map, parses req.data and, only if parsing
 * succeeded, feeds the parser to a new Loader. onPostExecute then hands the same request to
 * onJobFinished on the UI thread, which drains pendingPrefs into PreferenceStore, clears
 * ViewUtils.busy and acts on ViewUtils.pendingPage. The pendingPrefs map and the ViewUtils statics
 * are shared state, so what the background half prepares is consumed by the UI half.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Parses a page request in the background. On the UI thread it then flushes pendingValues to
 * PreferenceStore and opens any queued pendingPage.
 */
class QueuedRequestTask extends AsyncTask {

    /**
     * Every use goes one level deeper, through owner.owner, which must be set before the task
     * runs.
     */
    final ImageFetcher owner;

    QueuedRequestTask(ImageFetcher owner) {
        this.owner = owner;
    }

    /**
     * Only data[0] is read: an empty array throws ArrayIndexOutOfBoundsException, and any further
     * requests are ignored.
     */
    protected PageRequest runJob(PageRequest... data) {
        PageRequest req = data[0];

        // Created before parsing so the map exists while the Loader runs. onJobFinished nulls it
        // again after a non-empty flush.
        if (owner.owner.pendingPrefs == null) {
            owner.owner.pendingPrefs = new HashMap<String, String>();
        }

        Parser parser = null;

        // A CodedException discards the parser, so nothing is loaded. The request is still
        // returned and onJobFinished still runs.
        try {
            parser = new Parser();
            parser.parse(req.data);
        } catch (CodedException ex) {
            parser = null;
        }

        // The Loader is built fresh for each request from the outer owner, its context and
        // req.local.
        if (parser != null) {
            (new Loader(owner.owner, owner.owner.context, req.local)).load(parser);
        }

        return req;
    }

    /**
     * The order is fixed for every request, even one whose parse failed: pairs are written and
     * committed, then busy is cleared, then pendingPage is handled.
     */
    protected void onJobFinished(PageRequest req) {
        String key = null;
        String value = null;

        // flush the values collected while parsing into the preference store
        if (owner.owner.pendingPrefs != null) {
            // An empty map is left in place and commit is skipped. Only a non-empty flush sets
            // version 1 and nulls the map.
            if (owner.owner.pendingPrefs.size() > 0) {
                // The key and value locals only hold the current pair; one commit(1) follows the
                // whole loop rather than one per pair.
                for (String name : owner.owner.pendingPrefs.keySet()) {
                    key = name;
                    value = owner.owner.pendingPrefs.get(key);
                    com.evdelia.webaxn.utils.PreferenceStore.getInstance(owner.owner.context).putString(
                            key,
                            value);
                }

                com.evdelia.webaxn.utils.PreferenceStore.getInstance(owner.owner.context).commit(1);
                // Clearing before dropping the reference also empties the map for anything else
                // still holding the same instance.
                owner.owner.pendingPrefs.clear();
                owner.owner.pendingPrefs = null;
            }
        }

        // Reset on every finish, whatever the parse or the flush did.
        com.evdelia.webaxn.utils.ViewUtils.busy = false;
        // req.config must be non-null here.
        FormState state = req.config.formState;

        if (!TextUtils.isEmpty(com.evdelia.webaxn.utils.ViewUtils.pendingPage)) {
            // If handleInternalAction returns false, any matching group is added and submitAction
            // is tried. The progress is shown only when it reports a pending request.
            if (!owner.owner.handleInternalAction(
                    com.evdelia.webaxn.utils.ViewUtils.pendingPage,
                    false,
                    null,
                    null,
                    owner.owner.getAppState(),
                    state)) {
                    // parseOptionGroup is given the current groups; a null result means there is
                    // nothing to add.
                    OptionGroup group =
                            com.evdelia.webaxn.utils.ViewUtils.parseOptionGroup(
                                    com.evdelia.webaxn.utils.ViewUtils.pendingPage,
                                    owner.owner.getAppState().getGroups());
                    if (group != null) {
                        owner.owner.getAppState().addGroup(group);
                    }

                    // The returned count is only compared with zero: a positive value counts as a
                    // request still pending.
                    int pending = owner.owner.submitAction(
                            com.evdelia.webaxn.utils.ViewUtils.pendingPage,
                            false,
                            false,
                            null,
                            false,
                            false,
                            null,
                            state);

                    if (pending > 0) {
                        owner.owner.showProgress();
                    }
            }

            // pendingPage is cleared whether or not it opened, so it is attempted only once.
            com.evdelia.webaxn.utils.ViewUtils.pendingPage = null;
        }
    }

    /**
     * The array itself must be a PageRequest[], not an Object[] holding requests, or the cast
     * throws ClassCastException.
     */
    @Override
    protected Object doInBackground(Object... params) {
        return runJob((PageRequest[]) params);
    }

    /**
     * result is the request that runJob returned, so the cast holds.
     */
    @Override
    protected void onPostExecute(Object result) {
        onJobFinished((PageRequest) result);
    }
}
