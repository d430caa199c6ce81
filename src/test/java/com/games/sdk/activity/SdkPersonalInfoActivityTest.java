package com.games.sdk.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.http.ResultCallback2;
import com.games.sdk.base.api.AccountApi;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.server.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkPersonalInfoActivityTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    @Test
    public void boundAccountsOfTheServerAreListed() throws Exception {
        AccountApi.getInstance().register("listed@example.com", "secret1", null);
        StandInServerRule.await(() -> GlobalState.currentUser != null);
        final List<String> bind = new ArrayList<>();
        AccountApi.getInstance().connectPlatform("facebook", "", "fb-token", "Listed Player", new ResultCallback2() {
            @Override
            public void success(Object result, String code, String msg) {
                bind.add(code);
            }

            @Override
            public void fail(String code, String msg) {
                bind.add(code);
            }

            @Override
            public void exception(Exception e) {
                bind.add("exception");
            }

            @Override
            public void oAuthFail() {
                bind.add("oAuthFail");
            }
        });
        StandInServerRule.await(() -> !bind.isEmpty());
        assertEquals("0", bind.get(0));

        ViewGroup rows = Robolectric.buildActivity(SdkPersonalInfoActivity.class).setup().get()
                .findViewById(R.id.sdk_connected_view);
        StandInServerRule.await(() -> rows.getChildCount() > 0);

        StringBuilder bound = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.sdk_connected_username);
            if (name.getVisibility() == View.VISIBLE) {
                bound.append(name.getText()).append(';');
            }
        }
        assertEquals("listed@example.com;Listed Player;", bound.toString());
    }
}
