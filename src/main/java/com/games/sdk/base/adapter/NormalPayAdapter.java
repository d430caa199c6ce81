/*
 * Lists coin products as cards, each showing the coin count, the raw price string, a coin image, a
 * recommend flag, an optional reward block and, optionally, rows of channel logos. The layout and
 * the tap action both depend on GlobalState.controlInfo's charge display type. With "0", logos are
 * drawn and a tap asks SdkPayActivity.showPayChannels to pick a channel. With "1", reward counts
 * are shown. With any other value, or a null controlInfo, a tap sets the host's selectedPayInfo
 * and calls onClickToPay on SdkPayActivity or SdkPayChannelActivity.
 */
package com.games.sdk.base.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class NormalPayAdapter extends RecyclerView.Adapter {
    /**
     * Products to show; a null list counts as zero items.
     */
    public List<PayInfoDetail> data;
    /**
     * Kept as a plain Activity because taps check the host's class. The logo block, however, casts
     * it straight to SdkPayActivity, so with display type "0" the host must be that class.
     */
    Activity activity;
    private int itemWidth = 0;
    private int itemHeight = 0;

    public NormalPayAdapter(Activity activity, List<PayInfoDetail> data) {
        this.activity = activity;
        this.data = data;

        // Pixel size of every channel logo ImageView built in bindItem, converted from 48x16 dp.
        itemWidth = ImageHelper.dip2px(48.0F, SdkUtils.getDensity());
        itemHeight = ImageHelper.dip2px(16.0F, SdkUtils.getDensity());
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
        bindItem((NormalItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public void bindItem(NormalItemHolder holder, int position) {
        final PayInfoDetail detail = data.get(position);
        // The listener is set on every bind, so a recycled card acts on its current detail.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null controlInfo fails this test and takes the direct-payment branch.
                if(GlobalState.controlInfo != null && "0".equals(GlobalState.controlInfo.getCharge_display_type())){   // 需要选择支付渠道
                    // With display type "0" and a host that is not SdkPayActivity, the tap does
                    // nothing.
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

        NumberFormat nf = NumberFormat.getNumberInstance(new Locale(SdkInfo.getInstance().gameLang));

        // 宝石数量
        holder.coinText.setText(nf.format(detail.virtual_goods));

        // 显示赠送数量
        if(GlobalState.controlInfo != null && "1".equals(GlobalState.controlInfo.getCharge_display_type())) {
            int virtualReward = 0;
            try {
                if(detail.virtual_goods_reward > 0){
                    virtualReward =  detail.virtual_goods_reward;
                }
            } catch (NumberFormatException e) {
                virtualReward = 0;
            }
            if (virtualReward > 0) {
                holder.rewardCoinLayout.setVisibility(View.VISIBLE);
                holder.rewardCoinText.setText(nf.format(virtualReward));
                // The reward's image comes from its own URL field, not from the main coin image
                // URL.
                ImageHelper.loadImage(holder.rewardDiamondImage, detail.dns_object_url_reward, 0, 0, 0);
            }else{
                holder.rewardCoinLayout.setVisibility(View.GONE);
            }
        }else{
            holder.rewardCoinLayout.setVisibility(View.GONE);
        }


        // 交易金额
        nf.setMinimumFractionDigits(2);
        // The price is not passed through the formatter. The server string is shown trimmed, so "
        // 4.99 " with currency USD shows as "USD 4.99".
        holder.amountText.setText(detail.show_currency + " " + detail.show_price.trim());
        // 钻石
        ImageHelper.loadImage(holder.diamondImage, detail.dns_object_url, 0, 0, 0);


        // 推荐标志
        if ("Y".equalsIgnoreCase(detail.amount_is_recommend)) {
            holder.flagText.setVisibility(View.VISIBLE);
            holder.flagText.setBackgroundResource(R.drawable.sdk_pay_item_hot_l);
        } else {
            holder.flagText.setVisibility(View.INVISIBLE);
        }

        // 渠道选择显示
        if(GlobalState.controlInfo != null && "0".equals(GlobalState.controlInfo.getCharge_display_type())){
            // A recycled holder still holds the logo rows of the product it showed before, so they
            // are removed before new ones are added, or logos would pile up.
            if(holder.channelLayout.getChildCount() > 0 ){
                holder.channelLayout.removeAllViews();
            }

            if(detail.chanelInfo == null || detail.chanelInfo.isEmpty())
                holder.channelLayout.setVisibility(View.GONE);
            else {
                holder.channelLayout.setVisibility(View.VISIBLE);
                // chanelInfo only decides whether the logo area is shown. The logos drawn come
                // from the activity's collectChannels, and if that returns an empty list the area
                // stays visible but empty.
                List<PayChannelInfo> channelsList = ((SdkPayActivity) activity).collectChannels(detail,true
                );
                int channelSize =  channelsList.size();

                LinearLayout layout = null;
                // Logos are packed three per row. A new horizontal row starts at i = 0, 3, 6 and
                // the previous row is attached then; the last row is attached at the final index.
                // With 5 channels, row A gets 0 to 2 and is attached at i = 3, and row B gets 3
                // and 4 and is attached at i = 4.
                for(int i = 0 ; i < channelSize ; i ++){
                    if(i % 3 == 0){             // 一行3个图标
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

                    // 配置渠道 配置名称为 sdk_payway_mob_XX
                    int channelImgId = SdkUtils.getResourceId("com.games.sdk.activity","drawable","sdk_payway_mob_"+channelInfo.channel_code);
                    // The bundled drawable named "sdk_payway_mob_" plus the channel code is
                    // decoded only when the server gives no logo URL.
                    if(!TextUtils.isEmpty(channelInfo.channel_logo)){   // 优先使用服务器的渠道图片
                            ImageHelper.loadImage(imageView, channelInfo.channel_logo, 0, 0, 0);
                    }else {
                        Bitmap bitmap = BitmapFactory.decodeResource(imageView.getResources(), channelImgId);
                        imageView.setImageBitmap(bitmap);
                    }
                    layout.addView(imageView);
                    if(i == (channelSize - 1)){     //最后一个加入
                        holder.channelLayout.addView(layout);
                    }
                }
            }
        }else{
            holder.channelLayout.setVisibility(View.GONE);
        }
    }

    public NormalItemHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item root's XML layout_width and layout_height are not
        // applied.
        View view = activity.getLayoutInflater().inflate(R.layout.sdk_pay_pager_recyclerview_item_normal, null);
        NormalItemHolder holder = new NormalItemHolder(view);
        return holder;
    }

    static class NormalItemHolder extends RecyclerView.ViewHolder {

        FrameLayout itemLayout;
        TextView amountText;
        ImageView diamondImage;
        TextView coinText;
        TextView flagText; // hot or recommend
        LinearLayout channelLayout;                      //支持的渠道LOGO


        LinearLayout rewardCoinLayout; // 赠送
        ImageView rewardDiamondImage;
        TextView rewardCoinText;


        NormalItemHolder(View view) {
            super(view);

            itemLayout = (FrameLayout) view.findViewById(R.id.sdk_pay_pager_recyclerview_item_normal_fl);
            amountText = (TextView) view.findViewById(R.id.sdk_pay_pager_recyclerview_item_normal_amount);
            diamondImage = (ImageView) view.findViewById(R.id.sdk_pay_pager_recyclerview_item_normal_diamond);
            coinText = (TextView) view.findViewById(R.id.sdk_pay_pager_recyclerview_item_normal_coin);
            // Holds the recommend marker; bindItem toggles it between VISIBLE and INVISIBLE.
            flagText = (TextView) view.findViewById(R.id.sdk_pay_pager_recyclerview_item_normal_flag);
            channelLayout = (LinearLayout) view.findViewById(R.id.sdk_pay_pager_recyclerview_item_normal_channel);

            rewardCoinLayout = (LinearLayout)view.findViewById(R.id.sdk_pay_pager_recyclerview_item_normal_rewardcoin_layout);
            rewardDiamondImage = (ImageView) view.findViewById(R.id.sdk_pay_pager_recyclerview_item_normal_rewarddiamond);
            rewardCoinText = (TextView) view.findViewById(R.id.sdk_pay_pager_recyclerview_item_normal_rewardcoin);
        }

    }
}
