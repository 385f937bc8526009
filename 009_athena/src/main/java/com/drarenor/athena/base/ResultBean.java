/*
 * Response wrapper with code, message and data. The success factories use ResultCode.SUCCESS (code
 * 0, "success"); the fail factories take raw values or a ResultCode.
 */
package com.drarenor.athena.base;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 描述：通用返回结果，code 为 0 表示成功
 */
@Data
@NoArgsConstructor
public class ResultBean<T> {

    private int code;

    private String msg;

    private T data;

    public ResultBean(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public ResultBean(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static <T> ResultBean<T> success() {
        return new ResultBean<>(ResultCode.SUCCESS.code(), ResultCode.SUCCESS.message());
    }

    public static <T> ResultBean<T> success(T data) {
        return new ResultBean<>(ResultCode.SUCCESS.code(), ResultCode.SUCCESS.message(), data);
    }

    public static <T> ResultBean<T> fail(int code, String msg) {
        return new ResultBean<>(code, msg);
    }

    /**
     * Lets a failure still return data, for example partial results beside the error code.
     */
    public static <T> ResultBean<T> fail(int code, String msg, T data) {
        return new ResultBean<>(code, msg, data);
    }

    public static <T> ResultBean<T> fail(ResultCode resultCode) {
        return new ResultBean<>(resultCode.code(), resultCode.message());
    }

    /**
     * Keeps the ResultCode's code but replaces its message; for example, fail(PARAM_ERROR, "id
     * missing") gives code 400 with that text.
     */
    public static <T> ResultBean<T> fail(ResultCode resultCode, String msg) {
        return new ResultBean<>(resultCode.code(), msg);
    }
}
