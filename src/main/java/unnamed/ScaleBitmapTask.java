/*
 * Scales an image to the full screen size off the UI thread, then sets it as the page background
 * on the UI thread. Unlike the quarter-size tasks, it passes the screen width and height
 * undivided. A null form state is tolerated: both the pending key removal and the listener
 * notification are skipped.
 */
package unnamed;

import android.os.AsyncTask;

class ScaleBitmapTask extends AsyncTask {

    final ImageFetcher owner;
    com.evdelia.webaxn.utils.TransportMessage request = null;

    public ScaleBitmapTask (
                    ImageFetcher owner,
                    com.evdelia.webaxn.utils.TransportMessage request) {
        this.owner = owner;
        this.request = request;
    }

    protected void handleResult(byte [] bytes) {
        if (request.formState != null) {
            request.formState.removePendingKey(request);
        }

        if (bytes != null) {
            owner.owner.setPageBackground(bytes);
            FormState state = request.formState;

            // The listener is told with false only when the form state exists and its entry count
            // is zero or below after the key removal.
            if (state != null && state.getEntryCount() <= 0) {
                if (owner.owner.findListener(state) != null) {
                        owner.owner.findListener(state).onStateChanged(
                            state,
                            owner.owner.context,
                            false);
                }
            }
        }

        request = null;
    }

    protected byte[] loadImage(byte[]... data) {
        byte[] buffer = data[0];

        // There is no division: a 1080 by 1920 screen yields a 1080 by 1920 target.
        int h = com.evdelia.webaxn.utils.ServiceManager.getInstance(owner.owner.context)
                                                .getService().getScreenHeight();
        int w = com.evdelia.webaxn.utils.ServiceManager.getInstance(owner.owner.context)
                                                .getService().getScreenWidth();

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
