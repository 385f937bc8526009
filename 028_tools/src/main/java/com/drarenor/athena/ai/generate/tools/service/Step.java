/*
 * Contract for a numbered step: an integer index plus a text description.
 */
package com.drarenor.athena.ai.generate.tools.service;

public interface Step {
   Integer stepIndex();
   String desc();
}
