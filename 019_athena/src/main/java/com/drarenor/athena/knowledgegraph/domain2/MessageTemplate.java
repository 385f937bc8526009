/*
 * Holds only a message template code as a single String field.
 */
package com.drarenor.athena.knowledgegraph.domain2;

import lombok.Data;

@Data
public class MessageTemplate {

    private String code;
}
