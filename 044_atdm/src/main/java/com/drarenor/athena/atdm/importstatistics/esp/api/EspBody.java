/*
 * Holds the std_data part of a standard request body; the field keeps the snake_case key name.
 */
package com.drarenor.athena.atdm.importstatistics.esp.api;

import lombok.Data;

/**
 * 标准请求EspBody
 **/
@Data
public class EspBody {
    private StdData std_data;
}
