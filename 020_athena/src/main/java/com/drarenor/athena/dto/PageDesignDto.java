/*
 * Extends PageDesign with related data for one design: a selected PageDsl, a list of DSLs,
 * authorization info, application custom configs and user-defined centers. Equality and hashing
 * include the inherited PageDesign fields because callSuper is true.
 */
package com.drarenor.athena.dto;

import com.drarenor.athena.domain.PageDesign;
import com.drarenor.athena.domain.PageDsl;
import com.drarenor.athena.domain.UserDefinedCenter;
import com.drarenor.athena.http.distribution.ProgramAuthResDto;
import com.drarenor.athena.mongodb.domain.appCustomConfig.ApplicationCustomConfig;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
public class PageDesignDto extends PageDesign {

    private PageDsl pageDsl;

    private List<PageDsl> pageDslList;

    private List<ProgramAuthResDto.AuthInfo> authInfo;

    /**
     * Only this list defaults to empty; the other added fields stay null until set.
     */
    private List<ApplicationCustomConfig> applicationCustomConfigs = new ArrayList<>();

    private List<UserDefinedCenter> userDefinedCenters;

}
