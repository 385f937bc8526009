/*
 * Turns exceptions that escape REST controllers into ResultBean failure responses, so clients
 * always receive the unified response body rather than an error page. Spring picks the handler
 * whose declared exception type is closest to the thrown one. The generic Exception handler
 * therefore only receives what no other method here matches. Business errors keep their own code
 * and message. Bean-validation failures are flattened into one PARAM_ERROR message string. Only
 * the generic, business, null-pointer and ValidateException paths log the exception.
 */
package com.drarenor.athena.config.exception;

import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.base.ResultBean;
import com.drarenor.athena.base.ResultCode;
import com.drarenor.athena.base.ValidateException;
import com.drarenor.athena.config.I18nMessageResolver;
import com.drarenor.athena.validate.ValidationUtil;

import jakarta.validation.ConstraintViolationException;

import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.stereotype.Component;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@Slf4j
@RestControllerAdvice
@Component
public class GlobalExceptionHandler {

    @Autowired
    private I18nMessageResolver i18nMessageResolver;

    /**
     * Catch-all: the raw exception message becomes the response message, which may be null when
     * the exception carries none.
     */
    @ExceptionHandler(Exception.class)
    ResultBean handleControllerException(Throwable ex) {
        log.error("RestControllerExceptionHandler " + ex.getMessage(), ex);
        return ResultBean.fail(ResultCode.COMMON_ERROR_CODE, ex.getMessage());
    }

    @ExceptionHandler(BusinessException.class)
    ResultBean handleControllerBusinessException(BusinessException ex) {
        log.error("RestControllerExceptionHandler " + ex.getMessage(), ex);
        // A business exception without its own code falls back to the common error code, so the
        // i18n lookup below always has a code to resolve.
        Integer code = null != ex.getCode()? ex.getCode() : ResultCode.COMMON_ERROR_CODE.code();
        // An explicit message wins; only a null or empty message is replaced by the localized text
        // for the code, filled with the exception's args. The exception's data is passed through
        // to the client.
        return ResultBean.fail(code,
                StringUtils.isEmpty(ex.getMessage())? i18nMessageResolver.getMessage(code, ex.getArgs())
                        : ex.getMessage(), ex.getData());
    }


    @ExceptionHandler(NullPointerException.class)
    ResultBean handleNullPointerException(NullPointerException ex) {
        log.error("NullPointerException ", ex);
        return ResultBean.fail(ResultCode.COMMON_ERROR_CODE, "NullPointerException");
    }

    /**
     * Raised when a query expected one row but found several; it maps to a fixed code with no
     * message and is not logged.
     */
    @ExceptionHandler(IncorrectResultSizeDataAccessException.class)
    public ResultBean handleUniqueExp(IncorrectResultSizeDataAccessException exception) {
        return ResultBean.fail(ResultCode.QUERY_DATA_NOT_UNIQUE);
    }

    /**
     * RequestJson 请求参数验证返回
     *
     * @param e 捕获 @Valid 产生的异常
     * @return 统一响应
     */
    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ResultBean<String> handle(MethodArgumentNotValidException e) {
        List<FieldError> fieldErrors = e.getBindingResult().getFieldErrors();

        // Only field-level errors are used, not object-level ones. Two errors such as "name
        // required" and "age invalid" yield "name required;age invalid".
        String message = fieldErrors.stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage)
                .collect(Collectors.joining(";"));

        return ResultBean.fail(ResultCode.PARAM_ERROR, message);
    }

    /**
     * RequestForm 请求参数验证返回
     *
     * @param e 捕获 @Valid 产生的异常
     * @return 统一响应
     */
    @ExceptionHandler(BindException.class)
    public ResultBean<String> handle(BindException e) {
        List<FieldError> fieldErrors = e.getBindingResult().getFieldErrors();

        String message = fieldErrors.stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage)
                .collect(Collectors.joining(";"));

        return ResultBean.fail(ResultCode.PARAM_ERROR, message);
    }


    /**
     * Unlike the bean-validation handlers, this maps to the common error code rather than
     * PARAM_ERROR.
     */
    @ExceptionHandler(ValidateException.class)
    public ResultBean handleValidateException(ValidateException ex) {
        log.error("ValidateExceptionHandle: " + ex.getMessage(), ex);
        return ResultBean.fail(ResultCode.COMMON_ERROR_CODE, ex.getMessage());
    }

    /**
     * Service层的参数验证返回
     *
     * @param e 捕获参数校验产生的异常
     * @return 统一响应
     */
    @ExceptionHandler(ConstraintViolationException.class)
    public ResultBean<?> handleValidationException(ConstraintViolationException e) {
        // Each violation becomes "path: message", with the path built by ValidationUtil, and the
        // entries are separated by ";" plus a newline.
        String errors= e.getConstraintViolations()
                .stream()
                .map(v -> {
                    String fieldName = ValidationUtil.transformFieldPath(v);
                    return fieldName + ": " + v.getMessage();
                })
                .collect(Collectors.joining(";\n"));
        return ResultBean.fail(ResultCode.PARAM_ERROR, errors);
    }
}
