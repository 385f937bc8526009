/*
 * Wraps any payload in a result object with status 200 and returns it inside an HTTP 200 response
 * entity.
 */
package com.drarenor.athena.uibot.util;

import com.drarenor.athena.appcore.domain.BaseResultDTO;

import org.springframework.http.ResponseEntity;

public class ResponseWrapper {

    public static <T> ResponseEntity<BaseResultDTO<T>> ok(T data) {
        BaseResultDTO<T> result = new BaseResultDTO<>();
        result.setStatus(200);
        result.setResponse(data);
        return ResponseEntity.ok(result);
    }
}
