/*
 * One group in a card grouping, with its code, name, language object and display flags.
 */
package com.drarenor.athena.knowledgegraph.domain.task;

import lombok.Data;

@Data
public class CardGroupGroup {

    /**
     * A primitive boolean, so it defaults to false and is never null, unlike the Boolean flags
     * below.
     */
    private boolean defaultEffective;

    private Boolean enabled;

    private Boolean defaultGroup;

    private Boolean commonEnable;

    private String code;

    private Object lang;

    private String name;
}
