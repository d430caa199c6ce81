/*
 * Lists prop packages as cards, each showing a price with at least two decimals, a description, a
 * local name, a hot flag and a prop image. When GlobalState.controlInfo's display type is "0", it
 * also draws channel logos in rows of two or three, chosen from the width passed to the
 * constructor. Taps follow the same rule as the coin list. With type "0",
 * SdkPayActivity.showPayChannels picks a channel. Otherwise the host's selectedPayInfo is set and
 * onClickToPay is called on SdkPayActivity or SdkPayChannelActivity.
 */
package com.games.sdk.base.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.games.sdk.activity.R;
import com.games.sdk.activity.SdkPayActivity;
import com.games.sdk.activity.SdkPayChannelActivity;
import com.games.sdk.base.entity.PayChannelInfo;
import com.games.sdk.base.entity.PayInfoDetail;
import com.games.sdk.base.util.GlobalState;
import com.games.sdk.base.util.ImageHelper;
import com.games.sdk.base.util.SdkInfo;
import com.games.sdk.base.util.SdkUtils;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class PropPayAdapter extends RecyclerView.Adapter {
    public List<PayInfoDetail> data;
    Activity activity;
    /**
     * These start values are replaced in the constructor by the pixel size of 48x16 dp.
     */
    private int itemWidth = 48;
    private int itemHeight = 16;

    /**
     * Number of logos per row; only ever 3 or 2.
     */
    private int column = 3;                 //一行展示的图标数

    public PropPayAdapter(Activity activity, List<PayInfoDetail> data, int viewWidth, LinearLayout parent) {
        this.activity = activity;
        this.data = data;

        itemWidth = ImageHelper.dip2px(48.0F, SdkUtils.getDensity());
        itemHeight = ImageHelper.dip2px(16.0F, SdkUtils.getDensity());

        // If viewWidth is 250 px and a logo is 96 px wide, 2 fit and rows drop to 2. At 300 px, 3
        // fit and rows stay at 3. More room never raises the count above 3.
        int fittingLogos = viewWidth  / itemWidth;
        if(fittingLogos < 3){
            column = 2;                 //根据当宽度调整图标数目
        }
    }

    @Override
    public int getItemCount() {
        if (data != null) {
            return data.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PropItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public void bindItem(PropItemHolder holder, int position) {
        final PayInfoDetail detail = data.get(position);
        NumberFormat nf = NumberFormat.getNumberInstance(new Locale(SdkInfo.getInstance().gameLang));
        // The price uses this formatter, so "5" shows as "5.00". A non-numeric show_price makes
        // Double.valueOf throw NumberFormatException.
        nf.setMinimumFractionDigits(2);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null controlInfo, or any value other than "0", sends the tap straight to
                // payment; with "0" and a host other than SdkPayActivity nothing happens.
                if(GlobalState.controlInfo != null && "0".equals(GlobalState.controlInfo.getCharge_display_type())){   // 需要选择支付渠道
                    if(activity instanceof SdkPayActivity){
                        ( (SdkPayActivity)activity ).showPayChannels(detail);
                    }
                }else{  // 不需要选择支付渠道
                    if(activity instanceof SdkPayActivity){
                        ((SdkPayActivity)activity).selectedPayInfo = detail;
                        ( (SdkPayActivity)activity).onClickToPay(v);
                    }else if(activity instanceof SdkPayChannelActivity){
                        ((SdkPayChannelActivity) activity).selectedPayInfo = detail;
                        ( (SdkPayChannelActivity)activity).onClickToPay(v);
                    }
                }
            }
        });

        // 交易金额
        holder.amountText.setText(detail.show_currency + " " + nf.format(Double.valueOf(detail.show_price)));

        // 礼包规格描述
        holder.descText.setText(detail.package_description);

        // 道具名称
        holder.titleText.setText(detail.props_name_local);

        // 推荐标志
        if ("Y".equalsIgnoreCase(detail.amount_is_recommend)) {
            // Uses the prop-specific hot drawable. In the other branch INVISIBLE keeps the flag's
            // space.
            holder.flagText.setVisibility(View.VISIBLE);
            holder.flagText.setBackgroundResource(R.drawable.sdk_pay_item_hot_p);
        } else {
            holder.flagText.setVisibility(View.INVISIBLE);
        }

        // 渠道选择显示

        if(GlobalState.controlInfo != null && "0".equals(GlobalState.controlInfo.getCharge_display_type())){
            // Removes the rows left by a previous product on a recycled holder before adding new
            // ones.
            if(holder.channelLayout.getChildCount() > 0 ){
                holder.channelLayout.removeAllViews();
            }

            if(detail.chanelInfo == null || detail.chanelInfo.isEmpty())
                holder.channelLayout.setVisibility(View.GONE);
            else {
                holder.channelLayout.setVisibility(View.VISIBLE);
                // Casts the host to SdkPayActivity; the drawn logos come from collectChannels,
                // while chanelInfo only decides visibility.
                List<PayChannelInfo> channelsList = ((SdkPayActivity) activity).collectChannels(detail,true);
                int channelSize =  channelsList.size();

                LinearLayout layout = null;
                for(int i = 0 ; i < channelSize ; i ++){
                    // With column 2 and 3 channels, row A gets 0 and 1 and is attached at i = 2,
                    // and row B gets 2 and is attached at the last index.
                    if(i % column == 0){            //一行2个或3个图标
                        if(layout != null){
                            holder.channelLayout.addView(layout);
                        }
                        layout = new LinearLayout(activity);
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                    }

                    PayChannelInfo channelInfo = channelsList.get(i);
                    final ImageView  imageView = new ImageView(activity);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                    imageView.setLayoutParams(params);

                    // Here the logo always comes from channel_logo; no bundled drawable is used
                    // when it is empty.
                    ImageHelper.loadImage(imageView, channelInfo.channel_logo, 0, 0, 0);
                    layout.addView(imageView);
                    if(i == (channelSize - 1)){     //最后一个加入
                        holder.channelLayout.addView(layout);
                    }
                }
            }
        }else{
            holder.channelLayout.setVisibility(View.GONE);
        }

        // 道具图片
        if (!TextUtils.isEmpty(detail.dns_object_url)) {
            ImageHelper.loadImage(holder.imageView, detail.dns_object_url, 0, 0, 0);
        } else {
            Glide.with(activity).clear(holder.imageView);
        }

    }

    public PropItemHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item root's XML layout_width and layout_height are not
        // applied.
        View view = activity.getLayoutInflater().inflate(R.layout.sdk_pay_pager_recyclerview_item_prop, null);

        PropItemHolder holder = new PropItemHolder(view);
        return holder;
    }

    static class PropItemHolder extends RecyclerView.ViewHolder {

        FrameLayout itemLayout;
        TextView amountText;
        TextView descText;
        TextView titleText;
        ImageView imageView;
        TextView flagText; // hot or recommend
        LinearLayout channelLayout;                      //支持的渠道LOGO

        /**
         * Although private, it can still be called by createItemHolder, because the outer class
         * may reach a nested class's private members.
         */
        private PropItemHolder(View view) {
            super(view);

            itemLayout = (FrameLayout) view.findViewById(R.id.sdk_pay_pager_recyclerview_item_prop_fl);
            amountText = (TextView) view.findViewById(R.id.sdk_pay_pager_recyclerview_item_prop_amount);
            descText = (TextView) view.findViewById(R.id.sdk_pay_pager_recyclerview_item_prop_descrip);
            titleText = (TextView) view.findViewById(R.id.sdk_pay_pager_recyclerview_item_prop_title);
            imageView = (ImageView) view.findViewById(R.id.sdk_pay_pager_recyclerview_item_prop_img);
            flagText = (TextView) view.findViewById(R.id.sdk_pay_pager_recyclerview_item_prop_flag);
            channelLayout = (LinearLayout) view.findViewById(R.id.sdk_pay_pager_recyclerview_item_prop_channel);
        }

    }
}
