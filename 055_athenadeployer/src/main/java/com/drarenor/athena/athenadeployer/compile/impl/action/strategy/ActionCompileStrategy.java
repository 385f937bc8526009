/*
 * Contract for compile strategies chosen per action type; an implementation compiles or compares
 * one Action within an application.
 */
package com.drarenor.athena.athenadeployer.compile.impl.action.strategy;

import com.drarenor.athena.athenadeployer.domain.action.Action;

/**
 * 按 action 类型选用的编译策略
 */
public interface ActionCompileStrategy {

    void compile(Action action, String applicationCode);

    void compare(Action action, String applicationCode);
}
