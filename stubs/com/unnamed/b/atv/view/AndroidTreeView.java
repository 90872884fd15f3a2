/* Stand-in for AndroidTreeView's com.unnamed.b.atv.view.AndroidTreeView: written from this project's callers.
 * Shows the tree as nested vertical lists: a node's row, then (while expanded) its children in a box styled by
 * the holder's container style. Tapping a row expands or collapses it. */
package com.unnamed.b.atv.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.unnamed.b.atv.model.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidTreeView {
    private final Context context;
    private final TreeNode root;
    private final Map<TreeNode, LinearLayout> childBoxes = new HashMap<>();
    private boolean selectionModeEnabled;
    private boolean animate;

    public AndroidTreeView(Context context, TreeNode root) {
        this.context = context;
        this.root = root;
    }

    public void setDefaultAnimation(boolean animate) {
        this.animate = animate;
    }

    public View getView() {
        // This stub returns a bare vertical LinearLayout, while the library's getView puts the
        // tree inside a ScrollView, so here the caller must scroll it.
        LinearLayout box = newBox(context);
        childBoxes.put(root, box);
        root.setExpanded(true);
        for (TreeNode child : root.getChildren()) {
            box.addView(nodeView(child));
        }
        return box;
    }

    private LinearLayout newBox(Context ctx) {
        LinearLayout box = new LinearLayout(ctx);
        box.setOrientation(LinearLayout.VERTICAL);
        if (animate) {
            box.setLayoutTransition(new LayoutTransition());
        }
        return box;
    }

    private View nodeView(final TreeNode node) {
        TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
        holder.setTreeView(this);
        int style = holder.getContainerStyle();
        LinearLayout outer = newBox(context);
        View row = holder.getView();
        if (row.getParent() != null) {
            ((ViewGroup) row.getParent()).removeView(row);
        }
        outer.addView(row);
        LinearLayout box = newBox(style != 0 ? new ContextThemeWrapper(context, style) : context);
        if (style == 0) {
            box.setPadding(24, 0, 0, 0);
        } else {
            android.content.res.TypedArray a = box.getContext().obtainStyledAttributes(new int[]{android.R.attr.paddingLeft});
            box.setPadding(a.getDimensionPixelSize(0, 24), 0, 0, 0);
            a.recycle();
        }
        box.setVisibility(View.GONE);
        outer.addView(box);
        childBoxes.put(node, box);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (node.isExpanded()) {
                    collapseNode(node);
                } else {
                    expandNode(node);
                }
            }
        });
        holder.toggleSelectionMode(selectionModeEnabled);
        return outer;
    }

    public void expandNode(TreeNode node) {
        LinearLayout box = childBoxes.get(node);
        if (box == null) {
            return;
        }
        if (box.getChildCount() == 0) {
            for (TreeNode child : node.getChildren()) {
                box.addView(nodeView(child));
            }
        }
        node.setExpanded(true);
        box.setVisibility(View.VISIBLE);
        if (node.getViewHolder() != null) {
            node.getViewHolder().toggle(true);
        }
    }

    public void collapseNode(TreeNode node) {
        LinearLayout box = childBoxes.get(node);
        node.setExpanded(false);
        if (box != null && node != root) {
            box.setVisibility(View.GONE);
            node.getViewHolder().toggle(false);
        }
    }

    public void expandAll() {
        walk(root, true);
    }

    public void collapseAll() {
        walk(root, false);
    }

    private void walk(TreeNode node, boolean expand) {
        for (TreeNode child : node.getChildren()) {
            if (expand) {
                expandNode(child);
            }
            walk(child, expand);
            if (!expand) {
                collapseNode(child);
            }
        }
    }

    public void setSelectionModeEnabled(boolean enabled) {
        selectionModeEnabled = enabled;
        for (TreeNode node : childBoxes.keySet()) {
            if (node != root && node.getViewHolder().isInitialized()) {
                node.getViewHolder().toggleSelectionMode(enabled);
            }
        }
    }

    /**
     * Here the node is marked selected whether or not selection mode is on, while the library's
     * selectNode does nothing while the mode is off.
     */
    public void selectNode(TreeNode node, boolean selected) {
        node.setSelected(selected);
        if (node.getViewHolder() != null && node.getViewHolder().isInitialized()) {
            node.getViewHolder().toggleSelectionMode(selectionModeEnabled);
        } else {
            for (TreeNode child : node.getChildren()) {
                selectNode(child, selected);
            }
        }
    }

    /**
     * This stub gathers selected nodes in any mode, while the library returns an empty list when
     * selection mode is off.
     */
    public List<TreeNode> getSelected() {
        List<TreeNode> selected = new ArrayList<>();
        collect(root, selected);
        return selected;
    }

    private void collect(TreeNode node, List<TreeNode> out) {
        for (TreeNode child : node.getChildren()) {
            if (child.isSelected()) {
                out.add(child);
            }
            collect(child, out);
        }
    }
}
