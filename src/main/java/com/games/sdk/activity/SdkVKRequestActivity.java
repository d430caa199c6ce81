/*
 * Runs one VK API call for the game, either sending an app request to a user or fetching the
 * friends list, and reports the outcome through
 * GlobalState.platformInterface.vkFriendsListCallback before finishing. onCreate reads the mode
 * from the "from_type" extra, and init copies the matching extras into fields. If a valid token
 * exists the request starts at once; otherwise the VK login activity runs first and
 * onActivityResult resumes or aborts. init must run before startRequest because the request
 * builders and listeners read those fields.
 */
package com.games.sdk.activity;

import android.content.Intent;
import android.os.Bundle;

import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.SdkUtils;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

public class SdkVKRequestActivity extends SdkBaseActivity{

    /**
     * Accepted values of the "from_type" extra; any other value, including the default 0, makes
     * both init and startRequest skip all work.
     */
    private final int fromTypeText = 1;
    private final int fromTypeFriends = 2;
    private int fromType;

    // 邀请所需参数
    String text;
    String user_id;
    String requestType;

    // 获取好友列表所需参数
    int count;
    int offset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before init, because init uses it to decide which extras to copy.
        fromType = getIntent().getIntExtra("from_type", 0);
        init();

        // A missing or expired token sends the user to SdkLoginByVK first; request code 65000
        // links its result back to onActivityResult.
        VKAccessToken vkAccessToken = VKAccessToken.currentToken();

        if(vkAccessToken == null || vkAccessToken.isExpired()){
            Intent loginIntent = new Intent();
            loginIntent.setClass(SdkVKRequestActivity.this, SdkLoginByVK.class);
            startActivityForResult(loginIntent, 65000);
        }else{
            startRequest();
        }
    }

    /**
     * 根据传递过来的不同请求，获取对应的参数
     */
    private void init(){
        if(fromType == fromTypeText){
            text = getIntent().getStringExtra("text");
            user_id = getIntent().getStringExtra("user_id");
            requestType = getIntent().getStringExtra("request_type");
        }else if(fromType == fromTypeFriends){
            // With no paging extras the list is requested as 5000 entries starting at offset 0.
            count = getIntent().getIntExtra("friend_count", 5000);
            offset = getIntent().getIntExtra("friend_offset", 0);
            requestType = getIntent().getStringExtra("request_type");
        }
    }

    /**
     * 根据不同请求，调用不同的方法
     */
    private void startRequest(){
        // Shows the wait screen before the asynchronous call; every listener branch ends by
        // finishing the activity.
        setWaitScreen(true);
        if(fromType == fromTypeText){
            sendGameRequest();
        }else if(fromType == fromTypeFriends){
            fetchFriendsList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login started in onCreate is handled here: RESULT_OK resumes the pending
        // request, while cancel and every other code report to the platform and finish.
        if(requestCode == 65000){
            switch (resultCode){
                // 用户取消VK登录时结果码为2
                case 2:
                    if(GlobalState.platformInterface != null){
                        if(fromType == fromTypeText || fromType == fromTypeFriends){
                            GlobalState.platformInterface.vkFriendsListCallback(SdkPlatformConstant.RESULT_CANCEL_USER,
                                    requestType, "", "用户取消VK登录操作，无法继续");
                        }
                    }
                    finish();
                    break;
                case RESULT_OK:
                    startRequest();
                    break;
                default:
                    // Any other result code, such as RESULT_CANCELED, is reported as RESULT_FAIL
                    // with an empty data string.
                    if(GlobalState.platformInterface != null){
                        if(fromType == fromTypeText || fromType == fromTypeFriends){
                            GlobalState.platformInterface.vkFriendsListCallback(SdkPlatformConstant.RESULT_FAIL,
                                    requestType, "", "VK登录失败，无法继续");
                        }
                    }
                    finish();
                    break;
            }
        }
    }

    /**
     * 获取好友列表
     */
    private void fetchFriendsList(){
        // Asks apps.getFriendsList for extended records with id, first_name, last_name and
        // is_closed, paged by count and offset and filtered by requestType.
        VKParameters vkParameters = new VKParameters();
        vkParameters.put("extended", 1);
        vkParameters.put("count", count);
        vkParameters.put("offset", offset);
        vkParameters.put("type", requestType);
        vkParameters.put("fields", "id,first_name,last_name,is_closed");
        VKRequest vkRequest = new VKRequest("apps.getFriendsList", vkParameters);
        vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // The raw response string goes to the callback unchanged as the data argument,
                // with an empty message.
                SdkUtils.log("vk-friends-list", response.responseString);
                if(GlobalState.platformInterface != null){
                    GlobalState.platformInterface.vkFriendsListCallback(SdkPlatformConstant.RESULT_SUCCESS
                            , requestType, response.responseString, "");
                }
                finish();
            }
            @Override
            public void onError(VKError error) {
                // apiError can be null, in which case the log shows "null" for that part and the
                // callback falls back to a fixed message.
                SdkUtils.log("vk-friends-list", (error.apiError != null ? error.apiError.errorMessage : null) + " - " +
                        error.errorCode + " - " + error.errorMessage + " - "+ error.errorReason);
                if(GlobalState.platformInterface != null){
                    GlobalState.platformInterface.vkFriendsListCallback(SdkPlatformConstant.RESULT_FAIL
                            , requestType,"",                            error.apiError != null?error.apiError.errorMessage:"VK报错了，无法获取好友");
                }

                finish();
            }
            @Override
            public void attemptFailed(final VKRequest request, int attemptNumber, int totalAttempts) {
                // Reports failure and finishes on any failed attempt, whatever attemptNumber and
                // totalAttempts are.
                SdkUtils.log("vk-friends-list", "");
                if(GlobalState.platformInterface != null){
                    GlobalState.platformInterface.vkFriendsListCallback(SdkPlatformConstant.RESULT_FAIL
                            , requestType,"", "可能因为网络原因，无法获取好友");
                }

                finish();
            }
        });
    }

    /**
     * 游戏间互相赠送或请求
     */
    private void sendGameRequest(){
        // Sends apps.sendRequest to user_id with the given text and type.
        VKParameters vkParameters = new VKParameters();
        vkParameters.put("text", text);
        vkParameters.put("user_id", user_id);
        vkParameters.put("type", requestType);
        VKRequest vkRequest = new VKRequest("apps.sendRequest", vkParameters);
        vkRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                SdkUtils.log("vk-send-request", response.responseString);
                if(GlobalState.platformInterface != null){
                    // Uses the same callback as the friends list, so requestType is the only
                    // argument that separates the two kinds of result.
                    GlobalState.platformInterface.vkFriendsListCallback(SdkPlatformConstant.RESULT_SUCCESS
                            , requestType, response.responseString, "");
                }
                finish();
            }
            @Override
            public void onError(VKError error) {
                SdkUtils.log("vk-send-request", (error.apiError != null ? error.apiError.errorMessage : null) + " - " +
                        error.errorCode + " - " + error.errorMessage + " - "+ error.errorReason);
                if(GlobalState.platformInterface != null){
                    GlobalState.platformInterface.vkFriendsListCallback(SdkPlatformConstant.RESULT_FAIL
                            , requestType, "", error.apiError != null?error.apiError.errorMessage:"VK报错了，无法发送请求");
                }
                finish();
            }
            @Override
            public void attemptFailed(final VKRequest request, int attemptNumber, int totalAttempts) {
                // As with the friends list, one failed attempt ends the activity.
                SdkUtils.log("vk-send-request", "");
                if(GlobalState.platformInterface != null){
                    GlobalState.platformInterface.vkFriendsListCallback(SdkPlatformConstant.RESULT_FAIL
                            , requestType, "", "可能因为网络原因，无法发送请求");
                }
                finish();
            }
        });
    }

}
