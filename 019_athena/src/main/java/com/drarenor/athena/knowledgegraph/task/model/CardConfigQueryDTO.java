/*
 * Gathers card configuration query inputs: a page code, a code list, a card order and two flags,
 * with chained Lombok setters returning the object for fluent building.
 */
package com.drarenor.athena.knowledgegraph.task.model;

import com.drarenor.athena.knowledgegraph.domain.task.CardOrder;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

@Data
@Accessors(chain = true)
public class CardConfigQueryDTO {
    private String pageCode;
    private List<String> codes;
    /**
     * Both flags start true, so a query fetches groups and order unless turned off.
     */
    private boolean needQueryCardGroup = true;
    private boolean needQueryCardOrder = true;
    private CardOrder cardOrder;

    /**
     * Prints only pageCode and codes, leaving out the flags and cardOrder.
     */
    @Override
    public String toString() {
        return "CardConfigQueryDTO{" +
                "pageCode='" + pageCode + '\'' +
                ", codes=" + codes +
                '}';
    }
}
