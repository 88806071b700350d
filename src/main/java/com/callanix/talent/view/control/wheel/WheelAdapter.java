package com.callanix.talent.view.control.wheel;

/**
 *  wheel 适配器，用于提供数据提供wheel使用
 */
public interface WheelAdapter {
	/**
	 * 根据索引获取item的文本内容
	 * @param index
	 * @return
	 */
    String getItem(int index);

    /**
     * 获取item的数量
     * @return
     */
    int getItemsCount();

    /**
     * 数据源item中最长文本长度
     */
    int getMaximumLength();
}
