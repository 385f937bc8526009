/*
 * Generic response envelope of code, message and data, built through static factories. Success
 * uses code 200, the message success and the given data. Failure uses a given code, or 500 by
 * default, with the message and leaves data null.
 */
package com.drarenor.athena.dto;

import lombok.Data;

@Data
public class ResultDto<T> {

    public static final int SUCCESS_CODE = 200;
    public static final int FAIL_CODE = 500;

    private Integer code;
    private String message;
    private T data;

    public static <T> ResultDto<T> createSuccess(T data) {
        ResultDto<T> resultDto = new ResultDto<>();
        resultDto.setCode(SUCCESS_CODE);
        resultDto.setMessage("success");
        resultDto.setData(data);
        return resultDto;
    }

    public static <T> ResultDto<T> createFail(String message) {
        return createFail(FAIL_CODE, message);
    }

    public static <T> ResultDto<T> createFail(Integer code, String message) {
        ResultDto<T> resultDto = new ResultDto<>();
        resultDto.setCode(code);
        resultDto.setMessage(message);
        return resultDto;
    }
}
