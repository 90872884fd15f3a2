/*
 * Renders a tree header node as a single text row showing the group id from the MainHeaderBean in
 * its IconTreeItem, with no checkbox and no expand icon.
 */
package com.alnenex.treeview.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alnenex.R;
import com.alnenex.treeview.bean.MainHeaderBean;
import com.unnamed.b.atv.model.TreeNode;

public class CheckHeaderItemHolder extends TreeNode.BaseNodeViewHolder<CheckHeaderItemHolder.IconTreeItem> {
    private TextView tvValue;

    public CheckHeaderItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItem value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.layout_selectable_header1, null, false);

        tvValue = (TextView) view.findViewById(R.id.node_value);
        MainHeaderBean mainHeaderBean = value.mainHeaderBean;
        // Shows the group id, whereas MainHeader, which takes the same IconTreeItem type, shows
        // the group name.
        tvValue.setText(mainHeaderBean.getGroupId());

        return view;
    }


    /**
     * Left empty because this row has no expand indicator to update.
     */
    @Override
    public void toggle(boolean active) {

    }


    public static class IconTreeItem {
        public MainHeaderBean mainHeaderBean;

        public IconTreeItem(MainHeaderBean mainHeaderBean) {
            this.mainHeaderBean = mainHeaderBean;

        }
    }
}
