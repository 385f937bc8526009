/*
 * A task field and a basic-data field, plus the basic data code.
 */
package com.drarenor.athena.mechanism.vo;

import lombok.Data;

@Data
public class SourceFieldVO {

    private FieldVO taskField;

    private FieldVO basicDataField;

    private String basicDataCode;
}
