/*
 * Turns a pending form request into the encoded byte payload sent on submit. buildPayload creates
 * the root elements and adds the request tokens, page and app ids, screen size, capability bits
 * and a timestamp. It then calls writeFields, which adds an item element for each form item and
 * picks a writer by the page field's depth code; each writer reads the live view. Selection
 * readers also record an option type in CacheStore, and several writers consume one-shot state
 * such as hidden values, raw bytes and the static captured media, so that state is sent once.
 * buildPayload sets ViewUtils.secureServer before writeFields runs, because writeTextField reads
 * it, and any failed check in writeFields makes buildPayload return null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Switch;

import com.evdelia.webaxn.ui.AudioCaptureView;
import com.evdelia.webaxn.ui.ChoiceView;
import com.evdelia.webaxn.ui.CounterView;
import com.evdelia.webaxn.ui.DisplayItem;
import com.evdelia.webaxn.ui.EditElement;
import com.evdelia.webaxn.ui.ImageComponent;
import com.evdelia.webaxn.ui.ImageElementView;
import com.evdelia.webaxn.ui.ImageItemView;
import com.evdelia.webaxn.ui.ImageWidget;
import com.evdelia.webaxn.ui.LabelView;
import com.evdelia.webaxn.ui.MediaCaptureView;
import com.evdelia.webaxn.ui.NumberPager;
import com.evdelia.webaxn.ui.OptionGroupView;
import com.evdelia.webaxn.ui.RadioChoiceField;
import com.evdelia.webaxn.ui.RadioGroupView;
import com.evdelia.webaxn.ui.SelectElement;
import com.evdelia.webaxn.ui.SelectionField;
import com.evdelia.webaxn.ui.SpinnerField;
import com.evdelia.webaxn.utils.AppUtils;
import com.evdelia.webaxn.utils.ClickActionHandler;
import com.evdelia.webaxn.utils.CryptoUtil;
import com.evdelia.webaxn.utils.FormItem;
import com.evdelia.webaxn.utils.LocationHelper;
import com.evdelia.webaxn.utils.PreferenceStore;
import com.evdelia.webaxn.utils.ServiceManager;
import com.evdelia.webaxn.utils.Session;
import com.evdelia.webaxn.utils.ValueEncryptor;
import com.evdelia.webaxn.utils.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Builds the serialized request for a form submit from the request message's tokens, device data,
 * capability bits and the current value of every form item.
 */
public class FormPayloadBuilder {
	private Context context;
	/**
	 * The request whose tokens, device data, form items and form state feed every write; it is set
	 * once in the constructor.
	 */
	private com.evdelia.webaxn.utils.TransportMessage request = null;

	public FormPayloadBuilder(com.evdelia.webaxn.utils.TransportMessage request, FormDefinition definition, Context context) {
		this.request = request;
		this.context = context;
	}

	/**
	 * Reads the text of a DisplayItem or EditElement, writes it as the item's text child and
	 * returns it so writeFields can check mandatory fields. When the server is not flagged secure,
	 * a non-empty value on a secure item is encrypted with ValueEncryptor and a flag child is
	 * added before the text. Other view types send "".
	 */
	private String writeTextField(PayloadEncoder encoder, PayloadNode itemNode, UiNode field,
			com.evdelia.webaxn.utils.FormItem formItem) throws PayloadException {
		PayloadNode child;

		String name = "";
		if (field.view instanceof DisplayItem) {
			name = (((DisplayItem) field.view).getValue());
		} else if (field.view instanceof EditElement) {
			name = (((EditElement) field.view).getValue());
		}

		if (!TextUtils.isEmpty(name)) {
			if (!ViewUtils.secureServer && formItem.secure) {
				name = ValueEncryptor.encrypt(context, name);
				writeFlag(encoder, itemNode);
			}
		}

		// A view can return null; it is sent and returned as "", so the mandatory check treats it
		// as empty.
		if (name == null)
			name = "";

		child = encoder.addText(itemNode, 0);
		child.setText(name);
		return name;
	}

	/**
	 * Finds the checked radio button among the groups registered under this field name in
	 * formState.radioOptions and returns its value, or null when none is checked. A group's
	 * entries fill consecutive slots, so i + j is a flat index across groups. For example, a
	 * focusable field whose checked button is at j 1 in a group starting at slot 3 returns "4".
	 */
	private String readRadioSelection(UiNode field) {
		String value = null;
		String optionType = null;
		boolean found = false;

		Vector<DataRecord> options = request.formState.radioOptions.get(field.name);
		if (options != null) {
			for (int i = 0; i < options.size(); i++) {

				// Each slot holds a DataRecord whose payload is the group's UiNode; because of the
				// skip below, only the first slot of each group is visited.
				UiNode nestedField = options.elementAt(i).payload;
				if (nestedField.view != null) {
					if (nestedField.view instanceof RadioGroupView) {
						RadioGroupView radioGroup = (RadioGroupView) nestedField.view;
						for (int j = 0; j < radioGroup.getChildCount(); j++) {
							RadioButton radio = (RadioButton) radioGroup.getChildView(j);
							if (radio.isChecked()) {
								found = true;
								if (nestedField.focusable) {
									// optionType records how the value was chosen: "0" for an index,
									// "1" for an option value and "2" for a label. It stays null
									// when nothing is checked or the option has neither value nor
									// label.
									value = Integer.valueOf(i + j).toString();
									optionType = "0";
								} else {
									DataRecord option = nestedField.entries.elementAt(j);
									if (option.subtitle != null) {
										value = option.subtitle;
										optionType = "1";
									} else if (option.title != null) {
										value = option.title;
										optionType = "2";
									}
								}
								// Only the first checked button in a group counts.
								break;
							}
						}

					} else if (nestedField.view instanceof RadioChoiceField) {
						RadioChoiceField radioGroup = (RadioChoiceField) nestedField.view;
						for (int j = 0; j < radioGroup.getOptionCount(); j++) {
							RadioButton radio = (RadioButton) radioGroup.getChildView(j);
							if (radio.isChecked()) {
								found = true;
								if (nestedField.focusable) {
									value = Integer.valueOf(i + j).toString();
									optionType = "0";
								} else {
									DataRecord option = nestedField.entries.elementAt(j);
									if (option.subtitle != null) {
										optionType = "1";
										value = option.subtitle;
									} else if (option.title != null) {
										optionType = "2";
										value = option.title;
									}
								}
								break;
							}
						}
					}
				}
				// skip the entries that belong to this group's options
				i = i + nestedField.entries.size() - 1;
				// found also ends the outer loop, so no later group is read once a checked button
				// turns up.
				if (found)
					break;
			}
		}

		// The option type is stored only for names that already have a cache entry, and it may be
		// null here.
		if (CacheStore.getInstance(context).findEntry(field.name) != null) {
			CacheStore.getInstance(context).setOptionType(field.name, optionType);
		}

		return value;
	}

	/**
	 * Replaces a value wrapped in percent signs with the app variable it names, so "%LOC-LAT%"
	 * looks up LOC-LAT; anything else, including null, comes back unchanged.
	 */
	private String resolveVariable(String variable) {
		String value = variable;
		if (variable != null && variable.startsWith("%") && variable.endsWith("%")) {
			String varId = variable.substring(1, variable.length() - 1);
			value = AppUtils.getVariable(context, varId);
		}
		return value;
	}

	/**
	 * Adds a child element with code 39 holding "T". An encoder failure is swallowed, so the
	 * caller goes on to write the value anyway.
	 */
	private void writeFlag(PayloadEncoder encoder, PayloadNode parentNode) {
		PayloadNode child;

		try {
			child = encoder.addElement(parentNode, 39, 0);
			child = encoder.addText(child, 0);
			child.setText("T");

		} catch (PayloadException e) {
		}
	}

	/**
	 * Sends the field's hidden value once and clears it, so a later build sends "" unless the
	 * value is set again.
	 */
	private void writeHiddenValue(PayloadEncoder encoder, PayloadNode itemNode, UiNode field)
			throws PayloadException {
		PayloadNode child;

		String value = "";
		if (field.hiddenValue != null) {
			value = field.hiddenValue;
			field.hiddenValue = null;
		}

		child = encoder.addText(itemNode, 0);
		child.setText(value);
	}

	/**
	 * For each form item, adds an element with code 13 keyed by a code 21 attribute and fills it
	 * from a variable, a page field, the ussdNsi map or the cache, checked in that order. Returns
	 * false when a mandatory or location check fails or a field has no view. Checks that use break
	 * also leave the remaining items unwritten, and buildPayload then returns null.
	 */
	private boolean writeFields(PayloadEncoder encoder, PayloadNode rootNode, HashMap<String, String> ussdNsi)
			throws PayloadException {
		PayloadNode itemNode;
		PayloadNode child;
		boolean valid = true;

		Vector<FormItem> items = request.formItems;

		LayoutNode page = null;
		if (request.formState != null) {
			page = request.formState.getPage();
		}

		if (items != null) {
			for (FormItem formItem : items) {
				itemNode = encoder.addElement(rootNode, 13, 0);
				if (formItem.key != null) {
					encoder.setAttributeValue(encoder.addAttribute(itemNode, 21, 0), formItem.key, 0);
				}

				if (formItem.key != null && formItem.key.startsWith("%") && formItem.key.endsWith("%")) {
					String varId = formItem.key.substring(1, formItem.key.length() - 1);
					String variableValue = null;
					if (varId != null && varId.startsWith("nsi://")) {
						// The decoded query is read by position, not by name. The first pair gives
						// the field name, the second the first argument to CryptoUtil.encrypt and
						// the third the property key for the length. The name and the length key
						// lose their first and last characters, so name='pin' gives pin, while enc
						// is kept whole.
						String query = varId.substring("nsi://".length());
						String name = null;
						String enc = null;
						String len = null;

						try {
							// If decoding throws, the raw query is parsed as it is.
							query = URLDecoder.decode(query, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						String[] params = query.split("&");
						for (int i = 0; i < params.length; i++) {
							String[] pair = params[i].split("=");
							// A pair with nothing after '=' is skipped but still uses up its
							// position.
							if (pair.length > 1 && pair[1] != null) {
								pair[1] = pair[1].trim();
								switch (i) {
								case 0:
									name = pair[1].substring(1, pair[1].length() - 1);
									break;

								case 1:
									enc = pair[1].substring(0, pair[1].length());
									break;

								case 2:
									len = pair[1].substring(1, pair[1].length() - 1);
									break;

								}
							}
						}

						if (name != null) {
							UiNode field = page.findChild(name, null);
							// A named field that is missing or has no view marks the submit
							// invalid, but the loop goes on and the item still gets a text child.
							if (field == null || field.view == null) {
								valid = false;
							} else {

								if (field.view instanceof EditElement) {
									EditElement view = (EditElement) field.view;
									variableValue = view.getValue();
									// A mandatory field blocks the submit only when its text is
									// empty and isInteractive() also fails.
									if (field.mandatory && TextUtils.isEmpty(variableValue) && !view.isInteractive()) {
										valid = false;
									}
								} else if (field.view instanceof DisplayItem) {
									DisplayItem view = (DisplayItem) field.view;
									variableValue = view.getValue();
									if (field.mandatory && TextUtils.isEmpty(variableValue) && !view.isInteractive()) {
										valid = false;
									}
								}
							}
						}

						// When enc is set, the plain value's byte length goes into page.properties
						// under len before encrypting; a 4-byte value, for example, stores "4". A
						// failed or null encryption sends "null" instead of the plain text.
						if (!TextUtils.isEmpty(enc)) {
							CryptoUtil cryptoUtil = new CryptoUtil();
							if (len != null && page.properties != null) {
								page.properties.put(len, String.valueOf(cryptoUtil.toBytes(variableValue).length));
							}

							try {
								String encrypted = cryptoUtil.encrypt(enc, cryptoUtil.encode(variableValue));
								if (encrypted != null)
									variableValue = encrypted;
								else
									variableValue = null;
							} catch (Exception e) {
								e.printStackTrace();
								variableValue = null;
							}
						}

					} else {
						// For location variables, a null value or "NAN" shows an alert, and when
						// showAlert returns true the whole loop stops with the submit invalid.
						variableValue = AppUtils.getVariable(context, varId);
						if (varId != null && (varId.equals("LOC-LAT") || varId.equals("LOC-LON"))) {
							if (variableValue == null) {
								if (ViewUtils.showAlert(context, "msg.LocNULL")) {
									valid = false;
									break;
								}
							} else if (variableValue.equals("NAN")) {
								if (ViewUtils.showAlert(context, "msg.LocNAN")) {
									valid = false;
									break;
								}
							}
						}
					}

					// A null variable value is sent as the text "null".
					child = encoder.addText(itemNode, 0);
					if (variableValue != null) {
						child.setText(variableValue);
					} else {
						child.setText("null");
					}
				} else {
					UiNode field = null;
					String value = "";

					// A plain key is looked up as a field on the page, and the field's depth code
					// picks the writer.
					if (page != null) {
						field = page.findChild(formItem.key, null);
					}

					if (field != null) {

						// Hidden (7) and raw-byte (28) fields are written even without a view;
						// every other type needs one.
						if (field.depth == 7) {
							writeHiddenValue(encoder, itemNode, field);
						} else if (field.depth == 28) {
							writeRawBytes(encoder, itemNode, field);
						} else if (field.view != null) {

							if (field.depth == 3) {
								value = writeTextField(encoder, itemNode, field, formItem);
								// An empty mandatory text field stops the loop only when
								// validateOnSubmit is set; isInteractive() is called, but its
								// result is not used.
								if (field.mandatory && TextUtils.isEmpty(value)) {
									if (field.validateOnSubmit) {
										field.view.isInteractive();
										valid = false;
										break;
									}
								}
							} else if (field.depth == 6) {
								value = writeTextValue(encoder, itemNode, field);
							} else if (field.depth == 4) {
								value = writeSelectionValue(encoder, itemNode, field);
								if (field.mandatory && TextUtils.isEmpty(value)) {
									if (field.validateOnSubmit) {
										field.view.isInteractive();
										valid = false;
										break;
									}
								}
							} else if (field.depth == 35) {
								value = writeChoiceValue(encoder, itemNode, field);
							} else if (field.depth == 10) {
								writePhotoBytes(encoder, itemNode, field);
							} else if (field.depth == 11) {
								writeThumbnailBytes(encoder, itemNode, field);
							} else if (field.depth == 9) {
								writeCapturedBytes(encoder, itemNode, field);
							} else if (field.depth == 13) {
								writeMediaBytes(encoder, itemNode, field);
							} else if (field.depth == 36) {
								writeNumberValue(encoder, itemNode, field);
							} else if (field.depth == 22 && field.persistent) {
								child = encoder.addText(itemNode, 0);
								child.setText(field.value);
							} else {
								child = encoder.addText(itemNode, 0);
								child.setText("null");
							}
							// an image input (10, 11) is empty until it has a picture
							if ((field.depth == 10 || field.depth == 11) && field.mandatory && field.bitmap == null
									&& field.validateOnSubmit) {
								field.view.isInteractive();
								valid = false;
								break;
							}

							// The value just sent replaces the cached value, but only for names
							// the cache already holds. Image and media writers return nothing, so
							// value stays "" for them.
							if (value != null && field.name != null) {
								HashMap<String, String> map = CacheStore.getInstance(context).getValues();

								if (map != null && map.containsKey(field.name)) {
									// cached multi-selections keep a plain ';' separator
									if (field.depth == 4 && field.columns == 2)
										value = value.replace("&#x3b;", ";");
									map.put(field.name, value);

								}
							}

						} else {
							// A page field without a view makes the submit invalid, but the loop
							// continues.
							valid = false;
						}
					} else if (formItem.key != null && ussdNsi != null && ussdNsi.containsKey(formItem.key)) {
						// A key not found on the page falls back to the ussdNsi map, whose values
						// may themselves be %id% variables, then to the cache, and last to "null".
						String itemValue = resolveVariable(ussdNsi.get(formItem.key));
						if (itemValue == null)
							itemValue = "";
						child = encoder.addText(itemNode, 0);
						child.setText(itemValue);
					} else if (formItem.key != null && CacheStore.getInstance(context).getValue(formItem.key) != null) {
						String dynValue = CacheStore.getInstance(context).getValue(formItem.key);
						if (dynValue == null)
							dynValue = "";
						child = encoder.addText(itemNode, 0);
						child.setText(dynValue);
					} else {
						child = encoder.addText(itemNode, 0);
						child.setText("null");
					}
				}

				// A flagged item gets an extra child with code 33 holding "T", placed after its
				// value.
				if (formItem.flagged) {
					child = encoder.addElement(itemNode, 33, 0);
					child = encoder.addText(child, 0);
					child.setText("T");
				}

			}
		}
		// Location updates stop once the fields are read, also when the loop ended early.
		LocationHelper.getInstance(context).stopUpdates();

		return valid;
	}

	/**
	 * Compresses the bitmap to JPEG at the given quality and calls itself again at lower quality
	 * while the result is over AppConfig.maxCacheBytes.
	 */
	private byte[] compressImage(Bitmap bitmap, byte[] imgBytes, int quality, float scale) {
		byte[] bytes = imgBytes;

		if (bitmap != null) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
			bytes = os.toByteArray();
			if (bytes.length > AppConfig.maxCacheBytes && quality > 0) {
				// Each pass divides quality by scale and raises scale by 0.01 until the JPEG fits
				// maxCacheBytes, or quality has come down to 0. For example, quality 80 with scale
				// 1.5 becomes 53, and the next pass uses 1.51. With a null bitmap, imgBytes is
				// returned unchanged, which is null for every caller here.
				quality = (int) (quality / scale);
				scale = scale + 0.01f;
				bytes = compressImage(bitmap, bytes, quality, scale);
			}
		}
		return bytes;
	}

	/**
	 * Reads a LabelView or SelectElement value, and any other view sends "". The value is set on
	 * the text node exactly as the view returns it.
	 */
	private String writeTextValue(PayloadEncoder encoder, PayloadNode itemNode, UiNode field)
			throws PayloadException {
		PayloadNode child;

		String value = "";
		if (field.view instanceof LabelView) {
			LabelView view = (LabelView) field.view;
			value = view.getValue();

		} else if (field.view instanceof SelectElement) {
			SelectElement view = (SelectElement) field.view;
			value = view.getValue();
		}

		child = encoder.addText(itemNode, 0);
		child.setText(value);
		return value;
	}

	/**
	 * Collects every checked box across the groups in formState.checkboxOptions for this field. It
	 * uses the same flat index and option-type codes as readRadioSelection but does not stop at
	 * the first hit, and returns "" when nothing is checked.
	 */
	private String readCheckboxSelection(UiNode field) {
		StringBuffer options = new StringBuffer();
		StringBuffer types = new StringBuffer();

		Vector<DataRecord> choices = request.formState.checkboxOptions.get(field.name);
		if (choices != null) {
			for (int i = 0; i < choices.size(); i++) {
				UiNode nestedField = choices.elementAt(i).payload;
				if (nestedField.view != null) {
					if (nestedField.view instanceof SelectionField) {
						SelectionField selectElement = (SelectionField) nestedField.view;
						ArrayList<CheckBox> checkBoxes = selectElement.getCheckBoxes();
						for (int j = 0; j < checkBoxes.size(); j++) {
							CheckBox checkbox = checkBoxes.get(j);
							// A box tagged SELECTALL adds no value, though it still counts in j
							// and so in the i + j index.
							if (checkbox.getTag() != null && ((String) checkbox.getTag()).equals("SELECTALL")) {
								continue;
							}

							if (checkbox.isChecked()) {
								if (options.length() != 0) {
									// Selections are joined with the encoded semicolon "&#x3b;"
									// and their option types with ",". For example, checked values
									// a and b give "a&#x3b;b" with types "1,1".
									options.append("&#x3b;");
									types.append(",");
								}

								if (nestedField.focusable) {
									options.append(i + j);
									types.append("0");
								} else {
									DataRecord option = nestedField.entries.elementAt(j);
									if (option.subtitle != null) {
										options.append(option.subtitle);
										types.append("1");
									} else if (option.title != null) {
										options.append(option.title);
										types.append("2");
									}
								}

							}
						}
					} else if (nestedField.view instanceof OptionGroupView) {
						OptionGroupView switchView = (OptionGroupView) nestedField.view;

						// In switch mode the switches are read instead of the check boxes, under
						// the same rules.
						if (switchView.isSwitchMode()) {
							ArrayList<android.widget.Switch> switches = switchView.getSwitches();
							for (int j = 0; j < switches.size(); j++) {
								Switch checkbox = switches.get(j);
								if (checkbox.getTag() != null && ((String) checkbox.getTag()).equals("SELECTALL")) {
									continue;
								}

								if (checkbox.isChecked()) {
									if (options.length() != 0) {
										options.append("&#x3b;");
										types.append(",");
									}

									if (nestedField.focusable) {
										options.append(i + j);
										types.append("0");
									} else {
										DataRecord option = nestedField.entries.elementAt(j);
										if (option.subtitle != null) {
											options.append(option.subtitle);
											types.append("1");
										} else if (option.title != null) {
											options.append(option.title);
											types.append("2");
										}
									}

								}
							}
						} else {
							ArrayList<CheckBox> checkBoxes = switchView.getCheckBoxes();
							for (int j = 0; j < checkBoxes.size(); j++) {
								CheckBox checkbox = checkBoxes.get(j);
								if (checkbox.getTag() != null && ((String) checkbox.getTag()).equals("SELECTALL")) {
									continue;
								}

								if (checkbox.isChecked()) {
									if (options.length() != 0) {
										options.append("&#x3b;");
										types.append(",");
									}

									if (nestedField.focusable) {
										options.append(i + j);
										types.append("0");
									} else {
										DataRecord option = nestedField.entries.elementAt(j);
										if (option.subtitle != null) {
											options.append(option.subtitle);
											types.append("1");
										} else if (option.title != null) {
											options.append(option.title);
											types.append("2");
										}
									}

								}
							}
						}

					}
				}
				// skip the entries that belong to this group's options
				i = i + nestedField.entries.size() - 1;
			}
		}

		// The comma list of types goes to the cache only for names it already holds, and it is ""
		// when nothing is checked.
		if (CacheStore.getInstance(context).findEntry(field.name) != null) {
			CacheStore.getInstance(context).setOptionType(field.name, types.toString());
		}

		return options.toString();
	}

	private String writeChoiceValue(PayloadEncoder encoder, PayloadNode itemNode, UiNode field)
			throws PayloadException {
		PayloadNode child;

		String value = "";
		if (field.view instanceof ChoiceView) {
			ChoiceView view = (ChoiceView) field.view;
			value = view.getValue();
		}

		child = encoder.addText(itemNode, 0);
		child.setText(value);
		return value;
	}

	/**
	 * Returns the selected index for a focusable field, otherwise the selected entry's subtitle or
	 * title. The option type starts at 0, so an entry with neither keeps type 0 and returns null,
	 * which writeSelectionValue sends as "".
	 */
	private String readSpinnerValue(UiNode field) {

		String option = null;
		int optionType = 0;

		SpinnerField spinner = (SpinnerField) field.view;

		if (field.focusable) {
			option = Integer.valueOf(spinner.getSelectedIndex()).toString();
			optionType = 0;
		} else {
			DataRecord selection = field.entries.elementAt(spinner.getSelectedIndex());
			if (selection.subtitle != null) {
				option = selection.subtitle;
				optionType = 1;
			} else if (selection.title != null) {
				option = selection.title;
				optionType = 2;
			}
		}

		if (CacheStore.getInstance(context).findEntry(field.name) != null) {
			CacheStore.getInstance(context).setOptionType(field.name, String.valueOf(optionType));
		}

		return option;
	}

	/**
	 * Follows the same rules as readSpinnerValue, reading the selection from a CounterView.
	 */
	private String readCounterValue(UiNode field) {
		String option = null;
		int optionType = 0;

		CounterView counter = (CounterView) field.view;

		if (field.focusable) {
			option = Integer.valueOf(counter.getSelectedIndex()).toString();
			optionType = 0;
		} else {
			DataRecord selection = field.entries.elementAt(counter.getSelectedIndex());
			if (selection.subtitle != null) {
				option = selection.subtitle;
				optionType = 1;
			} else if (selection.title != null) {
				option = selection.title;
				optionType = 2;
			}
		}

		if (CacheStore.getInstance(context).findEntry(field.name) != null) {
			CacheStore.getInstance(context).setOptionType(field.name, String.valueOf(optionType));
		}

		return option;
	}

	/**
	 * Writes the field's bitmap as a size-capped JPEG, and a null bitmap gives null bytes. For
	 * other view types no text child is added.
	 */
	private void writePhotoBytes(PayloadEncoder encoder, PayloadNode itemNode, UiNode field) throws PayloadException {
		PayloadNode child;
		byte[] buffer = null;

		if (field.view instanceof ImageElementView || field.view instanceof ImageComponent) {
			buffer = compressImage(field.bitmap, null, AppConfig.imageQuality, AppConfig.scaleFactor);
			child = encoder.addText(itemNode, 0);
			child.setBytes(buffer);
		}
	}

	/**
	 * Works the same way as writePhotoBytes and handles type 11.
	 */
	private void writeThumbnailBytes(PayloadEncoder encoder, PayloadNode itemNode, UiNode field)
			throws PayloadException {
		PayloadNode child;
		byte[] buffer = null;

		if (field.view instanceof ImageElementView || field.view instanceof ImageComponent) {
			buffer = compressImage(field.bitmap, null, AppConfig.imageQuality, AppConfig.scaleFactor);
			child = encoder.addText(itemNode, 0);
			child.setBytes(buffer);
		}
	}

	/**
	 * Sends the bytes a capture view left in ClickActionHandler.capturedData, then clears them
	 * whatever the view type, so a capture is sent at most once.
	 */
	private void writeCapturedBytes(PayloadEncoder encoder, PayloadNode itemNode, UiNode field)
			throws PayloadException {
		PayloadNode child;
		byte[] buffer = null;

		if (field.view instanceof MediaCaptureView || field.view instanceof AudioCaptureView) {
			if (ClickActionHandler.capturedData != null) {
				buffer = ClickActionHandler.capturedData;
			}
			child = encoder.addText(itemNode, 0);
			child.setBytes(buffer);
		}

		ClickActionHandler.capturedData = null;
	}

	/**
	 * Picks, in order, the field's own mediaData when this field was the last one captured, then
	 * the preview bitmap, then the full bitmap, compressing bitmaps to JPEG. The text child is
	 * always written, with null bytes if nothing matched, and the static capture state is cleared
	 * afterwards.
	 */
	private void writeMediaBytes(PayloadEncoder encoder, PayloadNode itemNode, UiNode field) throws PayloadException {
		PayloadNode child;
		byte[] buffer = null;

		if (field.view instanceof ImageItemView || field.view instanceof ImageWidget) {
			if (field.mediaData != null && ClickActionHandler.capturedData != null
					&& ClickActionHandler.capturedField != null && ClickActionHandler.capturedField.equals(field)) {
				buffer = field.mediaData;
			} else if (field.previewBitmap != null) {
				buffer = compressImage(field.previewBitmap, null, AppConfig.imageQuality, AppConfig.scaleFactor);
			} else if (field.bitmap != null) {
				buffer = compressImage(field.bitmap, null, AppConfig.imageQuality, AppConfig.scaleFactor);
			}
		}

		child = encoder.addText(itemNode, 0);
		child.setBytes(buffer);

		ClickActionHandler.capturedData = null;
		ClickActionHandler.capturedField = null;
	}

	/**
	 * Sends rawData once and clears it; buildPayload also sends inter-app data through this
	 * method.
	 */
	private void writeRawBytes(PayloadEncoder encoder, PayloadNode itemNode, UiNode field) throws PayloadException {
		PayloadNode child;
		byte[] rawBytes = null;

		if (field.depth == 28) {
			if (field.rawData != null) {
				rawBytes = field.rawData;
			}
		}

		child = encoder.addText(itemNode, 0);
		child.setBytes(rawBytes);
		field.rawData = null;
	}

	private String writeSelectionValue(PayloadEncoder encoder, PayloadNode itemNode, UiNode field)
			throws PayloadException {
		PayloadNode child;

		String value = "";
		// Single-choice types 3 and 4 read radio groups, 2 reads multi-select groups and 1 reads a
		// spinner or counter. A null result is sent as "".
		if (field.columns == 3 || field.columns == 4) {
			if (field.view instanceof RadioGroupView || field.view instanceof RadioChoiceField) {
				value = readRadioSelection(field);
			}
		} else if (field.columns == 2) {
			if (field.view instanceof SelectionField || field.view instanceof OptionGroupView) {
				value = readCheckboxSelection(field);
			}
		} else if (field.columns == 1) {
			if (field.view instanceof SpinnerField) {
				value = readSpinnerValue(field);
			} else if (field.view instanceof CounterView) {
				value = readCounterValue(field);
			}

		}

		if (value == null) {
			value = "";
		}

		child = encoder.addText(itemNode, 0);
		child.setText(value);
		return value;
	}

	/**
	 * Sends the NumberPager's current value as text; other views send "".
	 */
	private String writeNumberValue(PayloadEncoder encoder, PayloadNode itemNode, UiNode field)
			throws PayloadException {
		PayloadNode child;

		String value = "";
		if (field.view instanceof NumberPager) {
			NumberPager view = (NumberPager) field.view;
			value = String.valueOf(view.getValueHandler().getValue());
		}

		child = encoder.addText(itemNode, 0);
		child.setText(value);
		return value;
	}

	/**
	 * Builds the whole request: a root element with code 8 wraps a request element with code 7
	 * that carries the tokens as attributes, then the optional child elements, then the form
	 * items. Returns the encoded bytes, or null when writeFields reports an invalid form or the
	 * encoder throws.
	 */
	public byte[] buildPayload(HashMap<String, String> ussdNsi) {
		PayloadEncoder encoder = null;
		PayloadNode node = null;
		PayloadNode rootNode;
		PayloadNode child;
		byte[] payload = null;

		try {
			encoder = new PayloadEncoder();
			node = encoder.addElement(null, 8, 0);
			rootNode = encoder.addElement(node, 7, 0);

			if (request.requestToken != null) {
				encoder.setAttributeValue(encoder.addAttribute(rootNode, 6, 0), request.requestToken, 0);
			}
			if (request.stateToken != null) {
				encoder.setAttributeValue(encoder.addAttribute(rootNode, 14, 0), request.stateToken, 0);
			}
			if (request.pageId != null) {
				child = encoder.addElement(rootNode, 15, 0);
				child = encoder.addText(child, 0);
				child.setText(request.pageId);
			}
			if (request.appId != null) {
				child = encoder.addElement(rootNode, 27, 1);
				child = encoder.addText(child, 1);
				child.setText(request.appId);
			}

			if (request.clientInfo != null) {
				child = encoder.addElement(rootNode, 39, 1);
				child = encoder.addText(child, 1);
				child.setText(request.clientInfo);
			}

			// For any package outside the fixed list, width and height are divided by the density,
			// so 1080 by 1920 at density 3 sends 360 by 640. For listed packages, or if reading
			// the density throws, divide stays 1 and raw pixels are sent.
			float divide = 1;
			try {
				String pName = context.getPackageName();
				if (pName != null && (!pName.equals("com.example.portal.alpha")
						&& !pName.equals("com.example.portal.beta") && !pName.equals("com.example.portal.gamma")
						&& !pName.equals("com.example.portal.delta")
						&& !pName.equals("com.example.portal.epsilon") && !pName.equals("com.example.portal.zeta")
						&& !pName.equals("com.example.portal.eta")))
					divide = request.deviceInfo.getDensity();

			} catch (Exception e) {
			}

			if (request.deviceInfo.getScreenName() != null) {
				child = encoder.addElement(rootNode, 30, 0);
				encoder.setAttributeValue(encoder.addAttribute(child, 38, 0),
						Integer.toString((int) (request.deviceInfo.getWidth() / divide)), 0);
				encoder.setAttributeValue(encoder.addAttribute(child, 39, 0),
						Integer.toString((int) (request.deviceInfo.getHeight() / divide)), 0);
				child = encoder.addText(child, 0);
				child.setText(request.deviceInfo.getScreenName());
			}

			if (request.deviceInfo.getDpi() > 0) {
				child = encoder.addElement(rootNode, 40, 0);
				encoder.addText(child, 0).setText(Integer.toString(request.deviceInfo.getDpi()));
			}

			if (request.deviceInfo.getUserAgent() != null) {
				child = encoder.addElement(rootNode, 29, 0);
				encoder.addText(child, 0).setText(request.deviceInfo.getUserAgent());
			}

			// secureServer is set here from the stored secure server URL, and writeTextField reads
			// it later, so it has to be set before writeFields runs.
			if (PreferenceStore.getInstance(context).getString("secureserverurl") != null) {
				ViewUtils.secureServer = true;
			} else {
				ViewUtils.secureServer = false;
			}

			boolean enableCustomAcs = false;
			int acsCustomType = AppUtils.getAcsType(context);
			if (acsCustomType == 1) {
				enableCustomAcs = true;
			} else {
				enableCustomAcs = false;
			}

			// capability bits sent with the request
			int reqFlag = 0;
			if (ViewUtils.secureServer) {
				reqFlag = reqFlag | 1;
			}
			if (ViewUtils.ethEnabled) {
				reqFlag = reqFlag | 2;
			}
			if (ViewUtils.geHttpsEnabled) {
				reqFlag = reqFlag | 4;
			}
			if (enableCustomAcs) {
				// Custom ACS sets two bits at once, 0x40 and 0x80.
				reqFlag = reqFlag | 0xc0;
			}

			if (ServiceManager.getInstance(context).getConfig().isEnabled()) {
				reqFlag = reqFlag | 0x100;
			}

			if (AppUtils.isOnWifi(context)) {
				reqFlag = reqFlag | 0x200;
			}
			if (AppUtils.getJobId() != null) {
				reqFlag = reqFlag | 0x800;
			}

			// The bits combine into one number; a secure server plus Wi-Fi, for example, gives 1 |
			// 0x200 = 513. With no bit set, the element is left out.
			if (reqFlag > 0) {
				child = encoder.addElement(rootNode, 42, 0);
				child = encoder.addText(child, 0);
				child.setText(Integer.toString(reqFlag));
			}

			if (request.refresh) {
				child = encoder.addElement(rootNode, 32, 0);
				child = encoder.addText(child, 0);
				child.setText("T");
			}

			// Pending inter-app data goes out as an extra item keyed interapp, written through
			// writeRawBytes with a temporary raw-byte field, and is then cleared so it is sent
			// once.
			if (ViewUtils.interAppEnabled && ViewUtils.interAppPending && ViewUtils.interAppData != null) {
				child = encoder.addElement(rootNode, 13, 0);
				encoder.setAttributeValue(encoder.addAttribute(child, 21, 0), "interapp", 0);

				UiNode field = new UiNode(1.0F);
				field.depth = 28;
				field.name = "interapp";
				field.rawData = ViewUtils.interAppData.getBytes();
				writeRawBytes(encoder, child, field);

				ViewUtils.interAppPending = false;
				ViewUtils.interAppData = null;
			}

			// The app name and version, joined with a dot, are sent only when the request type is
			// neither 13 nor 17, the stored session state is 0 and both values are non-empty.
			if (request.requestType != 13 && request.requestType != 17
					&& PreferenceStore.getInstance(context).getSessionState() == 0
					&& !TextUtils.isEmpty(Session.getAppName()) && !TextUtils.isEmpty(Session.getAppVersion())) {
				child = encoder.addElement(rootNode, 53, 1);
				child = encoder.addText(child, 1);
				child.setText(new StringBuilder(Session.getAppName()).append(".").append(Session.getAppVersion()).toString());
			}

			// Every request carries the current time in milliseconds.
			child = encoder.addElement(rootNode, 54, 1);
			child = encoder.addText(child, 1);
			child.setText(Long.toString(System.currentTimeMillis()));

			// Only a valid form yields bytes; otherwise payload stays null.
			if (writeFields(encoder, rootNode, ussdNsi))
				payload = encoder.toBytes();

		} catch (PayloadException e) {
		}
		return payload;
	}
}
