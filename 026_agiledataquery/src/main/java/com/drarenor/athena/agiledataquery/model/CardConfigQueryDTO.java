/*
 * Holds the inputs for a card configuration query; Lombok generates accessors, and chained setters
 * return this, so calls can be strung together.
 */
package com.drarenor.athena.agiledataquery.model;

import com.drarenor.athena.agiledataquery.domain.task.CardOrder;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

@Data
@Accessors(chain = true)
public class CardConfigQueryDTO {
    private String pageCode;
    private List<String> codes;
    /**
     * Both flags start as true, so a caller must set them to false to turn either query off.
     */
    private boolean needQueryCardGroup = true;
    private boolean needQueryCardOrder = true;
    private CardOrder cardOrder;

    /**
     * The override prints only pageCode and codes; the two flags and cardOrder are left out.
     */
    @Override
    public String toString() {
        return "CardConfigQueryDTO{" +
                "pageCode='" + pageCode + '\'' +
                ", codes=" + codes +
                '}';
    }
}
