/*
 * Keeps one page's form state: the LayoutNode shown, key-to-field bindings, and option records
 * used to turn selected widgets back into stored values. setPage gathers the page's visible or
 * enabled children into pendingFields; persistFields writes those to CacheStore's visible or
 * enabled maps, drops the list, and then calls saveAllFields, which reads every named field by
 * depth and view type into CacheStore's values map. The radio, checkbox, spinner and counter
 * readers also record a type code per field name through setOptionType. bind, unbind,
 * addPendingKey and removePendingKey share the entryCount tally, which clearBindings resets.
 */
package unnamed;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.evdelia.webaxn.ui.CounterView;
import com.evdelia.webaxn.ui.DisplayItem;
import com.evdelia.webaxn.ui.EditElement;
import com.evdelia.webaxn.ui.LabelView;
import com.evdelia.webaxn.ui.OptionGroupView;
import com.evdelia.webaxn.ui.RadioChoiceField;
import com.evdelia.webaxn.ui.RadioGroupView;
import com.evdelia.webaxn.ui.SelectElement;
import com.evdelia.webaxn.ui.SelectionField;
import com.evdelia.webaxn.ui.SpinnerField;
import com.evdelia.webaxn.ui.TimedPanel;
import com.evdelia.webaxn.ui.TimedView;
import com.evdelia.webaxn.utils.TransportMessage;
import com.evdelia.webaxn.utils.PageAction;
import com.evdelia.webaxn.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

/**
 * Per-page form state: the current layout, key bindings, the fields still waiting to be persisted,
 * and per-name option records used to read selected values back into CacheStore.
 */
public class FormState {
   /**
    * Set through setPage, which also rebuilds pendingFields; saveAllFields and persistFields need
    * it non-null.
    */
   LayoutNode page;
   Vector<PageAction> extras;
   /**
    * Becomes null after persistFields and is made anew by the next setPage.
    */
   public Vector<UiNode> pendingFields;
   public ArrayList<TransportMessage> pendingKeys;
   public HashMap<String, Integer> intValues;
   /**
    * Filled by registerField, and deferred by deferField; the getters hand out these same lists.
    */
   public ArrayList<UiNode> registered;
   public ArrayList<UiNode> deferred;
   /**
    * -1 until setMode stores a scaled value; hasMode tells the two apart even if the scaled value
    * is also -1.
    */
   int mode;
   boolean modeSet;
   HashMap<TransportMessage, UiNode> bindings;
   Context appContext;
   /**
    * Each vector holds the records of a name's groups back to back; the first record of each group
    * carries the group node in payload, and that node's entries size says how many records to skip
    * to reach the next group.
    */
   public HashMap<String, Vector<DataRecord>> checkboxOptions;
   public HashMap<String, UiNode> fieldIndex;
   /**
    * Same record layout as checkboxOptions, read by readRadioValue.
    */
   public HashMap<String, Vector<DataRecord>> radioOptions;
   /**
    * clearBindings sets this when it drops at least one binding.
    */
   public boolean dirty;
   public HashMap<String, Vector<DataRecord>> selectOptions;
   /**
    * Counts bind and addPendingKey calls minus unbind and successful removePendingKey calls;
    * clearBindings sets it to 0 while pendingKeys keeps its entries.
    */
   public int entryCount;
   public Vector<UiNode> extraFields = null;
   public UiNode currentField = null;

   public FormState(Context context) {
      this.pendingFields = new Vector();
      this.mode = -1;
      this.modeSet = false;
      this.checkboxOptions = null;
      this.fieldIndex = null;
      this.radioOptions = null;
      this.selectOptions = null;
      this.dirty = false;
      this.entryCount = 0;
      this.extraFields = null;
      this.currentField = null;
      this.appContext = context;
      this.bindings = new HashMap();
      this.modeSet = false;
      this.checkboxOptions = new HashMap();
      this.fieldIndex = new HashMap();
      this.radioOptions = new HashMap();
      this.selectOptions = new HashMap();
      this.pendingKeys = new ArrayList();
      this.intValues = new HashMap();
      this.registered = new ArrayList();
      this.deferred = new ArrayList();
   }

   /**
    * Returns the first checked radio button's value across the option groups stored for field.name.
    * Type codes are "0" for a position, "1" for a subtitle and "2" for a title. With no records or
    * nothing checked, it returns null and stores a null type.
    */
   public String readRadioValue(Context context, UiNode field) {
      String selectedValue = null;
      String selectedType = null;
      boolean found = false;
      // No records for this name leaves found false and returns null after storing a null type.
      Vector<DataRecord> groupEntries = this.radioOptions.get(field.name);

      if (groupEntries != null) {

         int group = 0;

         while (group < groupEntries.size()) {

            // group starts at 0 and jumps by whole groups, so it indexes each group's first
            // record, whose payload is that group's node.
            DataRecord option = groupEntries.elementAt(group);

            UiNode choice = option.payload;

            if (choice.view != null) {

               if (choice.view instanceof RadioGroupView) {
                  RadioGroupView radioGroup =
                          (RadioGroupView) choice.view;

                  // The first checked button wins; later groups are not examined once found is
                  // set.
                  for (int item = 0; item < radioGroup.getChildCount(); ++item) {
                     RadioButton radioButton =
                             (RadioButton) radioGroup.getChildView(item);
                     if (radioButton.isChecked()) {
                        if (choice.focusable) {
                           // Focusable groups report a position flattened across groups: group is
                           // this group's starting offset, so if the first group has 3 entries,
                           // checking item 1 of the second gives 3 + 1 = "4".
                           selectedValue =
                                   Integer.valueOf(group + item).toString();
                           selectedType = "0";
                        } else {
                           // Otherwise the record at the button's index within this group supplies
                           // the text, subtitle before title; with neither, the value and type
                           // stay null but the search still ends.
                           DataRecord record =
                                   choice.entries.elementAt(item);
                           if (record.subtitle != null) {
                              selectedValue = record.subtitle;
                              selectedType = "1";
                           } else if (record.title != null) {
                              selectedValue = record.title;
                              selectedType = "2";
                           }
                        }
                        found = true;
                        break;
                     }
                  }
               } else if (choice.view instanceof RadioChoiceField) {
                  RadioChoiceField radioGroup =
                          (RadioChoiceField) choice.view;

                  // RadioChoiceField is sized by getOptionCount rather than its child count, but
                  // the lookups and value rules are the same as above.
                  for (int item = 0; item < radioGroup.getOptionCount(); ++item) {
                     RadioButton radioButton =
                             (RadioButton) radioGroup.getChildView(item);

                     if (radioButton.isChecked()) {
                        if (choice.focusable) {
                           selectedValue =
                                   Integer.valueOf(group + item).toString();
                           selectedType = "0";
                        } else {
                           DataRecord record =
                                   choice.entries.elementAt(item);
                           if (record.subtitle != null) {
                              selectedType = "1";
                              selectedValue = record.subtitle;
                           } else if (record.title != null) {
                              selectedType = "2";
                              selectedValue = record.title;
                           }
                        }
                        found = true;
                        break;
                     }
                  }
               }
            }

            group += choice.entries.size();
            // The offset is advanced before this test, so an unfinished search starts the next
            // pass at the next group's first record.
            if (found) {
               break;
            }
         }
      }

      // The type is written even when nothing matched, so an earlier type for this name is replaced
      // by null.
      CacheStore.getInstance(context)
              .setOptionType(field.name, selectedType);
      return selectedValue;
   }

   /**
    * Refreshes timed children at depth 30. A form with no page has none, as ActionRunner allows.
    */
   public void updateTimedViews() {
      if (this.page != null && this.page.extraChildren != null) {

         int i = 0;

         while (i < this.page.extraChildren.size()) {

            UiNode child = this.page.extraChildren.elementAt(i);

            if (child.view != null) {

               // Only children at depth 30 whose view is a TimedView or TimedPanel are refreshed;
               // others are passed over.
               if (child.depth == 30) {

                  if (child.view instanceof TimedView) {

                     ((TimedView) child.view).refresh();

                  } else if (child.view instanceof TimedPanel) {
                     ((TimedPanel) child.view).refresh();
                  }
               }
            }
            i++;
         }
      }
   }

   /**
    * getMode returns the value after ViewUtils.scaleSize, not the argument.
    */
   public void setMode(int mode) {
      this.modeSet = true;
      this.mode = ViewUtils.scaleSize(mode);
   }

   /**
    * Note the argument order: the value comes first and the key second; an existing key is
    * overwritten.
    */
   public void putIntValue(int value, String key) {
      this.intValues.put(key, value);
   }

   /**
    * Copies pendingFields into CacheStore, then always runs saveAllFields, so it needs a page set
    * even when pendingFields is already null from an earlier call.
    */
   public void persistFields(Context context) {
      if (this.pendingFields != null) {
         CacheStore store = CacheStore.getInstance(null);

         int count = this.pendingFields.size();

         for (int index = 0; count > index; ++index) {
            UiNode node = this.pendingFields.elementAt(index);

            // Depth 3 nodes are read as DisplayItem and depth 6 as LabelView; any other depth is
            // skipped here and left to saveAllFields.
            if (node.depth == 3) {
               DisplayItem item = (DisplayItem) node.view;

               // A visible node goes to the visible map only; the enabled map is used just for
               // nodes that are enabled but not visible.
               if (node.visible) {
                  store.putVisibleValue(node.name, item.getValue());
               } else if (node.enabled) {
                  store.putEnabledValue(node.name, item.getValue());
               }
            } else {
               LabelView view;
               if (node.depth == 6) {
                  view = (LabelView) node.view;

                  if (node.visible) {
                     store.putVisibleValue(node.name, view.getValue());
                  } else if (node.enabled) {
                     store.putEnabledValue(node.name, view.getValue());
                  }
               }
            }
         }

         // Nulling the list after clearing makes a repeat call skip straight to saveAllFields
         // until setPage builds a new list.
         this.pendingFields.clear();
         this.pendingFields = null;
      }

      this.saveAllFields(context);
   }

   /**
    * entryCount drops even when request was not bound; the lookup uses TransportMessage equals and
    * hashCode.
    */
   public void unbind(TransportMessage request) {
      this.bindings.remove(request);
      --this.entryCount;
   }

   /**
    * Binding a request that is already bound replaces its node yet still adds one to entryCount.
    */
   public void bind(TransportMessage request, UiNode node) {
      this.bindings.put(request, node);
      ++this.entryCount;
   }

   public void addExtra(PageAction entity) {
      if (this.extras == null) {
         this.extras = new Vector();
      }

      this.extras.addElement(entity);
   }

   public void registerField(UiNode field) {
      this.registered.add(field);
   }

   /**
    * Rebuilds pendingFields from the new page's visible or enabled children before storing the
    * page. Null children are skipped, and a pendingFields that persistFields dropped is made anew.
    */
   public void setPage(LayoutNode value) {
      if (this.pendingFields != null) {
         this.pendingFields.clear();
      } else {
         this.pendingFields = new Vector();
      }

      if (value.children != null) {
         int count = value.children.size();

         for (int i = 0; count > i; ++i) {
            UiNode node = value.children.elementAt(i);

            if (node != null) {
               if (node.visible || node.enabled) {
                  // A node listed twice among the children is kept once.
                  if (!this.pendingFields.contains(node)) {
                     this.pendingFields.add(node);
                  }
               }
            }
         }
      }

      this.page = value;
   }

   /**
    * Returns null for a request that was never bound or was unbound.
    */
   public UiNode getField(TransportMessage keyId) {
      return this.bindings.get(keyId);
   }

   public LayoutNode getPage() {
      return this.page;
   }

   public void attach(Context context) {
      this.appContext = context;
   }

   /**
    * For every name on the page, reads the current value by depth and view type and writes it into
    * the store's values map under node.name. Nodes that are not found or have no view are skipped.
    * Unmatched depth and view combinations write "".
    */
   public void saveAllFields(Context context) {
      // Each name is resolved with page.findChild(name, null); a null page fails here with a
      // NullPointerException.
      for (int index = 0; index < this.page.names.size(); ++index) {
         UiNode node = this.page.findChild(this.page.names.elementAt(index), null);
         String value = "";
         if (node != null) {

            if (node.view != null) {

               if (node.depth == 3) {
                  if (node.view instanceof DisplayItem) {
                     value = ((DisplayItem) node.view).getValue();
                  } else if (node.view instanceof EditElement) {
                     value = ((EditElement) node.view).getValue();
                  }
               } else if (node.depth == 6) {
                  if (node.view instanceof LabelView) {
                     value = ((LabelView) node.view).getValue();
                  } else if (node.view instanceof SelectElement) {
                     value = ((SelectElement) node.view).getValue();
                  }
               } else if (node.depth == 4) {
                  // Columns 3 and 4 are radio groups, 2 is checkboxes, and 1 is a spinner or
                  // counter. Each reader also stores the value type for the name.
                  if (node.columns == 4 || node.columns == 3) {
                     if (node.view instanceof RadioGroupView || node.view instanceof RadioChoiceField) {
                        // readRadioValue can return null, which is then stored as null rather than
                        // "".
                        value = this.readRadioValue(context, node);
                     }
                  } else if (node.columns == 2) {
                     if (node.view instanceof SelectionField || node.view instanceof OptionGroupView) {
                        value = this.readCheckboxValues(context, node);
                     }
                  } else if (node.columns == 1) {
                     if (node.view instanceof SpinnerField) {
                        value = this.readSpinnerValue(context, node);
                     } else if (node.view instanceof CounterView) {
                        value = this.readCounterValue(context, node);
                     }
                  }
               }

               // The map is fetched for each node; when CacheStore has none, the value read above
               // is discarded.
               final HashMap<String, String> values = CacheStore.getInstance(context).getValues();

               if (values != null) {
                  values.put(node.name, value);
               }

            }
         }
      }
   }

   /**
    * Removes by key only; value is not consulted.
    */
   public void removeIntValue(int value, String key) {
      if (this.intValues.size() != 0) {
         this.intValues.remove(key);
      }
   }

   public void deferField(UiNode field) {
      this.deferred.add(field);
   }

   public Vector<PageAction> getExtras() {
      return this.extras;
   }

   /**
    * Joins every checked box across the name's groups: values separated by ";" and type codes by
    * ",". For a focusable group starting at offset 0 with boxes 0 and 2 checked, the result is
    * "0;2" and the stored types "0,0". A box tagged SELECTALL is never counted.
    */
   public String readCheckboxValues(Context context, UiNode field) {
      StringBuffer valueBuffer = new StringBuffer();
      StringBuffer typeBuffer = new StringBuffer();
      Vector<DataRecord> groupEntries = this.checkboxOptions.get(field.name);

      if (groupEntries != null) {
         UiNode groupNode;
         // each group covers all of its entries, so skip past them
         for (int optionIndex = 0; optionIndex < groupEntries.size(); optionIndex += groupNode.entries.size()) {
            groupNode = groupEntries.elementAt(optionIndex).payload;

            if (groupNode.view != null) {
               if (groupNode.view instanceof SelectionField) {
                  ArrayList<CheckBox> checkBoxes = ((SelectionField) groupNode.view).getCheckBoxes();

                  for (int itemIndex = 0; itemIndex < checkBoxes.size(); ++itemIndex) {
                     CheckBox checkBox = checkBoxes.get(itemIndex);

                     if (checkBox.getTag() == null || !((String) checkBox.getTag()).equals("SELECTALL")) {

                        if (checkBox.isChecked()) {

                           // Separators go in only once a value exists, so the first checked box
                           // has no leading ";".
                           if (valueBuffer.length() != 0) {
                              valueBuffer.append(";");
                              typeBuffer.append(",");
                           }

                           if (groupNode.focusable) {
                              // Same flattened position as in readRadioValue: this group's
                              // starting offset plus the box index.
                              valueBuffer.append(optionIndex + itemIndex);
                              typeBuffer.append("0");
                           } else {
                              DataRecord record = groupNode.entries.elementAt(itemIndex);

                              if (record.subtitle != null) {
                                 valueBuffer.append(record.subtitle);
                                 typeBuffer.append("1");
                              } else if (record.title != null) {
                                 valueBuffer.append(record.title);
                                 typeBuffer.append("2");
                              }
                           }
                        }
                     }
                  }
               } else if (groupNode.view instanceof OptionGroupView) {
                  // OptionGroupView is read with the same rules as SelectionField.
                  ArrayList<CheckBox> checkBoxes = ((OptionGroupView) groupNode.view).getCheckBoxes();

                  for (int itemIndex = 0; itemIndex < checkBoxes.size(); ++itemIndex) {
                     CheckBox checkBox = checkBoxes.get(itemIndex);

                     if (checkBox.getTag() == null || !((String) checkBox.getTag()).equals("SELECTALL")) {

                        if (checkBox.isChecked()) {

                           if (valueBuffer.length() != 0) {
                              valueBuffer.append(";");
                              typeBuffer.append(",");
                           }

                           if (groupNode.focusable) {
                              valueBuffer.append(optionIndex + itemIndex);
                              typeBuffer.append("0");
                           } else {
                              DataRecord record = groupNode.entries.elementAt(itemIndex);

                              if (record.subtitle != null) {
                                 valueBuffer.append(record.subtitle);
                                 typeBuffer.append("1");
                              } else if (record.title != null) {
                                 valueBuffer.append(record.title);
                                 typeBuffer.append("2");
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // The type string is written even when empty, so nothing checked stores "" as the type and
      // returns "".
      CacheStore.getInstance(context).
              setOptionType(field.name,
                      typeBuffer.toString());
      return valueBuffer.toString();
   }

   /**
    * Focusable fields return the selected position as text, others the entry's subtitle or title.
    * The position indexes field.entries directly without a range check, and a record with neither
    * text gives null with type "0".
    */
   public String readSpinnerValue(Context context, UiNode field) {
      SpinnerField spinner = (SpinnerField) field.view;
      String text = null;
      String type = "0";

      if (field.focusable) {
         text = Integer.toString(spinner.getSelectedPosition());
         type = "0";
      } else {
         DataRecord selected = (field.entries
                 .elementAt(spinner.getSelectedPosition()));
         if (selected.subtitle != null) {
            type = "1";
            text = selected.subtitle;
         } else if (selected.title != null) {
            type = "2";
            text = selected.title;
         }
      }
      CacheStore.getInstance(context).
              setOptionType(field.name, type);

      return text;
   }

   public void addPendingKey(TransportMessage keyId) {
      this.pendingKeys.add(keyId);
      ++this.entryCount;
   }

   /**
    * Like readSpinnerValue, but the selected index is checked against field.entries first. With
    * null entries or an index past the end it returns null and leaves the stored type untouched;
    * with 3 entries, index 3 yields null.
    */
   public String readCounterValue(Context context, UiNode field) {
      String text = null;
      CounterView counter =
              (CounterView) field.view;

      if (field.entries != null &&
              (counter.getSelectedIndex() < field.entries.size())) {

         String type = "0";

         if (field.focusable) {
            text = Integer.toString(counter.getSelectedIndex());
            type = "0";

         } else {
            DataRecord selected =
                    (field.entries.elementAt(counter.getSelectedIndex()));

            if (selected.subtitle != null) {
               type = "1";
               text = selected.subtitle;
            } else if (selected.title != null) {
               type = "2";
               text = selected.title;
            }
         }

         CacheStore.getInstance(context)
                 .setOptionType(field.name, type);
      }
      return text;
   }

   /**
    * Only a key actually present lowers entryCount; ArrayList.remove drops just its first
    * occurrence, so a key added twice needs two calls.
    */
   public boolean removePendingKey(TransportMessage keyId) {
      boolean contained = false;
      if (this.pendingKeys.contains(keyId)) {
         this.pendingKeys.remove(keyId);
         contained = true;
         --this.entryCount;
      }

      return contained;
   }

   /**
    * The returned set is the HashMap's live key view, so later bind, unbind or clearBindings calls
    * show through it.
    */
   public Set<TransportMessage> getBindingKeys() {
      return this.bindings.keySet();
   }

   public int getEntryCount() {
      return this.entryCount;
   }

   /**
    * dirty is raised only when something was bound, while entryCount is zeroed in every case,
    * including any count contributed by pendingKeys.
    */
   public void clearBindings() {
      if (this.bindings.size() > 0) {
         this.dirty = true;
      }

      this.bindings.clear();
      this.entryCount = 0;
   }

   public int getMode() {
      return this.mode;
   }

   public boolean hasMode() {
      return this.modeSet;
   }

   public HashMap<String, Integer> getIntValues() {
      return this.intValues;
   }

   public ArrayList<UiNode> getDeferred() {
      return this.deferred;
   }

   public ArrayList<UiNode> getRegistered() {
      return this.registered;
   }
}
