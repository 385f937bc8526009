/*
 * Holds a query action response on top of TmActionBaseRespDTO, and Lombok generates its accessors,
 * constructors and builder.
 */
package com.drarenor.athena.uibot.meta.dto.activity.response;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TmQueryActionRespDTO extends TmActionBaseRespDTO{

    private Integer limit;

    private Boolean notArray;

    private List<TmDataProcessRespDTO> dataProcessors;

    /**
     * Lombok's builder ignores this initializer without Builder.Default, so builder-made objects
     * get null and only the no-args constructor gives false.
     */
    private Boolean override = false;

    /**
     * The type refers to itself, so queries form a tree: one left child and any number in
     * rightList.
     */
    private TmQueryActionRespDTO left;

    private List<TmQueryActionRespDTO> rightList;

    private List<MetadataFieldRespDTO> metadataFields;

    private String viewCode;

    private PageInfoRespDTO pageInfo;

    private Boolean needBlock;

    private TmDataViewQueryRespDTO dataViewQuery;

}
