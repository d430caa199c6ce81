/*
 * Renders the pages of a player's payment history as list rows, with views reused through a holder
 * kept in each row's tag. Each row shows the order id with a copy action, the formatted amount, a
 * colored settled or unsettled status, the channel name, the goods count with any reward goods,
 * and the pay time. Page changes are passed on to the host activity's loadHistoryPage.
 */
package com.games.sdk.base.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.games.sdk.activity.R;
import com.games.sdk.activity.SdkPayHistoryActivity;
import com.games.sdk.base.entity.PayHistoryInfoDetail;
import com.games.sdk.base.util.DateFormatter;
import com.games.sdk.base.util.SdkInfo;
import com.games.sdk.base.util.SdkUtils;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class PayHistoryAdapter extends PagedAdapter<PayHistoryInfoDetail> {
    SdkPayHistoryActivity payHistoryActivity;

    public PayHistoryAdapter(Activity context, List<PayHistoryInfoDetail> data, int pages, LinearLayout footerLayout) {
        super(context, data, pages, footerLayout);
        // The cast requires the host to be an SdkPayHistoryActivity, which supplies the inflater,
        // strings, clipboard and page loading.
        payHistoryActivity = (SdkPayHistoryActivity) context;
    }

    @Override
    public void onPageChanged() {
        payHistoryActivity.loadHistoryPage();
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup viewGroup) {
        HistoryViewHolder holder;
        // A new row is inflated and its views stored in a holder set as the tag. A reused row
        // takes its holder back from the tag.
        if (convertView == null) {
            convertView = payHistoryActivity.getLayoutInflater()
                    .inflate(R.layout.sdk_pay_history_item, null);
            holder = new HistoryViewHolder();
            holder.copyLayout = (LinearLayout) convertView.findViewById(R.id.sdk_pay_history_item_copy);
            holder.orderIdView = (TextView) convertView.findViewById(R.id.sdk_pay_history_item_orderid);
            holder.priceView = (TextView) convertView.findViewById(R.id.sdk_pay_history_item_price);
            holder.coinsView = (TextView) convertView.findViewById(R.id.sdk_pay_history_item_coins);
            holder.paywayView = (TextView) convertView.findViewById(R.id.sdk_pay_history_item_payway);
            holder.statusView = (TextView) convertView.findViewById(R.id.sdk_pay_history_item_orderstatus);
            holder.timeView = (TextView) convertView.findViewById(R.id.sdk_pay_history_item_time);
            holder.copyWordView = (TextView) convertView.findViewById(R.id.sdk_pay_history_item_copy_word);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }
        final PayHistoryInfoDetail order = getItem(position);
        holder.orderIdView.setText(order.order_id);
        holder.copyWordView.setText(payHistoryActivity.getString(R.string.sdk_pay_history_5).toUpperCase());
        NumberFormat format = NumberFormat.getNumberInstance(new Locale(SdkInfo.getInstance().gameLang));
        // The listener is replaced on every bind, so a reused row copies its current order id and
        // not the one it showed before.
        holder.copyLayout.setOnClickListener(new View.OnClickListener() {
            @TargetApi(11)
            @Override
            public void onClick(View view) {
                ClipboardManager cm = (ClipboardManager) payHistoryActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(order.order_id);
                SdkUtils.showToast(payHistoryActivity, payHistoryActivity.getString(R.string.sdk_pay_history_10));
            }
        });
        try {
            // The amount is parsed as a Double and formatted in the game locale, with no space
            // after the currency. For example, "$" and "1234.5" in English give "$1,234.5". If
            // parsing fails, the raw text is joined instead.
            holder.priceView.setText(order.currency + format.format(Double.valueOf(order.amount)));
        } catch (Exception e) {
            holder.priceView.setText(order.currency + order.amount);
        }
        // Only an exact "settled" gives string 12 in orange (#e06c0c). Any other value, including
        // null, gives string 11 in blue (#0183d5).
        String status = payHistoryActivity.getString("settled".equals(order.send_status) ? R.string.sdk_pay_history_12 : R.string.sdk_pay_history_11);
        String color = "settled".equals(order.send_status) ? "<font color='#e06c0c'>" : "<font color='#0183d5'>";
        String result = color + status + "</font>";
        holder.statusView.setText(Html.fromHtml(result));
        holder.paywayView.setText(order.channel_name);
        // For example, 100 goods with 20 rewards show "100   + 20"; with 0 rewards only "100" is
        // shown.
        String coinsText = format.format(order.virtual_goods) + (order.virtual_goods_rewards > 0 ? "   + " + format.format(order.virtual_goods_rewards) : "");
        holder.coinsView.setText(coinsText);
        // The time is shown only when positive, else cleared. Seconds are scaled to milliseconds,
        // e.g. 1500000000 becomes 1500000000000.
        if (order.pay_time > 0) {
            // pay_time is in seconds
            Long createTime = Long.valueOf(order.pay_time) * 1000;
            holder.timeView.setText(DateFormatter.formatDateTime(payHistoryActivity, createTime));
        } else {
            holder.timeView.setText("");
        }
        return convertView;
    }

    /**
     * Caches the row's views so that reused rows skip findViewById.
     */
    static class HistoryViewHolder {
        LinearLayout copyLayout;
        TextView orderIdView;
        TextView copyWordView;
        TextView priceView;
        TextView coinsView;
        TextView paywayView;
        TextView statusView;
        TextView timeView;
    }
}
