/*
 * Describes an application through its identity, tags, mechanisms, field and API parameter
 * descriptions, manifest and extension settings, and inherits the language map. Lombok's generated
 * equals and hashCode compare only fields declared here, not the inherited map.
 */
package com.drarenor.athena.atdm.importstatistics.application;

import com.drarenor.athena.atdm.importstatistics.application.mechanism.Mechanism;
import lombok.Data;

import java.util.List;

@Data
public class Application extends LanguageEntity {

    private String code;

    private String name;

    private List<Tag> tags;

    private List<Mechanism> mechanisms;

    private String description;

    private List<FieldDescription> paramDescription;

    private List<ParamApi> paramApi;

    /**
     * Lombok names this boolean's getter isHasSet, not getHasSet.
     */
    private boolean hasSet;

    private List<FieldDescription> manifest;

    private String category; //my-data -> 存取由我,window -> 函式視窗

    private String extendType; // header

    private String extendData; // 模型類型

    private String extendDisplay; // 事物模型

    private List enhance; // 功能強化

    private List<String> paradigms; // data-io為與外部交換的範式


}
