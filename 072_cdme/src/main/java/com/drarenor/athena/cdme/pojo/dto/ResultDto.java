/*
 * Generic outcome wrapper for engine operations; the Lombok setters and the three constructors
 * fill it.
 */
package com.drarenor.athena.cdme.pojo.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 处理结果: 成功标记、错误码、消息、数据, 以及消息占位符的值
 */
@Data
@NoArgsConstructor
public class ResultDto<T> {

    /**
     * This is a Boolean object, so an instance built with the no-arg constructor has success null,
     * not false.
     */
    private Boolean success;

    private String code;

    private String message;

    private T data;

    private Object[] args;

    public ResultDto(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public ResultDto(boolean success, String message, T data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    /**
     * This form leaves data null and is the only constructor that sets code and args.
     */
    public ResultDto(boolean success, String code, String message, Object[] args) {
        this.success = success;
        this.code = code;
        this.message = message;
        this.args = args;
    }
}
