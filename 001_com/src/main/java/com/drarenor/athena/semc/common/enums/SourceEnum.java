/*
 * Member source codes: 1 for internal and 2 for external, read through getSource.
 */
package com.drarenor.athena.semc.common.enums;

public enum SourceEnum {
    INTERNAL(1),//内部会员
    EXTERNAL(2);//外部会员


    SourceEnum(Integer source) {
        this.source = source;
    }

    private Integer source;

    public Integer getSource() {
        return source;
    }
}
