/*
 * On dialog cancel, calls the owner's dismissDialog and then sets owner.progressDialog to null, in
 * that order.
 */
package unnamed;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener
{

    final ItemCallback owner;
    ProgressCancelListener(ItemCallback owner)
    {
        super();
        this.owner=owner;
    }
    @Override
    public void onCancel(DialogInterface dialog)
    {
        owner.dismissDialog();
owner.progressDialog=null;}
}
