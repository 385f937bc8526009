/*
 * Maps a parameter name to either a field reference or a constant.
 */
package com.drarenor.athena.show.domain;

import lombok.Data;

@Data
public class ActionParameterMapping {

    private String name;

    /**
     * 取值方式：字段(取行数据中value指向的字段)或常量
     */
    private String type;

    private String value;
}
