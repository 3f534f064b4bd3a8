/*
 * Callback for a tapped or long-pressed row at its position.
 */
package com.mivono.charge.adpters;

import android.view.View;

public interface OnItemClickLitener {
    void onItemClick(View view, int position);
    void onItemLongClick(View view, int position);
}
