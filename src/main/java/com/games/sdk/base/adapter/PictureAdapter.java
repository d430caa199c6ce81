/*
 * Shows image files as a grid of square cells for picking pictures in SdkPictureListActivity. The
 * constructor works out the cell side once from the screen width and the column count. Each bind
 * sizes and loads the image, then shows the selected marker and mask when the path is in the
 * activity's selectedPictures. The path is also stored as the item view's tag, so the click
 * listener attached once at creation reports whichever path the cell currently shows to the
 * registered OnItemClickListener.
 */
package com.games.sdk.base.adapter;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.games.sdk.activity.R;
import com.games.sdk.activity.SdkPictureListActivity;
import com.games.sdk.base.util.ImageHelper;
import com.games.sdk.base.util.SdkInfo;
import com.games.sdk.base.util.SdkUtils;

import java.util.List;

public class PictureAdapter extends RecyclerView.Adapter {
    /**
     * Side of each square cell in pixels, shared by every item.
     */
    int targetWidth; // gridview图片的宽度
    List<String> data;
    SdkPictureListActivity activity;

    public OnItemClickListener listener = null;


    public PictureAdapter(Activity activity, List<String> data, int screenWidth, LinearLayout parent, int columns) {
        this.activity = (SdkPictureListActivity) activity;
        this.data = data;

        int parentWidth;
        // A non-empty screenWidth string from SdkInfo wins over the display metrics; a non-numeric
        // value makes Integer.valueOf throw NumberFormatException.
        if (TextUtils.isEmpty(SdkInfo.getInstance().screenWidth)) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // From API 17, getRealMetrics measures the full display, including system
                // decorations such as the navigation bar; older versions fall back to getMetrics.
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
            } else {
                activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            }

            // 获取屏幕分辨率
            parentWidth = outMetrics.widthPixels;
        } else {
            parentWidth = Integer.valueOf(SdkInfo.getInstance().screenWidth);
        }

        // There are columns + 1 gaps of 4 dp, one on each edge and one between cells. With width
        // 1080 px, 4 columns and 4 dp equal to 8 px, the side is (1080 - 5 * 8) / 4 = 260. Integer
        // division drops any remainder, and columns must be positive.
        targetWidth = (parentWidth - (columns + 1) * ImageHelper.dip2px(4.0F, SdkUtils.getDensity())) / columns;
    }

    @Override
    public int getItemCount() {
        if (data != null) {
            return data.size();
        } else
            return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PictureItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public void bindItem(PictureItemHolder holder, int position) {
        String file = data.get(position);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(targetWidth, targetWidth);
        holder.imageView.setLayoutParams(params);

        // The image is requested at the cell size, so it loads at the size it is shown.
        ImageHelper.loadImage(holder.imageView, file, targetWidth, targetWidth, 4);

        // Both views are set in each branch, so a recycled cell shows only its current file's
        // selection state.
        if (activity.selectedPictures.contains(file)) {
            holder.selectedText.setVisibility(View.VISIBLE);
            holder.maskImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectedText.setVisibility(View.INVISIBLE);
            holder.maskImage.setVisibility(View.INVISIBLE);
        }

        // The tag is refreshed on every bind because the click listener reads it at click time,
        // not when it is created.
        holder.itemView.setTag(file);
    }

    public PictureItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View v = activity.getLayoutInflater().inflate(R.layout.sdk_picture_list_item, null);

        // The listener is attached once per view and reads the listener field on each click, so
        // setOnItemClickListener also works after cells exist; with no listener set, clicks are
        // ignored.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, (String) v.getTag());
                }
            }
        });

        PictureItemHolder holder = new PictureItemHolder(v);
        return holder;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped cell's view and the file path bound to it.
     */
    public static interface OnItemClickListener {
        void onItemClick(View v, String file);
    }

    static class PictureItemHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView selectedText;
        ImageView maskImage; // 遮罩

        PictureItemHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.sdk_pictrue_list_item_img);
            selectedText = (TextView) view.findViewById(R.id.sdk_pictrue_list_item_selected);
            maskImage = (ImageView) view.findViewById(R.id.sdk_pictrue_list_item_mask);
        }
    }
}
