/*
 * Lombok bean for one scene selection, holding the selected items as plain Objects without a fixed
 * type.
 */
package com.drarenor.athena.agiledataecho.domain;

import java.util.List;

import lombok.Data;

@Data
public class SceneSelectInfo {
    //场景代码
    private String sceneCode;
    //actionId
    private String actionId;
    //代表是对象还是行動
    private String type;
    //所选信息, 结构随type而定
    private List<Object> selectInfo;
}
