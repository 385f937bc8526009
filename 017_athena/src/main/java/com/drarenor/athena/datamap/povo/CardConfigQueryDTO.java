/*
 * Card-configuration query options keyed by page and codes; Lombok makes its setters return this
 * so calls can be chained.
 */
package com.drarenor.athena.datamap.povo;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

@Data
@Accessors(chain = true)
public class CardConfigQueryDTO {

    private String pageCode;

    private List<String> codes;

    /**
     * Both flags start as true, so a caller must clear one to skip that part of the query.
     */
    private boolean needQueryCardGroup = true;

    private boolean needQueryCardOrder = true;

    private CardOrder cardOrder;

    /**
     * Replaces Lombok's toString and prints only pageCode and codes, leaving out both flags and
     * cardOrder.
     */
    @Override
    public String toString() {
        return "CardConfigQueryDTO{" +
                "pageCode='" + pageCode + '\'' +
                ", codes=" + codes +
                '}';
    }
}
