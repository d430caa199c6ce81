/*
 * Shows one product (payDetail) as a list of payment channel rows, each with the same coin total
 * and price plus that channel's logo and an optional type label. RecyclerView calls
 * onCreateViewHolder, which inflates a row through createItemHolder, and then onBindViewHolder,
 * which fills it through bindItem. Every row shares the one payDetail object. A click writes the
 * row's channel codes into it, stores it as the host activity's selectedPayInfo and calls
 * onClickToPay. The constructor casts the given Activity to SdkPayActivity, so any other host
 * throws ClassCastException.
 */
package com.games.sdk.base.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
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
import com.games.sdk.activity.SdkPayActivity;
import com.games.sdk.base.entity.PayChannelInfo;
import com.games.sdk.base.entity.PayInfoDetail;
import com.games.sdk.base.util.ImageHelper;
import com.games.sdk.base.util.SdkInfo;
import com.games.sdk.base.util.SdkUtils;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ChannelPayAdapter extends RecyclerView.Adapter {
    /**
     * Channels to list, one row each; getItemCount treats null as an empty list.
     */
    List<PayChannelInfo> data;
    SdkPayActivity activity;
    /**
     * Shared by every row and changed on click, so the last clicked channel's codes stay in it and
     * in the activity's selectedPayInfo.
     */
    PayInfoDetail payDetail;

    private int itemWidth = 0;
    private int itemHeight = 0;

    public ChannelPayAdapter(Activity activity, List<PayChannelInfo> data, PayInfoDetail payDetail) {
        this.activity = (SdkPayActivity) activity;
        this.data = data;
        this.payDetail = payDetail;

        itemWidth = ImageHelper.dip2px(72.0F, SdkUtils.getDensity());
        itemHeight = ImageHelper.dip2px(24.0F, SdkUtils.getDensity());
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a NullPointerException.
        if (data != null) {
            return data.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter receives was built by createItemHolder.
        bindItem((ChannelItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public void bindItem(ChannelItemHolder holder, int position) {
        final PayChannelInfo channelInfo = data.get(position);

        // A new formatter is built on each bind for the game language, so digit grouping follows
        // that locale: 1234 shows as "1,234" for English and "1.234" for German.
        NumberFormat nf = NumberFormat.getNumberInstance(new Locale(SdkInfo.getInstance().gameLang));

        // 渠道类型
        if (channelInfo.isShowChannelType) {
            holder.typeText.setVisibility(View.VISIBLE);
            holder.typeText.setText("(" + channelInfo.channel_type + ")");
        } else {
            holder.typeText.setVisibility(View.GONE);
        }
        //设置宝石数量
        int virtualGoodNum = Integer.valueOf(payDetail.virtual_goods);
        // The reward is added only when positive: base 100 with reward 20 shows 120, while a
        // reward of 0 or below leaves 100.
        if (payDetail.virtual_goods_reward > 0) {
            virtualGoodNum += payDetail.virtual_goods_reward;
        }
        holder.coinSdkText.setText("" + nf.format(virtualGoodNum));
        holder.coinGameText.setVisibility(View.GONE);
        // 交易金额
        nf.setMinimumFractionDigits(2);
        holder.amountSdkText.setText(payDetail.show_currency + " " + nf.format(Double.parseDouble(payDetail.show_price)));
        holder.amountGameText.setVisibility(View.GONE);

        // 渠道图片
        int channelImgId = SdkUtils.getResourceId("com.games.sdk.activity","drawable","sdk_payway_mob_"+channelInfo.channel_code);
        if(!TextUtils.isEmpty(channelInfo.channel_logo)){   // 优先使用服务器图片
            ImageHelper.loadImage(holder.logoImage, channelInfo.channel_logo, 0, 0, 0);
        }else {
            Bitmap bitmap = BitmapFactory.decodeResource(holder.logoImage.getResources(), channelImgId);
            holder.logoImage.setImageBitmap(bitmap);
        }
        // The listener is replaced on each bind, so a recycled row acts on the channel it now
        // shows.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected product takes the channel of the clicked row.
                payDetail.channel_code = channelInfo.channel_code;
                payDetail.channel_sub_code = channelInfo.channel_sub_code;
                // selectedPayInfo is assigned before onClickToPay runs, so the activity already
                // holds the updated product during that call.
                activity.selectedPayInfo = payDetail;
                activity.onClickToPay(v);
            }
        });
    }

    public ChannelItemHolder createItemHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent with attachToRoot false, so the parent's layout
        // params apply while RecyclerView adds the view itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.sdk_payway_item, parent, false);
        ChannelItemHolder holder = new ChannelItemHolder(view);
        return holder;
    }


    /**
     * Caches the row's child views once at creation so that each bind skips findViewById.
     */
    static class ChannelItemHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        ImageView logoImage;
        TextView typeText;
        TextView coinGameText;
        TextView coinSdkText;
        TextView amountGameText;
        TextView amountSdkText;

        ChannelItemHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout) view.findViewById(R.id.sdk_payway_item);
            logoImage = (ImageView) view.findViewById(R.id.sdk_payway_item_img);
            typeText = (TextView) view.findViewById(R.id.sdk_payway_item_type);
            coinGameText = (TextView) view.findViewById(R.id.sdk_payway_item_coin_game);
            coinSdkText = (TextView) view.findViewById(R.id.sdk_payway_item_coin_sdk);
            amountGameText = (TextView) view.findViewById(R.id.sdk_payway_item_amount_game);
            amountSdkText = (TextView) view.findViewById(R.id.sdk_payway_item_amount_sdk);
        }
    }
}
