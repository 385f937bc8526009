/*
 * Wraps one payload of type T in the data field, with Lombok accessors.
 */
package com.drarenor.athena.http.distribution;

import lombok.Data;

/**
 * 标准报文的参数
 */
@Data
public class Parameter<T> {
    private T data;
}
