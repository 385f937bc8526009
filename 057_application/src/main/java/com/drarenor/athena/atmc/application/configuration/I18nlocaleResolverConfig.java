/*
 * Brings the shared I18nlocaleResolver into this application's Spring context by importing it.
 */
package com.drarenor.athena.atmc.application.configuration;

import com.drarenor.athena.appcore.i18n.I18nlocaleResolver;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The body is empty because the import declaration above does all the work.
 */
@Configuration
@Import({I18nlocaleResolver.class})
public class I18nlocaleResolverConfig {
}
