package com.bigkoo.pickerview.model;

/**
 * Stand-in for the bigkoo PickerView's IPickerViewData (not served by the registry): an option
 * that gives the text shown for it in the picker.
 */
public interface IPickerViewData {
    String getPickerViewText();
}
