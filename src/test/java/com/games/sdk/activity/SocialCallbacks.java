/*
 * Implements SdkPlatformInterface for the social tests, storing the arguments of the friends,
 * request, VK friends and share callbacks in package-private fields that a test reads after
 * driving a screen; each call overwrites the previous values. The reload, connect, quit and
 * device-token callbacks do nothing.
 */
package com.games.sdk.activity;

import com.games.sdk.SdkPlatformInterface;
import com.games.sdk.vo.FBPageInfo;
import com.games.sdk.vo.UserInfo;

/**
 * The game's platform interface in the social tests: keeps the last friends, request and share
 * callbacks.
 */
class SocialCallbacks implements SdkPlatformInterface {
    int friendsType;
    /**
     * Result fields are Integer rather than int, so null means the callback never came and any
     * code, 0 included, means it did.
     */
    Integer friendsResult;
    FBPageInfo friendsPage;

    int requestAction;
    Integer requestResult;
    String requestText;

    Integer vkFriendsResult;

    String shareType;
    Integer shareResult;
    String shareId;
    String shareMessage;

    @Override
    public void fbFriendsListCallback(int type, int result, FBPageInfo pageInfo) {
        friendsType = type;
        friendsResult = result;
        friendsPage = pageInfo;
    }

    @Override
    public void fbRequestCallback(int actionType, int result, String errorMsg) {
        requestAction = actionType;
        requestResult = result;
        requestText = errorMsg;
    }

    @Override
    public void shareCallback(String type, int result, String errorMsg, String other) {
        shareType = type;
        shareResult = result;
        // The errorMsg argument of shareCallback is kept as shareId and other as shareMessage.
        shareId = errorMsg;
        shareMessage = other;
    }

    @Override
    public void reloadGame(UserInfo userInfo) {
    }

    @Override
    public void connectCallback(String status, int result, String error, UserInfo userInfo, String type) {
    }

    @Override
    public void quitApplication(int result, String msg) {
    }

    @Override
    public void vkFriendsListCallback(int result, String errorMsg, String offset, String resultData) {
        vkFriendsResult = result;
    }

    @Override
    public void deviceTokenCallback(String token) {
    }
}
