/*
 * @Data bean of a code, a category, and an attribute together with its name.
 */
package com.drarenor.athena.athenadeployer.domain.tag;

import lombok.Data;

@Data
public class BuiltInData {
    private String code;
    private String category;
    private String attrName;
    private String attr;
}
