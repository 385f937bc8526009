/*
 * Assorted helpers: string splitting and path joining, deep copies through a JSON round trip, and
 * loading JSON beans from the classpath. Others read the ExecuteContext that ThreadLocalUtil holds
 * for the current thread, pick locale-specific text, and find the first batch submit type in a
 * nested action list.
 */
package com.drarenor.athena.uibot.util;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.core.lang.TypeReference;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.PreviewParamDTO;
import com.drarenor.athena.uibot.activity.domain.Condition;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.SubmitType;
import com.drarenor.athena.uibot.activity.domain.TmCondition;

import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.context.i18n.LocaleContextHolder;

public final class UiBotUtils {

	private UiBotUtils() {
	}

	public static String subAfter(final String str, final String separator) {
		// An absent separator returns the input unchanged; otherwise this gives the part after the
		// last occurrence, e.g. "a_b_c" with "_" gives "c".
		if (!StrUtil.contains(str, separator)) {
			return str;
		}
		return StrUtil.subAfter(str, separator, true);
	}

	public static <T> T deepCopy(T obj, Class<T> beanClass) {
		// Copies by serialising to JSON and parsing back, so only what JsonUtils serialises
		// survives.
		return JsonUtils.jsonToObject(JsonUtils.objectToString(obj), beanClass);
	}

	public static <T> List<T> deepCopyToList(Collection<?> collection, Class<T> beanClass) {
		return JsonUtils.jsonToListObject(JsonUtils.objectToString(collection), beanClass);
	}

	public static <T> T toBean(String fileClassPath, TypeReference<T> typeReference) {
		URL fileUrl = ResourceUtil.getResource(fileClassPath);
		if (fileUrl == null) {
			return null;
		}

		// Null when the resource is missing or its text is not JSON; parsing errors are not
		// ignored.
		String jsonString = ResourceUtil.readUtf8Str(fileClassPath);
		if (JSONUtil.isTypeJSON(jsonString)) {
			return JSONUtil.toBean(jsonString, typeReference, Boolean.FALSE);
		}
		return null;
	}

	public static String getDataSourceName(String actionId) {
		return subAfter(actionId, "_");
	}

	public static String buildAbsFieldName(String path, String schema) {
		if (StringUtils.isEmpty(path)) {
			return schema;
		}
		return path.concat(".").concat(schema);
	}

	public static boolean isPreview() {
		Object context = ThreadLocalUtil.getContext();
		if (context instanceof ExecuteContext) {
			return ((ExecuteContext) context).isPreview();
		}
		return false;
	}

	public static ExecuteContext getExecuteContext() {
		// Cast without a type check: null when nothing is set, and a ClassCastException for any
		// other context type.
		return (ExecuteContext) ThreadLocalUtil.getContext();
	}

	public static PreviewParamDTO getPreviewParam() {
		// Throws NullPointerException when no context is set.
		return getExecuteContext().getPreviewParam();
	}

	public static String getValueByLocale(Object value) {
		// A map is looked up by locale string such as "zh_CN", giving null for a missing language.
		// Any other non-String value throws ClassCastException.
		if (value instanceof Map) {
			Map<String, String> languageMap = (Map<String, String>) value;
			return languageMap.get(LocaleContextHolder.getLocale().toString());
		} else {
			return (String) value;
		}
	}

	public static Condition convert(TmCondition tmCondition) {
		if (tmCondition == null) {
			return null;
		}
		Condition target = new Condition();
		// Properties with matching names are copied onto the new Condition.
		BeanUtil.copyProperties(tmCondition, target);
		return target;
	}

	public static SubmitType getFirstBatchSubmitType(List<SubmitAction> submitActions) {
		// Depth-first: an action's own batch type wins over its attachments, and earlier actions
		// win over later ones.
		if (CollectionUtils.isNotEmpty(submitActions)) {
			for (SubmitAction submitAction : submitActions) {
				SubmitType submitType = submitAction.getSubmitType();
				if (submitType != null && submitType.getIsBatch()) {
					return submitType;
				}
				SubmitType b = getFirstBatchSubmitType(submitAction.getAttachActions());
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	public static boolean hasSubmitTypeBatch(List<SubmitAction> submitActions) {
		return getFirstBatchSubmitType(submitActions) != null;
	}
}
