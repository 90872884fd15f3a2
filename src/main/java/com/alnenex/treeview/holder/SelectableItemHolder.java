/*
 * Renders a checkable sensor leaf and keeps its ancestors' checkboxes in step with it. Each toggle
 * stores the new state on the node, then checks whether every sibling is now selected. The parent
 * is selected or deselected to match, and so is the grandparent when the parent is its only child.
 * Ancestor boxes are refreshed through toggleParentSelectionMode, so their own listeners do not
 * cascade back down to the siblings.
 */
package com.alnenex.treeview.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alnenex.R;
import com.alnenex.treeview.bean.SubHeaderItemBean;
import com.unnamed.b.atv.model.TreeNode;

import java.util.List;

public class SelectableItemHolder extends TreeNode.BaseNodeViewHolder<SensorItemHolder.IconTreeItem> {
    private TextView tvValue;

    public SelectableItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(final TreeNode node, SensorItemHolder.IconTreeItem value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.layout_selectable_item, null, false);

        tvValue = (TextView) view.findViewById(R.id.node_value);


        SubHeaderItemBean subHeaderItemBean = value.subHeaderItemBean;
        tvValue.setText(subHeaderItemBean.getSensorName());
        nodeSelector = (CheckBox) view.findViewById(R.id.node_selector);

        nodeSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                node.setSelected(b);

                // b1 stays true only if every sibling, this node included, is selected, and also
                // when the list is null or empty. Example: with three sensors all checked,
                // unchecking one gives b1 false, so the parent is deselected.
                List<TreeNode> listChild= node.getParent().getChildren();
                boolean b1=true;
                if(listChild!=null && listChild.size()>0) {
                    for (int i = 0; i < listChild.size(); i++) {
                        if(!listChild.get(i).isSelected()){
                            b1=false;
                            break;
                        }
                    }
                }

                // Requires both a parent and a grandparent, as both are dereferenced. The
                // grandparent follows only when the parent is its sole child. Here its box is
                // refreshed before the parent's; in the branch below, after.
                if(!node.isSelected() && node.getParent().isSelected() && !b1){
                    node.getParent().setSelected(false);
                    if (node.getParent().getParent().getChildren().size()==1){
                        node.getParent().getParent().setSelected(false);
                        node.getParent().getParent().getViewHolder().toggleParentSelectionMode();
                    }

                    node.getParent().getViewHolder().toggleParentSelectionMode();
                }else if(b && !node.getParent().isSelected() && b1){
                    node.getParent().setSelected(true);
                    node.getParent().getViewHolder().toggleParentSelectionMode();
                    if (node.getParent().getParent().getChildren().size()==1){
                        node.getParent().getParent().setSelected(true);
                        node.getParent().getParent().getViewHolder().toggleParentSelectionMode();
                    }
                }

            }
        });

        nodeSelector.setChecked(node.isSelected());
        // The last child hides its bot_line view, so that line stops at the final sensor row.
        if(node.isLastChild()){
            view.findViewById(R.id.bot_line).setVisibility(view.INVISIBLE);
        }


        return view;


    }




    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {
        nodeSelector.setVisibility(editModeEnabled ? View.VISIBLE : View.GONE);
        nodeSelector.setChecked(mNode.isSelected());
    }





    private CheckBox nodeSelector;
}
