/*
 * Generic response envelope of code, message and payload, in which code 0 marks success. Both
 * success factories set the message to "success", with a null or the given payload. fail takes any
 * code and message and always leaves data null.
 */
package com.drarenor.athena.athenadeployer.domain.base;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ResultBean<T> {

    public static final Integer SUCCESS_CODE = 0;

    private Integer code;
    private String msg;
    private T data;

    public static <T> ResultBean<T> success() {
        return new ResultBean<>(SUCCESS_CODE, "success", null);
    }

    public static <T> ResultBean<T> success(T data) {
        return new ResultBean<>(SUCCESS_CODE, "success", data);
    }

    public static <T> ResultBean<T> fail(Integer code, String msg) {
        return new ResultBean<>(code, msg, null);
    }
}
