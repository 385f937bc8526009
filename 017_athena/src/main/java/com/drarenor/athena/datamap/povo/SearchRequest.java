/*
 * Lombok holder for a search query map and a separate eocInfo map.
 */
package com.drarenor.athena.datamap.povo;

import java.util.HashMap;
import java.util.Map;
import lombok.Data;

@Data
public class SearchRequest {

    private HashMap<Object,Object> query;

    private Map<String,Object> eocInfo;
}
