/*
 * A page number and a page size for a paged query.
 */
package com.drarenor.athena.executionengine.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class BasePage {
    private int pageNo;
    private int pageSize;

    /**
     * First page of the default size.
     */
    public static BasePage createDefaultPage() {
        // The default starts at page 1 with 500 rows per page.
        return new BasePage(1, 500);
    }
}
