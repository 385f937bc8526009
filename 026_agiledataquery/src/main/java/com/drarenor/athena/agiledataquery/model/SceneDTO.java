/*
 * Groups scene criteria into lists of SceneParam or StandardPollingRule entries plus terminal
 * strings, with Lombok @Data generating the accessors.
 */
package com.drarenor.athena.agiledataquery.model;

import com.drarenor.athena.agiledataquery.domain.secondCalculate.StandardPollingRule;
import lombok.Data;

import java.util.List;

@Data
public class SceneDTO {
    // 角色
    private List<SceneParam> who;
    // 时间
    private List<StandardPollingRule> when;
    // 事件
    private List<SceneParam> what;
    // 场景
    private List<SceneParam> where;
    // 终端
    private List<String> terminal;
}
