/*
 * Pairs a code with its value; CellTypeContainer keeps a list of these.
 */
package com.drarenor.athena.atdm.importstatistics.entity.valueobject;

import lombok.Data;

/**
 * 下拉字典项
 */
@Data
public class Dictionary {

    private String code;

    private String value;
}
