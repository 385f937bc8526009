/*
 * Turns exceptions thrown from controllers into ResultBean responses. FusionException goes to its
 * own handler, since Spring picks the handler with the closest exception type. Everything else
 * reaches the catch-all handler, which treats ServiceException apart from other errors.
 */
package com.drarenor.athena.ania.configuration;

import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.common.ServiceException;
import com.drarenor.athena.ania.common.exception.FusionException;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

@ControllerAdvice(annotations = {RestController.class, Controller.class})
public class RestControllerExceptionHandler extends ResponseEntityExceptionHandler {
    private static Logger logger = LoggerFactory.getLogger(RestControllerExceptionHandler.class);

    @ExceptionHandler(Exception.class)
    @ResponseBody
    ResponseEntity<ResultBean> handleControllerException(HttpServletRequest request, Throwable ex) {

        HttpStatus status = getStatus(request);
        // A ServiceException is answered with HTTP 202 and a body built from the exception, and it
        // is not logged. Any other exception is logged and returned with the derived status, which
        // is also passed as the first two ResultBean arguments (for example 500 and 500, plus the
        // message).
        if (ex instanceof ServiceException) {
            ServiceException serviceException = (ServiceException) ex;
            return new ResponseEntity<>(new ResultBean<>(serviceException), HttpStatus.ACCEPTED);
        }else{
            logger.error(ex.getMessage(),ex);
            return new ResponseEntity<>(new ResultBean<>(Integer.valueOf(status.value()), Integer.valueOf(status.value()), ex.getMessage()), status);
        }
    }

    @ResponseBody
    @ExceptionHandler(FusionException.class)
    ResponseEntity<ResultBean> handleControllerException(HttpServletRequest request, FusionException ex) {
        return new ResponseEntity<>(new ResultBean<>(null, ex.getCode(), ex.getMessage()), getStatus(request));
    }

    // The error status attribute is present only when the servlet container forwards to an error
    // page, so ordinary request failures fall back to 500. A code that HttpStatus does not know
    // makes valueOf throw.
    private HttpStatus getStatus(HttpServletRequest request) {
        Integer statusCode = (Integer) request
                .getAttribute("javax.servlet.error.status_code");
        if (statusCode == null) {
            return HttpStatus.INTERNAL_SERVER_ERROR;
        }
        return HttpStatus.valueOf(statusCode);
    }

}
