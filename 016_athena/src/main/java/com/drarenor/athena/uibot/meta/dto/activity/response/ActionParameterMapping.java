/*
 * Describes how one action parameter gets its value through a name, type, value, required flag,
 * optional converter and value type. Instances come from the builder on the explicit constructor
 * or from the no-argument constructor plus setters, and @JsonIgnore keeps valueType out of Jackson
 * JSON.
 */
package com.drarenor.athena.uibot.meta.dto.activity.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ActionParameterMapping {

    /**
     * name：字段名称
     */
    private String name;

    /**
     * type：field表示字段，file表示文件，string表示文本
     */
    private String type;

    /**
     * value：参数值
     */
    private String value;


    /**
     * The constructor and the builder still assign this field, so callers can keep setting it.
     */
    @Deprecated
    /**
     * 已弃用，改为valueType动态类型
     *
     * field：保存时从当前字段取值
     * fixed：固定值
     */
    private String source;

    /**
     * required：是否必填
     */
    private boolean required;

    /**
     * typeConverter 类型转换器，擎添加
     */
    private String typeConverter;

    /**
     * valueType：值类型 取自inputArgumentForm参数里的type
     */
    @JsonIgnore
    private String valueType;

    @Builder
    public ActionParameterMapping(String name, String type, String value,@Deprecated String source, boolean required, String typeConverter,String valueType) {
        this.name = name;
        this.type = type;
        this.value = value;
        this.source = source;
        this.required = required;
        this.typeConverter = typeConverter;
        this.valueType = valueType;
    }
}
