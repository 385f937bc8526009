/*
 * Turns exceptions that escape controllers into ResultBean failures with code -1, so callers get a
 * result object rather than an error page. Spring picks the handler whose declared type is closest
 * to the thrown exception. The NullPointerException, validation, result-size and binding handlers
 * therefore take precedence over the catch-all Exception handler. Only the catch-all,
 * NullPointerException and ConstraintViolation paths write to the error log.
 */
package com.drarenor.athena.athenadeployer.config;

import com.drarenor.athena.athenadeployer.domain.base.ResultBean;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;
import jakarta.validation.Path;
import jakarta.validation.ValidationException;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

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

    @ExceptionHandler(value = Exception.class)
    ResultBean handleControllerException(Throwable ex) {
        // The full stack trace is logged. If the exception carries no message, null is passed to
        // ResultBean.fail as the message.
        log.error("RestControllerExceptionHandler " + ex.getMessage(), ex);
        return ResultBean.fail(-1, ex.getMessage());
    }

    @ExceptionHandler(value = NullPointerException .class)
    ResultBean handleNullPointerException(NullPointerException ex) {
        log.error("NullPointerException ", ex);
        // Returns fixed text instead of the exception's message, which for a NullPointerException
        // may be null.
        return ResultBean.fail(-1,"NullPointerException");
    }

    /**
     * 控制层参数校验
     */
    @ExceptionHandler(value = ValidationException.class)
    public ResultBean handle(ValidationException exception) {
        // Stays empty if a ConstraintViolationException holds no violations, so an empty message
        // is returned.
        String message = "";
        String msgFormat = "parameter {%s}%s";
        if (exception instanceof ConstraintViolationException exs) {
            Set<ConstraintViolation<?>> violations = exs.getConstraintViolations();
            // Every violation is logged, but each one overwrites message, so only the last in the
            // set's iteration order is returned. For example, path "save.arg0.name" with "must not
            // be null" gives "parameter {save.arg0.name}must not be null".
            for (ConstraintViolation<?> item : violations) {
                Path pathImpl = item.getPropertyPath();
                String paramName = pathImpl.toString();
                message = String.format(msgFormat, paramName, item.getMessage());
                log.error("{} {} {}", item.getRootBeanClass().getName(), pathImpl, message);
            }
        } else {
            // Other ValidationException subtypes pass their own message through unchanged.
            log.error(exception.getMessage());
            message = exception.getMessage();
        }
        return ResultBean.fail(-1, message);
    }


    /**
     * 结果数量不符合预期（唯一性判断）
     */
    @ExceptionHandler(value = IncorrectResultSizeDataAccessException.class)
    public ResultBean handleUniqueExp(IncorrectResultSizeDataAccessException exception) {
        // Passes the data-access message through and does not log it.
        return ResultBean.fail(-1, exception.getMessage());
    }

    /**
     * 处理数据参数校验异常
     * 适用于RequestBody加了@Valid
     */
    @ExceptionHandler(value = MethodArgumentNotValidException.class)
    public ResultBean<String> handle(MethodArgumentNotValidException e) {
        // Only field errors are joined, so object-level errors are left out. For messages "name is
        // empty" and "age too small" the result is "name is empty,age too small". With no field
        // errors the result is empty, and a null default message is joined as "null".
        List<FieldError> fieldErrors = e.getBindingResult().getFieldErrors();
        String message = fieldErrors.stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage)
                .collect(Collectors.joining(","));

        return ResultBean.fail(-1, message);
    }

    @ExceptionHandler(value = BindException.class)
    public ResultBean<String> handle(BindException e) {
        // Same joining as the @RequestBody handler, applied to binding failures raised as
        // BindException.
        List<FieldError> fieldErrors = e.getBindingResult().getFieldErrors();
        String message = fieldErrors.stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage)
                .collect(Collectors.joining(","));

        return ResultBean.fail(-1, message);
    }
}
