/*
 * Marks whether an item can be assembled (Dynamic) or not (Static), with a label in three locales.
 */
package com.drarenor.athena.constants.enums.assembly;

import com.drarenor.athena.constants.enums.BaseLangEnum;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * <p> 类型枚举</p>
 *
 */
@Getter
@RequiredArgsConstructor
public enum AssemblyType implements BaseLangEnum<String> {
    Dynamic("Dynamic", "可组装", "可組裝", "Dynamic"),
    Static("Static", "不可组装", "不可組裝", "Static");
    private final String code;
    private final String descZhCn;
    private final String descZhTw;
    private final String descEnUs;

    /**
     * The match is exact and case-sensitive against the code, so "dynamic", null or any unknown
     * string yields false. isStatic works the same way.
     */
    public static boolean isAssemblable(String assemblyType){
        return Dynamic.getCode().equals(assemblyType);
    }

    public static boolean isStatic(String assemblyType){
        return Static.getCode().equals(assemblyType);
    }

}
