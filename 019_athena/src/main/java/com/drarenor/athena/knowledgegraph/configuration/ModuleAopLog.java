/*
 * Method interceptor that runs the target method and then localizes the language-dependent fields
 * of its return value for the current locale.
 */
package com.drarenor.athena.knowledgegraph.configuration;

import com.drarenor.athena.kmservice.utils.TranslateUtil;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

@Deprecated
public class ModuleAopLog implements MethodInterceptor
{
    public ModuleAopLog()
    {
        System.out.println("ModuleAopLog...........");
    }

    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable
    {
        // The target runs first and its exceptions propagate. Errors from the translation below
        // are swallowed, so the untranslated result is still returned.
        Object obj = methodInvocation.proceed();
        try
        {
            TranslateUtil.dealLangRecusive(obj, AthenaUtils.getCurrentLocale());
        }
        catch (Exception e)
        {
        }
        return obj;
    }
}
