package com.games.sdk;

import com.games.sdk.vo.FBPageInfo;
import com.games.sdk.vo.UserInfo;

/**
 * Implemented by the game and registered through SdkPlatform.setSdkPlatformInterfaceImpl, which
 * stores it in GlobalState.platformInterface.
 */
public interface SdkPlatformInterface {

	/**
	 * 登录后重新加载游戏
	 * 
	 * @param userInfo
	 */
	void reloadGame(UserInfo userInfo);

	/**
	 * 关联(绑定)回调
	 * 
	 * @param status
	 * @param result
	 * @param error
	 * @param userInfo
	 * @param type
	 */
	void connectCallback(String status,int result, String error, UserInfo userInfo,String type);

	/**
	 * 注销程序回调
	 * 
	 * @param result
	 * @param msg
	 *            返回的信息
	 */
	void quitApplication(int result, String msg);

	/**
	 * VK好友列表回调
	 * 
	 * @param result
	 * @param errorMsg
	 *            返回的错误信息
	 * @param offset
	 *            下一个偏移量
	 * @param resultData
	 *            返回数据
	 */
	void vkFriendsListCallback(int result, String errorMsg, String offset,
			String resultData);

	/**
	 * FB好友列表回调
	 * 
	 * @param type
	 * @param result
	 * @param pageInfo
	 *            分页信息
	 */
	void fbFriendsListCallback(int type, int result, FBPageInfo pageInfo);

	/**
	 * FB请求回调
	 * 
	 * @param actionType
	 * @param result
	 * @param errorMsg
	 *            返回的错误信息
	 */
	void fbRequestCallback(int actionType, int result, String errorMsg);
	
	/**
	* 推送token回调
	* 
	* @param token
	*/
	void deviceTokenCallback(String token);
	
	
	/**
     * 分享回调
     *
     * @param shareType
     * 分享类型
     * @param result
     * @param errorMsg
     * 错误信息
     * @param other
     */
	void shareCallback(String shareType,int result,String errorMsg,String other);
}
