/*
 * Scales a downloaded resource off the UI thread. On the UI thread it unbinds the request from its
 * form state, stores the bytes on the node as image data, caches them under the node's data string
 * and rebinds the node's view. A form state with an entry count of zero or less then gets its
 * listener notified with false, and both references are cleared.
 */
package unnamed;

import android.os.AsyncTask;

class ResourceCacheTask extends AsyncTask {

    final ImageFetcher owner;
    com.evdelia.webaxn.utils.TransportMessage request;
    UiNode entry;

    public ResourceCacheTask (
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
            // Image data is set before the cache calls, which read it back from the node, so the
            // cache calls receive the same array held by the node.
            entry.imageData = bytes;

            // An exact "public" header, or no header at all, stores publicly; any other header
            // value stores privately.
            if (cacheControl != null) {
                if (cacheControl.equals("public")) {
                    owner.owner.storePublic((String) entry.data, entry.imageData);
                } else {
                    owner.owner.storePrivate((String) entry.data, entry.imageData);
                }
            } else {
                owner.owner.storePublic((String) entry.data, entry.imageData);
            }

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

        // The target is a quarter of the screen on each side: for example, a 720 by 1280 screen
        // gives w 180 and h 320.
        int h = com.evdelia.webaxn.utils.ServiceManager
                .getInstance(owner.owner.context).getService().getScreenHeight() / 4;
        int w = com.evdelia.webaxn.utils.ServiceManager.
                getInstance(owner.owner.context).
                getService().getScreenWidth() / 4;

        buffer = com.evdelia.webaxn.utils.BitmapUtils.scale(
                owner.owner.context,
                buffer,
                w,
                h);

        return buffer;
    }

    @Override
    protected Object doInBackground(Object... data) {
        return loadImage((byte[][]) data);
    }

    @Override
    protected void onPostExecute(Object bytes) {
        handleResult((byte[]) bytes);
    }
}
