package com.bea.sync.model.types;

import com.bea.sync.common.report.ReportItem;
import com.bea.sync.common.report.StatusReport;
import com.bea.sync.model.proc.validation.ValidationState;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Stand-in for what the host framework's base type definitions share: the heading of a printed
 * entity, schema validation and field comparison.
 */
public abstract class BaseTypeDefinition implements ModelTypeDefinition {

    /**
     * Prints one heading line: the asset type name and the QName of the entity type.
     */
    public void printSyncEntity(Object parent, XmlObject entity, PrintWriter stream, String prepend) {
        stream.println(prepend + getAssetTypeName() + " " + getQName());
    }

    /**
     * Validates the entity against its schema type; each schema error becomes an ERROR item.
     */
    public boolean validateSyncEntity(Object parent, XmlObject syncEntity,
                                      ValidationState validationState, StatusReport report) {
        List<XmlError> errors = new ArrayList<XmlError>();
        boolean valid = syncEntity.validate(new XmlOptions().setErrorListener(errors));
        for (XmlError error : errors) {
            report.addItem(ReportItem.Factory.newInstance(error.getMessage(), ReportItem.Type.ERROR));
        }
        return valid;
    }

    /**
     * Reports a mismatch of the two values as an ERROR and returns false; equal values return the
     * result so far.
     */
    protected boolean compareFields(Object value1, Object value2, String name, StatusReport report,
                                    boolean equalSoFar) {
        if (!Objects.equals(value1, value2)) {
            report.addItem(ReportItem.Factory.newInstance(
                "Mismatch in " + name + ": '" + value1 + "' <> '" + value2 + "'", ReportItem.Type.ERROR));
            return false;
        }
        return equalSoFar;
    }
}
