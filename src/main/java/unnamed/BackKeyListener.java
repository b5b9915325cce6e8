package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.evdelia.webaxn.ui.ActionContext;
import com.evdelia.webaxn.utils.PageAction;

/**
 * On the back key, runs the action of the PageAction at extras index 1, if there is one, and
 * dismisses the dialog. Every key is reported as consumed.
 */
class BackKeyListener implements DialogInterface.OnKeyListener{ 
				ActionContext view ;
				FormState page ;
				FormState fallbackPage;
				AppState buffer;
				final ItemCallback host;

						BackKeyListener(ItemCallback host, ActionContext view, FormState page, AppState buffer, FormState fallbackPage){
					this.host = host;

							this.view = view;
							this.page = page;
							this.fallbackPage = fallbackPage;
							this.buffer = buffer;
						}
							
									@Override
									public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
										if (keyCode == KeyEvent.KEYCODE_BACK) {
											// The size check guards the read at index 1.
											if (page.getExtras().size() > 1 
													&& page.getExtras().get(1) != null)   
												view.performAction(((PageAction) page.getExtras().get(1)).url, buffer, page);
											dialog.dismiss();
										}
										return true;
									};
								  }
