/*
 * Shows each DrawerItem as a drawer row holding its image resource and its name in the Raleway
 * Regular face.
 */
package com.bririlor.inshake.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririlor.inshake.R;
import com.bririlor.inshake.models.DrawerItem;

import java.util.ArrayList;

/**
 * adapter for the drawer list items
 * */

public class DrawerListAdapter extends ArrayAdapter<DrawerItem> {

    private ArrayList<DrawerItem> items;
    private Context context;
    private Typeface fontRR;

    public DrawerListAdapter(Context _context, ArrayList<DrawerItem> _items){
        super(_context, R.layout.item_drawer_list, _items);
        context = _context;
        items = _items;

        // Loaded once here and shared by all rows.
        fontRR = Typeface.createFromAsset(context.getAssets(), "raleway_regular.ttf");
    }

    @SuppressLint({"InflateParams", "ViewHolder"})
    public View getView(int posicion, View contentView, ViewGroup Parent){

        // Inflates a new row on every call without a parent, ignoring any view offered for reuse,
        // which is what the suppressed lint warnings cover.
        contentView = LayoutInflater.from(context).inflate(R.layout.item_drawer_list, null);
        ImageView itemIcon = (ImageView) contentView.findViewById(R.id.item_image_drawer);
        TextView itemName = (TextView) contentView.findViewById(R.id.item_name_drawer);

        itemName.setTypeface(fontRR);

        // getImage feeds setImageResource, so it must be a drawable resource id.
        itemIcon.setImageResource(items.get(posicion).getImage());
        itemName.setText(items.get(posicion).getName());

        return contentView;

    }



}
