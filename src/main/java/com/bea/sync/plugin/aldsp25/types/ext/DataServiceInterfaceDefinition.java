/*
 * Stores DataServiceInterface beans as their whole XML text in the asset's sync entity instead of
 * field by field. updateAssetEntity writes xmlText, and newSyncEntity parses it back.
 * printSyncEntity renders each function as a signature line. compareSyncEntities matches functions
 * by QName and compares kind, primary flag, visibility, return type and parameters. formatTypeRef
 * turns type references into strings for both printing and comparison, so changing that format
 * changes what counts as equal.
 */
package com.bea.sync.plugin.aldsp25.types.ext;

import com.bea.sync.common.report.ReportItem;
import com.bea.sync.common.report.StatusReport;
import com.bea.sync.model.SyncModel;
import com.bea.sync.model.types.BaseInterfaceDefinition;
import com.bea.sync.model.types.ModelTypeDefinition;
import com.bea.sync.repmodel.entity.AssetEntity;
import com.bea.xmlns.sync.aldsp.x30.DataServiceInterface;
import com.bea.xmlns.sync.aldsp.x30.Function;
import com.bea.xmlns.sync.aldsp.x30.ParamKind;
import com.bea.xmlns.sync.aldsp.x30.XqueryTypeRef;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

public class DataServiceInterfaceDefinition extends BaseInterfaceDefinition
    implements ModelTypeDefinition {

    public static final String TYPE_NAME = "Data Service Interface";
    public static final String ASSETTYPE_NAME = "Interface: Data Service";

    public Class getSyncType() {
        return DataServiceInterface.class;
    }

    public XmlObject newSyncEntity(SyncModel syncModel, Object parentSyncEntity, AssetEntity assetEntity) {
        DataServiceInterface syncEntity;
        try {
            // A parse failure is rethrown as an unchecked RuntimeException, since this method
            // declares no checked exceptions.
            syncEntity = DataServiceInterface.Factory.parse(assetEntity.getSyncEntity().getXmlText());
        } catch (XmlException e) {
            throw new RuntimeException(e);
        }
        return setParentReference(parentSyncEntity, syncEntity);
    }

    public void printSyncEntity(Object parent, XmlObject entity, PrintWriter stream, String prepend) {
        super.printSyncEntity(parent, entity, stream, prepend);
        DataServiceInterface dsi = (DataServiceInterface) entity;
        prepend += "  ";
        stream.println(prepend + "Operations:");

        // Adds two more spaces so each function line sits under the Operations heading.
        prepend += "  ";
        Function[] fns = dsi.getFunctionArray();
        for (Function fn : fns) {
            stream.println(prepend + formatFunction(fn));
        }
    }

    /**
     * For example, a function named {urn:x}f with one atomic parameter p of type {urn:y}t,
     * occurrence 1 and no return renders as {urn:x}f($p as {urn:y}t). A function without a name
     * renders as an empty string.
     */
    private String formatFunction(Function fn) {
        StringBuilder builder = new StringBuilder();
        QName name = fn.getName();
        if (name != null) {
            builder.append(name.toString());
            builder.append("(");
            XqueryTypeRef params[] = fn.getParameterArray();
            for (int i = 0; i < params.length; i++) {
                builder.append("$");
                builder.append(params[i].getName());
                builder.append(" as ");
                builder.append(formatTypeRef(params[i]));
                if (i < params.length - 1) {
                    builder.append(", ");
                }
            }
            builder.append(")");
            XqueryTypeRef returnType = fn.getReturn();
            if (returnType != null) {
                builder.append(" ");
                builder.append(formatTypeRef(returnType));
            }
        }
        return builder.toString();
    }

    private String formatTypeRef(XqueryTypeRef ref) {
        StringBuilder builder = new StringBuilder();
        // A null ref, or one without a kind, yields an empty string, which compareStringProperty
        // treats as equal to null.
        if ((ref != null) && (ref.getKind() != null)) {
            if (ref.getKind().equals(ParamKind.ATOMIC)) {
                builder.append(ref.getTypeRef().toString());
            } else {
                builder.append(ref.getKind().toString());
                builder.append("()");
            }

            // Occurrence text is appended only when it is not "1", so a single occurrence leaves
            // the type bare.
            String occValue = ref.getOccurrence().toString();
            if (!occValue.equals("1")) {
                builder.append(occValue);
            }
            return builder.toString();
        }
        return "";
    }

    public QName getQName() {
        return new QName(ALDSPTypeConstants.ALDSP_NAMESPACE, "interface.ds");
    }

    public String getAssetTypeName() {
        return ASSETTYPE_NAME;
    }

    public void updateAssetEntity(XmlObject syncEntity, AssetEntity assetEntity) {
        // Replaces the stored XML as a whole; no custom properties are set, unlike the
        // implementation definition.
        assetEntity.getSyncEntity().setXmlText(syncEntity.xmlText());
    }

    public boolean compareSyncEntities(XmlObject entity1, XmlObject entity2, StatusReport report) {
        DataServiceInterface dsi1 = (DataServiceInterface)entity1;
        DataServiceInterface dsi2 = (DataServiceInterface)entity2;
        return compareFunctions(dsi1.getFunctionArray(), dsi2.getFunctionArray(), " Functions", report);
    }

    private boolean compareFunctions(Function[] functionArray1, Function[] functionArray2, String varName, StatusReport report) {
        // Indexes functions by QName. If two functions share a name, the later one replaces the
        // earlier, so duplicates collapse to one entry.
        Map<QName, Function> ops1 = new HashMap<QName, Function>(functionArray1.length);
        Map<QName, Function> ops2 = new HashMap<QName, Function>(functionArray2.length);

        for (Function f : functionArray1) {
            ops1.put(f.getName(), f);
        }
        for (Function f : functionArray2) {
            ops2.put(f.getName(), f);
        }

        // If a name appears on only one side, the result is false and every per-function check is
        // skipped, with no report item added.
        boolean equal = ops1.keySet().equals(ops2.keySet());
        if (equal) {
            Set<QName> opNames = ops1.keySet();
            for (QName op1Id : opNames) {
                Function op1 = ops1.get(op1Id);
                Function op2 = ops2.get(op1Id);

                // Each check takes and returns the running result, so every property of every
                // function is checked and each mismatch is reported.
                equal = compareStringProperty(op1.getKind().toString(), op2.getKind().toString(), "DataServiceInterface Function Kind", report, equal);
                equal = compareBooleanProperty(op1.getPrimary(), op2.getPrimary(), "DataServiceInterface IsPrimary Flag", report, equal);
                equal = compareStringProperty(op1.getVisibility().toString(), op2.getVisibility().toString(), "DataServiceInterface Visibility", report, equal);
                equal = compareXqueryTypeRefProperty(op1.getReturn(), op2.getReturn(), "DataServiceInterface Return Type", report, equal);

                XqueryTypeRef[] params1 = op1.getParameterArray();
                XqueryTypeRef[] params2 = op2.getParameterArray();
                // Parameters are compared pairwise by position only when the counts match;
                // otherwise both counts are recorded as one mismatch.
                if (params1.length != params2.length) {
                    recordComparisonFailure(params1.length, params2.length, "DataServiceInterface Param Count", report);
                    equal = false;
                } else {
                    for (int i = 0; i < params1.length; i++) {
                        equal = compareXqueryTypeRefProperty(params1[i], params2[i], "DataServiceInterface Parameter "+i, report, equal);
                    }
                }
            }
        }
        return equal;
    }

    /**
     * Treats null and "" as equal, so null against "" passes while "a" against "" fails. On a
     * mismatch it reports and returns false; otherwise it returns equalSoFar unchanged, so an
     * earlier failure is never cleared.
     */
    private boolean compareStringProperty(String s1, String s2, String varName, StatusReport report, boolean equalSoFar) {
        boolean equal = ((s1 == null && s2 == null)
                    || (s1 == null && s2.equals(""))
                    || (s2 == null && s1.equals(""))
                    || ((s1 != null && s2 != null) && s1.equals(s2)));

        if (!equal) {
            recordComparisonFailure(s1, s2, varName, report);
            return false;
        }
        return equalSoFar;
    }

    /**
     * Adds an ERROR item reading Mismatch in varName: 'v1' <> 'v2'; StringBuilder prints a null
     * value as "null".
     */
    private void recordComparisonFailure(Object val1, Object val2, String varName, StatusReport report) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("Mismatch in ");
        buffer.append(varName);
        buffer.append(": '");
        buffer.append(val1);
        buffer.append("' <> '");
        buffer.append(val2);
        buffer.append("'");
        report.addItem(ReportItem.Factory.newInstance(buffer.toString(), ReportItem.Type.ERROR));
    }

    /**
     * Same contract as compareStringProperty, for primitive booleans, which are boxed when passed
     * to recordComparisonFailure.
     */
    private boolean compareBooleanProperty(boolean b1, boolean b2, String varName, StatusReport report, boolean equalSoFar) {
        if (b1 != b2) {
            recordComparisonFailure(b1, b2, varName, report);
            return false;
        }
        return equalSoFar;
    }

    /**
     * Compares the formatted strings, so only kind, type QName and occurrence matter; a
     * parameter's name does not take part.
     */
    private boolean compareXqueryTypeRefProperty(XqueryTypeRef type1, XqueryTypeRef type2, String varName, StatusReport report, boolean equalSoFar) {
        String typeStr1 = formatTypeRef(type1);
        String typeStr2 = formatTypeRef(type2);
        return compareStringProperty(typeStr1, typeStr2, varName, report, equalSoFar);
    }
}
