/*
 * Static helpers that a Unity game calls for manifest meta-data values, device, network and memory
 * figures, soft keyboard height, and runtime permissions. Results that arrive through callbacks go
 * back to Unity as a JSON string via SendMsg2Unity, addressed to the game object named in init.
 * init must run first, since it stores both that name and the activity most methods use. For
 * keyboard tracking, getHeightOfKeyboard builds a listener that observeSoftKeyboard attaches to
 * the decor view's layout passes, and removeKeyboardListener detaches it. A permission group is
 * picked by its index in Permissions, and that same index serves as the request code.
 */
package com.plugin.sininm;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 封装一些系统相关api，供Unity调用
 */
public class SystemTool
{

    private static String mTag = "SininmSDK";

    private static Activity mActivity = null;

    private static String mGameObjectName = "";

    /**
     * The four cached values below are refreshed on each getter call and kept unchanged when
     * reading the meta-data fails.
     */
    private static String mResourceServerIp = "";

    private static String mResourceBakServerIp = "";

    private static String mChannelName = "";

    private static String mChannelId = "";

    /**
     * Both listeners hold only the most recent registration, which is what removeKeyboardListener
     * detaches.
     */
    private static OnSoftKeyboardChangeListener mOnSoftKeyboardChangeListener;

    private static ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    /**
     * Set to visibleGap minus hiddenGap, the latest gaps reported in each keyboard state.
     */
    private static int SoftKeybardHeight = 0;

    private static int hiddenGap = 0;

    private static int visibleGap = 0;
    /**
     * The index is the request code: 0 holds one empty string, 1 the audio pair and 2 the storage
     * pair. Any other code throws ArrayIndexOutOfBoundsException in the permission methods.
     */
    private static String[][] Permissions = {
            {""},
            {
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS
            },
            {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }
    };

    /**
     * Null or empty names are rejected and leave the earlier state intact; the activity is taken
     * from Unity at this moment.
     */
    public static void init(String gameObjectName)
    {
        if (null == gameObjectName || gameObjectName.equals(""))
        {
            Log.e(mTag, "Init gameObjectName is null");
            return;
        }

        mGameObjectName = gameObjectName;
        mActivity = UnityPlayer.currentActivity;
    }

    /**
     * 获取资源服务器IP
     */
    public static String getResourceServerIp()
    {
        try
        {
            // GET_META_DATA is needed for metaData to be filled. With no meta-data at all,
            // metaData is null and the caught exception returns the earlier cached value; an
            // absent key stores and returns null.
            ApplicationInfo appInfo = mActivity.getPackageManager()
                    .getApplicationInfo(
                            mActivity.getPackageName(),
                            PackageManager.GET_META_DATA);
            mResourceServerIp = appInfo.metaData.getString("ResourceServerIp");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return mResourceServerIp;
    }

    public static String getResourceBakServerIp()
    {
        try
        {
            ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the meta-data entry named exactly "mResourceBakServerIp".
            mResourceBakServerIp = appInfo.metaData.getString("mResourceBakServerIp");
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return mResourceBakServerIp;
    }

    /**
     * 获取渠道名字
     */
    public static String getChannelName()
    {
        // Logs the value from the previous call, before it is refreshed.
        Log.d(mTag, "mChannelName:" + mChannelName);

        try {
            ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            mChannelName = appInfo.metaData.getString("ChannelName");
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return mChannelName;
    }

    /**
     * 获取渠道id
     */
    public static String getChannelId()
    {
        Log.d(mTag, "mChannelId:" + mChannelId);

        try {
            ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            mChannelId = appInfo.metaData.getString("ChannelId");
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return mChannelId;
    }


    public static String getCpuName()
    {
        String CPUInfo = Build.BOARD + "-" + Build.HARDWARE;
        Log.d(mTag, "=============================================CpuName = " + CPUInfo);
        return CPUInfo;
    }

    public static String getDeviceLanguage()
    {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Measures free space in this process's Java heap, not device memory, in KiB: 2097152 free
     * bytes give 2048.0.
     */
    public static float getAvailableMemorySize()
    {
        float memory = 0.0f;
        long freeMemory = Runtime.getRuntime().freeMemory();
        memory = (float) ((freeMemory * 1.0) / 1024.0);
        return memory;
    }

    public static String collectMobileOperator()
    {
        // Throws a NullPointerException if init has not set mActivity.
        String operator = ((TelephonyManager) mActivity
                .getSystemService(mActivity.TELEPHONY_SERVICE))
                .getNetworkOperator();

        return operator;
    }

    public static String collectMobileNetworkType()
    {
        String networkType = "NONE";

        ConnectivityManager connManager = (ConnectivityManager) mActivity
                .getSystemService(mActivity.CONNECTIVITY_SERVICE);

        NetworkInfo info = connManager.getActiveNetworkInfo();
        // No active network reports "NONE", as does any type that is neither Wi-Fi nor mobile.
        if (info == null)
        {
            return "NONE";
        }
        int type = info.getType();
        if (type == ConnectivityManager.TYPE_WIFI)
        {
            networkType = "WIFI";
        }
        else if (type == ConnectivityManager.TYPE_MOBILE)
        {
            int subType = info.getSubtype();
            android.telephony.TelephonyManager telephonyManager = (android.telephony.TelephonyManager) mActivity
                    .getSystemService(mActivity.TELEPHONY_SERVICE);
            // LTE counts as 4G only when not roaming. Roaming LTE, like any unlisted subtype,
            // falls through to "NO DISPLAY".
            if (subType == TelephonyManager.NETWORK_TYPE_LTE
                    && !telephonyManager.isNetworkRoaming())
            {
                return "4G";
            }
            else if ((subType == TelephonyManager.NETWORK_TYPE_UMTS) || (subType == TelephonyManager.NETWORK_TYPE_HSDPA)
                    || ((subType == TelephonyManager.NETWORK_TYPE_EVDO_0) && !telephonyManager.isNetworkRoaming()))
            {
                return "3G";
            }
            else if ((subType == TelephonyManager.NETWORK_TYPE_GPRS)
                    || (subType == TelephonyManager.NETWORK_TYPE_EDGE)
                    || ((subType == TelephonyManager.NETWORK_TYPE_CDMA) && !telephonyManager.isNetworkRoaming()))
            {
                return "2G";
            }
            else
            {
                return "NO DISPLAY";
            }
        }
        return networkType;
    }


    static public interface OnSoftKeyboardChangeListener
    {
        public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible);
    }

    /**
     * The listener is added to the given activity's decor view, while removeKeyboardListener
     * removes it through mActivity.
     */
    public static void observeSoftKeyboard(Activity activity, final OnSoftKeyboardChangeListener listener)
    {
        final View decorView = activity.getWindow().getDecorView();

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
            // Starts at -1 so that the first layout pass always reports.
            int previousKeyboardHeight = -1;

            @Override
            public void onGlobalLayout()
            {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int displayHeight = rect.bottom;
                int height = decorView.getHeight();
                // The gap below the visible frame: a 2000 px view with frame bottom 1880 gives 120
                // (ratio 0.94, hidden), while bottom 1100 gives 900 (ratio 0.55, visible).
                int keyboardHeight = height - displayHeight;
                // Reports are made only when the gap changes, so repeated layouts at the same
                // height stay silent.
                if (previousKeyboardHeight != keyboardHeight)
                {
                    // The keyboard counts as hidden while more than 80% of the view is visible
                    boolean hide = (double) displayHeight / height > 0.8;
                    listener.onSoftKeyBoardChange(keyboardHeight, !hide);
                }

                previousKeyboardHeight = keyboardHeight;
            }
        });

    }

    /**
     * Clears the field and removes the layout listener last added to the decor view, so the
     * reports stop.
     */
    public static void removeKeyboardListener()
    {
        mOnSoftKeyboardChangeListener = null;
        if (mOnGlobalLayoutListener != null && mActivity != null)
        {
            mActivity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            mOnGlobalLayoutListener = null;
        }
    }

    /**
     * Starts tracking for mActivity; each change sends the root view height and the derived
     * keyboard height to Unity.
     */
    public static void getHeightOfKeyboard()
    {
        mOnSoftKeyboardChangeListener = new OnSoftKeyboardChangeListener()
        {

            @Override
            public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible)
            {
                // The hidden-state gap is recorded so it can be subtracted from the visible-state
                // gap. For example, hidden 120 and visible 900 report a keyboard height of 780.
                // Before the first hidden report, hiddenGap is 0.
                if (!visible)
                {
                    hiddenGap = softKeybardHeight;
                }
                else
                {
                    visibleGap = softKeybardHeight;
                }
                SoftKeybardHeight = visibleGap - hiddenGap;
                int rootViewHeight = mActivity.getWindow().getDecorView().getHeight();
                Map<String, Object> kvs = new HashMap<String, Object>();
                kvs.put("rootview", rootViewHeight);
                kvs.put("keyboard", SoftKeybardHeight);
                SendMsg2Unity("OnKeyboardHeightCallback", kvs);
            }
        };
        observeSoftKeyboard(mActivity, mOnSoftKeyboardChangeListener);
    }

    /**
     * Always returns false.
     */
    public static boolean isNotch()
    {
        Log.d(mTag, "isNotch");
        boolean isNotch = false;

        return isNotch;
    }

    public static long leftMemory()
    {

        ActivityManager myManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo myMemInfo = new ActivityManager.MemoryInfo();
        myManager.getMemoryInfo(myMemInfo);
        // Dividing by 1048576 gives whole MiB of memory available to the system, rounded down.
        return myMemInfo.availMem / 1048576L;
    }

    public static long getAvailMemory()
    {
        ActivityManager myManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo myMemInfo = new ActivityManager.MemoryInfo();
        myManager.getMemoryInfo(myMemInfo);
        return myMemInfo.availMem / (1024 * 1024);
    }

    public static long getTotalMemory()
    {
        long totalMemory = 0;

        try
        {
            // Only the first line of /proc/meminfo is read, and its second field is taken as a kB
            // count.
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192);
            // "MemTotal: 3882008 kB" gives 3882008 / 1024 = 3791. Only an IOException is caught,
            // which leaves 0.
            totalMemory = Integer.valueOf(
                    bufferedReader.readLine().split("\\s+")[1]).intValue() / 1024;
            bufferedReader.close();

        }
        catch (IOException e)
        {

        }
        return totalMemory;
    }

    public static long getCurrentProcessMemory()
    {
        int myPid = 0;
        long processMemory = 0;
        try
        {
            myPid = android.os.Process.myPid();
        	ActivityManager am = (ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE); 
        	// Private dirty memory is given in kB, so dividing by 1024 gives MB. Any failure
        	// returns 0.
        	processMemory = am.getProcessMemoryInfo(new int[]{myPid})[0].getTotalPrivateDirty()/1024; 

        }
        catch (Exception e)
        {

        }
        return processMemory;
    }

    /**
     * send message to unity
     */
    public static void SendMsg2Unity(String callMethodName, Map<String, Object> map)
    {
        // Entries that JSONObject rejects are logged and left out, and the rest are still sent.
        JSONObject jsonObject = new JSONObject();

        //将map集合中的数据存入到json对象中

        Set<HashMap.Entry<String, Object>> entries = map.entrySet();
        for (HashMap.Entry<String, Object> mapEntry : entries)
        {
            try
            {
                jsonObject.put(mapEntry.getKey(), mapEntry.getValue());
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        Log.d(mTag, "========UnitySendMessage========" + callMethodName + ":" + jsonObject.toString());

        // Unity delivers the JSON text to the method callMethodName on the game object stored by
        // init.
        UnityPlayer.UnitySendMessage(mGameObjectName, callMethodName, jsonObject.toString());
    }


    /**
     * 获取指定权限状态
     */
    public static boolean getPermissionGranted(int requestCode) {
        // Checks against the activity that Unity currently holds, not the one stored by init.
        boolean granted = EasyPermissions.hasPermissions(UnityPlayer.currentActivity, Permissions[requestCode]);
        Log.d(mTag, "============================获取指定权限状态：" + requestCode + " 状态：" + granted);
        return granted;
    }

    /**
     * 请求指定权限
     */
    public static void requestPermission(int requestCode,String rationale) {
        Log.d(mTag, "============================请求指定权限：" + requestCode);

        // The same index is used as the request code and to choose the group, so the result
        // callbacks can report it back unchanged.
        EasyPermissions.requestPermissions(
                UnityPlayer.currentActivity,
                rationale,
                requestCode,
                Permissions[requestCode]);
    }

    /**
     * 授权指定权限
     */
    public static void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(mTag, "============================授权指定权限："+ perms);

        Map<String, Object> map = new HashMap<String, Object>();
        // A result of 1 means granted; onPermissionsDenied sends 0 under the same callback name,
        // so Unity tells them apart by this field.
        map.put("result", 1);
        map.put("requestCode", requestCode);

        JSONObject jsonObject = new JSONObject();

        //将map集合中的数据存入到json对象中
        Set<HashMap.Entry<String, Object>> entries = map.entrySet();
        for (HashMap.Entry<String, Object>mapEntry : entries)
        {
            try {
                jsonObject.put(mapEntry.getKey(), mapEntry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        SendMsg2Unity("OnRequestPermissionCallback", map);
    }

    /**
     * 拒绝指定权限
     */
    public static void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(mTag, "============================拒绝授权指定权限："+ perms);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("result", 0);
        map.put("requestCode", requestCode);

        SendMsg2Unity("OnRequestPermissionCallback", map);
    }

    /**
     * 再次检查指定权限
     */
    public static void checkPermissionDenied(int requestCode,String str,String positiveButton,String negativeButton) {
        Log.d(mTag, "============================再次请求指定权限："+ requestCode);
        //在拒绝了授权后再次校验是否是拒绝权限
        if (EasyPermissions.somePermissionDenied(UnityPlayer.currentActivity,  Permissions[requestCode])) {
            Log.d(mTag, "============================弹出请求指定权限描述节目："+ requestCode);
            //弹出提示框
            new AppSettingsDialog.Builder(UnityPlayer.currentActivity)
                    .setRationale(str)
                    .setPositiveButton(positiveButton)
                    .setNegativeButton(negativeButton)
                    .build()
                    .show();
        }
    }
}
