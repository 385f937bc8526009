/*
 * Lists the ways a front end can be integrated (iframe, micro-app, module federation), each with a
 * code and three localized labels.
 */
package com.drarenor.athena.constants.enums.assembly;

import com.drarenor.athena.constants.enums.BaseLangEnum;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum IntegrationType implements BaseLangEnum<String> {
    Iframe("Iframe", "Iframe集成", "Iframe集成", "Iframe"),
    MicroApp("MicroApp", "微前端集成", "微前端集成", "MicroApp"),
    /**
     * Its code "MF" differs from the constant name, so valueOf("MF") fails and lookups by code
     * must compare getCode().
     */
    ModuleFederation("MF", "模块联邦集成", "模組聯邦集成", "Module Federation");

    private final String code;
    private final String descZhCn;
    private final String descZhTw;
    private final String descEnUs;
}
