package com.solsatra.qpbrowser.view.myGridview;

/**
 * Adapter of a DragGridView: moves an item while it is dragged and hides the cell it will drop
 * into (-1 shows every cell).
 */
public interface ReorderableAdapter {
    void reorderItems(int originalPosition, int newPosition);

    void setHideItem(int hidePosition);
}
