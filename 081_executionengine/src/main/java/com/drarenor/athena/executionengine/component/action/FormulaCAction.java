/*
 * Runs an action's JavaScript expression on a fresh Nashorn engine and stores the converted result
 * under the action's target key. Input values are first turned into strings by convert2ValueString
 * and handed, with the wrapped script, to ReplaceUtils.replace before evaluation. The script's
 * return value is then turned back into Java lists, maps and scalars by convert. An empty
 * expression ends with a false status and null; a script error records an ErrorLog in the context,
 * writes an agile log with debugging steps and rethrows as BusinessException.
 */
package com.drarenor.athena.executionengine.component.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.component.domain.ActionParam;
import com.drarenor.athena.executionengine.core.aop.ActionMock;
import com.drarenor.athena.executionengine.core.aop.Debug;
import com.drarenor.athena.executionengine.core.container.ExecuteContext;
import com.drarenor.athena.executionengine.dto.ErrorLog;
import com.drarenor.athena.executionengine.enumtype.ErrorCodeEnum;
import com.drarenor.athena.executionengine.exception.BusinessException;
import com.drarenor.athena.executionengine.trans.util.DateUtils;
import com.drarenor.athena.executionengine.util.LogUtils;
import com.drarenor.athena.executionengine.util.ReplaceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.SimpleScriptContext;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;
import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("FormulaCAction")
public class FormulaCAction extends ActionBase {
	private static final Logger LOGGER = LoggerFactory.getLogger(FormulaAction.class);

	private static final String SCRIPT_ENGINE_SHORT_NAME = "nashorn";
	/**
	 * The expression becomes the body of transform(), so it has to use return to produce a result.
	 */
	private static final String SCRIPT_METHOD_TEMPLATE = "function transform(){%s} transform();";

	@Override
	@ActionMock
	@Debug
	public Object actionExecute(ExecuteContext context, Map<String, Object> exprParams, ActionParam actionParam) {
		JSONObject actionJson = actionParam.getActionJson();

		String expression = actionJson.getString("expression");
		String target = actionJson.getString("target");

		if (StringUtils.isEmpty(expression)) {
			LOGGER.warn("执行引擎执行{} FormulaC {} 没有对应的参数表达式", actionParam.getActionId(), expression);
			context.setExecuteStatus(false);
			return null;
		}

		// 执行运算
		try {
			// 根据定义取值
			Map<String, Object> returnMap = new HashMap<>();
			// 仅在入参个数与定义的请求参数个数一致时执行脚本
			if(actionParam.getRequestParams().size() == exprParams.size()){
				Object result = doExpression(expression, exprParams);
				// 转换成定义的返回
				returnMap.put(target, convert(result));
			}
			context.setExecuteStatus(true);
			LogUtils.buildAgileLog(
					"executeFormulaCAction",
					LogUtils.SUCCESS,
					"actionId:"+actionParam.getActionId()+",action入参:"+ JSONObject.toJSONString(exprParams)+"，js脚本:"+expression,
					JSONObject.toJSONString(returnMap),
					""
			);
			return returnMap;
		} catch (Exception e) {
			LOGGER.error("执行引擎Formula[{}]执行表达式异常:{}", actionParam.getActionId(), e);
			// The false status and the ErrorLog are stored in the context before the exception is
			// thrown, so callers catching it can still read them.
			context.setExecuteStatus(false);
			/**
			 * 异常日志快照keyMessage信息打印
			 */
			ErrorLog errorLog = new ErrorLog();
			errorLog.setErrorCode("U.EE.500.0006");
			errorLog.setErrorLocation("计算节点执行异常，节点id:" + actionParam.getActionId());
			errorLog.setErrorDescription("javascript脚本执行异常");
			errorLog.setErrorTimestamp(DateUtils.getCurrentDateTime());
			errorLog.setErrorMessage(String.format("入参:%s, javascript脚本: %s", JSONObject.toJSONString(exprParams), expression));
			errorLog.setPossibleCausesAndGuidance("请检查脚本接收的入参变量是否正确，以及脚本本身是否正确");
			context.setErrorLog(errorLog);

			LogUtils.buildAgileLog(
					"executeFormulaCAction",
					errorLog.getErrorCode(),
					"actionId:"+actionParam.getActionId()+",action入参:"+ JSONObject.toJSONString(exprParams)+"，js脚本:"+expression,
					"JAVASCRIPT脚本执行报错，失败原因:【"+e.getMessage()+"】",
					"\"1.打开常用的浏览器，按下F12键打开开发者工具，切换到console面板。\n" +
							"2.将需要调试的脚本复制粘贴到console中。\n" +
							"3.观察console中的报错信息，根据提示修改脚本中的错误。\n" +
							"4.多次测试确保脚本在console中能正确运行。\n" +
							"5.回到相关的应用或系统的发布界面，修改对应的预算节点，重新发布。\""
			);

			throw new BusinessException(ErrorCodeEnum.FORMULA_EXECUTE_EXCEPTION.getCode(), ErrorCodeEnum.FORMULA_EXECUTE_EXCEPTION.getMessage(), e);
		}
	}

	private Object convert(Object original) {
		if (original == null) {
			return null;
		}
		if (original instanceof String || original instanceof Integer || original instanceof Long || original instanceof Boolean || original instanceof Double) {
			return original;
		} else if (original instanceof ScriptObjectMirror) {
			ScriptObjectMirror jsOriginal = (ScriptObjectMirror) original;
			// 判断原生数组--> list
			if (jsOriginal.isArray()) {
				List<Object> listResult = new ArrayList<>();
				// Elements are read by their string index from 0 up to length, the way JS arrays
				// expose them.
				Integer length = (Integer) jsOriginal.get("length");
				for (int i = 0; i < length; i++) {
					// 递归放入到list
					listResult.add(convert(jsOriginal.get("" + i)));
				}
				return listResult;
			} else if (jsOriginal.isFunction()) {
				// 方法 忽略
				return null;
			} else {
				// js obj-->map
				Map<String, Object> mapResult = new LinkedHashMap<>();
				// LinkedHashMap keeps the script object's key order; function-valued members end
				// up as null entries.
				for (Map.Entry<String, Object> entry : jsOriginal.entrySet()) {
					mapResult.put(entry.getKey(), convert(entry.getValue()));
				}
				return mapResult;
			}
		} else {
			// 其他类型 直接返回
			return original;
		}
	}

	private Object doExpression(String expression, Map<String, Object> exprParams) throws Exception {
		// Wrapping happens before parameter substitution, so ReplaceUtils.replace works on the
		// whole transform() script.
		String execScript = String.format(SCRIPT_METHOD_TEMPLATE, expression);
		// A new engine per call, with --no-java and a class filter that refuses every name, keeps
		// Java classes out of the script; the fresh ENGINE_SCOPE bindings give each run its own
		// globals.
		ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine(
				new String[]{"--no-java"}, FormulaCAction.class.getClassLoader(), className -> false);
		ScriptContext ctx = new SimpleScriptContext();
		ctx.setBindings(engine.createBindings(), ScriptContext.ENGINE_SCOPE);
		execScript = ReplaceUtils.replace(convert2ValueString(exprParams), execScript);

		return engine.eval(execScript, ctx);
	}

	private Map<String, String> convert2ValueString(Map<String, Object> variables) {
		Map<String, String> newMap = new HashMap<>();
		// Maps become JSON object text, lists become JSON array text, and anything else becomes
		// its string form, so null becomes "null": {qty: 3, items: [1, 2]} gives {qty: "3", items:
		// "[1,2]"}.
		variables.forEach((k, v) -> {
			if (v instanceof Map) {
				Map tTmpValue = (Map) v;
				newMap.put(k, new JSONObject(tTmpValue).toString());
			} else if (v instanceof List) {
				List tTmpValue = (List) v;
				newMap.put(k, new JSONArray(tTmpValue).toString());
			} else {
				newMap.put(k, v + "");
			}
		});

		return newMap;
	}
}
