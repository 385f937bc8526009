/*
 * Looks up localized resource strings and picks one language out of multilingual JSON text. Keys
 * take the form "bundle.key": the part before the first dot selects the bundle and the rest the
 * entry. Single lookups use the current thread's locale held by Spring's LocaleContextHolder. The
 * getAll variants loop over the supported-language list, switching that locale before each lookup
 * and restoring the saved one afterwards. getLang reads a JSON object keyed by language code and
 * falls back through the same list.
 */
package com.drarenor.athena.bpm.resource;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.resource.DWModuleMessageResourceBundleUtils;
import com.drarenor.app.resource.DWModuleResourceBundleUtils;
import com.drarenor.athena.bpm.common.util.LoggerUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

@Component
public class MessageResourceUtils {

    /**
     * Shared by every static method and filled only by the constructor, so it stays empty until
     * Spring creates this bean; its order decides the fallback in getLang.
     */
    static List<String> LanguageSupports = new ArrayList<>();

    /**
     * 注册支持的语系，默认 zh_CN、zh_TW、en_US，另可通过配置以逗号追加
     * @param moduleLanguageSupports 追加的语系列表
     */
    public MessageResourceUtils(@Value( "${moduleLanguageSupports:}") String moduleLanguageSupports) {
        // Each construction appends the three defaults plus the configured entries, split on
        // commas as written; for example "ja_JP,ko_KR" gives five languages.
        LanguageSupports.add("zh_CN");
        LanguageSupports.add("zh_TW");
        LanguageSupports.add("en_US");
        if(StringUtils.isNotEmpty(moduleLanguageSupports)){
            LanguageSupports.addAll(Arrays.asList(moduleLanguageSupports.split(",")));
        }
    }

    /**
     * 取得当前模块资源内容
     * @param bundleKey 当前模块下的Key
     * @param patternArguments 可以替换{0}、{1}....
     * @return 回传对应内容
     */
    public static String getBundle(String bundleKey,Object... patternArguments){
        // Splits at the first dot only, so "order.status.done" gives bundle "order" and key
        // "status.done"; with no dot, indexOf returns -1 and substring throws.
        int idx = bundleKey.indexOf('.');
        String bundleName = bundleKey.substring(0,idx);
        String key =  bundleKey.substring(idx+1);
        return DWModuleResourceBundleUtils.getString(bundleName,key,patternArguments);
    }

    /**
     * 取得对应模块资源内容
     * @param moduleName 模块名称
     * @param bundleKey 模块下对应Key
     * @param patternArguments 可以替换{0}、{1}....
     * @return 回传对应内容
     */
    public static String getBundleByModule(String moduleName,String bundleKey,Object... patternArguments){
        int idx = bundleKey.indexOf('.');
        String bundleName = bundleKey.substring(0,idx);
        String key =  bundleKey.substring(idx+1);
        return DWModuleResourceBundleUtils.getStringByModule(moduleName,bundleName,key,patternArguments);
    }

    /**
     * 取得全部语言的资源内容
     * @param bundleKey 当前模块下的Key
     * @param patternArguments 可以替换{0}、{1}....
     * @return 回传对应内容
     */
    public static JSONObject getAllBundle(String bundleKey,Object... patternArguments){
        JSONObject jsonObject = new JSONObject();
        int idx = bundleKey.indexOf('.');
        String bundleName = bundleKey.substring(0,idx);
        String key =  bundleKey.substring(idx+1);
        // Saved because the loop below overwrites the thread's locale once per language.
        Locale locale = getLocale();
        LanguageSupports.forEach(lang->{
            setLocale(lang);
            jsonObject.put(lang,DWModuleResourceBundleUtils.getString(bundleName,key,patternArguments));
        });
        setLocale(locale);
        return jsonObject;
    }

    /**
     * 取得全部语言的对应模块下的资源内容
     * @param moduleName 模块名称
     * @param bundleKey 当前模块下的Key
     * @param patternArguments 可以替换{0}、{1}....
     * @return 回传对应内容
     */
    public static JSONObject getAllBundleByModule(String moduleName,String bundleKey,Object... patternArguments){
        JSONObject jsonObject = new JSONObject();
        int idx = bundleKey.indexOf('.');
        String bundleName = bundleKey.substring(0,idx);
        String key =  bundleKey.substring(idx+1);
        Locale locale = getLocale();
        LanguageSupports.forEach(lang->{
            setLocale(lang);
            jsonObject.put(lang,DWModuleResourceBundleUtils.getStringByModule(moduleName,bundleName,key,patternArguments));
        });
        setLocale(locale);
        return jsonObject;
    }

    /**
     * 取得消息资源档内容
     * @param resourceName 资源名称
     * @param params 当档案里的内容需要带入变数时可使用。
     * @return 回传对应内容
     */
    public static String getMessageBundle(String resourceName, Object... params){
        return DWModuleMessageResourceBundleUtils.getString(resourceName,params);

    }


    public static void setLocale(String locale) {
        // "zh_TW" becomes language "zh" with country "TW"; "en" with no underscore becomes a
        // language-only Locale, and parts after the second are ignored.
        String[] locales = locale.split("_");
        if(locales.length > 1){
            setLocale(new Locale(locales[0],locales[1]));
        }else {
            setLocale(new Locale(locale));
        }
    }

    public static Locale getLocale() {
        return LocaleContextHolder.getLocale();
    }

    public static void setLocale(Locale locale) {
        LocaleContextHolder.setLocale(locale);
    }

    public static void removeLocaleContext() {
        LocaleContextHolder.resetLocaleContext();
    }

    /**
     * 取得语系名称例如 zh_TW
     */
    public static String languageName(){
        return LocaleContextHolder.getLocale().toString();
    }

    public static String getLang(String context) {
        return getLang(context, languageName());
    }

    public static String getLang(String context, String lang) {
        // Null or empty text comes back unchanged, as does text that langToJson does not treat as
        // a JSON object.
        if (StringUtils.isEmpty(context)) {
            return context;
        }
        JSONObject jsonObject = langToJson(context);
        if (Objects.isNull(jsonObject)) {
            return context;
        }
        if(jsonObject.containsKey(lang)) {
            return jsonObject.getString(lang);
        }
        // With no exact match, the first supported code present wins; for
        // {"en_US":"Hi","zh_TW":"Hello"} and lang "zh_CN", the loop checks zh_CN, then zh_TW, and
        // returns "Hello". If no supported code is present, the result is null.
        String resultLang = null;
        for(String _lang: LanguageSupports) {
            if(jsonObject.containsKey(_lang)) {
                resultLang = jsonObject.getString(_lang);
                break;
            }
        }
        return resultLang;
    }

    public static JSONObject langToJson(String context) {
        String _context = context.trim();
        // Only text that, once trimmed, starts with { and ends with } is parsed; anything else is
        // logged at debug level and gives null.
        if(_context.startsWith("{")&&_context.endsWith("}")) {
            return  JSONObject.parseObject(context);
        }
        LoggerUtils.debugTrace("ResourceMessageUtils","langToJson(String context)=>context Not a legal format ({key:value...})");
        return null;
    }
}
