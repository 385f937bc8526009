/*
 * USER is the only subject type, so values() returns a single element.
 */
package com.drarenor.athena.auth.metadata.enums;

public enum SubjectTypeEnum {
    USER;
}
