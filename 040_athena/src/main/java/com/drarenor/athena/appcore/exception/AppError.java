/*
 * Turns an HttpStatusCodeException from another service into a BaseResultDTO. The body is read as
 * the envelope when possible, and otherwise an empty one is used. The HTTP status fills any
 * missing status, so an HTML 502 page still yields 502.
 */
package com.drarenor.athena.appcore.exception;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.fasterxml.jackson.core.type.TypeReference;

import org.springframework.web.client.HttpStatusCodeException;

/**
 * Reads the error envelope another service answered with.
 */
public class AppError {

    private AppError() {
    }

    public static BaseResultDTO<Object> getBaseResultA(HttpStatusCodeException e) {
        BaseResultDTO<Object> result;
        try {
            // A blank body returns null here, and a body that cannot be parsed is caught below.
            // Both fall through to the empty result.
            result = JsonUtils.jsonToObject(e.getResponseBodyAsString(), new TypeReference<BaseResultDTO<Object>>() {
            });
        } catch (RuntimeException parseError) {
            result = null;
        }
        if (result == null) {
            result = new BaseResultDTO<>();
        }
        if (result.getStatus() == null) {
            result.setStatus(e.getRawStatusCode());
        }
        return result;
    }
}
