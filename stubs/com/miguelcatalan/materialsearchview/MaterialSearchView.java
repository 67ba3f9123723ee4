// Stand-in for MaterialSearchView (com.miguelcatalan.materialsearchview), which no registry
// serves. Written from its one caller, InnerFilterActivity, which declares it in a layout and
// finds it by id. Built in code: a bar with a text field and a close button, and below it the
// suggestions that contain the typed text.
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A search bar that stays hidden until {@link #showSearch()} and hides again on
 * {@link #closeSearch()}. Every change of the text goes to
 * {@link OnQueryTextListener#onQueryTextChange}; the keyboard's search key hands a non-empty text
 * to {@link OnQueryTextListener#onQueryTextSubmit}, and when the listener does not take it (returns
 * false) the search closes. The suggestions list holds the given suggestions (Strings) that contain
 * the text; a tap on one goes to the item click listener.
 */
public class MaterialSearchView extends FrameLayout {

    public interface OnQueryTextListener {

        /**
         * @return true when the listener has handled the query, false to let the search close
         */
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {

        void onSearchViewShown();

        void onSearchViewClosed();
    }

    private EditText searchText;
    private ListView suggestionsList;
    private ArrayAdapter<String> suggestionsAdapter;
    private String[] suggestions = new String[0];
    private Drawable suggestionIcon;
    private boolean searchOpen;
    private OnQueryTextListener onQueryTextListener;
    private SearchViewListener searchViewListener;

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Context context = getContext();
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.WHITE);
        bar.setPadding(padding, 0, padding, 0);

        searchText = new EditText(context);
        searchText.setSingleLine(true);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setTextColor(Color.BLACK);
        searchText.setBackgroundColor(Color.TRANSPARENT);
        bar.addView(searchText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView closeButton = new TextView(context);
        closeButton.setText("\u2715");
        closeButton.setTextColor(Color.DKGRAY);
        closeButton.setTextSize(18);
        closeButton.setPadding(padding, padding, padding, padding);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
        bar.addView(closeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        column.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        suggestionsAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                new ArrayList<String>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTextColor(Color.BLACK);
                row.setCompoundDrawablesWithIntrinsicBounds(suggestionIcon, null, null, null);
                return row;
            }
        };
        suggestionsList = new ListView(context);
        suggestionsList.setBackgroundColor(Color.WHITE);
        suggestionsList.setAdapter(suggestionsAdapter);
        suggestionsList.setVisibility(GONE);
        column.addView(suggestionsList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                updateSuggestions(text);
                if (onQueryTextListener != null) {
                    onQueryTextListener.onQueryTextChange(text);
                }
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The soft keyboard's search key comes without an event; a hardware Enter comes
                // as a down and an up event, and only the down one submits.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitQuery();
                }
                return true;
            }
        });

        // Hidden until showSearch().
        setVisibility(GONE);
    }

    private void submitQuery() {
        String query = searchText.getText().toString();
        if (TextUtils.getTrimmedLength(query) == 0) {
            return;
        }
        if (onQueryTextListener == null || !onQueryTextListener.onQueryTextSubmit(query)) {
            closeSearch();
        }
    }

    /**
     * Lists the suggestions that contain the text, ignoring case; none while the text is empty.
     */
    private void updateSuggestions(String text) {
        List<String> matches = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            String wanted = text.toLowerCase(Locale.ENGLISH);
            for (String suggestion : suggestions) {
                if (suggestion.toLowerCase(Locale.ENGLISH).contains(wanted)) {
                    matches.add(suggestion);
                }
            }
        }
        suggestionsAdapter.clear();
        suggestionsAdapter.addAll(matches);
        suggestionsList.setVisibility(matches.isEmpty() ? GONE : VISIBLE);
    }

    public void setHint(CharSequence hint) {
        searchText.setHint(hint);
    }

    public void setSuggestions(String[] suggestions) {
        this.suggestions = suggestions;
        updateSuggestions(searchText.getText().toString());
    }

    public void setSuggestionIcon(Drawable drawable) {
        suggestionIcon = drawable;
        suggestionsAdapter.notifyDataSetChanged();
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    /**
     * The parent handed to the listener is the suggestions list; its items are the suggestion
     * Strings.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        suggestionsList.setOnItemClickListener(listener);
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    public void showSearch() {
        if (searchOpen) {
            return;
        }
        searchOpen = true;
        setVisibility(VISIBLE);
        searchText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewShown();
        }
    }

    /**
     * Clears the text, hides the keyboard and the view.
     */
    public void closeSearch() {
        if (!searchOpen) {
            return;
        }
        searchOpen = false;
        searchText.setText(null);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        setVisibility(GONE);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
        }
    }
}
