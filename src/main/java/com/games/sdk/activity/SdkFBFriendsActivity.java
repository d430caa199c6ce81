package com.games.sdk.activity;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.SdkUtils2;
import com.games.sdk.vo.FBPageInfo;
import com.games.sdk.vo.FriendInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches one page of the player's Facebook friends (request code 1100) or invitable friends
 * (1101), logging in first when there is no token, and reports it through
 * fbFriendsListCallback(requestCode, result, page) before finishing. Result -1 carries the page,
 * 4 a cancelled login and 0 a failure, both with no page.
 */
public class SdkFBFriendsActivity extends SdkBaseActivity {

    /**
     * Paging outlives the activity, one cursor pair per list: each launch asks for the page after
     * (type true) or before (type false) the page the last launch got. fromBegin, or no earlier
     * page, starts again at the first page.
     */
    static final Map<Integer, String[]> cursors = new HashMap<>();

    int limit;
    boolean type;
    boolean fromBegin;
    int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limit = getIntent().getIntExtra("limit", 0);
        type = getIntent().getBooleanExtra("type", true);
        fromBegin = getIntent().getBooleanExtra("fromBegin", false);
        requestCode = getIntent().getIntExtra("requestCode",
                SdkPlatformConstant.REQUEST_CODE_FACEBOOK_GETFRIENDS);

        if (AccessToken.getCurrentAccessToken() == null) {
            Intent loginIntent = new Intent();
            loginIntent.setClass(this, SdkLoginByFacebook.class);
            startActivityForResult(loginIntent, requestCode);
        } else {
            fetchFriends();
        }
    }

    @Override
    protected void onActivityResult(int code, int resultCode, Intent data) {
        super.onActivityResult(code, resultCode, data);
        if (code != requestCode) {
            return;
        }
        // SdkLoginByFacebook answers RESULT_OK, 2 for a cancel and anything else for an error.
        if (resultCode == RESULT_OK) {
            fetchFriends();
        } else if (resultCode == 2) {
            finishWithPage(SdkPlatformConstant.RESULT_CANCEL_USER, null);
        } else {
            finishWithPage(SdkPlatformConstant.RESULT_FAIL, null);
        }
    }

    private void fetchFriends() {
        setWaitScreen(true);
        if (fromBegin) {
            cursors.remove(requestCode);
        }
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture");
        if (limit > 0) {
            parameters.putString("limit", String.valueOf(limit));
        }
        String[] cursor = cursors.get(requestCode);
        if (cursor != null) {
            parameters.putString(type ? "after" : "before", type ? cursor[1] : cursor[0]);
        }
        String edge = requestCode == SdkPlatformConstant.REQUEST_CODE_FACEBOOK_GETINVITABLEFRIENDS
                ? "/me/invitable_friends" : "/me/friends";
        new GraphRequest(AccessToken.getCurrentAccessToken(), edge, parameters, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        onFriendsPage(response);
                    }
                }).executeAsync();
    }

    private void onFriendsPage(GraphResponse response) {
        if (response.getError() != null || response.getJSONObject() == null) {
            SdkUtils.log("fb-friends-list", response.getError() == null ? "" : response.getError().getErrorMessage());
            finishWithPage(SdkPlatformConstant.RESULT_FAIL, null);
            return;
        }
        JSONObject answer = response.getJSONObject();
        FBPageInfo pageInfo = new FBPageInfo();
        JSONArray data = answer.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            FriendInfo friend = new FriendInfo();
            friend.id = item.optString("id");
            friend.name = item.optString("name");
            JSONObject picture = item.optJSONObject("picture");
            friend.picture = picture == null ? "" : picture.optJSONObject("data").optString("url");
            pageInfo.data.add(friend);
        }
        JSONObject paging = answer.optJSONObject("paging");
        if (paging != null) {
            pageInfo.hasNext = paging.has("next");
            pageInfo.hasPrevious = paging.has("previous");
            JSONObject pageCursors = paging.optJSONObject("cursors");
            // An empty page has no cursors and keeps the last page's, so the next launch pages
            // from the last page that had friends.
            if (pageCursors != null) {
                cursors.put(requestCode, new String[]{pageCursors.optString("before"),
                        pageCursors.optString("after")});
            }
        }
        finishWithPage(SdkPlatformConstant.RESULT_SUCCESS, pageInfo);
    }

    private void finishWithPage(int result, FBPageInfo pageInfo) {
        if (GlobalState.platformInterface != null) {
            GlobalState.platformInterface.fbFriendsListCallback(requestCode, result, pageInfo);
            SdkUtils2.notifyFbFriendsListCallback(requestCode, result, pageInfo);
        }
        setWaitScreen(false);
        finish();
    }
}
