/*
 * Field sub-types whose lowercase codes differ from the constant names only by case; there is no
 * lookup method, so callers compare getCode themselves.
 */
package com.drarenor.athena.constant.enumconstant;

public enum FieldSubTypeEnum {

    ATTACHMENT("attachment"),
    EOC("eoc"),
    NAVIGATE("navigate"),
    DIY("diy"),
    DATA_AUTH("data_auth"),
    SIMPLE("simple"),RELATION("relation"),
    COLLECTION("collection");

   private String code;

    FieldSubTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
