/*
 * Scales a page payload off the UI thread. On the UI thread it caches the payload under a key made
 * by cutting the owner's base path off the request URL. If the request's form state has a page,
 * the bytes become that page's data and the action context processes the page with its own key,
 * marking it processed on success. A form state with no entries left then triggers its listener
 * with false, and the request is dropped.
 */
package unnamed;

import android.os.AsyncTask;

class UrlCacheTask extends AsyncTask {

    final ImageFetcher owner;
    com.evdelia.webaxn.utils.TransportMessage request;

    public UrlCacheTask (
            ImageFetcher owner,
            com.evdelia.webaxn.utils.TransportMessage request) {
        this.owner = owner;
        this.request = request;
    }

    protected void handleResult(byte[] bytes) {

        request.formState.unbind(request);

        if (bytes != null) {
            // the cache key is the URL relative to the base path
            String cacheControl = request.getHeader("Cache-Control");
            // Only an exact "public" header value stores publicly; other values store privately,
            // and a missing header stores publicly.
            if (cacheControl != null) {
                if (cacheControl.equals("public")) {
                    // The url must be at least as long as the base path, or substring throws. For
                    // a base of "/base/" and a url of "/base/img/a.png", the key is "img/a.png".
                    owner.owner.storePublic(
                            request.url.substring(owner.owner.getBasePath().length()),
                            bytes);
                } else {
                    owner.owner.storePrivate(
                            request.url.substring(owner.owner.getBasePath().length()),
                            bytes);
                }
            } else {
                    owner.owner.storePublic(
                            request.url.substring(owner.owner.getBasePath().length()),
                            bytes);
            }

            if (request.formState != null) {
                if (request.formState.getPage() != null) {
                    request.formState.getPage().setData(bytes);
                    request.formState.unbind(request);
                    // setProcessed(true) runs only when process returns true, so a page that fails
                    // processing stays unprocessed.
                    if (owner.owner.getActionContext().process(
                            request.formState.getPage(),
                            request.formState.getPage().getKey())) {
                        request.formState.getPage().setProcessed(true);
                    }
                }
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
