/*
 * Pairs a scene code and title with an authorization flag, on top of BaseObject.
 */
package com.drarenor.athena.agiledataquery.model.sence;

import com.drarenor.athena.agiledataquery.domain.common.BaseObject;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString(callSuper = false)
@EqualsAndHashCode(callSuper = true)
public class PermissionSceneDTO extends BaseObject {

    private String code;
    private String sceneTitle;
    private Boolean isAuthorized;
}
