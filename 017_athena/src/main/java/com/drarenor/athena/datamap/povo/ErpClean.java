/*
 * Lombok holder for a list of plugin ids.
 */
package com.drarenor.athena.datamap.povo;

import java.util.List;
import lombok.Data;

@Data
public class ErpClean {

    private List<String> pluginIds;
}
