/*
 * Evaluates a configured formula as script with Nashorn and returns its value under a configured
 * key. actionExecute reads "expression" and "target" from the action JSON, doExpression pastes
 * parameter values into the expression text and evaluates it, and the result goes into a one-entry
 * map keyed by target. The context's execute status is set false on an empty expression or any
 * failure, true on success.
 */
package com.drarenor.athena.executionengine.component.action;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.component.domain.ActionParam;
import com.drarenor.athena.executionengine.core.container.ExecuteContext;
import com.drarenor.athena.executionengine.enumtype.ErrorCodeEnum;
import com.drarenor.athena.executionengine.exception.BusinessException;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.SimpleScriptContext;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("FormulaAction")
public class FormulaAction extends ActionBase {
	private static final Logger LOGGER = LoggerFactory.getLogger(FormulaAction.class);

	private static final String SCRIPT_ENGINE_SHORT_NAME = "nashorn";

	@Override
	public Object actionExecute(ExecuteContext context, Map<String, Object> exprParams, ActionParam actionParam) {
		JSONObject actionJson = actionParam.getActionJson();

		String expression = actionJson.getString("expression");
		String target = actionJson.getString("target");

		// A null or empty expression returns null without throwing, so callers only see the false
		// status.
		if (StringUtils.isEmpty(expression)) {
			LOGGER.warn("执行引擎执行{} Formula {} 没有对应的参数表达式", actionParam.getActionId(), expression);
			context.setExecuteStatus(false);
			return null;
		}

		// 执行运算
		try {
			// 根据定义取值
			Object result = doExpression(expression, exprParams);
			// 转换成定义的返回
			Map<String, Object> returnMap = new HashMap<>();
			// A null target becomes a null key, which HashMap accepts.
			returnMap.put(target, result);
			context.setExecuteStatus(true);
			return returnMap;
		} catch (Exception e) {
			LOGGER.error("执行引擎Formula[{}]执行表达式异常:{}", actionParam.getActionId(), e);
			context.setExecuteStatus(false);
			throw new BusinessException(ErrorCodeEnum.FORMULA_EXECUTE_EXCEPTION.getCode(), ErrorCodeEnum.FORMULA_EXECUTE_EXCEPTION.getMessage(), e);
		}
	}

	public Object doExpression(String expression, Map<String, Object> exprParams) throws Exception {
		// A new engine per call, with Java access turned off and a class filter that rejects every
		// class name.
		ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine(
				new String[]{"--no-java"}, FormulaAction.class.getClassLoader(), className -> false);
		ScriptContext ctx = new SimpleScriptContext();
		ctx.setBindings(engine.createBindings(), ScriptContext.ENGINE_SCOPE);

		// 将表达式中的参数替换
		String runExpr = expression;
		if (MapUtils.isNotEmpty(exprParams)) {
			for (Map.Entry<String, Object> params : exprParams.entrySet()) {
				// Keys match only as whole identifiers: with a=5, "a+ab" becomes "5+ab". Values go
				// in as raw String.valueOf text, unquoted, so null becomes "null".
				runExpr = runExpr.replaceAll("(?<![\\w$])" + Pattern.quote(params.getKey()) + "(?![\\w$])",
						Matcher.quoteReplacement(String.valueOf(params.getValue())));
			}
		}
		// The value of the script's last statement is returned.
		return engine.eval(runExpr, ctx);
	}
}
