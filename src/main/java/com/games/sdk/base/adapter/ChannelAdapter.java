/*
 * Shows the payment channels as a selectable list, where each row shows a logo, an optional type
 * label and a highlight. Rows whose type is "package" share one selected index, packagePosition,
 * kept on the host SdkPayChannelActivity; every other row shares propPosition. A full bind draws
 * the row and sets its click handler. A click moves the highlight by rebinding the old and new
 * rows with payloads 0 and 1, and then hands the chosen channel to the activity's
 * updateChannelInfo.
 */
package com.games.sdk.base.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.games.sdk.activity.R;
import com.games.sdk.activity.SdkPayChannelActivity;
import com.games.sdk.base.entity.PayChannelInfo;
import com.games.sdk.base.util.ImageHelper;
import com.games.sdk.base.util.SdkUtils;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter {
    /**
     * Channels in display order; a null list gives zero rows.
     */
    List<PayChannelInfo> data;
    /**
     * Set only when the constructing activity is an SdkPayChannelActivity. bindChannel reads and
     * writes its two selected positions, and inflateViewHolder inflates with it as the context.
     */
    SdkPayChannelActivity payChannelActivity;
    private int itemWidth = 0;
    private int itemHeight = 0;

    public ChannelAdapter(Activity context, List<PayChannelInfo> data) {
        if (context instanceof SdkPayChannelActivity) {
            payChannelActivity = (SdkPayChannelActivity) context;
        }
        this.data = data;
        // 98 by 30 dip converted to pixels at the current screen density.
        itemWidth = ImageHelper.dip2px(98.0F, SdkUtils.getDensity());
        itemHeight = ImageHelper.dip2px(30.0F, SdkUtils.getDensity());
    }

    @Override
    public int getItemCount() {
        if (data != null) {
            return data.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ChannelViewHolder holder = (ChannelViewHolder) viewHolder;
        bindHolder(holder, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List payloads) {
        ChannelViewHolder holder = (ChannelViewHolder) viewHolder;
        bindChannel(holder, i, payloads);
    }

    /**
     * A full bind (empty payloads) sets logo, label, highlight and click handler. A partial bind
     * reads only the first payload and changes only the background.
     */
    public void bindChannel(final ChannelViewHolder holder, int position, List<Object> payloads) {
        final PayChannelInfo channelInfo = data.get(position);
        if (payloads.isEmpty()) {
            // The bundled drawable is named from the channel code, so code "abc" looks up
            // "sdk_payway_mob_abc". It is decoded only when channel_logo is empty; otherwise the
            // logo is loaded from that value.
            int id = SdkUtils.getResourceId("com.games.sdk.activity", "drawable", "sdk_payway_mob_" + channelInfo.channel_code);
            if ((!TextUtils.isEmpty(channelInfo.channel_logo))) {
                ImageHelper.loadImage(holder.logoView, channelInfo.channel_logo, 0, 0, 0);
            } else {
                holder.logoView.setImageBitmap(BitmapFactory.decodeResource(holder.logoView.getResources(), id));
            }
            if (channelInfo.isShowChannelType) {
                holder.typeView.setVisibility(View.VISIBLE);
                holder.typeView.setText("(" + channelInfo.channel_type + ")");
            } else {
                holder.typeView.setVisibility(View.GONE);
            }
            // A package row is highlighted when its position equals packagePosition, and any other
            // row when it equals propPosition. One row of each kind can be highlighted at the same
            // time.
            if (("package".equalsIgnoreCase(channelInfo.type) && payChannelActivity.packagePosition == position)
                    || (!"package".equalsIgnoreCase(channelInfo.type) && payChannelActivity.propPosition == position)) {
                holder.itemLayout.setBackgroundColor(payChannelActivity.getResources().getColor(R.color.sdk_color_bg_content));
            } else {
                holder.itemLayout.setBackgroundDrawable(null);
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ("package".equalsIgnoreCase(channelInfo.type)) {
                        // Clicking the row that is already selected for its kind does nothing.
                        if (payChannelActivity.packagePosition == holder.getAdapterPosition()) {
                            return;
                        }
                        // The previous row of the same kind is rebound with payload 0 before the
                        // stored index moves, so its highlight is cleared. For example, with
                        // packagePosition 2, a click on package row 5 clears row 2, stores 5, and
                        // then highlights row 5.
                        notifyItemChanged(payChannelActivity.packagePosition, 0);
                        payChannelActivity.packagePosition = holder.getAdapterPosition();
                    } else {
                        if (payChannelActivity.propPosition == holder.getAdapterPosition()) {
                            return;
                        }
                        notifyItemChanged(payChannelActivity.propPosition, 0);
                        payChannelActivity.propPosition = holder.getAdapterPosition();
                    }
                    // Highlights the clicked row with payload 1 before the activity is told of the
                    // new channel.
                    notifyItemChanged(holder.getAdapterPosition(), 1);
                    payChannelActivity.updateChannelInfo(channelInfo);
                }
            });
        } else {
            // payload 0 clears the highlight, payload 1 highlights the item
            switch ((int) payloads.get(0)) {
                case 0:
                    holder.itemLayout.setBackgroundDrawable(null);
                    break;
                case 1:
                    holder.itemLayout.setBackgroundColor(payChannelActivity.getResources().getColor(R.color.sdk_color_bg_content));
                    break;
            }
        }
    }

    public ChannelViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the host activity rather than from the parent's context.
        LayoutInflater inflater = LayoutInflater.from(payChannelActivity);
        View view = inflater.inflate(R.layout.sdk_paychannel_item, parent, false);
        return new ChannelViewHolder(view);
    }

    public void bindHolder(ChannelViewHolder holder, int position) {
    }

    /**
     * Looks up the row's views once so that binds do not search the layout again.
     */
    static class ChannelViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        ImageView logoView;
        TextView typeView;

        ChannelViewHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout) view.findViewById(R.id.sdk_paychannel_item);
            logoView = (ImageView) view.findViewById(R.id.sdk_paychannel_item_img);
            typeView = (TextView) view.findViewById(R.id.sdk_paychannel_item_type);
        }
    }
}
