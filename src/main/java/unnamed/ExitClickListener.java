/*
 * Dialog click listener that closes the app from its start page: for a null page name or either
 * start-page name it launches ExitActivity and finishes the given activity, and for any other page
 * the click does nothing.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.evdelia.webaxn.ui.ExitActivity;
import com.evdelia.webaxn.ui.WebAxnActivity;

class ExitClickListener implements DialogInterface.OnClickListener
{

    final ItemCallback owner;
    private final String pageName;
    private final WebAxnActivity activity;
    ExitClickListener(ItemCallback owner,String pageName,WebAxnActivity activity)
    {
        super();
        this.owner=owner;
        this.pageName=pageName;
        this.activity=activity;
    }
    // Exits the application when the start page is dismissed.
    @Override
    public void onClick(DialogInterface dialog, int id)
    {
    // The intent is built with owner.context but is started from activity, which is then finished.
    if(pageName==null||pageName.equals("StartAppln_Req")||pageName.equals("StartAppln_ReqPage"))
    {
        Intent clientIntent=new Intent();
        clientIntent.setClass(owner.context,ExitActivity.class);
        activity.startActivity(clientIntent);
        activity.finish();
    }
    }
}
