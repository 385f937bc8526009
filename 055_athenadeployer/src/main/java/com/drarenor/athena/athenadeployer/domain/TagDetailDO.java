/*
 * Describes a tag by numeric id, code and category, with three name variants.
 */
package com.drarenor.athena.athenadeployer.domain;

import lombok.Data;

@Data
public class TagDetailDO {
    private Long tagId;
    private String code;
    private String category;
    private String name;
    private String enName;
    private String twName;
}
