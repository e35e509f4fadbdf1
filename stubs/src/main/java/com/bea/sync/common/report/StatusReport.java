package com.bea.sync.common.report;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host framework's StatusReport: the items one check or one read reports, in
 * the order added.
 */
public class StatusReport {

    private final List<ReportItem> items = new ArrayList<ReportItem>();

    public void addItem(ReportItem item) {
        items.add(item);
    }

    public List<ReportItem> getItems() {
        return items;
    }

    /**
     * True when at least one item is an ERROR.
     */
    public boolean hasErrors() {
        for (ReportItem item : items) {
            if (item.getType() == ReportItem.Type.ERROR) {
                return true;
            }
        }
        return false;
    }
}
