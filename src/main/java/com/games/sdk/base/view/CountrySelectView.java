package com.games.sdk.base.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Shows the dialling code ("+86") that goes with a phone number field; VerifyButton reads it as
 * the country code of the number.
 */
public class CountrySelectView extends AppCompatTextView {

    public CountrySelectView(Context context) {
        super(context);
    }

    public CountrySelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountrySelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
