/*
 * Parses a page request's data and loads it into a new AppState off the UI thread. It then hands
 * the request back to the owner's onRequestDone on the UI thread.
 */
package unnamed;

import android.os.AsyncTask;

class RequestTask extends AsyncTask
{
    final ItemCallback owner;
    RequestTask(ItemCallback owner)
    {
        super();
        this.owner=owner;
    }
    protected PageRequest processRequest(PageRequest ... requests)
    {
        AppState screenState=null;
        PageRequest request=requests[0];
        Parser parser=null;
        try
        {parser=new Parser();
        parser.parse(request.data);
        }catch(CodedException e)
        {parser=null;
        }
        if(parser!=null)
        {
            screenState=new AppState(owner.context);
            Loader loader=new Loader(owner,owner.context,request.local);
            request.response=screenState;
            loader.load(parser,screenState);
        }
        return request;
    }
    protected void deliverResult(PageRequest request)
    {
        owner.onRequestDone(request);
    }
	@Override
	protected Object doInBackground(Object ... requests)
    {
        return processRequest((PageRequest[])requests);
    }
    @Override
    protected void onPostExecute(Object result)
    {
        deliverResult((PageRequest)result);
    }
}
