/*
 * Lombok holder for a list response, with a wildcard-typed list and a list of maps.
 */
package com.drarenor.athena.datamap.povo;

import com.drarenor.athena.domain.core.Project;
import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class CommonResp {

    private List<?> datas;

    private List<Map> data;
}
