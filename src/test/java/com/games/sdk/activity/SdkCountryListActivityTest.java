/*
 * Checks the phone number's country-code flow: a touch on the phone field of the bind screen
 * starts the country list, and picking a row sends its code back. The picked code must appear both
 * in the list's result intent and on the field. The list is expected to be sorted ascending by
 * countryCode, so the test compares the first and last rows and then picks the last.
 */
package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.games.sdk.base.entity.PhoneInfo;
import com.games.sdk.base.view.CleanableEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SdkCountryListActivityTest {

    @Test
    public void tappingThePhoneFieldsCodeAreaPicksACountryCode() {
        SdkBindActivity bind = Robolectric.buildActivity(SdkBindActivity.class,
                new Intent().putExtra("platform", "phone")).setup().get();
        CleanableEditText phone = bind.findViewById(R.id.sdk_sublayout_phone_number);
        // Only one event is sent, an ACTION_UP at x=1, y=1 near the field's top-left corner, with
        // no ACTION_DOWN before it; the test name ties that spot to the code area.
        phone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));

        Intent started = shadowOf(bind).getNextStartedActivity();
        assertEquals(SdkCountryListActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<SdkCountryListActivity> list =
                Robolectric.buildActivity(SdkCountryListActivity.class, started).setup();
        ListView countries = list.get().findViewById(R.id.sdk_country_list);
        int last = countries.getAdapter().getCount() - 1;
        PhoneInfo picked = (PhoneInfo) countries.getAdapter().getItem(last);
        assertTrue(((PhoneInfo) countries.getAdapter().getItem(0)).countryCode
                .compareTo(picked.countryCode) <= 0);
        // performItemClick with a null view and an id equal to the position calls the item
        // listener directly, so the list never needs to be laid out.
        countries.performItemClick(null, last, last);

        assertEquals(Activity.RESULT_OK, shadowOf(list.get()).getResultCode());
        assertEquals(picked.phone, shadowOf(list.get()).getResultIntent().getStringExtra("country_number"));
        // The test never hands the list's result back to the bind activity, so this check needs
        // the field to be updated by the pick itself.
        assertEquals(picked.phone, phone.getCountryCode());
    }
}
