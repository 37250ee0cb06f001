/*
 * Holds three TextView references for one list row; the fields are package-private, have no
 * accessors and start out null.
 */
package com.android.adapter;

import android.widget.TextView;

/**
 * 列表行中的控件，保存在行的tag中
 */
class baseItemHolder {
	TextView listTitle;
	TextView listInfo;
	TextView listId;
}
