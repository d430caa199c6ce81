/*
 * Builds the rows of the role list from RoleProfile entries. Each row shows a server column, a
 * role name and a level. Each column shows "-" when its value is missing. Rows are recycled
 * through a view holder stored in the view's tag.
 */
package com.games.sdk.base.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.games.sdk.activity.R;
import com.games.sdk.activity.SdkLoginActivity;
import com.games.sdk.base.entity.RoleProfile;

import java.util.List;

/**
 * 角色列表适配器
 */
public class RoleInfoAdapter extends PagedAdapter {
    SdkLoginActivity loginActivity;

    public RoleInfoAdapter(Activity activity, List<RoleProfile> data, int pages, LinearLayout footerLayout) {
        super(activity, data, pages, footerLayout);
        // The activity must be a SdkLoginActivity, or this cast throws ClassCastException.
        loginActivity = (SdkLoginActivity) activity;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        RoleViewHolder viewHolder;

        if (convertView == null) {
            convertView = loginActivity.getLayoutInflater().inflate(
                    R.layout.sdk_login_history_roleinfo_item, null);
            viewHolder = new RoleViewHolder();
            viewHolder.serverIdView = (TextView) convertView.findViewById(R.id.sdk_login_role_server_id);
            viewHolder.levelView = (TextView) convertView.findViewById(R.id.sdk_login_role_level);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.sdk_login_role_name);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (RoleViewHolder) convertView.getTag();
        }

        // The raw PagedAdapter type makes getItem return Object, so the list must hold RoleProfile.
        RoleProfile role = (RoleProfile) this.getItem(position);

        // The server name is appended whenever the id is present, even if the name is empty. Id
        // "12" with name "S1" shows "12(S1)".
        if (!TextUtils.isEmpty(role.serverId)){
            viewHolder.serverIdView.setText(role.serverId + "(" + role.serverName + ")");
        }else{
            viewHolder.serverIdView.setText("-");
        }
        if (!TextUtils.isEmpty(role.name)){
            viewHolder.nameView.setText(role.name);
        }else{
            viewHolder.nameView.setText("-");
        }
        // A level of zero or below shows "-".
        if (role.level > 0){
            viewHolder.levelView.setText(String.valueOf(role.level));
        }else{
            viewHolder.levelView.setText("-");
        }

        return convertView;
    }

    /**
     * Left empty, so paging loads nothing for this list.
     */
    @Override
    public void onPageChanged() {
    }

    static class RoleViewHolder {
        TextView serverIdView;
        TextView levelView;
        TextView nameView;
    }
}
