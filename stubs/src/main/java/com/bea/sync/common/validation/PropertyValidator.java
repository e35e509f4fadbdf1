package com.bea.sync.common.validation;

import com.bea.sync.common.report.ReportItem;
import com.bea.sync.common.report.StatusReport;

/**
 * Stand-in for the host framework's PropertyValidator: checks one configuration property.
 */
public class PropertyValidator {

    /**
     * Adds an ERROR to the report when the value is null or empty.
     */
    public static void validateStringProperty(String value, String name, StatusReport report) {
        if (value == null || value.length() == 0) {
            report.addItem(ReportItem.Factory.newInstance("The " + name + " is not set",
                ReportItem.Type.ERROR));
        }
    }
}
