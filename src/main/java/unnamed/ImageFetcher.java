/*
 * Handles completed transport messages for an ItemCallback, choosing the work by requestType and,
 * for page loads, by status. Asset responses (types 0, 1, 2, 3, 6, 7, 8, 10, 11, 14, 17, 18, 21)
 * are cached directly or handed to AsyncTasks that process the bytes off the main thread, and for
 * most of them a missing body clears the message from its FormState. Page responses (types 4, 5,
 * 9, 15, 16) load WBXML content, follow Location redirects, reset the start URL, show SSL, timeout
 * or HTTP error messages, and re-arm the page timer. Type 19 starts a queued fetch, and type 20
 * resubmits the message with a refreshed unique id.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.evdelia.webaxn.ui.ContentInfo;
import com.evdelia.webaxn.utils.TransportMessage;
import com.evdelia.webaxn.utils.PreferenceStore;
import com.evdelia.webaxn.utils.ResponseListener;
import com.evdelia.webaxn.utils.ViewUtils;
import com.mtnstoresa.R;

import java.net.HttpURLConnection;

class ImageFetcher implements ResponseListener
{
    /**
     * Shared ItemCallback whose context, requestQueue, busy and refreshing flags and UI methods
     * are read or changed by the branches below.
     */
    final ItemCallback owner;
    ImageFetcher(ItemCallback owner)
    {
        super();
        this.owner=owner;
    }

    @Override
    public void onMessage(TransportMessage msg)
    {
        // Captured once and possibly null; the timer steps are skipped when it is null, while
        // tryCached and finishRequest receive it as it is.
        AppState state=owner.getAppState();
        // A null or cancelled message is dropped with no state change, and every branch below,
        // including the second dispatch chain, sits inside this check.
        if(msg!=null&&!msg.cancelled)
        {
            // Type 5 clears the queue's pending requests before any other handling, so this runs
            // even when the status later leads to an error or a redirect.
            if(msg.requestType==5)
                owner.requestQueue.clearPending();
            // The first split sends types 4, 5 and 9 to the else branch far below, types 15 and 16
            // to the page-status handling, and all other types to the asset branches; then, unless
            // a branch returned, the second chain that starts at type 7 runs.
            if(msg.requestType!=4&&msg.requestType!=5&&msg.requestType!=9)
            {
                if(msg.requestType!=15&&msg.requestType!=16)
                {
                    // Type 17 stores the raw bytes in ContentCache synchronously, with no task; a
                    // null body, or a ContentInfo with no type, stores nothing and clears nothing.
                    if(msg.requestType==17)
                    {
                        byte[] data=msg.getData();
                        if(data!=null)
                        {
                            ContentInfo info=msg.content;
                            if(info!=null&&info.type!=null)
                            {
                                // The key is alias when it is non-empty, otherwise name; for
                                // example, name N with an empty alias gives N. In that case name
                                // must be non-null, since key.equals is then called on it.
                                String key=info.name;
                                if(!TextUtils.isEmpty(info.alias))
                                    key=info.alias;
                                // Folds StartAppln_ReqPage into StartAppln_Req so both names use
                                // one cache entry, the same pair that ExitClickListener treats as
                                // the start page.
                                if(key.equals("StartAppln_ReqPage"))
                                    key="StartAppln_Req";
                                ContentCache.of(owner.context).put(key,data);
                                // Each link is registered with link(link, key) against the stored
                                // key; a null or empty list adds none.
                                if(info.links!=null&&info.links.size()>0)
                                {
                                    for(String link:info.links)
                                        ContentCache.of(owner.context).link(link,key);
                                }
                            }
                        }
                    }
                    else if(msg.requestType==1)
                    {
                        // Type 1 starts ScaleBitmapTask even when formState is null; only the
                        // null-body path uses the form, and without one that path does nothing.
                        byte[] data=msg.getData();
                        if(data!=null)
                        {
                            try
                            {
                                // On API 11 and later, executeOnExecutor with THREAD_POOL_EXECUTOR
                                // runs the task in parallel, because plain execute there uses a
                                // serial executor; older releases take plain execute. The same
                                // pattern repeats for each task below.
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
                                    new ScaleBitmapTask(this,msg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new byte[][]{data});
                                else new ScaleBitmapTask(this,msg).execute(new byte[][]{data});
                            }catch(IllegalStateException ite)
                            {
                                // AsyncTask throws IllegalStateException when a task cannot start;
                                // here it is printed and swallowed so onMessage keeps going, and
                                // the pending key is not removed on this path.
                                ite.printStackTrace();
                            }
                        }
                        else if(msg.formState!=null)
                            msg.formState.removePendingKey(msg);
                    }
                    else if(msg.requestType==2)
                    {
                        // Types 2 and 3 need a formState, and without one the message is ignored;
                        // with a form, a null body only removes the pending key.
                        if(msg.formState!=null)
                        {
                            byte[] data=msg.getData();
                            if(data!=null)
                            {
                                try
                                {
                                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
                                        new DataLoadTask(this,msg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new byte[][]{data});
                                    else new DataLoadTask(this,msg).execute(new byte[][]{data});
                                }catch(IllegalStateException ite)
                                {
                                    ite.printStackTrace();
                                }
                            }
                            else
                                msg.formState.removePendingKey(msg);
                        }
                    }
                    else if(msg.requestType==3)
                    {
                        if(msg.formState!=null)
                        {
                            byte[] data=msg.getData();
                            if(data!=null)
                            {
                                try
                                {
                                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
                                        new DataStoreTask(this,msg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new byte[][]{data});
                                    else new DataStoreTask(this,msg).execute(new byte[][]{data});
                                }catch(IllegalStateException ite)
                                {
                                    ite.printStackTrace();
                                }
                            }
                            else
                                msg.formState.removePendingKey(msg);
                        }
                    }
                    else if(msg.requestType==6&&msg.formState!=null)
                    {
                        // The formState test is part of the type 6 condition, so a type 6 message
                        // with no form matches no branch in either chain.
                        byte[] data=msg.getData();
                        if(data!=null)
                        {
                            try
                            {
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
                                    new ThumbnailTask(this,msg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new byte[][]{data});
                                else new ThumbnailTask(this,msg).execute(new byte[][]{data});
                            }catch(IllegalStateException ite)
                            {
                                ite.printStackTrace();
                            }
                        }
                        else
                        {
                            // With no body, putIntValue(6, requestKey) is recorded before the
                            // pending key is dropped, making this the only asset branch that
                            // writes to the form when the body is missing.
                            msg.formState.putIntValue(6,msg.requestKey);
                            msg.formState.removePendingKey(msg);
                        }
                    }
                }
                else
                {
                    // Only type 15 calls hideLoading; type 16 does not.
                    if(msg.requestType==15)
                        owner.hideLoading();
                    // Status 5 skips all of the handling below and goes straight to the timer
                    // re-arm and finishRequest at the end of this branch.
                    if(msg.status!=5)
                    {
                        // Status 6 loads the URL from the Location header. An empty header loads
                        // nothing, and in both cases processing continues to finishRequest.
                        if(msg.status==6)
                        {
                            String loc=msg.getHeader("Location");
                            if(!TextUtils.isEmpty(loc))
                            {
                                owner.loadUrl(loc,false);
                            }
                        }
                        else
                        {
                            if(msg.status==7)
                            {
                                String loc=msg.getHeader("Location");
                                if(!TextUtils.isEmpty(loc))
                                {
                                    // Status 7 resets the start URL; for example, Location L with
                                    // platform P gives L&platform=P, which is saved as both the
                                    // domain URL and the IP URL.
                                    String startUrl=loc+"&platform="+PreferenceStore.getInstance(owner.context).getPlatform();
                                    PreferenceStore.getInstance(owner.context).setDomainUrl(startUrl,true);
                                    PreferenceStore.getInstance(owner.context).setIpUrl(startUrl, true);
                                }
                                else
                                {
                                    // Without a Location header, the saved URLs are cleared only
                                    // when there is no session; with a session they are kept.
                                    if(!PreferenceStore.getInstance(owner.context).hasSession())
                                    {
                                       PreferenceStore.getInstance(owner.context).setDomainUrl(null,false);
                                       PreferenceStore.getInstance(owner.context).setIpUrl(null,false);
                                    }
                                }
                                // The restart flag, status 0 and showStart apply whichever header
                                // case ran, and the return skips the timer re-arm and
                                // finishRequest below.
                                ViewUtils.restartRequired=true;
                                PreferenceStore.getInstance(owner.context).setStatus(0);
                                owner.showStart(null,true,false);
                                return;
                            }
                            // Only type 15 shows the SSL error. Type 16 with status 8 falls
                            // through to the checks below: it is resent if retryUrl is set, gets
                            // no message, and reaches finishRequest.
                            if(msg.status==8&&msg.requestType==15)
                            {
                                // The SSL message is skipped while suspended, or if hasShownMessage
                                // reports it as already shown.
                                if(!owner.isSuspended()&&!owner.hasShownMessage("msg.sslerr",false))
                                {
                                    owner.showError(PreferenceStore.getInstance(owner.context).getString("msg.sslerr"),msg.url,true);
                                }
                                // Returns whether or not the message was shown, so status 8 on
                                // type 15 never reaches finishRequest.
                                return;
                            }
                            // Status 9 resets the stored status to 0 and returns before
                            // finishRequest; for type 15, hideLoading has already run above.
                            if(msg.status==9)
                            {
                               PreferenceStore.getInstance(owner.context).setStatus(0);
                               if(!owner.hasShownMessage("msg.ErrTimeOut",false))
                                   ViewUtils.showTimeout(owner.context,owner);
                               return;
                            }
                            if(msg.status==1&&msg.getData()!=null)
                            {
                                // While ViewUtils.ignoreRefresh is set, a type 16 body is dropped
                                // and nothing else runs, not even finishRequest.
                                if(ViewUtils.ignoreRefresh&&msg.requestType==16)
                                    return;
                                byte[] data=msg.getData();
                                if(state!=null&&msg.formState!=null)
                                {
                                    LayoutNode page=msg.formState.getPage();
                                    // The timer is re-armed only when its state is -1 or 0; any
                                    // other state is left unchanged here.
                                    if(page!=null&&page.timer!=null&&(page.timer.state==-1||page.timer.state==0))
                                    {
                                        page.timer.checkAndSchedule(false,false,state);
                                    }
                                }
                                // Content loads only when there is a formState; without one the
                                // body is discarded. Either way, the return skips the
                                // finishRequest call below.
                                if(msg.formState!=null)
                                {
                                    msg.formState.attach(owner.context);
                                    msg.formState.updateTimedViews();
                                    owner.loadContent(data,null, BufferType.WBXML_BUFFER,msg,false,false,true);
                                }
                                return;
                            }
                            // Any other status, such as 2, or 1 with a null body, is resent when
                            // retryUrl is set, and processing then still reaches finishRequest.
                            if(msg.retryUrl!=null)
                                owner.resend(msg.retryUrl,msg);
                            else if(msg.requestType==15&&
                               (msg.status==2||msg.getData()==null))
                            {
                                // While the owner is suspended, no message is shown and the return
                                // skips finishRequest.
                                if(owner.isSuspended())
                                    return;
                                String msgKey=null;
                                // The HTTP response code picks a message key; for example, 404
                                // gives msg.HttpStatus.SC_NOT_FOUND, and an unlisted code such as
                                // 403 gives msg.connProb.
                                switch(msg.getResponseCode())
                                {
                                case HttpURLConnection.HTTP_NO_CONTENT:
                                msgKey="msg.unablToProc";
                                break;
                                case HttpURLConnection.HTTP_NOT_FOUND:
                                msgKey="msg.HttpStatus.SC_NOT_FOUND";
                                break;
                                case HttpURLConnection.HTTP_UNAVAILABLE:
                                msgKey="msg.HttpStatus.SC_SERVICE_UNAVAILABLE";
                                break;
                                case HttpURLConnection.HTTP_PROXY_AUTH:
                                msgKey="msg.HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED";
                                break;
                                case HttpURLConnection.HTTP_USE_PROXY:
                                msgKey="msg.HttpStatus.SC_USE_PROXY";
                                break;
                                case HttpURLConnection.HTTP_PAYMENT_REQUIRED:
                                msgKey="msg.HttpStatus.SC_PAYMENT_REQUIRED";
                                break;
                                case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                                if(msg.retryUrl!=null&&!msg.retried)
                                {
                                    if(!owner.tryCached(msg.retryUrl, state, msg.formState)&&
                                      !owner.handleInternalAction(msg.retryUrl,false,null,null,state, msg.formState))
                                    {
                                        String previousUrl=msg.url;
                                        msg.url=msg.retryUrl;
                                        msg.retryUrl=previousUrl;
                                        owner.requestQueue.submit(msg);
                                    }
                                    msg.retried=true;
                                    return;
                                }
                                msg.retried=false;
                                msgKey="msg.reqTimeOut";
                                break;
                                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                msg.retried=false;
                                msgKey="msg.ServerErr";
                                break;
                                default:
                                msg.retried=false;
                                msgKey="msg.connProb";
                                }
                                if(TextUtils.isEmpty(msgKey))
                                    msgKey="msg.connProb";
                                // The error is shown only when hasShownMessage returns false for
                                // the key and an action context exists.
                                if(!owner.hasShownMessage(msgKey,false)&&owner.getActionContext()!=null)
                                {
                                    // A key with no stored text falls back to the built-in
                                    // default_connect_err string and sets
                                    // ViewUtils.defaultMessageUsed.
                                    String err=PreferenceStore.getInstance(owner.context).getString(msgKey);
                                    if(TextUtils.isEmpty(err))
                                    {
                                        err=owner.context.getString(R.string.default_connect_err);
                                        ViewUtils.defaultMessageUsed=true;
                                    }
                                    owner.showError(err,msg.url,true);
                                }
                            }
                        }
                    }
                    // Reached by the paths above that do not return, such as status 5, status 6
                    // and a shown error; the timer is re-armed only in state -1 or 0 before
                    // finishRequest completes the request.
                    if(state!=null&&msg.formState!=null)
                    {
                        LayoutNode page=msg.formState.getPage();
                        if(page!=null&&page.timer!=null&&(page.timer.state==-1||page.timer.state==0))
                        {
                            page.timer.checkAndSchedule(false,false,state);
                        }
                    }

                    owner.finishRequest(state, msg.formState,false);
                }
            }
            else
            {
                // Type 4 marks the owner busy; types 5 and 9 clear both busy and refreshing,
                // whatever the status.
                if(msg.requestType==4)
                    owner.busy=true;
                else
                {
                    owner.busy=false;
                    owner.refreshing=false;
                }
                // The static stale and timedOut flags on ItemCallback are cleared for every status
                // except 2.
                if(msg.status!=2)
                {
                    ItemCallback.stale=false;
                    ItemCallback.timedOut=false;
                }
                if(msg.status==1&&msg.getData()!=null)
                {
                    String contentType=msg.getHeader("Content-Type");
                    msg.getHeader("x-repository");
                    // The response is rejected when Content-Type is present and is neither
                    // application/vnd.wap.wbxml nor exactly image/, compared ignoring case. For
                    // example, text/html raises the user-authentication alert and returns without
                    // loading, while a missing Content-Type is accepted.
                    boolean usermgmt=contentType!=null&&!contentType.equalsIgnoreCase("application/vnd.wap.wbxml")&&!contentType.equalsIgnoreCase("image/");
                    if(usermgmt)
                    {
                        // The title and message come from PreferenceStore and fall back to app
                        // string resources only when the store returns null, not when it returns
                        // an empty string.
                        String title=PreferenceStore.getInstance(owner.context).getString("ttl.Alert");
                        if(title==null)
                            title=owner.context.getString(R.string.dialog_title);
                        String message=PreferenceStore.getInstance(owner.context).getString("msg.ErrUserAuthReq");
                        if(message==null)
                            message=owner.context.getString(R.string.err_user_authreq);
                        ViewUtils.showAlert(owner.context,title,message,false,true);
                        return;
                    }
                    byte[] data=msg.getData();
                    // The form is reattached and its timer stopped before loadContent runs.
                    if(state!=null&&msg.formState!=null)
                    {
                        FormState form=msg.formState;
                        if(form!=null)
                        {
                            form.attach(owner.context);
                            form.updateTimedViews();
                            owner.stopTimer(form);
                        }
                    }
                    // loadContent runs even when state or formState is null, unlike the type 15/16
                    // path, which loads only when there is a formState.
                    owner.loadContent(data,null,BufferType.WBXML_BUFFER,msg,false,false,true);
                }
                else
                {
                    // Status 5 re-arms the page timer whatever its state, whereas the type 15/16
                    // path requires state -1 or 0.
                    if(msg.status==5)
                    {
                        // hideLoading is called for types 4 and 5 only, never for type 9.
                        if(msg.requestType==5||msg.requestType==4)
                            owner.hideLoading();
                        if(state!=null&&msg.formState!=null)
                        {
                            LayoutNode page=msg.formState.getPage();
                            if(page!=null&&page.timer!=null)
                                page.timer.checkAndSchedule(false,false,state);
                        }
                        return;
                    }
                    // hideLoading runs before the redirect, so the loading view is closed even
                    // when Location is empty and nothing is loaded.
                    if(msg.status==6)
                    {
                        String loc=msg.getHeader("Location");
                        if(msg.requestType==5||msg.requestType==4)
                            owner.hideLoading();
                        if(!TextUtils.isEmpty(loc))
                        {
                            owner.loadUrl(loc,false);
                        }
                        if(state!=null&&msg.formState!=null)
                        {
                            LayoutNode page=msg.formState.getPage();
                            if(page!=null&&page.timer!=null)
                            {
                                page.timer.checkAndSchedule(false,false,state);
                            }
                        }
                        return;
                    }
                    // Same start-URL reset as the type 15/16 path (L with platform P is saved as
                    // L&platform=P); hideLoading is not called before showStart.
                    if(msg.status==7)
                    {
                        String loc=msg.getHeader("Location");
                        if(!TextUtils.isEmpty(loc))
                        {
                            String startUrl=loc+"&platform="+PreferenceStore.getInstance(owner.context).getPlatform();
                            PreferenceStore.getInstance(owner.context).setDomainUrl(startUrl,true);
                            PreferenceStore.getInstance(owner.context).setIpUrl(startUrl, true);
                        }
                        else
                        {
                            if(!PreferenceStore.getInstance(owner.context).hasSession())
                            {
                               PreferenceStore.getInstance(owner.context).setDomainUrl(null,false);
                               PreferenceStore.getInstance(owner.context).setIpUrl(null,false);
                            }
                        }
                        ViewUtils.restartRequired=true;
                        PreferenceStore.getInstance(owner.context).setStatus(0);
                        owner.showStart(null,true,false);
                        return;
                    }
                    // Here status 8 is handled for all three types, not only for type 15;
                    // reportSslError runs whenever the owner is not suspended, even if the message
                    // was already shown.
                    if(msg.status==8)
                    {
                        if(msg.requestType==5||msg.requestType==4)
                            owner.hideLoading();
                        if(!owner.isSuspended())
                        {
                            if(!owner.hasShownMessage("msg.sslerr",false))
                            {
                                owner.showError(PreferenceStore.getInstance(owner.context).getString("msg.sslerr"),msg.url,true);
                            }
                            ViewUtils.reportSslError(owner.context,true);
                        }
                        return;
                    }
                    // Same as the other path's status 9 handling, and no hideLoading runs first,
                    // including for types 4 and 5.
                    if(msg.status==9)
                    {
                       PreferenceStore.getInstance(owner.context).setStatus(0);
                       if(!owner.hasShownMessage("msg.ErrTimeOut",false))
                           ViewUtils.showTimeout(owner.context,owner);
                       return;
                    }
                    // Status 1 with a body has already returned above, so this takes status 2 and
                    // any status with a null body; any other status that carries a body ends with
                    // no action.
                    if(msg.status==2||msg.getData()==null)
                    {
                        if(owner.isSuspended())
                            return;
                        String msgKey=null;
                        switch(msg.getResponseCode())
                        {
                        case HttpURLConnection.HTTP_NO_CONTENT:
                        msgKey="msg.unablToProc";
                        break;
                        case HttpURLConnection.HTTP_NOT_FOUND:
                        msgKey="msg.HttpStatus.SC_NOT_FOUND";
                        break;
                        case HttpURLConnection.HTTP_UNAVAILABLE:
                        msgKey="msg.HttpStatus.SC_SERVICE_UNAVAILABLE";
                        break;
                        case HttpURLConnection.HTTP_PROXY_AUTH:
                        msgKey="msg.HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED";
                        break;
                        case HttpURLConnection.HTTP_USE_PROXY:
                        msgKey="msg.HttpStatus.SC_USE_PROXY";
                        break;
                        case HttpURLConnection.HTTP_PAYMENT_REQUIRED:
                        msgKey="msg.HttpStatus.SC_PAYMENT_REQUIRED";
                        break;
                        case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                        // Retries only once. Example: with url A and retryUrl B, if neither
                        // tryCached nor handleInternalAction handles B, the message is resubmitted
                        // with url B and retryUrl A. retried becomes true in every case, so a
                        // second timeout shows msg.reqTimeOut and clears retried.
                        if(msg.retryUrl!=null&&!msg.retried)
                        {
                            if(!owner.tryCached(msg.retryUrl, state, msg.formState)&&
                              !owner.handleInternalAction(msg.retryUrl,false,null,null,state, msg.formState))
                            {
                                String previousUrl=msg.url;
                                msg.url=msg.retryUrl;
                                msg.retryUrl=previousUrl;
                                owner.requestQueue.submit(msg);
                            }
                            msg.retried=true;
                            return;
                        }
                        msg.retried=false;
                        msgKey="msg.reqTimeOut";
                        break;
                        case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        msg.retried=false;
                        msgKey="msg.ServerErr";
                        break;
                        default:
                        msg.retried=false;
                        msgKey="msg.connProb";
                        }
                        if(TextUtils.isEmpty(msgKey))
                            msgKey="msg.connProb";
                        // The timer is re-armed for all three types, even though only types 4 and
                        // 5 go on to hideLoading and the error message.
                        if(state!=null&&msg.formState!=null)
                        {
                            LayoutNode page=msg.formState.getPage();
                            if(page!=null&&page.timer!=null)
                            {
                                page.timer.checkAndSchedule(false,false,state);
                            }
                        }
                        if(msg.requestType==5||msg.requestType==4)
                        {
                            owner.hideLoading();
                            if(!owner.hasShownMessage(msgKey,false)&&owner.getActionContext()!=null)
                            {
                                String err=PreferenceStore.getInstance(owner.context).getString(msgKey);
                                if(TextUtils.isEmpty(err))
                                {
                                    err=owner.context.getString(R.string.default_connect_err);
                                    ViewUtils.defaultMessageUsed=true;
                                }
                                owner.showError(err,msg.url,true);
                            }
                        }
                    }
                }
            }

            // This second chain runs after the branches above for every message that did not
            // return; the types it handles passed through the first block without effect, and
            // types 4, 5, 9, 15 and 16 match none of its branches.
            if(msg.requestType==7)
            {
                // Type 7 starts ScaledImageTask without needing a form; with no body, the pending
                // key is removed only when a form exists.
                byte[] data=msg.getData();
                if(data!=null)
                {
                	try
                	{
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
                            new ScaledImageTask(this,msg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new byte[][]{data});
                        else new ScaledImageTask(this,msg).execute(new byte[][]{data});
                	}
                	catch(IllegalStateException ite)
                    {
                		ite.printStackTrace();
                    }
                }
                else
                {
                    if(msg.formState!=null)
                        msg.formState.removePendingKey(msg);
                }
            }
            else if(msg.requestType==0)
            {
                if(msg.formState!=null)
                {
                    // getField finds the node for this message; when there is no node, nothing
                    // happens and the message is not unbound.
                    UiNode node=msg.formState.getField(msg);
                    // Nodes whose resource is already in place are skipped.
                    if(node!=null&&!(node.depth==26&&node.rawBody!=null&&node.loaded))
                    {
                        byte[] data=msg.getData();
                        // For types 0, 8, 10 and 11, a null body unbinds the message from the form
                        // instead of removing a pending key as the first-block branches do.
                        if(data!=null)
                        {
                            try
                            {
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
                                new CachedResponseTask(this,msg,node).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new byte[][]{data});
                            else new CachedResponseTask(this,msg,node).execute(new byte[][]{data});
                            }catch(IllegalStateException ite)
                            {
                                ite.printStackTrace();
                            }
                        }
                        else
                            msg.formState.unbind(msg);
                    }
                }
            }
            else if(msg.requestType==11)
            {
                if(msg.formState!=null)
                {
                    // Unlike type 0, type 11 has no loaded-node check, so any node found by
                    // getField is processed again whenever a body exists.
                    UiNode node=msg.formState.getField(msg);
                    if(node!=null)
                    {
                        byte[] data=msg.getData();
                        if(data!=null)
                        {
                            try
                            {
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
                                new ResourceCacheTask(this,msg,node).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new byte[][]{data});
                            else new ResourceCacheTask(this,msg,node).execute(new byte[][]{data});
                            }catch(IllegalStateException ite)
                            {
                                ite.printStackTrace();
                            }
                        }
                        else
                            msg.formState.unbind(msg);
                    }
                }
            }
            else
            if(msg.requestType==8)
            {
                // Type 8 needs only a formState, not a node, and passes no node to UrlCacheTask.
                if(msg.formState!=null)
                {
                    byte[] data=msg.getData();
                    if(data!=null)
                    {
                        try
                        {
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
                            new UrlCacheTask(this,msg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new byte[][]{data});
                        else new UrlCacheTask(this,msg).execute(new byte[][]{data});
                        }catch(IllegalStateException ite)
                        {
                            ite.printStackTrace();
                        }
                    }
                    else
                        msg.formState.unbind(msg);
                }
            }
            else
            if(msg.requestType==10)
            {
                if(msg.formState!=null)
                {
                    UiNode node=msg.formState.getField(msg);
                    if(node!=null)
                    {
                        byte[] data=msg.getData();
                        if(data!=null)
                        {
                            try
                            {
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
                                new PublicResourceTask(this,msg,node).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new byte[][]{data});
                            else new PublicResourceTask(this,msg,node).execute(new byte[][]{data});
                            }catch(IllegalStateException ite)
                            {
                                ite.printStackTrace();
                            }
                        }
                        else
                            msg.formState.unbind(msg);
                    }
                }
            }
            else if(msg.requestType==14)
            {
                // Type 14 runs synchronously: the body, even when null, replaces node.cacheBytes
                // and is passed to cacheImage under node.summary, while storePublic by requestKey
                // receives only non-null bytes.
                if(msg.formState!=null)
                {
                    UiNode node=msg.formState.getField(msg);
                    if(node!=null)
                    {
                	   node.cacheBytes=msg.getData();
                	   owner.cacheImage(node.summary,node.cacheBytes);
		           if(node.cacheBytes!=null)
		           {
                            owner.storePublic(msg.requestKey,node.cacheBytes);
                            }
                    }
                    // The message is unbound whether or not a node was found, unlike the other
                    // node branches.
                    msg.formState.unbind(msg);
                    FormState form=msg.formState;
                    if(form!=null)
                    {
                        // Once the form reports zero or fewer entries and has a listener,
                        // onStateChanged is called with false.
                        if(form.getEntryCount()<=0&&owner.findListener(form)!=null)
                            owner.findListener(form).onStateChanged(form, owner.context, false);
                    }
                }
            }
            else
        	if(msg.requestType==18)
        	{
        	// Type 18 caches only ContentInfo whose type is image, matched ignoring case, under
        	// info.name; the listener check below runs whatever the content type.
        	byte[] cacheBytes=msg.getData();
        	ContentInfo info=msg.content;
        	if(info!=null&&info.type!=null&&info.type.equalsIgnoreCase("image"))
        	owner.cacheImage(info.name,cacheBytes);
                FormState form=msg.formState;
                if(form!=null)
                {
                    if(form.getEntryCount()<=0&&owner.findListener(form)!=null)
            owner.findListener(form).onStateChanged(form, owner.context, false);
                }
        	}
        	else 
		if(msg.requestType==21)
                {
                    // Type 21 needs both a payload and a body, and if either is missing nothing is
                    // cleaned up, unlike the other task branches.
                    if(msg.payload!=null)
		    {
                    byte[] data=msg.getData();
                    if(data!=null)
                    {
	                try
	                {
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
                            new CacheImageTask(this,msg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new byte[][]{data});
                        else new CacheImageTask(this,msg).execute(new byte[][]{data});
			}catch(IllegalStateException ite)
	                {
	            	ite.printStackTrace();
	                }
                    }
		    }
                }
                else 
                if(msg.requestType==19)
                {
                    // Type 19 hands the whole message to startFetch with no app name and the WBXML
                    // format.
                    startFetch(msg,null,BufferType.WBXML_BUFFER);
                }
                else if(msg.requestType==20)
                {
                    // Only a status 5 reply updates the stored unique id, taken from a non-empty
                    // X-Unique-ID header; other statuses reuse the stored id.
                    if(msg.status==5)
                    {
                        String uniqueId=msg.getHeader("X-Unique-ID");
                        if(!TextUtils.isEmpty(uniqueId))
                            PreferenceStore.getInstance(owner.context).setUniqueId(uniqueId);
                    }
                    // The message is rebuilt for resubmission: the token comes from the stored
                    // unique id, requestKey from rawUrl, and pendingUrl and pendingType replace
                    // url and requestType when set. For example, pendingType 2 with pendingUrl U
                    // resubmits as type 2 to U, while pendingType -1 keeps type 20.
                    msg.requestToken=PreferenceStore.getInstance(owner.context).getUniqueId();
                    msg.requestKey=owner.resolveUrl(msg.rawUrl);
                    if(!TextUtils.isEmpty(msg.pendingUrl))
                        msg.url=msg.pendingUrl;
                    if(msg.pendingType!=-1)
                        msg.requestType=msg.pendingType;
                    // Both pending fields are reset, with -1 marking no pending type, so a later
                    // pass through this branch does not apply them again.
                    msg.pendingUrl=null;
                    msg.pendingType=-1;
                    owner.requestQueue.submit(msg);
                }
	    }	
    }
/**
 * Wraps the message, its body, the target app name and the buffer format in a PageRequest;
 * QueuedRequestTask uses plain execute, which on API 11 and later runs on AsyncTask's serial
 * executor, unlike the tasks above.
 */
public void startFetch(TransportMessage msg,String appname,BufferType type)
{
    PageRequest request=new PageRequest(owner);
    request.config=msg;
    request.data=msg.getData();
    request.target=appname;
    request.format=type;
    new QueuedRequestTask(this).execute(new PageRequest[]{request});
}

/**
 * Calls the form's listener with false only when the owner has an app state and both the form and
 * its listener are non-null.
 */
@Override
public void onStateReady(FormState form)
{
    if(owner.getAppState()!=null&&form!=null)
    {
        if(owner.findListener(form)!=null)
            owner.findListener(form).onStateChanged(form,owner.context,false);
    }

}

@Override
public void onMessageSkipped(TransportMessage msg)
{
    // Skipped messages need no handling.
    if(msg==null||msg.requestType==5||msg.requestType==4||msg.requestType!=0)
    {
    }
}
}
