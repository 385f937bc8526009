/*
 * Turns any exception that escapes a controller into a failure response through
 * ResponseEntityWrapper, after logging the request URI and the stack trace. A BusinessException
 * keeps its own status, and any other exception gets 500.
 */
package com.drarenor.athena.appcore.exception;

import com.drarenor.athena.appcore.util.ResponseEntityWrapper;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@Slf4j
@RestControllerAdvice
public class GlobalExceptionHandler {

    @ExceptionHandler(Exception.class)
    public ResponseEntity<Object> defaultErrorHandler(HttpServletRequest request, Exception e) {
        log.error("request {} failed", request.getRequestURI(), e);
        if (e instanceof BusinessException) {
            BusinessException be = (BusinessException) e;
            // Only the status and getMessage reach the response; the error code, business code and
            // description are not passed on.
            return ResponseEntityWrapper.wrapperFail(be.getStatus(), be.getMessage());
        }
        return ResponseEntityWrapper.wrapperFail(HttpStatus.INTERNAL_SERVER_ERROR.value(), e.getMessage());
    }
}
