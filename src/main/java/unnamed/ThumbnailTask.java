/*
 * Scales an image to half the screen off the UI thread. On the UI thread it removes the form
 * state's int value keyed by 6 and the request key, removes the request's pending key, and then
 * saves the bytes into the app state. When the form state's entry count is zero or less and a
 * listener is found, the listener is notified with true; this is the only one of these tasks that
 * passes true.
 */
package unnamed;

import android.os.AsyncTask;

class ThumbnailTask extends AsyncTask {

    final ImageFetcher owner;
    com.evdelia.webaxn.utils.TransportMessage request;

    public ThumbnailTask (
            ImageFetcher owner,
            com.evdelia.webaxn.utils.TransportMessage request) {
        this.owner = owner;
        this.request = request;
    }

    protected void handleResult(byte[] bytes) {
        // Both removals run before the null check, so they happen even when scaling produced no
        // bytes.
        request.formState.removeIntValue(6, request.requestKey);
        request.formState.removePendingKey(request);

        AppState appState = owner.owner.getAppState();

        if (bytes != null) {
            appState.saveImageBytes(bytes);
            FormState state = request.formState;

            if (state != null) {
                if (state.getEntryCount() <= 0) {
                    if (owner.owner.findListener(state) != null) {
                        owner.owner.findListener(state).onStateChanged(
                                state,
                                owner.owner.context,
                                true);
                    }
                }
            }
        }

        request = null;
    }

    protected byte[] loadImage(byte[]... data) {
        byte[] buffer = data[0];

        int h = com.evdelia.webaxn.utils.ServiceManager.getInstance(owner.owner.context)
                .getService().getScreenHeight() / 2;
        int w = com.evdelia.webaxn.utils.ServiceManager.getInstance(owner.owner.context)
                .getService().getScreenWidth() / 2;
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
