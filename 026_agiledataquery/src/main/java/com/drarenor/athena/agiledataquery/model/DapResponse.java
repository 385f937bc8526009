/*
 * Generic Lombok envelope for a reply; ok and failed set status and statusDescription plus either
 * the payload or the error message, and leave every other field null.
 */
package com.drarenor.athena.agiledataquery.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The DAP answer: {status, statusDescription, response, errorCode, errorMessage, duration, profile, uuid}.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DapResponse<T> {

    private Integer status;

    private String statusDescription;

    private T response;

    private String errorCode;

    private String errorMessage;

    private Integer duration;

    private Object profile;

    private String uuid;

    /**
     * Example: ok(list) gives status 200, statusDescription OK and response list, with errorCode
     * and errorMessage null.
     */
    public static <T> DapResponse<T> ok(T response) {
        return DapResponse.<T>builder().status(200).statusDescription("OK").response(response).build();
    }

    /**
     * Status 500 with only errorMessage set; T is inferred at the call site and response stays
     * null.
     */
    public static <T> DapResponse<T> failed(String errorMessage) {
        return DapResponse.<T>builder().status(500).statusDescription("Internal Server Error").errorMessage(errorMessage).build();
    }
}
