/*
 * Generic response wrapper whose defaults, status 200 and code 0, mean success. Failures set
 * status, code and errorMessage through the three-argument constructor, and succeeded looks only
 * at the status.
 */
package com.drarenor.athena.ania.common;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Response body of the controllers (the factories are raw, as the callers use them): status 200 with the response, or an error code and message.
 */
@Data
@NoArgsConstructor
public class ResultBean<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer status = 200;

    private Integer code = 0;

    private String errorMessage;

    private T response;

    public ResultBean(ServiceException e) {
        // The exception's code is used for both status and code, so a ServiceException built from
        // a message alone gives 500 and 500.
        this(e.getCode(), e.getCode(), e.getMessage());
    }

    public ResultBean(Integer status, Integer code, String errorMessage) {
        this.status = status;
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public boolean succeeded() {
        // Comparing with equals keeps a null status from throwing; a null status simply counts as
        // failure.
        return Integer.valueOf(200).equals(status);
    }

    public static ResultBean success() {
        return new ResultBean<>();
    }

    public static ResultBean success(Object response) {
        ResultBean<Object> resultBean = new ResultBean<>();
        resultBean.setResponse(response);
        return resultBean;
    }

    public static ResultBean success(Integer code, Object response) {
        // This starts from status 200 and overrides only the code, so the bean still counts as
        // succeeded whatever code is passed.
        ResultBean resultBean = success(response);
        resultBean.setCode(code);
        return resultBean;
    }

    public static ResultBean successful(Object response) {
        return success(response);
    }

    public static ResultBean fail(String errorMessage) {
        return new ResultBean<>(500, 500, errorMessage);
    }
}
