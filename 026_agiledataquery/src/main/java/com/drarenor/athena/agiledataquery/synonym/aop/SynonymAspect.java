/*
 * An AspectJ aspect with after-returning advice on controller methods in the
 * com.drarenor.athena.synonym.controller package, plus a helper that asks TranslateService for the
 * Traditional Chinese ("zh_TW") text of a single message.
 */
package com.drarenor.athena.agiledataquery.synonym.aop;

import com.drarenor.athena.agiledataquery.synonym.service.TranslateService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
@Component
public class SynonymAspect {

    @Autowired
    private TranslateService translationService;

    /**
     * Matches methods of any name, return type and argument list on types directly in that
     * package, but not in its subpackages.
     */
    @Pointcut("execution(* com.drarenor.athena.synonym.controller.*.*(..))")
    public void serviceLoggingPointcut() {
    }

    /**
     * Runs only after a matched method returns normally. rvt is bound to that method's return
     * value.
     */
    @AfterReturning(pointcut = "serviceLoggingPointcut()", returning = "rvt")
    public void doAfterReturning(JoinPoint joinPoint, Object rvt) {
        ServletRequestAttributes attributes = (ServletRequestAttributes)RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = attributes.getRequest();
        request.getHeader("Locale");
        if (rvt == null) {
            return;
        }
    }
    /**
     * Wraps msg in a one-element list and passes true to the translation call. The result is read
     * as nested maps: for msg "A" it returns translation["lang"]["A"]["zh_TW"], and it returns
     * null if the "lang" level or the per-message level is absent.
     */
    public String translate(String msg) {
        List<String> list = new ArrayList<>();
        list.add(msg);
        Map translation = translationService.translation(list, true);
        Map lang = (Map) translation.get("lang");
        if (lang == null) {
            return null;
        }
        Map msgMap = (Map) lang.get(msg);
        if (msgMap == null) {
            return null;
        }
        String zhTw = (String) msgMap.get("zh_TW");
        return zhTw;
    }
}
