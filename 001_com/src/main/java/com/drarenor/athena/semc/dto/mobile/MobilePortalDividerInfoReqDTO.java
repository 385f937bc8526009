/*
 * Holds the style of a mobile divider bar: its height, a background colour, a flag for dashed or
 * solid line, and a line colour, both colours as hexadecimal strings.
 */
package com.drarenor.athena.semc.dto.mobile;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 手机端，分隔条
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class MobilePortalDividerInfoReqDTO implements Serializable
{
    /**
     * A fixed version id keeps Java serialization from deriving one from the class shape.
     */
    private static final long serialVersionUID = -4127434457393610934L;
    /**
     * 高度
     */
    private Integer height;
    /**
     * 背景颜色十六进制
     */
    private String backgroundColor;
    /**
     * 虚实线标识
     */
    private Integer lineStyleFlag;
    /**
     * 虚实线颜色十六进制
     */
    private String lineColor;
}
