/*
 * Pairs one activity condition with the names of the activities it starts.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class TmCondition {

    private String condition;       // 活動條件

    private List<String> trigger;   // 啟動的活動名稱

}
