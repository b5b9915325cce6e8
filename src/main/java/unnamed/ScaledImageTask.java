/*
 * Scales an image to half the screen size off the UI thread. On the UI thread it saves the scaled
 * bytes on the owner. If the form state's page exists and is not yet processed, it also runs the
 * action context over that page with the owner's fallback key. The pending key is removed first
 * when a form state exists, and a form state with no entries left triggers its listener with
 * false.
 */
package unnamed;

import android.os.AsyncTask;

class ScaledImageTask extends AsyncTask {

    final ImageFetcher owner;
    com.evdelia.webaxn.utils.TransportMessage request;

    public ScaledImageTask (
            ImageFetcher owner,
            com.evdelia.webaxn.utils.TransportMessage request) {
        this.owner = owner;
        this.request = request;
    }

    protected void handleResult(byte[] bytes) {
        if (request.formState != null) {
            request.formState.removePendingKey(request);
        }

        if (bytes != null) {
            owner.owner.saveScaledBytes(bytes);
            // Each step of the chain is checked for null before getPage is called again, so a
            // missing form state or page skips processing.
            if (request.formState != null &&
                    request.formState.getPage() != null &&
                    !request.formState.getPage().isProcessed()) {
                    owner.owner.getActionContext().process(
                            request.formState.getPage(),
                            owner.owner.getFallbackKey());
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
    }

    protected byte[] loadImage(byte[]... data) {
        byte[] buffer = data[0];

        // At half size, a 1080 by 1920 screen gives w 540 and h 960.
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
