/*
 * Property keys, the second type argument of MetadataLoader's Node trees alongside NodeType; there
 * are nineteen constants.
 */
package com.bea.sync.plugin.aldsp25.node;

public enum PropType {
    ID,
    DEPENDENCY_REFS,
    DEPENDENCY_XSD_REFS,
    KIND,
    QNAME_URI,
    QNAME_LOCAL,
    QUANTIFIER,
    SCHEMA_ID,
    KEYS,
    CONTENT_LOCATOR,
    SCHEMA_LOCATOR,
    DELIMITER,
    FIXED_LENGTH,
    HAS_HEADER,
    CLASS_NAME,
    DATA_SOURCE,
    WSDL,
    NAME,
    PHYSICAL
}
