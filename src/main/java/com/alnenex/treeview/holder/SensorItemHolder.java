/*
 * Renders a sensor as a plain text row showing the sensor name from the SubHeaderItemBean in its
 * IconTreeItem, without a checkbox; toggle is empty because there is no expand icon.
 */
package com.alnenex.treeview.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alnenex.R;
import com.alnenex.treeview.bean.SubHeaderItemBean;
import com.unnamed.b.atv.model.TreeNode;

public class SensorItemHolder extends TreeNode.BaseNodeViewHolder<SensorItemHolder.IconTreeItem> {
    private TextView tvValue;

    public SensorItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItem value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.layout_tree_item, null, false);

        tvValue = (TextView) view.findViewById(R.id.node_value);

        SubHeaderItemBean subHeaderItemBean = value.subHeaderItemBean;
        tvValue.setText(subHeaderItemBean.getSensorName());


        return view;


    }


    @Override
    public void toggle(boolean active) {
    }



    /**
     * Wraps one SubHeaderItemBean; SelectableItemHolder takes the same type, so a sensor node's
     * value works with either holder.
     */
    public static class IconTreeItem {
        public SubHeaderItemBean subHeaderItemBean;

        public IconTreeItem(SubHeaderItemBean subHeaderItemBean) {
            this.subHeaderItemBean = subHeaderItemBean;
        }
    }
}
