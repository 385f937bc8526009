/*
 * Small static helpers used across the UI bot: URL building, copying a map into a bean, reading
 * the current user from AppAuthContextHolder, picking localized text from JSON or language maps,
 * rank scores, dimension codes, layout reordering and proxy checks. Locale-aware methods read
 * Spring's LocaleContextHolder, and isProxy fetches UserService through SpringUtil.
 */
package com.drarenor.athena.uibot.util;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.NumberUtil;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.constant.ErrorCodeEnum;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.support.iam.UserService;
import com.drarenor.athena.uibot.support.iam.domain.ProxyUserDTO;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.util.CollectionUtils;

/**
 * 通用工具类
 */
public final class CommonUtil {

    /**
     * 操作工单单据中的标签展示组件列表
     */
    private final static List<String> SORT_COMPONENT_TYPE_LIST = Lists.newArrayList(
            "ACTIVITY_TITLE",
            "CONTENT_QUERY_BUTTON",
            "DELIVERY_REPLY_TITLE",
            "DELIVERY_REPLY_DESCRIPTION",
            "APPROVAL_DESCRIPTION",
            "SIGN_OFF_PROGRESS_LINK");

    /**
     * 拼接URL
     * @param baseUrl 基础url不包含参数
     * @param paramName 参数名称
     * @param paramValues 参数值
     * @return 拼接的url
     */
    public static String genUrl(String baseUrl, String paramName, Collection<?> paramValues) {
        // A blank name or empty value collection returns baseUrl unchanged.
        if (StringUtils.isBlank(paramName) || CollectionUtils.isEmpty(paramValues)) {
            return baseUrl;
        }

        StringBuilder url = new StringBuilder(baseUrl);
        // For example, "/list" with name "id" and values [1, 2] gives "/list?id=1&id=2"; a base
        // that already ends in "?" gets no second one.
        if (!StringUtils.endsWith(baseUrl, "?")) {
            url.append("?");
        }

        paramValues.forEach(paramValue -> url.append(paramName).append("=").append(paramValue.toString()).append("&"));

        // Drops the "&" appended after the last value.
        return url.substring(0, url.length() - 1);
    }

    /**
     * 拷贝 Map 中数据至对象中的属性
     * @param target 目标对象
     * @param source 数据源
     * @throws IllegalArgumentException 转换失败
     */
    public static <T> void mapPopulate(T target, Map source) throws IllegalArgumentException {
        // A null target or an empty map does nothing.
        if (null == target || MapUtils.isEmpty(source)) {
            return;
        }

        try {
            // BeanUtils.populate sets the bean property named by each map key; reflective failures
            // are rethrown as IllegalArgumentException.
            BeanUtils.populate(target, source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("copy bean's properties failed.");
        }
    }

    /**
     * 获取认证用户
     */
    public static AuthoredUser getAuthoredUserWithException() {
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        if (null == authoredUser) {
            ErrorCodeEnum.UNAUTHORIZED.getBusinessException();
        }
        return authoredUser;
    }

    /**
     * 从i18n数据中，获取当前语系下的内容
     *
     * @param message 国际化数据，json字符串
     */
    public static String getMessageWithLanguage(String message) {
        // Locale.toString gives the underscore form such as "zh_CN", so the JSON keys must use
        // that form.
        return getMessageWithLanguage(message, LocaleContextHolder.getLocale().toString());
    }

    /**
     * 从i18n数据中，获取当前语系下的内容
     *
     * @param message 国际化数据，json字符串
     * @param language 语系
     */
    public static String getMessageWithLanguage(String message, String language) {
        if (StringUtils.isBlank(message)) {
            return message;
        }

        try {
            // Expects a JSON object of language → text. A language that is absent gives null,
            // while text that is not such JSON is returned unchanged.
            Map<String, String> map = JsonUtils.jsonToObject(message, new TypeReference<Map<String, String>>() {
            });
            return map.get(language);
        } catch (Exception e) {
            return message;
        }
    }

    /**
     * 累加器
     * @param value 累加数字
     */
    public static int accumulator(int value) {
        // Sums 1..value, for example 4 gives 4+3+2+1 = 10.
        if (value == 1) {
            return 1;
        } else {
            return value + accumulator(value - 1);
        }
    }

    /**
     * 获取等级分数值
     * @param count       总数
     * @param serialNumber 排序号
     */
    public static double calculateScore(int count, int serialNumber, int totalCount) {
        // A serial number of 0 scores 0.
        if (serialNumber == 0) {
            return 0;
        }

        //权重
        String weightExpression = "{}/{}";
        String expression = "({}-({}-1))/{}*{}";
        // weight = count/totalCount and score = (count − (serial − 1)) / accumulator(count) ×
        // weight, rounded to 4 places. With count 4 and totalCount 8, the weight is 0.5 and the
        // sum 10: serial 1 scores 0.2 and serial 4 scores 0.05. Serials 1..4 together add up to
        // 0.5, the weight.
        double weight = NumberUtil.calculate(CharSequenceUtil.format(weightExpression, count, totalCount));
        int accumulator = CommonUtil.accumulator(count);
        double result = NumberUtil.calculate(CharSequenceUtil.format(expression, count, serialNumber, accumulator, weight));
        return NumberUtil.round(result, 4).doubleValue();
    }


    /**
     * 计算对应语系标签
     * @param data 待比较语系的 Map 对象
     * @param key 语系 key
     * @return {@link String}
     */
    public static String parseLanguageKey(Map<String, Object> data, String key) {
        // toLanguageTag gives the hyphen form such as "zh-CN", unlike the underscore form used by
        // getMessageWithLanguage.
        return parseLanguageKey(data, key, LocaleContextHolder.getLocale().toLanguageTag());
    }

    /**
     * 计算对应语系标签
     * @param data 待比较语系的 Map 对象
     * @param key 语系 key
     * @param langKey 语系key
     * @return {@link String}
     */
    public static String parseLanguageKey(Map<String, Object> data, String key, String langKey) {
        if (MapUtil.isEmpty(data)) {
            return null;
        }

        // The plain value under key, or "" when it is missing, is the fallback for every later
        // miss.
        String hint = MapUtil.getStr(data, key, "");

        // 优先以lang属性为主
        Map<String, Map<String, String>> langMap = MapUtil.get(data, "lang", new cn.hutool.core.lang.TypeReference<Map<String, Map<String, String>>>() {
        });
        if(null == langMap){
            langMap = MapUtil.get(data, "language", new cn.hutool.core.lang.TypeReference<Map<String, Map<String, String>>>() {
            });
        }

        // With neither "lang" nor "language" present, the plain value is returned.
        if (null == langMap) {
            return hint;
        }

        // 寻找标签国际化列表
        Map<String, String> hintLangMap = MapUtil.get(langMap, key, new cn.hutool.core.lang.TypeReference<Map<String, String>>() {
        });
        if (MapUtil.isEmpty(hintLangMap)) {
            return hint;
        }

        // 提取对应语系提示标签
        String finalHint = MessageUtils.getMessageByLanguage(hintLangMap, langKey);

        // For example, data {"title": "Order", "lang": {"title": {...}}} takes the text for
        // langKey from lang.title through MessageUtils, and a blank result falls back to "Order".
        return StringUtils.isNotBlank(finalHint) ? finalHint : hint;
    }

    /**
     * 获取当前用户
     *
     * @return 如果存在代理用户，则返回代理用户，兼容调用外部接口时调用此方法
     */
    public static AuthoredUser getCurrentUser() {
        // A proxy user, when one is set, takes priority over the signed-in user.
        if (null != AppAuthContextHolder.getContext().getProxyAuthoredUser()) {
            return AppAuthContextHolder.getContext().getProxyAuthoredUser();
        }
        return AppAuthContextHolder.getContext().getAuthoredUser();
    }

    /**
     * 构建文字维度代码
     * 格式： 维度名称(prefix) + level + _ + 唯一ID
     *
     * @param prefix 构建的前缀
     * @param level  层级（如果小于1，则默认为1）
     */
    public static String buildWordDimensionCode(String prefix, Long level) {
        // level is unboxed and values below 1 become 1, so prefix "dim" with level 0 gives "dim1_"
        // followed by a new Snowflake id.
        if (level < 1) {
            level = 1L;
        }
        return prefix + level + "_" + SnowflakeIdWorker.getInstance().newId();
    }


    public static void sortLayoutByPageDefine(DynamicForm dynamicForm, PageDefine pageDefine) {
        if (dynamicForm == null || pageDefine == null) {
            return;
        }

        List<AbstractComponent> layout = dynamicForm.getLayout();
        List<AbstractComponent> oriLayout = pageDefine.getLayout();

        if (CollectionUtils.isEmpty(layout) || CollectionUtils.isEmpty(oriLayout)) {
            return;
        }

        List<AbstractComponent> layoutSorted = Lists.newArrayList();
        // The form's layout is replaced before the loop, so the result follows the page
        // definition's order and length.
        dynamicForm.setLayout(layoutSorted);

        // 得到需要排序的组件
        LinkedHashMap<String, AbstractComponent> componentTypeMap = layout
                .stream()
                // 操作工单中排序
                .filter(component -> SORT_COMPONENT_TYPE_LIST.contains(component.getType()))
                // 转换为 Map 结构
                .collect(Collectors.toMap(
                        AbstractComponent::getType,
                        Function.identity(),
                        (oldValue, newValue) -> oldValue,
                        LinkedHashMap::new));

        // Each definition component is swapped for the form's component of the same type when that
        // type is in SORT_COMPONENT_TYPE_LIST and present in the form (the first one if repeated).
        // Otherwise the definition's own component is kept. For example, definition
        // [ACTIVITY_TITLE, X] with form [X', ACTIVITY_TITLE'] yields [ACTIVITY_TITLE', X].
        for (AbstractComponent oriComponent : oriLayout) {
            String type = oriComponent.getType();
            layoutSorted.add(componentTypeMap.getOrDefault(type, oriComponent));
        }
    }

    /**
     * 判断 userId 是否是当前用户的代理人
     * @param currentUser 当前用户
     * @param userId 代理人用户 ID
     * @return boolean
     */
    public static boolean isProxy(AuthoredUser currentUser, String userId){
        // Fetches the proxy target users for currentUser's id and token, and returns true at the
        // first one whose id equals userId.
        UserService userService = SpringUtil.getBean(UserService.class);
        List<ProxyUserDTO> proxyTargetUsers = userService.getProxyTargetUsers(currentUser.getUserId(), currentUser.getToken());
        // 没有代理
        if(CollectionUtils.isEmpty(proxyTargetUsers)){
            return false;
        }
        for(ProxyUserDTO proxyTargetUser : proxyTargetUsers){
            if(Objects.equals(proxyTargetUser.getUserId(), userId)){
                return true;
            }
        }
        return false;
    }
}
