package com.games.sdk.base.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.games.sdk.activity.R;
import com.games.sdk.activity.SdkLoginActivity;
import com.games.sdk.base.entity.LoginTypes;
import com.games.sdk.base.entity.UserProfile;
import com.games.sdk.base.util.DateFormatter;
import com.games.sdk.base.util.SdkUtils;

import java.util.List;

/**
 * 历史账号适配器
 */
public class HistoryAccountAdapter extends PagedAdapter {
    SdkLoginActivity loginActivity;

    public HistoryAccountAdapter(Activity activity, List<UserProfile> data, int pages, LinearLayout footerLayout) {
        super(activity, data, pages, footerLayout);
        // Requires a SdkLoginActivity; the list passed in must hold UserProfile items.
        loginActivity = (SdkLoginActivity) activity;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder viewHolder;

        if (convertView == null) {
            convertView = loginActivity.getLayoutInflater().inflate(
                    R.layout.sdk_login_history_item, null);
            viewHolder = new HistoryViewHolder();
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.sdk_login_history_icon);
            viewHolder.accountView = (TextView) convertView.findViewById(R.id.sdk_login_history_account);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.sdk_login_history_recent_date);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (HistoryViewHolder) convertView.getTag();
        }

        UserProfile userInfo2 = (UserProfile) this.getItem(position);

        // Social logins pick a drawable named after the platform, so every such platform needs a
        // matching sdk_common_logo_ resource.
        if (LoginTypes.isSocialPlatform(userInfo2.platform)) {
            String iconName = "sdk_common_logo_"+userInfo2.platform;
            int iconId = SdkUtils.getIdentifier("com.games.sdk.activity", "drawable", iconName);
            viewHolder.iconView.setBackgroundResource(iconId);
            viewHolder.accountView.setText(TextUtils.isEmpty(userInfo2.nickname) ? userInfo2.platform : userInfo2.nickname);
        }else if(LoginTypes.isAccountLoginType(userInfo2.platform)){
            if("passport".equals(userInfo2.platform)){
                // For passport accounts, sessionToken holds the login kind: "username", "phone" or
                // "email"; any other value leaves the views as the recycled row left them.
                if("username".equals(userInfo2.sessionToken)){
                    viewHolder.iconView.setBackgroundResource(R.drawable.sdk_common_logo_username);
                    viewHolder.accountView.setText(TextUtils.isEmpty(userInfo2.username) ? userInfo2.platform : userInfo2.username);
                }else if("phone".equals(userInfo2.sessionToken)){
                    int iconId = SdkUtils.getIdentifier("com.games.sdk.activity", "drawable", "sdk_common_logo_phone");
                    viewHolder.iconView.setBackgroundResource(iconId);

                    String phoneNum = userInfo2.platform;
                    if(!TextUtils.isEmpty(userInfo2.avatarUrl)){
                        // avatarUrl holds the phone number here; the text after the first
                        // occurrence of the country code is shown after "+code". For
                        // "8613800000000" with code 86 it shows "+86  13800000000".
                        String countryCode = "" + SdkUtils.getPhoneCountryCode(userInfo2.avatarUrl);
                        phoneNum = "+" + countryCode + "  " + userInfo2.avatarUrl.substring(userInfo2.avatarUrl.indexOf(countryCode) + countryCode.length());
                    }
                    viewHolder.accountView.setText(phoneNum);
                }else if("email".equals(userInfo2.sessionToken)){
                    int iconId = SdkUtils.getIdentifier("com.games.sdk.activity", "drawable", "sdk_common_logo_email");
                    viewHolder.iconView.setBackgroundResource(iconId);
                    viewHolder.accountView.setText(TextUtils.isEmpty(userInfo2.email) ? userInfo2.platform : userInfo2.email);
                }
            }
        }else if("device".equals(userInfo2.platform)){
            viewHolder.iconView.setBackgroundResource(R.drawable.sdk_common_logo_username);
            viewHolder.accountView.setText(loginActivity.getString(R.string.sdk_pcenter_notice_10));
        }

        // 时间戳为秒，补齐为毫秒
        viewHolder.dateView.setText(DateFormatter.formatDateTime(loginActivity,Long.parseLong(userInfo2.birthday + "000") ));

        return convertView;
    }

    @Override
    public void onPageChanged() {
    }

    static class HistoryViewHolder {
        ImageView iconView;
        TextView accountView;
        TextView dateView;
    }
}
