/*
 * Lombok bean gathering a scene's full description: identity and template codes, dimensions and
 * action dimensions, a tree of related actions, intentions, display settings, a formula, a recast
 * map and localised strings. Many members are untyped Objects or maps, so their shape is set only
 * by whoever fills them.
 */
package com.drarenor.athena.agiledataquery.model.sence;

import com.drarenor.athena.agiledataquery.model.SceneDTO;
import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class ReportSceneDTO {

    private String targetId;

    private List<String> dimension;

    private String description;

    private List<ActionRelationDTO> actionRelation;

    private Map<String,Object> actionParamDefine;

    private String status;

    /**
     * useRecast is a boxed Boolean and may be null; it is kept separately from the recast map
     * below, and nothing here keeps the two consistent.
     */
    private Boolean useRecast;

    private String relatedIntentions;

    private String targetName;

    private List<Object> showType;

    private BusinessTypeDTO businessType;

    private String sceneTitle;

    private List<String> productLine;

    private String viewType;

    private String actionId;

    private String templateCode;

    private Map<String,Object> classification;

    private String version;

    private List<RelatedIntentionDTO> relatedIntention;

    private List<String> intentions;

    private List<Object> show;

    private SceneDTO scene;

    private String templateName;

    private List<Object> fieldSchema;

    private String code;

    /**
     * Two-level map of strings; the outer and inner keys are not checked by this type.
     */
    private Map<String, Map<String, String>> lang;

    private String appCode;

    private List<IncrementalPatch> incrementalPatch;

    private String prod;

    private List<ActionDimension> actionDimension;

    private String formula;

    private Map<String,Object> recast;

    private String billingGoodsId;
}
