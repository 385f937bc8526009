// A stand-in for the platform's DAP framework: turns on the DW host for the program: the DW services under basePackage (default: the annotated
// class's package) are served as module dap.module.name (default spring.application.name), plus every
// module of setting dap.modules.<module>=<package>[,<package>...].
package com.drarenor.loadbalance.scan;

import com.drarenor.app.container.DWServiceHostRegistrar;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(DWServiceHostRegistrar.class)
public @interface DWPathScan {

    String[] basePackage() default {};
}
