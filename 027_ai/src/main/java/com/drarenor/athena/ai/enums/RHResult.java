/*
 * Result holder of code, message and data; Consumer uses 0 for success and -5 for timeout.
 */
package com.drarenor.athena.ai.enums;

import lombok.Data;

@Data
public class RHResult {
    public int code;
    public String msg;
    public String data;
}
