/*
 * Composite test annotation: on a test class it starts a Spring Boot test context with MockMvc
 * auto-configured and registers BeforeAllTestExecutionListener. Its attributes hold setup values,
 * and the listener hands the whole annotation to InitParamHandler implementations before the
 * class's tests run.
 */
package com.drarenor.athena.framework.test.autoconfigure;

import com.drarenor.athena.framework.test.listener.BeforeAllTestExecutionListener;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.TestExecutionListeners;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@SpringBootTest
@TestExecutionListeners(listeners = {BeforeAllTestExecutionListener.class}, mergeMode = TestExecutionListeners.MergeMode.MERGE_WITH_DEFAULTS)
@AutoConfigureMockMvc
public @interface AthenaBootTest {

    SpringBootTest.WebEnvironment webEnvironment() default SpringBootTest.WebEnvironment.RANDOM_PORT;

    /**
     * nacos 链接类型
     * @return
     */
    Config config() default Config.NACOS;

    /**
     * 应用名称
     * @return
     */
    String appName() default "";

    /**
     * 应用版本号
     * @return
     */
    String version() default "2.2.30";

    /**
     * 应用环境
     * @return
     */
    String env() default "aliyun-paas";

    public enum Config{

        NACOS,NON_NACOS;

    }

}
