/*
 * Shows the runtime permission prompt for the permissions passed in the launching intent and
 * reports the outcome as the activity result. onCreate reads the extras and builds a
 * permission-to-notice map. onResume builds a localized context and, while shouldRequest is set,
 * asks for whichever permissions are still missing. onRequestPermissionsResult then either
 * finishes or offers a settings dialog. shouldRequest is cleared once a result is handled so the
 * next resume does not ask again, and is set back only when the "init" flow sends the user to the
 * app's settings page.
 */
package com.games.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.games.sdk.SdkPlatformConstant;
import com.games.sdk.base.util.LocaleContextWrapper;
import com.games.sdk.base.util.LanguageManager;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.notchfit.callback.OnNotchCallback;
import com.games.sdk.base.notchfit.NotchFitHelper;
import com.games.sdk.base.notchfit.args.NotchProperty;
import com.games.sdk.base.notchfit.args.NotchScreenType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SdkCheckPermissionsActivity extends AppCompatActivity {

    public static final String TAG = SdkCheckPermissionsActivity.class.getSimpleName();
    /**
     * Value of the "type" extra; only "init" keeps the activity open after the user is sent to
     * settings.
     */
    String type;
    /**
     * Maps each requested permission to the text shown if it is permanently denied; its keys are
     * what gets requested, and it stays null when onCreate finishes early.
     */
    HashMap<String, String> permissionNotices;
    /**
     * Locale-wrapped context built in onResume and used to load the settings dialog's strings.
     */
    Context context;
    /**
     * True at first so the first onResume starts the request; cleared after a result so later
     * resumes, such as the one after the system prompt closes, do not repeat it.
     */
    private boolean shouldRequest = true;
    String language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the screen has no notch, the orientation is taken from GlobalState.platformType; a
        // failure there is only logged.
        NotchFitHelper.fitViews(this, null, null, NotchScreenType.FULL_SCREEN, new OnNotchCallback(){
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                if (!notchProperty.hasNotch()){
                    try {
                        setRequestedOrientation(GlobalState.platformType);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        String[] notice = getIntent().getStringArrayExtra("notice");
        type = getIntent().getStringExtra("type");
        language = getIntent().getStringExtra("language");
        // Runtime permissions exist only from API 23 (Android 6.0), so older devices report
        // success at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            setResult(RESULT_OK);
            finish();
            return;
        }
        // An absent or empty permission list also counts as success.
        if (permissions == null || permissions.length <= 0){
            setResult(RESULT_OK);
            finish();
            return;
        }

        int length = permissions.length;
        permissionNotices = new HashMap<>();
        // Notices pair with permissions by index; a missing or shorter notice array gives empty
        // notices, e.g. permissions [A, B] with notice [x] maps A to x and B to "".
        for (int i = 0; i < length; i++){
            permissionNotices.put(permissions[i], notice != null && i < notice.length ? notice[i] : "");
        }
    }

    /**
     * 申请权限
     * @param permissions 用来申请的权限列表
     */
    private void requestMissingPermissions(HashMap<String, String> permissions) {
        // Only ungranted permissions are requested, with request code 0, which
        // onRequestPermissionsResult matches; if none remain the caller gets RESULT_OK.
        List<String> permissionList = findUngrantedPermissions(permissions);
        if (permissionList != null && permissionList.size() > 0){
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 0);
        }else{
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * A null or empty map yields an empty list, so the request path then finishes with RESULT_OK
     * instead of asking.
     */
    private List<String> findUngrantedPermissions(HashMap<String, String> permissions) {
        List<String> permissionList = new ArrayList<>();
        if (permissions == null || permissions.isEmpty()){
            return permissionList;
        }

        Iterator<String> iterator = permissions.keySet().iterator();
        while (iterator.hasNext()){
            String permission = iterator.next();
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED){
                permissionList.add(permission);
            }
        }

        return permissionList;
    }

    /**
     * Returns the first permission whose result is not PERMISSION_GRANTED, or "" if all were
     * granted or the results are empty; e.g. [CAMERA, RECORD_AUDIO] with results [0, -1] gives
     * RECORD_AUDIO.
     */
    private String findFirstDeniedPermission(String[] permissions, int[] grantResults) {
        int length = grantResults.length;
        String permission = "";
        for (int i = 0; i < length; i++){
            int grantResult = grantResults[i];
            Log.d(TAG, "=========" + permissions[i] + ":" + grantResult);
            if (grantResult != PackageManager.PERMISSION_GRANTED){
                permission = permissions[i];
                break;
            }
        }

        return permission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 0:
                String permission = findFirstDeniedPermission(permissions, grantResults);
                if (!TextUtils.isEmpty(permission)){
                    // A rationale is still offered only when the user denied without choosing not
                    // to be asked again, so that case just cancels; otherwise the prompt can no
                    // longer appear and the user is pointed to settings with that permission's
                    // notice.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        shouldRequest = false;
                        setResult(RESULT_CANCELED);
                        finish();
                    }else {
                        Log.d(TAG, "=========不再提示的权限：" + permission);
                        showSettingsDialog(permissionNotices.get(permission));
                        shouldRequest = false;
                    }
                }else{
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one of its two buttons; its strings
     * come from the context field set in onResume.
     */
    private void showSettingsDialog(String notice) {
        final AlertDialog dialog=new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(R.layout.sdk_common_dialog_notitle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView title = (TextView) dialog.findViewById(R.id.sdk_common_dialog_title);
        title.setText(context.getString(R.string.sdk_login_accredit_title));

        TextView content = (TextView) dialog.findViewById(R.id.sdk_common_dialog_notitle_content);
        content.setText(notice);

        TextView sureTxt = (TextView) dialog.findViewById(R.id.sdk_common_dialog_notitle_sure);
        sureTxt.setText(context.getResources().getString(R.string.sdk_permissions_setting));
        sureTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens this app's details screen in system settings, where the permission can be
                // granted by hand.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                // In the "init" flow the activity stays open and re-arms shouldRequest, so the
                // onResume after returning from settings checks again and finishes with RESULT_OK
                // only once everything is granted.
                if ("init".equals(type)){
                    shouldRequest = true;
                }else {
                    shouldRequest = false;
                    // Result code 1 equals Activity.RESULT_FIRST_USER, letting the caller tell
                    // "sent to settings" apart from RESULT_OK and RESULT_CANCELED.
                    setResult(1);
                    finish();
                }
            }
        });

        TextView cancleTxt = (TextView) dialog.findViewById(R.id.sdk_common_dialog_notitle_cancle);
        cancleTxt.setText(context.getResources().getString(R.string.sdk_common_btn_cancle));
        cancleTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shouldRequest = false;
                setResult(RESULT_CANCELED);
                dialog.dismiss();
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Language priority: the "language" extra read as a SdkPlatformConstant.Language name,
        // then LanguageManager's current language; an unknown name is logged and falls through to
        // the fallback.
        String language = "";
        if (!TextUtils.isEmpty(this.language)) {
            try {
                SdkPlatformConstant.Language requestedLanguage = SdkPlatformConstant.Language.valueOf(this.language);
                language = LanguageManager.getInstance().getLanguageCode(requestedLanguage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(language)) {
            language = LanguageManager.getInstance().currentLanguage;
        }
        // The wrapped context is rebuilt on every resume, before any request, so the dialog uses
        // the chosen language.
        if (!TextUtils.isEmpty(language)) {
            context = LocaleContextWrapper.wrapLanguage(getBaseContext(), language);
        }

        if (shouldRequest){
            requestMissingPermissions(permissionNotices);
        }
    }
    /**
     * 销毁本activity
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The map is null here when onCreate finished early.
        if (permissionNotices != null){
            permissionNotices.clear();
            permissionNotices = null;
        }
    }
}
