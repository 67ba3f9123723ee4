/*
 * Fills a Spinner from a list with the platform's simple spinner item and dropdown layouts; both
 * public methods wrap the list in an ArrayAdapter and hand it to one shared setup step.
 */
package com.brirorel.android.Util;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

public class GenericSpinnerUtil {
    public static void listOfString(Context context,
                                    Spinner spinner,
                                    List<String> data){
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, data);

        initialSpinner(dataAdapter, spinner);
    }

    /**
     * Each row shows the toString text of its object.
     */
    public static void listOfObject(Context context,
                                    Spinner spinner,
                                    List<Object> data){
        ArrayAdapter<Object> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, data);

        initialSpinner(dataAdapter, spinner);
    }

    /**
     * Sets the dropdown row layout before attaching the adapter, so the open list uses the
     * dropdown layout and the closed spinner uses the item layout.
     */
    private static void initialSpinner(ArrayAdapter dataAdapter, Spinner spinner){
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter);
    }
}
