/*
 * Renders a Velocity template found on the classpath with a map of variables and returns the
 * output as a String.
 */
package com.drarenor.athena.knowledgegraph.svcomposition.bpm;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class VelocityEngineHelper {

    private static final String CLASS_LOADER_NAME = "classpath.resource.loader.class";

    private static final String CLASSPATH = "classpath";

    /**
     * 替换velocity 模板中的内容
     */
    public static String replace(Map vars, String vmFilePath) {
        // A new engine is built and initialised on every call, so nothing is cached between calls;
        // a template the classpath loader cannot find makes getTemplate throw.
        VelocityEngine ve = new VelocityEngine();
        ve.setProperty("resource.loader", CLASSPATH);
        ve.setProperty(CLASS_LOADER_NAME,
                ClasspathResourceLoader.class.getName());
        ve.init();
        Template template = ve.getTemplate(vmFilePath);

        VelocityContext ctx = new VelocityContext(vars);
        try (StringWriter sw = new StringWriter()) {
            template.merge(ctx, sw);
            return sw.toString();
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

}
