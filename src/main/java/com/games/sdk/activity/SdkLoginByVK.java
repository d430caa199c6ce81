/*
 * Runs a VK login, then looks up the user's first and last name and returns the name, email,
 * access token and secret as result extras. onCreate starts the login through SdkUtils2 when the
 * VK SDK is usable. onActivityResult hands the answer to VKSdk, whose token callback issues a
 * users get request; that request's listener sets the result and finishes.
 */
package com.games.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.SdkUtils2;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkLoginByVK extends SdkBaseActivity {
	private final String TAG = "SdkLoginByVK";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWaitScreen(true);
		// The login is started with the email, friends, wall and photos strings; when VK is not
		// usable the activity ends with result 1.
		if (SdkUtils2.isVKAvailable())
			SdkUtils2.loginByVK(this , "email" ,
					"friends" , "wall" , "photos");
		else {
			setResult(1);
			SdkUtils.logError("SdkLoginByVK" , "可能原因："
					+"1、没有关联 vk-sdk-*.aar"
					+"\n2、trackinfo.xml中没有配置com_vk_sdk_AppId参数");
			finish();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (!SdkUtils2.isVKAvailable()){
			setResult(1);
			SdkUtils.logError("SdkLoginByVK" , "可能原因 ："
					+"1、没有关联 vk-sdk-*.aar"
					+"\n2、trackinfo.xml中没有配置com_vk_sdk_AppId参数");
			finish();
			return;
		}
		// VKSdk.onActivityResult returns false when the result is not a VK login answer, and that
		// case ends as RESULT_CANCELED; otherwise one of the callbacks below sets the result.
		if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
					@Override
					public void onResult(final VKAccessToken res) {
						SdkUtils.logDebug(TAG ,
								"Email:" + res.email
									+"; userId:"+res.userId);
						VKApi.users().get(VKParameters.from("user_ids" , res.userId))
								.executeWithListener(new VKRequest.VKRequestListener(){
									@Override
									public void onComplete(VKResponse response) {
										super.onComplete(response);
										SdkUtils.logDebug(TAG , "json:" + response.json);
										JSONArray jsonArray = response.json.optJSONArray
												("response");
										try {
											// The user is the first element of the response array;
											// a missing or empty array throws here and the catch
											// returns RESULT_CANCELED. The name joins the two
											// fields with one space, e.g. Ivan and Petrov give
											// Ivan Petrov, and an empty email or secret becomes an
											// empty string.
											JSONObject json = jsonArray.getJSONObject(0);
											Intent data = new Intent();
											data.putExtra("name" , json.optString("first_name")
													+ " " + json.optString("last_name"));
											data.putExtra("email" , TextUtils.isEmpty(res.email) ? "" : res.email);
											data.putExtra("token" , res.accessToken);
											data.putExtra("secret" , TextUtils.isEmpty(res.secret) ? "" : res.secret);
											setResult(RESULT_OK, data);
											finish();
										}catch (Exception e){
											setResult(RESULT_CANCELED);
											finish();
										}
									}

									@Override
									public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
										super.attemptFailed(request, attemptNumber, totalAttempts);
									}

									@Override
									public void onError(VKError error) {
										super.onError(error);
										SdkUtils.logDebug(TAG , "error:" + error.toString());
										setResult(RESULT_CANCELED);
										finish();
									}

									@Override
									public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
										super.onProgress(progressType, bytesLoaded, bytesTotal);
									}
								});
					}

					@Override
					public void onError(VKError error) {
						SdkUtils.logDebug(TAG , error.errorMessage);
						setResult(RESULT_CANCELED);
						finish();
					}
				}
		)){
			SdkUtils.logDebug(TAG , "====================");
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
