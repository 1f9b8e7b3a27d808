/*
 * Binds a list of TagType objects to grid cells that show each tag's name on the tag's own color.
 * When the color string cannot be parsed, the cell gets the normal cell background instead.
 */
package com.symedex.fubalytics.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symedex.fubalytics.R;
import com.symedex.fubalytics.model.TagType;

import java.util.List;

/**
 * One cell per tag type of a page, showing its name on the tag's color.
 */
public class TagsGridViewAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<TagType> mTags;

    public TagsGridViewAdapter(Context context, List<TagType> tags) {
        mContext = context;
        mTags = tags;
    }

    @Override
    public int getCount() {
        return mTags.size();
    }

    @Override
    public Object getItem(int position) {
        return mTags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mTags.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_grid_cell, parent, false));
        TagType tag = mTags.get(position);
        view.setText(tag.getName());
        if (!TextUtils.isEmpty(tag.getColor())) {
            try {
                // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a fixed set of color names.
                // It throws IllegalArgumentException for anything else, and the catch then falls
                // back to the normal cell color.
                view.setBackgroundColor(Color.parseColor(tag.getColor()));
            } catch (IllegalArgumentException e) {
                view.setBackgroundResource(R.color.cell_background);
            }
        }
        return view;
    }
}
