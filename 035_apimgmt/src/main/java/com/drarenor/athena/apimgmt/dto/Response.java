/*
 * Uniform reply wrapper. buildSuccess sets success, code 000 and the data. buildFail sets failure,
 * code 999 and a message, and leaves the data null.
 */
package com.drarenor.athena.apimgmt.dto;

import lombok.Data;

@Data
public class Response<T> {

    private boolean success;
    private String code;
    private String message;
    private T data;

    public static <T> Response<T> buildSuccess(T data) {
        Response<T> response = new Response<>();
        response.setSuccess(true);
        response.setCode("000");
        response.setData(data);
        return response;
    }

    public static <T> Response<T> buildFail(String message) {
        Response<T> response = new Response<>();
        response.setSuccess(false);
        response.setCode("999");
        response.setMessage(message);
        return response;
    }
}
