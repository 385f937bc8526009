/*
 * One chat message as a role and content pair, in public fields that also have Lombok accessors.
 */
package com.drarenor.athena.ai.enums;

import lombok.Data;

@Data
public class ChatGPTMessage {
    public String role;
    public String content;
}
