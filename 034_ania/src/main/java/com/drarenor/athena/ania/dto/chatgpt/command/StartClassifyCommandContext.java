/*
 * Holds a BaseCommand and a fastjson JSONObject behind hand-written accessors, and each setter
 * returns this so a context can be built in one chained expression. Lombok adds the empty
 * constructor, plus equals, hashCode and toString over both fields.
 */
package com.drarenor.athena.ania.dto.chatgpt.command;

import com.alibaba.fastjson.JSONObject;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class StartClassifyCommandContext {

    private BaseCommand baseCommand;
    private JSONObject firstCommand;

    public BaseCommand getBaseCommand() {
        return baseCommand;
    }

    public JSONObject getFirstCommand() {
        return firstCommand;
    }

    public StartClassifyCommandContext setBaseCommand(BaseCommand baseCommand) {
        this.baseCommand = baseCommand;
        return this;
    }

    public StartClassifyCommandContext setFirstCommand(JSONObject firstCommand) {
        this.firstCommand = firstCommand;
        return this;
    }
}
