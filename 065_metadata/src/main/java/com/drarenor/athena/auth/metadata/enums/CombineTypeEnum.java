/*
 * Two combine types; renaming either breaks valueOf() lookups and stored name() strings.
 */
package com.drarenor.athena.auth.metadata.enums;

public enum CombineTypeEnum {
    AND,
    OR;
}
