/*
 * Carries the inherited app-link fields plus a list of system ids.
 */
package com.drarenor.athena.semc.vo.portal;

import com.drarenor.athena.semc.entity.applink.AppLinkDTO;
import lombok.Data;

import java.util.List;

@Data
public class QueryTempAppListVo extends AppLinkDTO{
    private List<Long> systemIdList;
}
