/*
 * Empty result type that execute and clear of the generation service return; it has no fields.
 */
package com.drarenor.athena.ai.generate.tools.dto;

public class GenerateHolder {

}
