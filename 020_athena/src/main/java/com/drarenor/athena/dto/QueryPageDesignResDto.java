/*
 * Returns a page design with all its fields plus its list of PageDsl entries; equality includes
 * the inherited PageDesign fields.
 */
package com.drarenor.athena.dto;

import com.drarenor.athena.domain.PageDesign;
import com.drarenor.athena.domain.PageDsl;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class QueryPageDesignResDto extends PageDesign {

    private List<PageDsl> pageDslList;
}
