/*
 * Generic response envelope: a Boolean success flag, a message string and a payload of type T.
 */
package com.drarenor.athena.athenadeployer.domain.dmc;

import lombok.Data;

@Data
public class MidWareResponse<T> {
    private Boolean success;
    private String message;
    private T data;
}
