/*
 * Prompt payload: one prompt string plus the same optional, nullable sampling settings as the chat
 * payload.
 */
package com.drarenor.athena.ai.enums;

import lombok.Data;

import java.util.List;

@Data
public class GPTData {
    public String prompt;
    public Double temperature;
    public Double top_p;
    public Integer max_tokens;
    public List<String> stop;
    public Boolean stream;
}
