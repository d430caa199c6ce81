/*
 * Handles SDK payment callbacks. A purchase result goes to Unity's SDKCallBackObject as JSON
 * carrying status "1" on Activity.RESULT_OK and "0" otherwise, together with the SDK message. An
 * extend-value request is logged and answered at once with an empty string.
 */
package sdk;

import android.app.Activity;
import android.util.Log;

import com.games.sdk.SdkCallback;
import com.games.sdk.SdkPaymentInterface;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MySdkPaymentInterfaceImpl implements SdkPaymentInterface {
    final String TAG = MySdkPaymentInterfaceImpl.class.getSimpleName();
    MyUnityPlayerActivity activity;

    public MySdkPaymentInterfaceImpl(MyUnityPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void paymentCallback(String pay_type, int status_code, String status_msg) {
        JSONObject OtherJsonInfo = new JSONObject();
        try {
            OtherJsonInfo.put("status",status_code == Activity.RESULT_OK ? "1" : "0");
            OtherJsonInfo.put("message",status_msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String loginInfo = OtherJsonInfo.toString();
        // The result reaches Unity under purchaseCallBack; a JSONException only drops the fields
        // not yet put.
        UnityPlayer.UnitySendMessage("SDKCallBackObject", "purchaseCallBack", loginInfo);
    }

    @Override
    public void getExtendValue(String s, String s1, String s2, SdkCallback SdkCallback) {
        Log.e("getExtendValue 回调","支付渠道："+s+" 商品ID："+s1+" 商品类型="+s2);
        // Answers the SDK's request at once with an empty value after logging the channel, product
        // ID and product type.
        SdkCallback.success("");
    }

    @Override
    public void decideProductsVisibility(Map<String, Boolean> map, SdkCallback SdkCallback) {
    }

}
