/*
 * Lists the ways a component can be integrated, each with a code and descriptions in simplified
 * Chinese, traditional Chinese and English.
 */
package com.drarenor.athena.constants.enums.assembly;

import com.drarenor.athena.constants.enums.BaseLangEnum;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum IntegrationType implements BaseLangEnum<String> {

    Iframe("Iframe","Iframe集成","Iframe集成","Iframe"),
    MicroApp("MicroApp","微前端集成","微前端集成","MicroApp"),

    /**
     * The code "MF" differs from the constant name, so lookups by code must use "MF" rather than
     * name().
     */
    ModuleFederation("MF","模块联邦集成", "模組聯邦集成", "Module Federation"),
    ;

    private final String code;
    private final String descZhCn;
    private final String descZhTw;
    private final String descEnUs;

}
