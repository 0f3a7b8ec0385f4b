// Stand-in for Android-PickerView's OnItemSelectedListener (not on Maven Central): called when a
// WheelView settles on an item after the user turned it.
package com.bigkoo.pickerview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
