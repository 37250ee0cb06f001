/*
 * Shows a list of BaseItemEntity rows, with each row filling three text views from the entity's
 * name, memo and key. The host passes in the list, and getView reads entries from it by position,
 * so changes to that list show on the next redraw. A holder object caches the row's three views
 * and is stored as the row view's tag.
 */
package com.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.entity.BaseItemEntity;
import com.android.ttbaselib.R;

import java.util.List;

/**
 * 题库列表适配器
 */
public class BaseItemAdapter extends BaseAdapter {

	public Context context = null;
	public List<BaseItemEntity> baseItemDataList = null;
	/**
	 * Holder for the row being filled; it is shared by all getView calls and reassigned on each
	 * one.
	 */
	private baseItemHolder baseItemControls = null;

	public BaseItemAdapter(Context context, List<BaseItemEntity> baseItemDataList) {
		super();
		this.context = context;
		this.baseItemDataList = baseItemDataList;
	}

	@Override
	public int getCount() {
		// The list must be non-null, because its size is read directly.
		return baseItemDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers read entries from baseItemDataList by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated whenever no view is passed in, or the passed view already carries
		// a holder tag.
		if (convertView == null || convertView.getTag() != null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.baseitem, null);

			baseItemControls = new baseItemHolder();
			baseItemControls.listTitle = convertView.findViewById(R.id.listTitle);
			baseItemControls.listInfo = convertView.findViewById(R.id.listInfo);
			baseItemControls.listId = convertView.findViewById(R.id.listId);
			convertView.setTag(baseItemControls);
		} else {
			baseItemControls = (baseItemHolder) convertView.getTag();
		}

		BaseItemEntity baseItemInfo = baseItemDataList.get(position);

		baseItemControls.listTitle.setText(baseItemInfo.getName());
		baseItemControls.listTitle.setSelected(true);
		
		baseItemControls.listInfo.setText(baseItemInfo.getMemo());
		baseItemControls.listInfo.setSelected(true);
		
		baseItemControls.listId.setText(baseItemInfo.getKey());
		baseItemControls.listId.setSelected(true);
		return convertView;
	}

}
