/*
 * Spinner callbacks that pass the chosen section or minimum-spend entry, its position and a check
 * flag.
 */
package com.brirorel.android.interfaces;

import android.widget.AdapterView;

import com.brirorel.android.objects.MinSpent;
import com.brirorel.android.objects.Section;

public interface SpinnerLoungesCallBack {
    void ItemSelected(int position, Section section , boolean check);
    void ItemSpinnerSelected(AdapterView<?> prent, int position, MinSpent minSpent , boolean check);

}
