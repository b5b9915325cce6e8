/*
 * Dialog button handler that hands a click back to the page's action context: it reads the
 * PageAction stored in the form state's extras and performs its URL with the app state and form
 * state captured at construction.
 */
package unnamed;

import android.content.DialogInterface;

import com.evdelia.webaxn.ui.ActionContext;
import com.evdelia.webaxn.utils.PageAction;

/**
 * Any button runs the action of the PageAction at extras index 1; the button id is ignored.
 */
class DialogClickListener implements DialogInterface.OnClickListener {
				ActionContext view ;
				FormState page ;
				FormState fallbackPage;
				AppState buffer;
				final ItemCallback host;

					DialogClickListener(ItemCallback host, ActionContext view, FormState page, AppState buffer, FormState fallbackPage){
					this.host = host;

							this.view = view;
							this.page = page;
							this.fallbackPage = fallbackPage;
							this.buffer = buffer;
						}
									@Override
									public void onClick(DialogInterface dialog, int id) {
										view.performAction(((PageAction) page.getExtras().get(1)).url, buffer, page);
									}
								};
