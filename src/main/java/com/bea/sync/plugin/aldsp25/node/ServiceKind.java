/*
 * Six service kinds; SourceKind has one constant for each of them.
 */
package com.bea.sync.plugin.aldsp25.node;

public enum ServiceKind {
    DELIMITED_FILE,
    JAVA_FUNCTION,
    RELATIONAL_DB,
    USER_DEFINED_VIEW,
    WEBSERVICE,
    XML_FILE
}
