/*
 * Holds the intentions linked to one target name. Lombok's all-args constructor takes targetName
 * then intentions, in field order, and the explicit no-arg constructor sits beside it.
 */
package com.drarenor.athena.agiledataecho.proxy.knowledgemaps.model;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@AllArgsConstructor
@Data
public class KnowledgeMapsSceneIntentionModel implements Serializable {

    private static final long serialVersionUID = 5964237184477481938L;

    /**
     * 目标名称（文件名）
     */
    private String targetName;

    /**
     * 关联所有意图
     */
    private List<Intention> intentions;

    public KnowledgeMapsSceneIntentionModel() {

    }
    /**
     * Each nested Intention wraps only a single intention string.
     */
    @Data
    public static class Intention implements Serializable {

        private static final long serialVersionUID = 5964237184477481938L;

        /**
         * 意图
         */
        private String intention;

    }
}
