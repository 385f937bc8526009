/*
 * Hooks into Spring's test lifecycle so that, once per test class and before any of its tests run,
 * that class's AthenaBootTest is handed to the InitParamHandler loader.
 */
package com.drarenor.athena.framework.test.listener;

import com.drarenor.athena.framework.test.autoconfigure.AthenaBootTest;
import com.drarenor.athena.framework.test.handler.InitParamHandler;
import com.drarenor.athena.framework.test.utils.InitParamHandlerUtil;

import org.springframework.test.context.TestContext;
import org.springframework.test.context.support.AbstractTestExecutionListener;

public class BeforeAllTestExecutionListener extends AbstractTestExecutionListener {

    @Override
    public void beforeTestClass(TestContext testContext) throws Exception {
        // Also found on a superclass, since AthenaBootTest is @Inherited.
        AthenaBootTest athenaBootTest = testContext.getTestClass().getAnnotation(AthenaBootTest.class);
        InitParamHandlerUtil.loadInitParamHandler(InitParamHandler.class, athenaBootTest);
    }

}
