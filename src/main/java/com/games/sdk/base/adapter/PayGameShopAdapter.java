/*
 * Lists the payment channels for one product and shows the product's price and coin total in every
 * row. When the host activity's coins differ from this offer's total, the host's figure is shown
 * struck through; the same holds for its revenue when the currency matches and the price differs.
 * All rows share one PayInfoDetail. A click writes the row's channel codes into it and passes it
 * to the activity's openOrder.
 */
package com.games.sdk.base.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.games.sdk.activity.R;
import com.games.sdk.activity.SdkPayGameShopActivity;
import com.games.sdk.base.entity.PayChannelInfo;
import com.games.sdk.base.entity.PayInfoDetail;
import com.games.sdk.base.util.ImageHelper;
import com.games.sdk.base.util.SdkInfo;
import com.games.sdk.base.util.SdkUtils;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class PayGameShopAdapter extends RecyclerView.Adapter {
    List<PayChannelInfo> data;
    SdkPayGameShopActivity payGameShopActivity;
    /**
     * This one object backs every row. Each click overwrites its channel fields before it is
     * passed on.
     */
    PayInfoDetail detail;
    private int itemWidth = 0;
    private int itemHeight = 0;

    public PayGameShopAdapter(Activity context, List<PayChannelInfo> data, PayInfoDetail detail) {
        // The cast requires the host to be an SdkPayGameShopActivity; its coins, revenue, currency
        // and openOrder are used in bindItem.
        payGameShopActivity = (SdkPayGameShopActivity) context;
        this.data = data;
        this.detail = detail;
        itemWidth = ImageHelper.dip2px(72.0F, SdkUtils.getDensity());
        // 72 by 24 dip converted to pixels at the current screen density.
        itemHeight = ImageHelper.dip2px(24.0F, SdkUtils.getDensity());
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
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GameShopViewHolder holder = (GameShopViewHolder) viewHolder;
        bindItem(holder, position);
    }

    public GameShopViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(payGameShopActivity);
        View view = inflater.inflate(R.layout.sdk_paychannel_game_item, parent, false);
        return new GameShopViewHolder(view);
    }

    public void bindItem(GameShopViewHolder holder, int position) {
        PayChannelInfo channelInfo = data.get(position);
        // The bundled drawable is named from the channel code. It is decoded only when
        // channel_logo is empty.
        int id = SdkUtils.getResourceId("com.games.sdk.activity", "drawable", "sdk_payway_mob_" + channelInfo.channel_code);
        if ((!TextUtils.isEmpty(channelInfo.channel_logo))) {
            ImageHelper.loadImage(holder.logoView, channelInfo.channel_logo, 0, 0, 0);
        } else {
            holder.logoView.setImageBitmap(BitmapFactory.decodeResource(holder.logoView.getResources(), id));
        }
        if (channelInfo.isShowChannelType) {
            holder.paywayNameView.setVisibility(View.VISIBLE);
            holder.paywayNameView.setText("(" + channelInfo.channel_type + ")");
        } else {
            holder.paywayNameView.setVisibility(View.GONE);
        }
        // For example, show_currency "USD" and show_price "4.99" give "USD 4.99".
        holder.currencyView.setText(detail.show_currency + " " + detail.show_price);
        // Numbers are grouped by the game language's locale.
        NumberFormat format = NumberFormat.getNumberInstance(new Locale(SdkInfo.getInstance().gameLang));
        // For example, 100 base goods plus 20 reward goods give 120.
        int coins = detail.virtual_goods + detail.virtual_goods_reward;
        holder.coinsView.setText("" + format.format(coins));
        // The struck original is hidden when the host's coins are 0 or equal the total. With host
        // coins 100 and a total of 120, "100" is shown struck through.
        if (payGameShopActivity.coins == 0 || payGameShopActivity.coins == coins) {
            holder.coinsOriginalView.setVisibility(View.GONE);
        } else {
            holder.coinsOriginalView.setVisibility(View.VISIBLE);
            holder.coinsOriginalView.setText("" + format.format(payGameShopActivity.coins));
            holder.coinsOriginalView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // The original price is hidden when revenue is zero or below, or when the currencies
        // differ (ignoring case), or when show_price parsed as a Float equals revenue. The parse
        // runs only when the first two tests pass.
        if (payGameShopActivity.revenue <= 0 || !detail.show_currency.equalsIgnoreCase(payGameShopActivity.currency)
                || Float.valueOf(detail.show_price).equals(payGameShopActivity.revenue)) {
            holder.currencyOriginalView.setVisibility(View.GONE);
        } else {
            holder.currencyOriginalView.setVisibility(View.VISIBLE);
            holder.currencyOriginalView.setText(payGameShopActivity.currency + " " + format.format(payGameShopActivity.revenue));
            holder.currencyOriginalView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order takes the channel of the clicked row.
                detail.channel_code = channelInfo.channel_code;
                detail.channel_sub_code = channelInfo.channel_sub_code;
                // openOrder receives the shared detail object that was just updated.
                payGameShopActivity.openOrder(view, detail);
            }
        });
    }

    static class GameShopViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        ImageView logoView;
        TextView paywayNameView;
        TextView coinsView;
        TextView coinsOriginalView;
        TextView currencyView;
        TextView currencyOriginalView;

        GameShopViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.sdk_paychannel_game_item);
            logoView = (ImageView) itemView.findViewById(R.id.sdk_paychannel_game_item_img);
            paywayNameView = (TextView) itemView.findViewById(R.id.sdk_paychannel_game_payway_name);
            coinsView = (TextView) itemView.findViewById(R.id.sdk_paychannel_game_coinsshow);
            coinsOriginalView = (TextView) itemView.findViewById(R.id.sdk_paychannel_game_coinsoriginal);
            currencyView = (TextView) itemView.findViewById(R.id.sdk_paychannel_game_currency_show);
            currencyOriginalView = (TextView) itemView.findViewById(R.id.sdk_paychannel_game_currency_original);
        }
    }
}
