/*
 * A script paired with its trigger list, with Lombok accessors.
 */
package com.drarenor.athena.uibot.activity.domain;

import cn.hutool.core.annotation.Alias;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class Condition {
    /**
     * Hutool bean and JSON mapping use the key condition for this field.
     */
    @Alias("condition")
    private String script;

    private List<String> trigger;
}
