/*
 * Keeps one selection list, selectedPictures, which the tap listener changes and the adapter reads
 * to draw its marks. Because the list is shared, every toggle is followed by a full redraw. The
 * selection is copied into a new ArrayList each time it leaves the activity, whether to the
 * gallery preview or back to the caller as the result.
 */
package com.games.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.games.sdk.base.adapter.GridDividerDecoration;
import com.games.sdk.base.adapter.PictureAdapter;
import com.games.sdk.base.util.ImageHelper;
import com.games.sdk.base.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the pictures in the string-list extra "data", where each tap selects or unselects a
 * picture. Preview shows the selected pictures in SdkPictureGalleryActivity; share returns them
 * as RESULT_OK with the extra "data". Back returns RESULT_CANCELED.
 */
public class SdkPictureListActivity extends SdkBaseActivity {
    /**
     * The same count drives the layout manager, the divider decoration and the adapter, so all
     * three agree on the cell layout.
     */
    private final int columns = 3;

    /**
     * Read by PictureAdapter to mark the selected cells.
     */
    public List<String> selectedPictures = new ArrayList<>();
    /**
     * The caller's list as received; it is never changed here, only shown and picked from.
     */
    List<String> pictures;
    PictureAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_picture_list);
        initializeToolbar(R.drawable.sdk_common_head_sysback, 0, null);
        setTitle(R.string.sdk_picture_list_title);

        pictures = getIntent().getStringArrayListExtra("data");
        // With no extra the grid is simply empty, and share then returns an empty list.
        if (pictures == null) {
            pictures = new ArrayList<>();
        }
        RecyclerView grid = (RecyclerView) findViewById(R.id.sdk_picture_list_grid);
        grid.setLayoutManager(new GridLayoutManager(this, columns));
        // The adapter leaves a 4 dp gap around each cell; the divider fills it.
        grid.addItemDecoration(new GridDividerDecoration(this, columns, R.color.sdk_color_divider,
                ImageHelper.dip2px(4.0F, SdkUtils.getDensity())));
        // The adapter gets the screen width in pixels and the column count, along with the root
        // layout.
        adapter = new PictureAdapter(this, pictures, getResources().getDisplayMetrics().widthPixels,
                (LinearLayout) findViewById(R.id.sdk_picture_list_root), columns);
        adapter.setOnItemClickListener(new PictureAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, String file) {
                // remove returns false when the path was not selected, so one call both unselects
                // and detects a new pick; for example, tapping a.jpg twice leaves the selection
                // empty. The same path listed twice shares one selection state.
                if (!selectedPictures.remove(file)) {
                    selectedPictures.add(file);
                }
                // The whole grid is refreshed because any cell's mark may have changed and the
                // adapter reads the marks from selectedPictures.
                adapter.notifyDataSetChanged();
            }
        });
        grid.setAdapter(adapter);

        findViewById(R.id.sdk_picture_list_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, preview does nothing.
                if (selectedPictures.isEmpty()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(SdkPictureListActivity.this, SdkPictureGalleryActivity.class);
                // putStringArrayListExtra needs an ArrayList, and selectedPictures is declared
                // only as a List.
                intent.putStringArrayListExtra("data", new ArrayList<>(selectedPictures));
                startActivity(intent);
            }
        });
        findViewById(R.id.sdk_picture_list_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // An empty selection is still returned as RESULT_OK; SdkShareActivity treats an
                // empty list as a cancel.
                intent.putStringArrayListExtra("data", new ArrayList<>(selectedPictures));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
