/*
 * An autocomplete field that shows an optional progress bar while its suggestion filter runs and
 * hides the bar once results arrive. Without a bar set, filtering works unchanged.
 */
package com.pelbeza.culliganap;

import android.content.Context;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

/**
 * A GL field with suggestions: minChars characters start them, and a loading indicator shows
 * while they are being filtered.
 */
public class CustomAutoCompleteView extends AutoCompleteTextView {

    private ProgressBar mLoadingIndicator;

    public CustomAutoCompleteView(Context context, int minChars) {
        super(context);
        // The threshold is how many typed characters start filtering, so with 3 nothing is
        // suggested until the third character.
        setThreshold(minChars);
    }

    public void setLoadingIndicator(ProgressBar progressBar) {
        mLoadingIndicator = progressBar;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
        super.performFiltering(text, keyCode);
    }

    @Override
    public void onFilterComplete(int count) {
        if (mLoadingIndicator != null) {
            // INVISIBLE keeps the bar's space in the layout, so the views around it do not move
            // when it hides.
            mLoadingIndicator.setVisibility(View.INVISIBLE);
        }
        super.onFilterComplete(count);
    }
}
