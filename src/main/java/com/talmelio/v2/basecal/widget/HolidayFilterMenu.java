/*
 * Shows one switch per holiday name taken from a string-array resource, and reports which names
 * are still switched on. addSwitches must run first: it loads the labels, adds the switches to a
 * child layout and seeds checkStates. Each switch's listener then updates its entry, and
 * getFilters maps the entries that are on back to their labels. At least one switch stays on.
 */
package com.talmelio.v2.basecal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.talmelio.widgets.TalmelioSwitch;

import app.resources.ArrayRes;
import app.resources.ViewIds;

import java.util.ArrayList;

import app.ui.DensityUtils;

public class HolidayFilterMenu extends LinearLayout {

  private SparseArray<TalmelioSwitch> switches = new SparseArray<>();
  /**
   * One entry per switch, 1 for on and 0 for off; the entry at index i - 1 belongs to labels[i].
   */
  private ArrayList<Integer> checkStates = new ArrayList<>();
  private String[] labels;

  public HolidayFilterMenu(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  private void onSwitchChanged(final int index, CompoundButton button, boolean isChecked) {
    // Set value for index.
    checkStates.set(index, isChecked ? 1 : 0);
    // If all are disabled, enable the current one (1).
    int numEnabled = 0;
    for (Integer value : checkStates) {
      numEnabled += value;
    }
    if (numEnabled == 0) {
      checkStates.set(index, 1);
      button.setChecked(true);
    }
  }

  public void addSwitches() {
    LinearLayout lowerQuad = findViewById(ViewIds.viewIdLowerQ4);

    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    );
    int dpBy4 = (int) DensityUtils.dpToPx(getContext().getResources(), 4);
    params.setMargins(0, 0, 0, dpBy4);
    labels = getContext().getResources().getStringArray(ArrayRes.HOLIDAY_NAMES);
    // Starting at 1 means labels[0] never gets a switch.
    for (int i = 1; i < labels.length; i++) {
      final int index = i - 1;
      TalmelioSwitch osw = new TalmelioSwitch(getContext());
      osw.setLayoutParams(params);
      osw.setChecked(true);
      osw.setText(labels[i]);
      osw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          onSwitchChanged(index, buttonView, isChecked);
        }
      });
      lowerQuad.addView(osw);
      switches.put(i, osw);
      // Keep track of the check states.
      checkStates.add(1);
    }
  }

  public ArrayList<String> getFilters() {
    ArrayList<String> filters = new ArrayList<>();
    for (int i = 0; i < checkStates.size(); i++) {
      if (checkStates.get(i) == 1) {
        filters.add(labels[i + 1]);
      }
    }
    return filters;
  }
}
