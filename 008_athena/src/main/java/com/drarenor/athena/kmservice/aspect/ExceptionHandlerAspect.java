/*
 * Wraps calls in types marked with MyExceptionHandler so that any Exception they throw leaves as
 * an IDWException carrying call-chain and PtxId details. The around advice lets the call proceed.
 * On failure it reads the current service chain trace and trims it. It then either fills in the
 * existing IDWException, or logs any other exception and wraps it in a DWRuntimeException with
 * UNKNOWN_CODE. Throwables that are not Exceptions pass through untouched.
 */
package com.drarenor.athena.kmservice.aspect;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.container.exceptions.IDWException;
import com.drarenor.app.service.DWServiceChainContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.ThreadContext;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

@Aspect
@Component
public class ExceptionHandlerAspect {

  private static final Logger log = LoggerFactory.getLogger(ExceptionHandlerAspect.class);
  private static final String SUBSTRING = "trace info: me: ";
  public static final String UNKNOWN_CODE = "P.DM.500.9999";
  public static final String PTX_ID = "PtxId";
  public static final String CHAIN_INFO = "chainInfo";

  @Pointcut("@within(com.drarenor.athena.kmservice.aspect.MyExceptionHandler)")
  public void pointcut() {
  }

  @Around("pointcut()")
  public Object around(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
    try {
      return proceedingJoinPoint.proceed();
    } catch (Exception e) {
      String chainInfo = DWServiceChainContext.getContext().getTraceElement().getTraceInfo(true);
      // substringAfter yields an empty string when the marker is absent, so chainInfo is then
      // empty rather than the full trace.
      chainInfo = StringUtils.substringAfter(chainInfo, SUBSTRING);
      if (e instanceof IDWException) {
        IDWException exception = (IDWException) e;
        // A value set earlier is kept and only a missing or empty chainInfo is filled, so when
        // advised calls nest, the innermost handler's trace is the one that survives.
        if (!exception.getInstructors().containsKey(CHAIN_INFO) ||
            ObjectUtils.isEmpty(exception.getInstructors().get(CHAIN_INFO))) {
          exception.getInstructors().put(CHAIN_INFO, chainInfo);
        }
        if (!exception.getInstructors().containsKey(PTX_ID) ||
            exception.getInstructors().get(PTX_ID) == null) {
          exception.getInstructors().put(PTX_ID, ThreadContext.get(PTX_ID));
        }

        // An IDWException without an error code is rethrown as a DWRuntimeException with
        // UNKNOWN_CODE and the same message, copying the instructors gathered above.
        if (StringUtils.isEmpty(exception.getErrorCode())) {
          DWRuntimeException exception2 = new DWRuntimeException(UNKNOWN_CODE, e.getMessage());
          exception2.getInstructors().putAll(exception.getInstructors());
          throw exception2;
        } else {
          throw e;
        }

      } else {
        // Other exceptions are logged here because the replacement below is built from the message
        // alone.
        log.error("pointcut catch exception:{}", e);
        DWRuntimeException exception = new DWRuntimeException(UNKNOWN_CODE, e.getMessage());
        exception.getInstructors().put(CHAIN_INFO, chainInfo);
        exception.getInstructors().put(PTX_ID, ThreadContext.get(PTX_ID));
        throw exception;
      }
    }
  }
}
