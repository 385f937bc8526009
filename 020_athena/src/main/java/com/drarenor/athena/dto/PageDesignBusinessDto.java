/*
 * Groups one page design with its DSL documents and custom control relations; both lists start
 * empty, so they are non-null on new instances.
 */
package com.drarenor.athena.dto;

import com.drarenor.athena.domain.PageDesign;
import com.drarenor.athena.domain.PageDsl;
import com.drarenor.athena.mongodb.domain.appCustomConfig.CustomControlRelation;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class PageDesignBusinessDto extends BusinessDto {

    private PageDesign pageDesign;

    private List<PageDsl> pageDslList = new ArrayList<>();

    private List<CustomControlRelation> controlRelations = new ArrayList<>();
}
