/*
 * Exposes BaseConverter, unchanged, as a Spring-managed bean so it can be injected.
 */
package com.drarenor.athena.convertor;

import org.springframework.stereotype.Component;

@Component
public class BaseConverterImpl extends BaseConverter {
}
