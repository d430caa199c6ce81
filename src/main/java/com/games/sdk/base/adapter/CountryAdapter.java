/*
 * Shows countries as a single-choice list with radio buttons. The row whose code is "US" is shown
 * as the global option with a bundled image; other rows take a localized name and a flag loaded
 * from logo_140_70. The current choice comes from a field on whichever of three pay activities
 * hosts the list, or else from SdkUtils2.getRegion(). Checking a row rebinds the previously stored
 * row, stores the new position in selectedPosition, and reports the country code and position to
 * the listener set through setOnCountrySelectedListener.
 */
package com.games.sdk.base.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.games.sdk.activity.R;
import com.games.sdk.activity.SdkPayActivity;
import com.games.sdk.activity.SdkPayChannelActivity;
import com.games.sdk.activity.SdkPayGameShopActivity;
import com.games.sdk.base.entity.PayCountryInfo;
import com.games.sdk.base.util.ImageHelper;
import com.games.sdk.base.util.SdkUtils2;
import com.games.sdk.base.util.SdkUtils;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter {
    /**
     * The checked row of this adapter, none until the current country's row is bound. Binding
     * also updates it as a side effect.
     */
    public int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Countries in display order; a null list gives zero rows.
     */
    List<PayCountryInfo> data;
    /**
     * The constructor casts its Context, so it must be an Activity.
     */
    Activity activity;
    private OnCountrySelectedListener localeListener;
    private int itemWidth = 0;
    private int itemHeight = 0;

    public CountryAdapter(Context activity, List<PayCountryInfo> data) {
        this.activity = (Activity) activity;
        this.data = data;
        // 60 by 40 dip in pixels; the global image is scaled to this size.
        itemWidth = ImageHelper.dip2px(60.0F, SdkUtils.getDensity());
        itemHeight = ImageHelper.dip2px(40.0F, SdkUtils.getDensity());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        LocaleViewHolder holder = (LocaleViewHolder) viewHolder;
        bindItem(holder, position);
    }

    public LocaleViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.sdk_pay_changelocale_item, parent, false);
        return new LocaleViewHolder(view);
    }

    public void bindItem(final LocaleViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final PayCountryInfo countryInfo = data.get(position);
        // This test ignores case, so "us" also becomes the global row.
        if (countryInfo.country.equalsIgnoreCase("US")) {
            holder.nameView.setText(activity.getString(R.string.sdk_pay_locale_global));
            holder.flagView.setImageBitmap(ImageHelper.scaleBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.sdk_common_global_selected), itemWidth, itemHeight));
        } else {
            // Other countries show the string named from the lower-case code, e.g. "FR" looks up
            // "sdk_country_fr"; a code without such a string shows the code itself.
            int resId = SdkUtils.getResourceId("com.games.sdk.activity", "string", "sdk_country_" + countryInfo.country.toLowerCase());
            holder.nameView.setText(resId != 0 ? activity.getString(resId) : countryInfo.country);
            ImageHelper.loadImage(holder.flagView, countryInfo.logo_140_70, 0, 0, 0);
        }
        // Starts from the stored region. It is replaced by the host's selectedCountry or
        // countryCode when the host is one of the three pay activities.
        String lastSelect = SdkUtils2.getRegion();
        if (activity instanceof SdkPayActivity) {
            lastSelect = ((SdkPayActivity) activity).selectedCountry;
        } else if (activity instanceof SdkPayGameShopActivity) {
            lastSelect = ((SdkPayGameShopActivity) activity).countryCode;
        } else if (activity instanceof SdkPayChannelActivity) {
            lastSelect = ((SdkPayChannelActivity) activity).countryCode;
        }
        // Unlike the "US" test, this comparison is case-sensitive. Every bind of the current
        // country's row also rewrites selectedPosition.
        if (lastSelect.equals(countryInfo.country)) {
            selectedPosition = position;
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }
        holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only a newly checked row other than the stored one acts. The old row is rebound
                // so it can redraw, the position is stored, then the listener is called.
                // setOnCountrySelectedListener must be called before the first such change.
                if (isChecked && selectedPosition != holder.getAdapterPosition()) {
                    notifyItemChanged(selectedPosition);
                    selectedPosition = holder.getAdapterPosition();
                    localeListener.onCountrySelected(countryInfo.country, holder.getAdapterPosition());
                }
            }
        });
        // A tap anywhere on the row checks its radio button, which fires the change listener
        // above. Tapping a row that is already checked changes nothing.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.radioButton.setChecked(true);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (data != null) {
            return data.size();
        }
        return 0;
    }

    public void setOnCountrySelectedListener(OnCountrySelectedListener localeListener) {
        this.localeListener = localeListener;
    }

    /**
     * Receives the chosen country code and its adapter position.
     */
    public interface OnCountrySelectedListener {
        void onCountrySelected(String country, int position);
    }

    /**
     * Holds the row's views, found once when the holder is created.
     */
    static class LocaleViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        ImageView flagView;
        TextView nameView;
        RadioButton radioButton;

        LocaleViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.sdk_pay_selectlocale_rv);
            flagView = ((ImageView) itemView.findViewById(R.id.sdk_pay_selectlocale_flag));
            nameView = (TextView) itemView.findViewById(R.id.sdk_pay_selectlocale_name);
            radioButton = (RadioButton) itemView.findViewById(R.id.sdk_pay_selectlocale_radio);
        }
    }
}
