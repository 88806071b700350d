/*
 * Supplies a wheel control with its item count, views for items and empty slots that can reuse
 * convertView, and item text, and registers observers so the wheel learns of data changes.
 */
package com.callanix.talent.view.control.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	//获取数据源的长度
	public int getItemsCount();
	//获取所需视图
	public View getItem(int index, View convertView, ViewGroup parent);
	//获取空项视图
	public View getEmptyItem(View convertView, ViewGroup parent);
	//获取标识ITEM为文本内容
	public CharSequence getItemText(int index);
	//注册监听对象
	public void registerDataSetObserver(DataSetObserver observer);
	//取消注册
	public void unregisterDataSetObserver(DataSetObserver observer);
}
