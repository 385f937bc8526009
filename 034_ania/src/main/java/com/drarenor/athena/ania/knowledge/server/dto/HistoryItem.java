/*
 * An earlier question paired with its answer.
 */
package com.drarenor.athena.ania.knowledge.server.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class HistoryItem {

    private String question;

    private String answer;
}
