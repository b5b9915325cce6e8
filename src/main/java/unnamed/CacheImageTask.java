/*
 * Downscales an image byte array off the UI thread. Back on the UI thread, it stores the result in
 * the shared CacheStore under the request's key and asks the request node's view to show the image
 * by its image key, if that view is an ImageHolder. doInBackground passes its arguments to
 * loadImage, and onPostExecute hands the result to handleResult, which then drops the request.
 */
package unnamed;

import android.os.AsyncTask;

class CacheImageTask extends AsyncTask {

    final ImageFetcher owner;
    com.evdelia.webaxn.utils.TransportMessage request;

    public CacheImageTask (
            ImageFetcher owner,
            com.evdelia.webaxn.utils.TransportMessage request) {
        this.owner = owner;
        this.request = request;
    }

    /**
     * A null result skips both the cache write and the view update, but the request reference is
     * still cleared.
     */
    protected void handleResult(byte[] bytes) {
        if (bytes != null) {
            CacheStore.getInstance(owner.owner.context).put(
                    request.requestKey,
                    "public",
                    bytes);

            if (request.node.view != null) {
                if (request.node.view instanceof com.evdelia.webaxn.ui.ImageHolder) {
                    ((com.evdelia.webaxn.ui.ImageHolder) request.node.view).setImage(
                            request.imageKey,
                            false);
                }
            }
        }
        request = null;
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
