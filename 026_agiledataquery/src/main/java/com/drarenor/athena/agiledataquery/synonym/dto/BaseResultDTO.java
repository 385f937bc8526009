package com.drarenor.athena.agiledataquery.synonym.dto;

import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import lombok.Data;

/**
 * Answer of a platform service: {status, statusDescription, response, errorCode, errorMessage}.
 */
@Data
public class BaseResultDTO<T> {

    private Integer status;

    private String statusDescription;

    private String errorCode;

    private String errorMessage;

    private T response;

    /** the response when the status is 200, else a business error naming the service */
    public T checkResponse(String service) {
        // A missing status also counts as failure; the null check comes first so unboxing cannot
        // throw.
        if (status == null || status != 200) {
            throw new DWBusinessException(errorCode, service + " failed: " + errorMessage);
        }
        return response;
    }
}
