/*
 * Renders a site node as a plain text row showing the site name from the SubHeaderBean in its
 * IconTreeItem. It uses the same layout as CheckHeaderItemHolder, with no checkbox, and toggle
 * does nothing.
 */
package com.alnenex.treeview.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alnenex.R;
import com.alnenex.treeview.bean.SubHeaderBean;
import com.unnamed.b.atv.model.TreeNode;

public class SubHeaderItemHolder extends TreeNode.BaseNodeViewHolder<SubHeaderItemHolder.IconTreeItem> {
    private TextView tvValue;

    public SubHeaderItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, IconTreeItem value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.layout_selectable_header1, null, false);

        tvValue = (TextView) view.findViewById(R.id.node_value);
        SubHeaderBean subHeaderBean =  value.text;
        tvValue.setText(subHeaderBean.getSiteName());

        return view;
    }


    @Override
    public void toggle(boolean active) {
    }



    /**
     * Wraps one SubHeaderBean in the field named text; SubHeaderHolder takes this same type as its
     * node value.
     */
    public static class IconTreeItem {
        public SubHeaderBean text;

        public IconTreeItem(SubHeaderBean text) {
            this.text = text;

        }
    }
}
