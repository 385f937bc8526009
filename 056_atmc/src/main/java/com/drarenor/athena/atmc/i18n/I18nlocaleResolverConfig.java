/*
 * Pulls the shared I18nlocaleResolver configuration into this application's Spring context through
 * @Import.
 */
package com.drarenor.athena.atmc.i18n;

import com.drarenor.athena.appcore.i18n.I18nlocaleResolver;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(I18nlocaleResolver.class)
public class I18nlocaleResolverConfig {
}
