/*
 * Single sign-on protocol types as integers 1 to 3, stored via @EnumValue and written to JSON via
 * @JsonValue.
 */
package com.drarenor.athena.semc.common.enums;

import com.baomidou.mybatisplus.annotation.EnumValue;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ProtocolTypeEnum {

    OAUTH(1),
    CAS(2),
    SAML(3);

    private ProtocolTypeEnum(Integer type){
        this.type = type;

    }
    @EnumValue
    @JsonValue
    private Integer type;
     public Integer getType(){
         return this.type;
     }

}
