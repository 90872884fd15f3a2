package com.alnenex.interfaces;

/**
 * Callbacks from the My plots list to its screen: a plot was tapped, the list became empty or not,
 * and the chart should show or hide.
 */
public interface onItemClick {
    void itemClickPosition(int position);

    void emptyView(boolean isEmpty);

    void isVisibleWebView(boolean isVisible);
}
