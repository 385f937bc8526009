package com.drarenor.athena.appcore.util;

import com.drarenor.athena.appcore.domain.BaseResultDTO;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Wraps a handler's result into the platform's response envelope.
 */
public class ResponseEntityWrapper {

    /**
     * Static helpers only; no instances.
     */
    private ResponseEntityWrapper() {
    }

    public static <T> ResponseEntity<T> wrapperOk() {
        // Produces an OK envelope whose response is null.
        return wrapperOk(null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> ResponseEntity<T> wrapperOk(Object response) {
        BaseResultDTO<Object> result = new BaseResultDTO<>();
        result.setStatus(HttpStatus.OK.value());
        result.setStatusDescription(HttpStatus.OK.getReasonPhrase());
        result.setResponse(response);
        // The body is the envelope, not a T, so the raw cast is needed. The HTTP status is always
        // 200.
        return (ResponseEntity) ResponseEntity.ok(result);
    }

    /**
     * The envelope carries the code as its status and error code, so callers checking for status
     * 200 see the failure.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> ResponseEntity<T> wrapperFail(Integer code, String message) {
        BaseResultDTO<Object> result = new BaseResultDTO<>();
        result.setStatus(code);
        result.setErrorCode(String.valueOf(code));
        result.setErrorMessage(message);
        // This is still HTTP 200, and statusDescription stays null. Only the envelope reports the
        // failure.
        return (ResponseEntity) ResponseEntity.ok(result);
    }
}
