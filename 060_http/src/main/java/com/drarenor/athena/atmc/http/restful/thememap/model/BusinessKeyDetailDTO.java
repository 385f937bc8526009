/*
 * Holds key field descriptors, identifying strings and a rule kept as an untyped net.sf
 * JSONObject; Lombok @Data supplies accessors.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import java.util.List;

import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class BusinessKeyDetailDTO {
    private List<BusinessKeyObjectDTO> bk;
    private String bkConcat;
    private String entityName;
    private String id;
    private String objectType;
    private String objectValue;
    private JSONObject rule;
}
