/*
 * Registers the inherited DynamicFilterResponseBodyAdvice behavior as controller advice, ordered
 * one step ahead of the lowest precedence.
 */
package com.drarenor.athena.atmc.presentation.common.advice;

import com.drarenor.athena.appcore.jackson.jsonview.DynamicFilterResponseBodyAdvice;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.web.bind.annotation.ControllerAdvice;

@ControllerAdvice
@Order(Ordered.LOWEST_PRECEDENCE-1)
public class AtmcDynamicFilterResponseBodyAdvice extends DynamicFilterResponseBodyAdvice {
}
