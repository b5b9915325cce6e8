/*
 * Restores form fields by name from the values held in CacheStore, or forwards to the action
 * context, depending on the menu entry in the form state's extras. The controls are reached
 * through the current page's layout tree and ViewUtils.findNode. The kind of control is picked
 * from each node's depth and columns before its value setter is called.
 */
package unnamed;

import android.content.DialogInterface;

import com.evdelia.webaxn.ui.ActionContext;
import com.evdelia.webaxn.ui.CounterView;
import com.evdelia.webaxn.ui.DisplayItem;
import com.evdelia.webaxn.ui.EditElement;
import com.evdelia.webaxn.ui.OptionGroupView;
import com.evdelia.webaxn.ui.RadioChoiceField;
import com.evdelia.webaxn.ui.RadioGroupView;
import com.evdelia.webaxn.ui.SelectionField;
import com.evdelia.webaxn.ui.SpinnerField;
import com.evdelia.webaxn.utils.PageAction;
import com.evdelia.webaxn.utils.ViewUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Uses the PageAction at extras index 0. A refresh in mode 0 puts stored values back into the page
 * fields; any other action performs its URL.
 */
class MenuItemClickListener implements DialogInterface.OnClickListener {
				ActionContext view ;
				FormState page ;
				FormState fallbackPage;
				AppState buffer;
				final ItemCallback host;

					MenuItemClickListener(ItemCallback host, ActionContext view, FormState page, AppState buffer, FormState fallbackPage){
					this.host = host;

							this.view = view;
							this.page = page;
							this.fallbackPage = fallbackPage;
							this.buffer = buffer;
						}
							
									@Override
									public void onClick(DialogInterface dialog, int id) {
										// A null entry ends the click with no effect.
										PageAction pHolder = page.getExtras().get(0);
										if (pHolder != null) {
											// A refresh without an app state falls through to
											// performing the URL rather than restoring.
											if (pHolder.actionType.equalsIgnoreCase("refresh") && pHolder.mode == 0
													&& buffer != null) {
												if (page != null && page.getPage() != null) {

													LayoutNode layout = page.getPage();
													HashMap<String, String> entries = CacheStore.getInstance(
															host.context).getValues();
													// An empty cache leaves every field as it is.
													if (entries.size() > 0) {
														Set<String> names = entries.keySet();
														Iterator<String> iter = names.iterator();
														while (iter.hasNext()) {
															String name = iter.next();
															String value = entries.get(name);

															if (layout != null && layout.children != null) {
																Vector<UiNode> children = layout.children;

																// restore the stored value into the first field matching the name
																for (int n = 0; n < children.size(); n++) {
																	UiNode child = children.elementAt(n);
																	// Each top-level child is passed to findNode with
																	// the name; a null result moves on to the next
																	// child.
																	child = ViewUtils
																			.findNode(child, name);
																	if (child != null) {

																		// Depth 3 nodes take the raw value; any view that is
																		// not a DisplayItem is cast to EditElement.
																		if (child.depth == 3) {
																			if (child.view instanceof DisplayItem) {
																				((DisplayItem) child.view)
																						.setValue(value);
																			} else {
																				((EditElement) child.view)
																						.setValue(value);
																			}

																		} else {
																			// Depth 4 nodes need a non-null value, and columns
																			// picks the control: for example, 3 or 4 select a
																			// radio option by value, 2 checks an item with the
																			// flag "0", and 1 sets a spinner or counter.
																			if (value != null
																					&& child.depth == 4) {
																				if (child.columns == 4
																						|| child.columns == 3) {
																					if (child.view instanceof RadioGroupView) {
																						((RadioGroupView) child.view)
																								.selectByValue(value);

																					} else {
																						((RadioChoiceField) child.view)
																								.selectOption(value);
																					}

																				} else if (child.columns == 2) {
																					if (child.view instanceof SelectionField) {
																						((SelectionField) child.view)
																								.checkItem(
																										value,
																										"0");
																					} else {
																						((OptionGroupView) child.view)
																								.selectOption(
																										value,
																										"0");
																					}

																				} else if (child.columns == 1) {

																					if (child.view instanceof SpinnerField) {
																						((SpinnerField) child.view)
																								.selectItemByValue(value);
																					} else {
																						((CounterView) child.view)
																								.setValue(value);
																					}
																				}
																			}
																		}
																		// Stops after the first child that yields a match,
																		// even when its depth or columns led to no setter,
																		// so later children with the same name keep their
																		// values.
																		break;
																	}
																}// End of for over children
															}// End of if(layout != null && layout.children != null)
														}// End of while(iter.hasNext())
													}// End of if(entries.size() > 0)
												}

											} else {

											// Reached for non-refresh entries, a mode other than
											// 0, or a null app state; the URL is read from the
											// same extras slot as pHolder.
											view.performAction(
													page.getExtras().get(0).url,
													buffer, page);
											}
										}
										

									}
								};
