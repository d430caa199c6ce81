/*
 * Builds the rows of the login history list from UserProfile entries. Each row shows an icon and a
 * label chosen by the account's platform, and for passport accounts by its accountKind. The row
 * also shows the last-used time. Rows are recycled through a view holder kept in the view's tag.
 * Paging comes from PagedAdapter, whose page hook is left empty here.
 */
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
    /**
     * The same object as the activity passed to the constructor; it is used to inflate rows and to
     * read strings.
     */
    SdkLoginActivity loginActivity;

    public HistoryAccountAdapter(Activity activity, List<UserProfile> data, int pages, LinearLayout footerLayout) {
        super(activity, data, pages, footerLayout);
        // Requires a SdkLoginActivity; the list passed in must hold UserProfile items.
        loginActivity = (SdkLoginActivity) activity;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder viewHolder;

        // A new row is inflated with no parent, and its three child views are looked up once and
        // cached in the tag for later reuse.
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

        // The raw PagedAdapter type makes getItem return Object, so each list entry must be a
        // UserProfile.
        UserProfile account = (UserProfile) this.getItem(position);

        // A profile whose platform matches none of the branches below keeps the icon and label of
        // the recycled row. Only its date is refreshed.
        if (LoginTypes.isSocialPlatform(account.platform)) {
            // The icon is looked up by name at run time: a platform value p needs a drawable named
            // sdk_common_logo_p. An empty nickname falls back to the platform text.
            String iconName = "sdk_common_logo_"+account.platform;
            int iconId = SdkUtils.getIdentifier("com.games.sdk.activity", "drawable", iconName);
            viewHolder.iconView.setBackgroundResource(iconId);
            viewHolder.accountView.setText(TextUtils.isEmpty(account.nickname) ? account.platform : account.nickname);
        }else if(LoginTypes.isAccountLoginType(account.platform)){
            if("passport".equals(account.platform)){
                // For passport accounts, accountKind holds the login kind: "username", "phone" or
                // "email"; any other value leaves the views as the recycled row left them.
                if("username".equals(account.accountKind)){
                    viewHolder.iconView.setBackgroundResource(R.drawable.sdk_common_logo_username);
                    viewHolder.accountView.setText(TextUtils.isEmpty(account.username) ? account.platform : account.username);
                }else if("phone".equals(account.accountKind)){
                    int iconId = SdkUtils.getIdentifier("com.games.sdk.activity", "drawable", "sdk_common_logo_phone");
                    viewHolder.iconView.setBackgroundResource(iconId);

                    // With no phone stored, the platform text is shown instead.
                    String phoneNum = account.platform;
                    if(!TextUtils.isEmpty(account.phone)){
                        // The text after the first occurrence of the country code is shown after
                        // "+code". For "8613800000000" with code 86 it shows "+86  13800000000".
                        String countryCode = "" + SdkUtils.getPhoneCountryCode(account.phone);
                        phoneNum = "+" + countryCode + "  " + account.phone.substring(account.phone.indexOf(countryCode) + countryCode.length());
                    }
                    viewHolder.accountView.setText(phoneNum);
                }else if("email".equals(account.accountKind)){
                    int iconId = SdkUtils.getIdentifier("com.games.sdk.activity", "drawable", "sdk_common_logo_email");
                    viewHolder.iconView.setBackgroundResource(iconId);
                    viewHolder.accountView.setText(TextUtils.isEmpty(account.email) ? account.platform : account.email);
                }
            }
        }else if("device".equals(account.platform)){
            viewHolder.iconView.setBackgroundResource(R.drawable.sdk_common_logo_username);
            viewHolder.accountView.setText(loginActivity.getString(R.string.sdk_pcenter_notice_10));
        }

        // 时间戳为秒，补齐为毫秒
        viewHolder.dateView.setText(DateFormatter.formatDateTime(loginActivity,Long.parseLong(account.lastUsed + "000") ));

        return convertView;
    }

    /**
     * Left empty, so reaching the last row of a page that is not the final one loads nothing.
     */
    @Override
    public void onPageChanged() {
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    static class HistoryViewHolder {
        ImageView iconView;
        TextView accountView;
        TextView dateView;
    }
}
