/*
 * Holds a list of input strings in a public field with Lombok accessors.
 */
package com.drarenor.athena.ai.enums;

import lombok.Data;

import java.util.List;

@Data
public class GPTEmbeddingData {
    public List<String> input;
}
