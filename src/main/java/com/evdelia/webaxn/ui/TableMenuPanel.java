/*
 * Builds a TableLayout from a menu node. Every ItemList in its events becomes a TableRow, and
 * every TextValue in that list becomes a TextView cell whose alignment, colour and size come from
 * the value or from stored preferences. The model comes from setMenu, not bindModel, which ignores
 * its argument, so setMenu must run before addToContainer. Each row shows the stored highlight
 * colour while pressed and returns to its built colour afterwards.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evdelia.webaxn.utils.PreferenceStore;

import unnamed.ItemList;
import unnamed.TextValue;
import unnamed.UiNode;

public class TableMenuPanel extends BaseWidget {

	private int highlightColor;

	private TableLayout table;
	private TableRow row;
	private TextView cell;
	private UiNode menu;
	private LayoutBounds host;
	private Drawable background;

	public TableMenuPanel(Context context, LayoutBounds panel) {
		super(context);

		this.host = panel;
		PreferenceStore store = PreferenceStore.getInstance(this.context);
		this.highlightColor = store.getHighlightColor();
		// A stored value of -1 means no highlight colour was chosen, so green is used.
		if (highlightColor == -1) {
			highlightColor = Color.GREEN;
		} else {
			highlightColor = opaqueColor(highlightColor);
		}
	}

	@Override
	public void bindModel(UiNode model) {

	}

	public void setMenu(UiNode menu) {
		this.menu = menu;
	}

	// Row clicks are consumed without an action
	private View.OnClickListener rowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	@Override
	public void addToContainer() {

		UiNode menuNode = getModel();
		table = new TableLayout(context);
		table.setStretchAllColumns(true);

		TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		// With no model, or a model with none of width, left, height and top, a fixed 2 px side
		// margin is used. If any of them is set, all four resolve results are used, each against
		// the host rectangle's width.
		if (menuNode == null || (menuNode.width == null && menuNode.left == null && menuNode.height == null && menuNode.top == null)) {
			tableLayoutParams.setMargins(2, 0, 2, 0);
		} else {
			tableLayoutParams.setMargins(menuNode.resolveWidth(host.rect.width()), menuNode.resolveLeft(host.rect.width()), menuNode.resolveHeight(host.rect.width()), menuNode.resolveTop(host.rect.width())); // left, top, right, bottom
		}
		table.setLayoutParams(tableLayoutParams);

		TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);


		if(menuNode != null && menuNode.events != null){
			for (int row_index = 0; row_index < menuNode.events.size(); row_index++) {
				row = new TableRow(this.context);
				int bottomGap= 0;
				if(row_index == (menuNode.events.size()-1)){
					bottomGap = 1;
				}
				// Every row gets 1 px of padding at the top and right; only the last row also gets
				// 1 px at the bottom, which closes the table.
				row.setPadding(0, 1, 1, bottomGap);
				row.setLayoutParams(tableRowParams);

				// One layout-params object is shared by every cell in the row; menuNode is known
				// to be non-null here because of the enclosing check.
				TableRow.LayoutParams tableCellParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
				if (menuNode.width == null && menuNode.left == null && menuNode.height == null && menuNode.top == null) {
					tableCellParams.setMargins(1, 0, 1, 0);
				} else {
					tableCellParams.setMargins(menuNode.resolveWidth(host.rect.width()), menuNode.resolveLeft(host.rect.width()), menuNode.resolveHeight(host.rect.width()), menuNode.resolveTop(host.rect.width())); // left, top, right, bottom
				}

				final ItemList item = menuNode.events.elementAt(row_index);

				for (int cell_index = 0; cell_index < item.items.size(); cell_index++) {

					TextValue tv = item.items.elementAt(cell_index);

					cell = new TextView(this.context);
					cell.setText(tv.getValue());
					cell.setLayoutParams(tableCellParams);
					cell.setPadding(1, 0, 0, 0);

					// Cells with no alignment default to left; setGravityFromCode ignores codes
					// other than R, L and C and leaves the default gravity in place.
					if(tv.getAlignment() != null){
						setGravityFromCode(cell, tv.getAlignment());
					}
					else{
						setGravityFromCode(cell, "L");
					}

					if(tv.hasTextColor()){
						cell.setTextColor(opaqueColor(tv.getTextColor()));
					}


					if(tv.hasTextSize()){
						cell.setTextSize(tv.getTextSize());
					}
					else{
						cell.setTextSize(PreferenceStore.getInstance(this.context).getDefaultTextSize());
					}

					// A cell's own background colour is applied to the whole row, so when several
					// cells carry one, the last cell's colour wins; the item handler's colour is
					// only the fallback.
					if(tv.hasBackgroundColor()){
						row.setBackgroundColor(opaqueColor(tv.getBackgroundColor()));
					}
					else if (item.handler.hasBackgroundColor()) {
						row.setBackgroundColor(opaqueColor(item.handler.getBackgroundColor()));
					} else {
						if (background != null) {
							row.setBackgroundColor(Color.BLACK);
							cell.setBackgroundColor(Color.WHITE);
						}
					}
					row.addView(cell);
				}

				// Setting a click listener makes the row clickable, so after ACTION_DOWN it keeps
				// receiving the move and up events that restore its colour.
				row.setOnClickListener(rowClickListener);

				// the colour the row was given above comes back when the touch ends
				final int restColor = row.getBackground() instanceof ColorDrawable ? ((ColorDrawable) row.getBackground()).getColor() : Color.TRANSPARENT;
				row.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						// Any action other than ACTION_DOWN, including ACTION_MOVE, restores the
						// resting colour; returning false leaves the click handling to the row.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							view.setBackgroundColor(highlightColor);
						} else {
							view.setBackgroundColor(restColor);
						}
						return false;
					}
				});

				table.addView(row);
			}

			// The table is attached only when the model has events and a container is set;
			// otherwise getView still returns the built but unattached table.
			if (container != null) {
				container.addView(table);
			}
		}

	}

	@Override
	public void enable() {

	}

	@Override
	public void disable() {

	}

	@Override
	public UiNode getModel() {
		return menu;
	}

	@Override
	public View getView() {
		return table;
	}

	private void setGravityFromCode(TextView viewToBeSet, String gravity) {
		if (gravity.equals("R")) {
			viewToBeSet.setGravity(Gravity.RIGHT);
		} else {
			if (gravity.equals("L")) {
				viewToBeSet.setGravity(Gravity.LEFT);
			} else {
				if (gravity.equals("C")) {
					viewToBeSet.setGravity(Gravity.CENTER);
				}
			}
		}
	}
}
