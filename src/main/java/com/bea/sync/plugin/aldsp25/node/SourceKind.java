/*
 * Six source kinds, parallel in order and naming to ServiceKind.
 */
package com.bea.sync.plugin.aldsp25.node;

public enum SourceKind {
    DELIMITED_FILE_XDS,
    JAVA_FUNCTION_DS,
    RELATIONAL_XDS,
    USER_DEFINED_VIEW_XDS,
    WEBSERVICE_DS,
    XML_FILE_XDS;
}
