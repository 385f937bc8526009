/*
 * Unchecked exception that carries a failed remote call's HTTP status code and raw response body
 * along with the message, exposed through generated getters.
 */
package com.drarenor.athena.base;

import lombok.Getter;

/**
 * 调用其他服务失败：code 为对方的 HTTP 状态码，respBody 为对方的响应内容
 */
@Getter
public class RpcBusinessException extends RuntimeException {

    private final Integer code;
    private final String respBody;

    public RpcBusinessException(Integer code, String message, String respBody) {
        super(message);
        this.code = code;
        this.respBody = respBody;
    }
}
