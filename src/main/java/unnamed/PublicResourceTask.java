/*
 * Scales a downloaded resource off the UI thread. On the UI thread it unbinds the request from its
 * form state, caches the bytes under the node's data string, stores them as the node's image data
 * and rebinds the node's view. When the form state has no entries left, its listener is told with
 * false, and both references are then cleared.
 */
package unnamed;

import android.os.AsyncTask;

class PublicResourceTask extends AsyncTask {

    final ImageFetcher owner;
    public com.evdelia.webaxn.utils.TransportMessage request;
    public UiNode entry;

    public PublicResourceTask (
            ImageFetcher owner,
            com.evdelia.webaxn.utils.TransportMessage request,
            UiNode node) {
        this.owner = owner;
        this.request = request;
        this.entry = node;
    }

    protected void handleResult(byte[] bytes) {
        request.formState.unbind(request);

        if (bytes != null) {
            String cacheControl = request.getHeader("Cache-Control");
            // When the header is present, only an exact "public" stores publicly. Any other value,
            // such as "private" or "no-cache", goes to private storage, and a missing header
            // stores publicly.
            if (cacheControl != null) {
                if (cacheControl.equals("public")) {
                    // entry.data must hold a String here, or the cast throws ClassCastException.
                    owner.owner.storePublic((String) entry.data, bytes);
                } else {
                    owner.owner.storePrivate((String) entry.data, bytes);
                }
            } else {
                owner.owner.storePublic((String) entry.data, bytes);
            }

            // This is assigned before bindModel below, so the view is bound with the new bytes.
            entry.imageData = bytes;

            if (entry.view != null) {
                entry.view.bindModel(entry);
            }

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
        entry = null;
    }

    protected byte[] loadImage(byte[]... data) {
        byte[] buffer = data[0];

        int h = com.evdelia.webaxn.utils.ServiceManager.getInstance(owner.owner.context)
                .getService().getScreenHeight() / 4;
        int w = com.evdelia.webaxn.utils.ServiceManager.getInstance(owner.owner.context)
                .getService().getScreenWidth() / 4;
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
