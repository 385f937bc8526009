package com.drarenor.athena.ai.generate.tools.t100.dto;

/**
 * Base of the documents read from the low-code mongodb.
 */
public abstract class MongoBaseDto {
}
