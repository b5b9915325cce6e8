/*
 * Scales a byte array off the UI thread. On the UI thread it removes the request's pending key
 * from its form state, passes the bytes to the app state's saveStartupImages and runs the action
 * context over the app state with a null key. Once the form state's entry count is zero or below,
 * the listener found for it is notified with false, and the request is then dropped.
 */
package unnamed;

import android.os.AsyncTask;

class DataStoreTask extends AsyncTask {

    final ImageFetcher owner;
    com.evdelia.webaxn.utils.TransportMessage request;

    public DataStoreTask (
            ImageFetcher owner,
            com.evdelia.webaxn.utils.TransportMessage request) {
        this.owner = owner;
        this.request = request;
    }

    protected void handleResult(byte[] bytes) {

        // The pending key is removed before the null check, so a null result still clears it.
        request.formState.removePendingKey(request);
        AppState appState = owner.owner.getAppState();

        if (bytes != null) {
            appState.saveStartupImages(bytes);
            owner.owner.getActionContext().process(appState, null);

            FormState state = request.formState;

            if (state != null) {
                if (state.getEntryCount() <= 0) {
                    if (owner.owner.findListener(state) != null) {
                        owner.owner.findListener(state).onStateChanged(
                                state,
                                owner.owner.context,
                                false);
                    }
                }
            }
        }

        request = null;
    }

    protected byte[] loadImage(byte[]... data) {
        byte[] buffer = data[0];

        int h = com.evdelia.webaxn.utils.ServiceManager.getInstance(owner.owner.context).
                getService().getScreenHeight() / 4;
        int w = com.evdelia.webaxn.utils.ServiceManager.getInstance(owner.owner.context).
                getService().getScreenWidth() / 4;

        buffer = com.evdelia.webaxn.utils.BitmapUtils.scale(owner.owner.context, buffer, w, h);

        return buffer;
    }

    @Override
    protected Object doInBackground(Object... objects) {
        return loadImage((byte[][]) objects);
    }

    @Override
    protected void onPostExecute(Object bytes) {
        handleResult((byte[]) bytes);
    }
}
