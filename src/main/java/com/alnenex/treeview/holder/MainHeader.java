/*
 * Renders the top-level group node with its name, a selection checkbox and a plus/minus expand
 * icon. When the user toggles the box, the node is marked selected, the same state is pushed to
 * each child through the tree view, and the node expands if checked. Holders below it call
 * toggleParentSelectionMode to sync this box after their own changes. The isChildChecked flag lets
 * that sync move the checkbox without cascading back down.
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
import com.unnamed.b.atv.model.TreeNode;

public class MainHeader extends TreeNode.BaseNodeViewHolder<CheckHeaderItemHolder.IconTreeItem> {
    private ImageView ivExpand;

    public MainHeader(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(final TreeNode node, CheckHeaderItemHolder.IconTreeItem value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.layout_main_header, null, false);

        TextView tvValue = (TextView) view.findViewById(R.id.node_value);
        ivExpand = (ImageView) view.findViewById(R.id.ivExpand);

        tvValue.setText(value.mainHeaderBean.getGroupName());
        nodeSelector = (CheckBox) view.findViewById(R.id.node_selector);

        nodeSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {


                node.setSelected(b);
                // A sync from a child sets the flag, so the cascade is skipped; otherwise one
                // unchecked child would uncheck all its siblings through this header.
                if (!isChildChecked) {
                    for (TreeNode n : node.getChildren()) {
                        getTreeView().selectNode(n, b);
                    }
                    if (b) {
                        tView.expandNode(node);
                    }
                } else {
                    isChildChecked = false;
                }

            }
        });

        // The listener is attached first, so if restoring the saved state flips the box, the
        // cascade and expansion run here too.
        nodeSelector.setChecked(node.isSelected());

        // INVISIBLE rather than GONE keeps the icon's space, so rows with and without children
        // stay aligned.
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

    private boolean isChildChecked = false;

    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {
        nodeSelector.setVisibility(editModeEnabled ? View.VISIBLE : View.GONE);
        nodeSelector.setChecked(mNode.isSelected());
    }

    @Override
    public void toggleParentSelectionMode() {
        // The flag is cleared right after setChecked as well, so it does not linger when the state
        // was unchanged and the listener did not run.
        isChildChecked = true;
        nodeSelector.setChecked(mNode.isSelected());
        isChildChecked = false;
    }

    @Override
    public int getContainerStyle() {
        return R.style.TreeNodeStyleCustom;
    }

    private CheckBox nodeSelector;
}
