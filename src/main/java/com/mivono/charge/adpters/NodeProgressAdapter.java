/*
 * Supplies the count and list of logistics entries for a progress view.
 */
package com.mivono.charge.adpters;

import com.mivono.charge.mode.LogisticsData;

import java.util.List;

public interface NodeProgressAdapter {

    /**
     * 返回物流节点数量
     */
    int getCount();

    List<LogisticsData> getData();
}
