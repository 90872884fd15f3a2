/*
 * Renders a mid-level site node with its name, a checkbox and a plus/minus expand icon, linking
 * selection both ways. A user toggle pushes the new state down to each sensor child. It then
 * compares all sibling sites and selects or deselects the parent to match. A sensor child calls
 * toggleParentSelectionMode instead, which sets isChildChecked so the box updates without
 * cascading back down, while the upward check still runs.
 */
package com.alnenex.treeview.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnenex.R;
import com.alnenex.treeview.bean.SubHeaderBean;
import com.unnamed.b.atv.model.TreeNode;

import java.util.List;

public class SubHeaderHolder extends TreeNode.BaseNodeViewHolder<SubHeaderItemHolder.IconTreeItem> {

    private TextView tvValue;
    private ImageView ivExpand;
    private boolean isChildChecked = false;

    public SubHeaderHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(final TreeNode node, SubHeaderItemHolder.IconTreeItem value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.layout_sub_header, null, false);

        tvValue = (TextView) view.findViewById(R.id.node_value);
        SubHeaderBean subHeaderBean = value.text;
        tvValue.setText(subHeaderBean.getSiteName());
        nodeSelector = (CheckBox) view.findViewById(R.id.node_selector);
        nodeSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {


                node.setSelected(b);
                // Skipped when isChildChecked is set, so a change that began at one child does not
                // overwrite the other children; the flag is cleared once used.
                if (!isChildChecked) {
                    for (TreeNode n : node.getChildren()) {
                        getTreeView().selectNode(n, b);
                    }

                } else {
                    isChildChecked = false;
                }

                // Same rule as in SelectableItemHolder, one level up. Example: with two sites
                // under a header, checking the second while the first is already checked makes b1
                // true and selects the header.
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

                if(!node.isSelected() &&node.getParent().isSelected() && !b1){
                    node.getParent().setSelected(false);
                    node.getParent().getViewHolder().toggleParentSelectionMode();
                }else if(b && !node.getParent().isSelected() && b1){
                    node.getParent().setSelected(true);
                    node.getParent().getViewHolder().toggleParentSelectionMode();
                }

            }
        });

        // Runs after the listener is attached, so a saved selected state that flips the box is
        // also cascaded to the children.
        nodeSelector.setChecked(node.isSelected());

        ivExpand = (ImageView) view.findViewById(R.id.ivExpand);

        if (node.getChildren().size() > 0) {
            ivExpand.setImageResource(R.drawable.ic_plus);
            ivExpand.setVisibility(View.VISIBLE);
        } else {

            ivExpand.setImageResource(R.drawable.ic_plus);

            ivExpand.setVisibility(View.INVISIBLE);

        }

        return view;


    }


    @Override
    public void toggle(boolean active) {
        if (active) {
            ivExpand.setImageResource(R.drawable.ic_minus);

        } else {

            ivExpand.setImageResource(R.drawable.ic_plus);

        }
    }

    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {
        nodeSelector.setVisibility(editModeEnabled ? View.VISIBLE : View.GONE);
        nodeSelector.setChecked(mNode.isSelected());
    }

    @Override
    public void toggleParentSelectionMode() {
        // The listener clears the flag when setChecked actually changes the box.
        isChildChecked = true;
        nodeSelector.setChecked(mNode.isSelected());
    }

    private CheckBox nodeSelector;
}
