/*
 * Draws the bar into a real 100 by 10 ARGB bitmap under native graphics and samples pixels, to see
 * which end of the track the progress fills.
 */
package com.games.sdk.base.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The progress bar fills from the start of the reading direction. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkProgressBarTest {

    /**
     * The ar-ldrtl qualifiers run the test with Arabic and a right-to-left layout direction.
     */
    @Test
    @Config(qualifiers = "ar-ldrtl-xxxhdpi")
    public void rightToLeftThirtyPercentFillsTheRightThirty() {
        SdkProgressBar bar = new SdkProgressBar(Robolectric.setupActivity(Activity.class));
        bar.setProgress(30);
        bar.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        // Measuring and laying out exactly 100 by 10 pixels makes 30 percent equal to 30 pixels.
        // Right to left, that is x from 70 to 99.
        bar.layout(0, 0, 100, 10);
        Bitmap shown = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(shown));

        int reached = Color.rgb(70, 130, 249);
        // x = 85 lies inside the filled stretch from 70 to 99, and x = 50 lies in the unfilled
        // track, which is grey (200, 200, 200).
        assertEquals(reached, shown.getPixel(85, 5));
        assertEquals(Color.rgb(200, 200, 200), shown.getPixel(50, 5));
    }
}
