package unnamed;

import android.content.DialogInterface;

import com.evdelia.webaxn.ui.ActionContext;
import com.evdelia.webaxn.utils.PageAction;

/**
 * When the dialog is cancelled, runs the action of the PageAction at extras index 1, reading it
 * with no size or null check.
 */
class DialogCancelListener implements DialogInterface.OnCancelListener {
				ActionContext view ;
				FormState page ;
				FormState fallbackPage;
				AppState buffer;
				final ItemCallback host;

					DialogCancelListener(ItemCallback host, ActionContext view, FormState page, AppState buffer, FormState fallbackPage){
					this.host = host;

							this.view = view;
							this.page = page;
							this.fallbackPage = fallbackPage;
							this.buffer = buffer;
						}
							
								
									@Override
									public void onCancel(DialogInterface dialog) {
										view.performAction(((PageAction) page.getExtras().get(1)).url, buffer, page);
										
									}
								};
