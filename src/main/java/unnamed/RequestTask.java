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
    /**
     * Only the first request is used. A CodedException while parsing leaves response unset, but
     * the request is still returned, so onRequestDone receives it either way.
     */
    protected PageRequest processRequest(PageRequest ... posts)
    {
        AppState screenState=null;
        PageRequest rq=posts[0];
        Parser parser=null;
        try
        {parser=new Parser();
        parser.parse(rq.data);
        }catch(CodedException ce)
        {parser=null;
        }
        if(parser!=null)
        {
            screenState=new AppState(owner.context);
            Loader loader=new Loader(owner,owner.context,rq.local);
            rq.response=screenState;
            loader.load(parser,screenState);
        }
        return rq;
    }
    protected void deliverResult(PageRequest response)
    {
        owner.onRequestDone(response);
    }
	@Override
	protected Object doInBackground(Object ... posts)
    {
        return processRequest((PageRequest[])posts);
    }
    @Override
    protected void onPostExecute(Object result)
    {
        deliverResult((PageRequest)result);
    }
}
