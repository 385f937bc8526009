/*
 * Appends the SDK's message bundle to the Spring basename property, and creates the property when
 * it is empty, so that the SDK's messages resolve alongside the application's own.
 */
package com.drarenor.athena.eoc.sdk.config;

import com.galritor.agile.framework.core.config.JaPostPropertyHandler;
import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.util.JaStringUtil;

public class EocI18nPostHandler implements JaPostPropertyHandler {
    private static final String BASE_NAME = "spring.messages.basename";
    private static final String EOC_NAME = "i18n/eoc-sdk-messages";

    @Override
    public void addAndCover() {

        String basename = JaProperty.get(BASE_NAME);
        if (JaStringUtil.isEmpty(basename)) {
            JaProperty.getPropertyMap().put(BASE_NAME, EOC_NAME);
        } else {
            // Existing bundles stay first, since basename takes a comma-separated list; for
            // example "messages" becomes "messages,i18n/eoc-sdk-messages".
            JaProperty.getPropertyMap().put(BASE_NAME, basename + "," + EOC_NAME);
        }
    }

    @Override
    public int order() {
        return 13;
    }
}
