/*
 * Supplies a fixed four-entry main menu. Each entry is a text label with an icon on its left:
 * choose subject, software settings, software update and about software. getView inflates a fresh
 * main_menu_item row on every call. It then uses the position to pick the label and the drawable.
 */
package com.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.ttexam.R;

public class MainMenuAdapter extends BaseAdapter {

    /**
     * Created once from the context and reused for every row.
     */
    private final LayoutInflater inflater;
    private final Context context;

    public MainMenuAdapter(Context context) {
    	inflater = LayoutInflater.from(context);
    	this.context = context;
    }

    @Override
    public final int getCount() {
        // Fixed at 4 to match the four cases in getView's switch, so adding an entry means
        // changing both.
        return 4;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The passed-in view is ignored and a new row is inflated on every call.
        view = inflater.inflate(R.layout.main_menu_item, null);
        TextView text = view.findViewById(R.id.item_name);
        Drawable draw =null;
        // Positions outside 0 to 3 leave the text and icon as the layout defines them.
        switch(position) {
			case 0:
				text.setText("选择科目");
				draw = context.getResources()
						.getDrawable(R.drawable.menu_course);
				// setCompoundDrawables draws with the drawable's own bounds, unlike
				// setCompoundDrawablesWithIntrinsicBounds, so without setBounds the icon would
				// have zero size.
				draw.setBounds(0, 0, draw.getIntrinsicWidth(),
						draw.getIntrinsicHeight());
				text.setCompoundDrawables(draw, null, null, null);
				break;
			case 1:
				text.setText("软件设置");
				draw = context.getResources()
						.getDrawable(R.drawable.menu_setting);
				draw.setBounds(0, 0, draw.getIntrinsicWidth(),
						draw.getIntrinsicHeight());
				text.setCompoundDrawables(draw, null, null, null);
				break;
			case 2:
				text.setText("软件更新");
				draw = context.getResources()
						.getDrawable(R.drawable.menu_update);
				draw.setBounds(0, 0, draw.getIntrinsicWidth(),
						draw.getIntrinsicHeight());
				text.setCompoundDrawables(draw, null, null, null);
				break;
			case 3:
				text.setText("关于软件");
				draw = context.getResources()
						.getDrawable(R.drawable.menu_aboutus);
				draw.setBounds(0, 0, draw.getIntrinsicWidth(),
						draw.getIntrinsicHeight());
				text.setCompoundDrawables(draw, null, null, null);
				break;
        }
        return view;
    }
}
