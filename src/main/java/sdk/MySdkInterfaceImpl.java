/*
 * Receives SDK platform callbacks and passes their results on to Unity. Each result is packed into
 * a JSON string and sent to the SDKCallBackObject game object under a method name chosen per
 * callback. Status is sent as the string "1" when the code equals Activity.RESULT_OK, which is -1,
 * and as "0" otherwise. A JSONException during packing is only printed, so Unity still receives
 * whatever fields were put before it. quitApplication instead shows a toast and finishes the held
 * activity.
 */
package sdk;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.games.sdk.SdkPlatform;
import com.games.sdk.SdkPlatformInterface;
import com.games.sdk.vo.FBPageInfo;
import com.games.sdk.vo.FriendInfo;
import com.games.sdk.vo.UserInfo;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class MySdkInterfaceImpl implements SdkPlatformInterface {
    final String TAG = MySdkInterfaceImpl.class.getSimpleName();
    /**
     * The activity passed in at construction, used as the toast context and as the target of
     * finish.
     */
    MyUnityPlayerActivity activity;

    public MySdkInterfaceImpl(MyUnityPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void quitApplication(int quiteType, String extraMessage) {
        Toast.makeText(activity, "游戏提示：SDK通知退出游戏", Toast.LENGTH_LONG).show();
        activity.finish();
    }

    @Override
    public void reloadGame(UserInfo userInfo) {

        String Szuid = "uid";
        String Sztoken = "token";
        String Sztype = "type";
        String Szplatform = "platform";
        String Szoperation = "operation";
        JSONObject OtherJsonInfo = new JSONObject();
        try {
            // String.valueOf turns type and operation into text, so every field in this message
            // reaches Unity as a string; a type of 2 is sent as "2".
            OtherJsonInfo.put(Szuid, userInfo.uid);
            OtherJsonInfo.put(Sztoken, userInfo.token);
            OtherJsonInfo.put(Sztype, String.valueOf(userInfo.type));
            OtherJsonInfo.put(Szplatform, userInfo.platform);
            OtherJsonInfo.put(Szoperation, String.valueOf(userInfo.operation));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String loginInfo = OtherJsonInfo.toString();

        // UnitySendMessage takes a game object name, a method name and one string, which is why
        // every result is flattened to JSON text first.
        UnityPlayer.UnitySendMessage("SDKCallBackObject", "reloadGame", loginInfo);

        String test_userInfo = "\n当前登录账户uid:" + userInfo.uid + "\n" +
                "验证后UID:" + userInfo.uid + "\nSDK Version:" + SdkPlatform.getSdkVersion();
    }

    @Override
    public void vkFriendsListCallback(int i, String s, String s1, String s2) {
        JSONObject OtherJsonInfo = new JSONObject();
        try {
            // RESULT_OK is -1, so only i == -1 is reported as "1".
            OtherJsonInfo.put("status", i == Activity.RESULT_OK ? "1" : "0");
            OtherJsonInfo.put("data", s1);
            OtherJsonInfo.put("message", s2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("SDKCallBackObject", "vkFriendsListCallBack", OtherJsonInfo.toString());
    }


//重写Fb客户请求回调请求
    @Override
    public void fbRequestCallback(int requestType, int resultCode, String requestParam) {
        Log.d("MainCompatActivity", "动作：" + requestType + "   resultCode：" + resultCode);
        // A requestType of 0 is only logged and sends nothing to Unity.
        if (0 != requestType) {
            JSONObject OtherJsonInfo = new JSONObject();
            try {
                // The literal -1 is the value of Activity.RESULT_OK, so this matches the other
                // callbacks.
                OtherJsonInfo.put("status", resultCode == -1 ? "1" : "0");
                OtherJsonInfo.put("actionType", String.valueOf(requestType));
                OtherJsonInfo.put("data", requestParam);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String loginInfo = OtherJsonInfo.toString();
            UnityPlayer.UnitySendMessage("SDKCallBackObject", "sendRequestCallback", loginInfo);
        }
    }

    @Override
    public void fbFriendsListCallback(int actionType, int resultCode, FBPageInfo fbPageInfo) {
        /*获取好友列表回调*/

        if (fbPageInfo != null && resultCode == Activity.RESULT_OK) {
            List<String> array = new ArrayList<String>();
            for (FriendInfo friend: fbPageInfo.data) {
                System.out.println("id=" + friend.id + "  name=" + friend.name + " \n " + friend.picture);
                // Each friend is turned into a JSON string by JsonTool, which writes only its
                // non-null instance fields.
                String jsonstr = JsonTool.ObjToJson(friend);
                array.add(jsonstr);
            }

            JSONObject OtherJsonInfo = new JSONObject();
            try {
                OtherJsonInfo.put("status", "1");
                OtherJsonInfo.put("data", array);
                // Paging flags tell Unity whether another page exists after or before this one,
                // sent as "1" or "0".
                OtherJsonInfo.put("isNext", fbPageInfo.hasNext ? "1" : "0");
                OtherJsonInfo.put("isPrevious", fbPageInfo.hasPrevious ? "1" : "0");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String loginInfo = OtherJsonInfo.toString();
            UnityPlayer.UnitySendMessage("SDKCallBackObject", "getFriendsListCallBack", loginInfo);
        } else {
            JSONObject OtherJsonInfo = new JSONObject();
            try {
                List<String> array = new ArrayList<String>();
                OtherJsonInfo.put("status", "0");
                OtherJsonInfo.put("data", array);
                OtherJsonInfo.put("isNext", "0");
                OtherJsonInfo.put("isPrevious", "0");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String loginInfo = OtherJsonInfo.toString();
            UnityPlayer.UnitySendMessage("SDKCallBackObject", "getFriendsListCallBack", loginInfo);
        }
    }

    @Override
    public void deviceTokenCallback(String s) {
        JSONObject OtherJsonInfo = new JSONObject();
        try {
            // The token is wrapped in an object under the key "token" rather than sent as bare
            // text.
            OtherJsonInfo.put("token", s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("SDKCallBackObject", "deviceTokenCallBack", OtherJsonInfo.toString());
    }

    @Override
    public void connectCallback(String connectType, int statusCode, String eventType, UserInfo userInfo, String statusMsg) {
        JSONObject OtherJsonInfo = new JSONObject();
        try {
            OtherJsonInfo.put("status",statusCode == Activity.RESULT_OK ? "1" : "0");
            OtherJsonInfo.put("message",statusMsg);
            OtherJsonInfo.put("bind_entrance",eventType);
            // userinfo is added only on success with a non-null user; the inner catch lets the
            // outer message still carry status, message and bind_entrance if building it fails.
            if(statusCode == Activity.RESULT_OK && null != userInfo) {
                //绑定渠道的用户账号检测返回成功
                JSONObject userJsonInfo = new JSONObject();
                try {
                    userJsonInfo.put("uid",userInfo.uid);
                    userJsonInfo.put("token",userInfo.token);
                    userJsonInfo.put("type",String.valueOf(userInfo.type));
                    userJsonInfo.put("platform",userInfo.platform);
                    userJsonInfo.put("operation",String.valueOf(userInfo.operation));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OtherJsonInfo.put("userinfo",userJsonInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String loginInfo = OtherJsonInfo.toString();
        UnityPlayer.UnitySendMessage("SDKCallBackObject", "connectCallBack", loginInfo);
    }

    @Override
    public void shareCallback(String shareType, int resultCode, String shareMessage, String shareGameUrl) {
        JSONObject OtherJsonInfo = new JSONObject();
        try {
            // Same status mapping as the other callbacks, sent together with the share type.
            OtherJsonInfo.put("status",resultCode == Activity.RESULT_OK ? "1" : "0");
            OtherJsonInfo.put("shareType",shareType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String loginInfo = OtherJsonInfo.toString();
        UnityPlayer.UnitySendMessage("SDKCallBackObject", "shareCallBack", loginInfo);
    }

}
