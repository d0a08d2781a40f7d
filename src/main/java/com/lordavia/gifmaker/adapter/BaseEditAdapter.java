/*
 * Keeps selection state for edit screens as a set of item positions on top of the plain adapter.
 * toggleSelection adds or removes one position, capped at MAX_CHOOSE_COUNT, and getSelectedItems
 * maps the stored positions back to items.
 */
package com.lordavia.gifmaker.adapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>Description  : 用于编辑状态保存，请把此类作为编辑界面的适配器父类。</p>
 */
public abstract class BaseEditAdapter extends BaseAdViewAdapter {

    public static final int MAX_CHOOSE_COUNT = 200;
    protected Set<Integer> selectedPositions = new LinkedHashSet<>(); // 选中项集合，持有被选中的所有项的position

    /**
     * 编辑状态
     */
    private boolean editMode = false;

    public void setEditMode(boolean editMode){
        this.editMode = editMode;
        //编辑完成，清空选择
        if(!isEditMode()){
            selectedPositions.clear();
        }
    }

    public <T> List<T> getSelectedItems() {
        List<T> selectedItems = new ArrayList<>();
        // The LinkedHashSet keeps insertion order, so items come back in the order they were
        // selected, not in list order.
        Integer[] selected = selectedPositions.toArray(new Integer[selectedPositions.size()]);
        for (Integer pos : selected) {
            selectedItems.add((T) getItem(pos));
        }
        return selectedItems;
    }

    public void toggleSelection(int pos) {
        // Deselecting always works; a new position is ignored once 200 are already selected.
        if (selectedPositions.contains(pos)){
            selectedPositions.remove(pos);
        }else if (getSelectedCount() < MAX_CHOOSE_COUNT) {
            selectedPositions.add(pos);
        }
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void selectAll() {
        // Adds each position from 0 to getItemCount() - 1; positions already in the set are not
        // duplicated.
        for (int i = 0; i < getItemCount(); i++) {
            selectedPositions.add(i);
        }
    }

    public void clearSelection() {
        selectedPositions.clear();
    }
}
