/*
 * Scales a downloaded response body off the UI thread. Back on the UI thread, it caches the body
 * under the node's url, attaches it to the node as rawBody and rebinds the node's view. The
 * request is unbound from its form state first; if the form state then reports no entries, the
 * listener found for it is told the state changed. The request and node references are cleared
 * once handling ends.
 */
package unnamed;

import android.os.AsyncTask;

class CachedResponseTask extends AsyncTask {

    final ImageFetcher owner;
    com.evdelia.webaxn.utils.TransportMessage request;
    UiNode entry;

    public CachedResponseTask (
            ImageFetcher owner,
            com.evdelia.webaxn.utils.TransportMessage request,
            UiNode entry) {
        this.owner = owner;
        this.request = request;
        this.entry = entry;
    }

    protected void handleResult(byte[] bytes) {
        request.formState.unbind(request);

        if (bytes != null) {
            // store according to the response's Cache-Control header
            String val = request.getHeader("Cache-Control");
            // A "public" header stores publicly and "private" stores privately. Any other value
            // stores nothing, and a missing header is treated as public.
            if (val != null) {
                if (val.equals("public")) {
                    owner.owner.storePublic(entry.url, bytes);
                } else {
                    if (val.equals("private")) {
                        owner.owner.storePrivate(entry.url, bytes);
                    }
                }
            } else {
                  owner.owner.storePublic(entry.url, bytes);
            }

            entry.rawBody = bytes;

            if (entry.view != null) {
                entry.view.bindModel(entry);
            }

            FormState state = request.formState;

            if (state != null) {
                // The count is read after the unbind at the top of this method, so a form state
                // whose count reaches zero here triggers its listener with false.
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
        int h = com.evdelia.webaxn.utils.ServiceManager.
                getInstance(owner.owner.context).
                getService().getScreenHeight() / 4;
        int w = com.evdelia.webaxn.utils.ServiceManager.
                getInstance(owner.owner.context).
                getService().
                getScreenWidth() / 4;

        buffer = com.evdelia.webaxn.utils.BitmapUtils.scale(
                owner.owner.context,
                buffer,
                w,
                h);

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
