// Stand-in for the StickyListHeaders library v1 (com.emilsjolander.components.stickylistheaders),
// which no registry serves.
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 带分组头的列表适配器：相邻且 getHeaderId 相同的行属于同一组，组头显示在组的第一行上方。
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);
}
