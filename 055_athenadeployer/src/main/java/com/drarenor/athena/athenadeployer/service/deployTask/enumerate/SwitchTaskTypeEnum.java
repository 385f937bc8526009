/*
 * Defines the switch-task types as enum constants, each holding a type key, a numeric order, a
 * Chinese label and a multi-language label. The constructor parses each constant's JSON literal
 * once, while the enum class initializes, so a malformed literal would fail initialization and
 * make every constant unusable. getEnum maps a stored type string back to its constant by linear
 * scan. getAgileTypes reads type keys from DeployTaskTypeEnum, not from this enum, and keeps those
 * starting with agile_data.
 */
package com.drarenor.athena.athenadeployer.service.deployTask.enumerate;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.athenadeployer.domain.action.MultiLanguageDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 切版任务类型枚举
 */
public enum SwitchTaskTypeEnum {

    /**
     * SWITCH_PRE has the smallest order value (5) and SWITCH_POST the largest (1000), so sorting
     * by getOrder puts them first and last.
     */
    SWITCH_PRE("switch_pre", 5, "切版预处理", "{\"content\":{\"en_US\":\"Prepress preparation\",\"zh_CN\":\"切版预处理\",\"zh_TW\":\"切版預處理\"}}"),

    KM_DATA_SWITCH("km_data_switch", 10, "km数据切版", "{\"content\":{\"en_US\":\"KM Data Plate Cutting\",\"zh_CN\":\"km数据切版\",\"zh_TW\":\"KM數據切版\"}}"),

    /**
     * Each individual_ variant reuses the order value and label of its plain counterpart, so order
     * values are not unique and cannot identify a constant on their own.
     */
    INDIVIDUAL_KM_DATA_SWITCH("individual_km_data_switch", 10, "km数据切版", "{\"content\":{\"en_US\":\"KM Data Plate Cutting\",\"zh_CN\":\"km数据切版\",\"zh_TW\":\"KM數據切版\"}}"),

    ASSET_REF_VALIDATE("asset_ref_validate", 13, "引用资产校验", "{\"content\":{\"en_US\":\"Reference asset verification\",\"zh_CN\":\"引用资产校验\",\"zh_TW\":\"引用資產校驗\"}}"),

    /**
     * This individual variant is declared before its plain counterpart, so values() order differs
     * from pairing; both share order 15.
     */
    INDIVIDUAL_ADTEMPLATE_STOP("individual_adtemplate_stop", 15, "服务编排停用", "{\"content\":{\"en_US\":\"Service Orchestration Disabled\",\"zh_CN\":\"服务编排停用" +
            "\",\"zh_TW\":\"服務編排停用\"}}"),

    ADTEMPLATE_SWITCH_STOP("adtemplate_switch_stop", 15, "服务编排停用", "{\"content\":{\"en_US\":\"Service Orchestration Disabled\",\"zh_CN\":\"服务编排停用" +
            "\",\"zh_TW\":\"服務編排停用\"}}"),

    ADTEMPLATE_SWITCH("adtemplate_switch", 20, "服务编排发布", "{\"content\":{\"en_US\":\"Service Orchestration Deployment\",\"zh_CN\":\"服务编排发布\",\"zh_TW\":\"服務編排發佈\"}}"),

    INDIVIDUAL_ADTEMPLATE_SWITCH("individual_adtemplate_switch", 20, "服务编排发布", "{\"content\":{\"en_US\":\"Service Orchestration Deployment\",\"zh_CN\":\"服务编排发布" +
            "\",\"zh_TW\":\"服務編排發佈\"}}"),

    IAM_PERMISSION_REMOVAL("iam_permission_removal", 25, "iam权限删除", "{\"content\":{\"en_US\":\"IAM Permission Deletion\",\"zh_CN\":\"iam权限删除\",\"zh_TW\":\"IAM權限刪除\"}}"),

    TBB_REPORT_SWITCH("tbb_report_switch", 30, "tbb报表发布", "{\"content\":{\"en_US\":\"TBB Report Publishing\",\"zh_CN\":\"tbb报表发布\",\"zh_TW\":\"TBB報表發佈\"}}"),

    INDIVIDUAL_TBB_REPORT_SWITCH("individual_tbb_report_switch", 30, "tbb报表发布", "{\"content\":{\"en_US\":\"TBB Report Publishing\",\"zh_CN\":\"tbb报表发布\",\"zh_TW\":\"TBB報表發佈\"}}"),

    IAM_TENANT_AUTH("iam_tenant_auth", 40, "iam租户授权", "{\"content\":{\"en_US\":\"IAM Tenant Authorization\",\"zh_CN\":\"iam租户授权\",\"zh_TW\":\"IAM租戶授權\"}}"),

    TBB_REPORT_AUTH("tbb_report_auth", 50, "tbb报表授权", "{\"content\":{\"en_US\":\"TBB Report Authorization\",\"zh_CN\":\"tbb报表授权\",\"zh_TW\":\"TBB報表授權\"}}"),

    /**
     * Individual type keys do not follow one pattern: some use individual_switch_ as a prefix and
     * others use individual_ with a _switch suffix, so callers must pass the exact string to
     * getEnum.
     */
    INDIVIDUAL_TBB_REPORT_AUTH("individual_switch_tbb_report_auth", 50, "tbb报表授权", "{\"content\":{\"en_US\":\"TBB Report Authorization\",\"zh_CN\":\"tbb报表授权" +
            "\",\"zh_TW\":\"TBB報表授權\"}}"),

    LCDP_PUBLISH("lcdp_publish", 60, "lcdp数据发布", "{\"content\":{\"en_US\":\"LCDP Data Publishing\",\"zh_CN\":\"lcdp数据发布\",\"zh_TW\":\"LCDP數據發佈\"}}"),

    ABI_REPORT_AUTH("abi_report_auth", 70, "abi报表授权", "{\"content\":{\"en_US\":\"ABI Report Authorization\",\"zh_CN\":\"abi报表授权\",\"zh_TW\":\"ABI報表授權\"}}"),

    INDIVIDUAL_ABI_REPORT_AUTH("individual_switch_abi_report_auth", 70, "abi报表授权", "{\"content\":{\"en_US\":\"ABI Report Authorization\",\"zh_CN\":\"abi报表授权" +
            "\",\"zh_TW\":\"ABI報表授權\"}}"),

    BASIC_DATA_ENTRY_AUTH("basic_data_entry_auth", 80, "基础数据录入作业授权", "{\"content\":{\"en_US\":\"Basic Data Entry Authorization\",\"zh_CN\":\"基础数据录入作业授权" +
            "\",\"zh_TW\":\"基礎數據錄入作業授權\"}}"),

    INDIVIDUAL_BASIC_DATA_ENTRY_AUTH("individual_switch_basic_data_entry_auth", 80, "基础数据录入作业授权", "{\"content\":{\"en_US\":\"Basic Data Entry Authorization\"," +
            "\"zh_CN\":\"基础数据录入作业授权\",\"zh_TW\":\"基礎數據錄入作業授權\"}}"),

    START_PROJECT_AUTH("start_project_auth", 90, "手动发起项目授权", "{\"content\":{\"en_US\":\"Manual Project Initiation Authorization\",\"zh_CN\":\"手动发起项目授权" +
            "\",\"zh_TW\":\"手動發起項目授權\"}}"),

    INDIVIDUAL_START_PROJECT_AUTH("individual_switch_start_project_auth", 90, "手动发起项目授权", "{\"content\":{\"en_US\":\"Manual Project Initiation Authorization\"," +
            "\"zh_CN\":\"手动发起项目授权\",\"zh_TW\":\"手動發起項目授權\"}}"),

    OTHER_STATEMENT_AUTH("other_statement_auth", 100, "其他报表授权", "{\"content\":{\"en_US\":\"Other Reports Authorization\",\"zh_CN\":\"其他报表授权\",\"zh_TW\":\"其他報表授權" +
            "\"}}"),

    INDIVIDUAL_OTHER_STATEMENT_AUTH("individual_switch_other_statement_auth", 100, "其他报表授权", "{\"content\":{\"en_US\":\"Other Reports Authorization\",\"zh_CN\":\"其他报表授权" +
            "\",\"zh_TW\":\"其他報表授權\"}}"),

    MOBILE_PAGE_DESIGN_AUTH("mobile_page_design_auth", 105, "移动设计器授权", "{\"content\":{\"en_US\":\"Mobile Designer Authorization\",\"zh_CN\":\"移动设计器授权" +
            "\",\"zh_TW\":\"移動設計器授權\"}}"),

    AGILE_DATA_BIG_SCREEN_AUTH("agile_data_big_screen_auth", 106, "敏捷数据大屏授权", "{\"content\":{\"en_US\":\"Agile Data Big Screen Authorization\",\"zh_CN\":\"敏捷数据大屏授权" +
            "\",\"zh_TW\":\"敏捷數據大屏授權\"}}"),

    AGILE_DATA_SCENE_AUTH("agile_data_scene_auth", 107, "敏捷数据场景授权", "{\"content\":{\"en_US\":\"Agile Data Scene Authorization\",\"zh_CN\":\"敏捷数据场景授权" +
            "\",\"zh_TW\":\"敏捷數據場景授權\"}}"),

    /**
     * Declared after the 106 and 107 constants but given order 104, so ordinal() and values()
     * order disagree with getOrder here.
     */
    AGILE_DATA_BOARD_AUTH("agile_data_board_auth", 104, "敏捷数据看板授权", "{\"content\":{\"en_US\":\"Agile Data Board Authorization\",\"zh_CN\":\"敏捷数据看板授权" +
            "\",\"zh_TW\":\"敏捷數據看板授權\"}}"),

    AGILE_DATA_METRIC_AUTH("agile_data_metric_auth", 108, "敏捷数据指标授权", "{\"content\":{\"en_US\":\"Agile Data Metric Authorization\",\"zh_CN\":\"敏捷数据指标授权" +
            "\",\"zh_TW\":\"敏捷數據指標授權\"}}"),


    AGILE_DATA_APP_DATA_AUTH("agile_data_app_data_auth", 109, "敏捷数据应用数据授权", "{\"content\":{\"en_US\":\"Agile Data Application Authorization\",\"zh_CN\":\"敏捷数据应用数据授权" +
            "\",\"zh_TW\":\"敏捷數據應用數據授權\"}}"),

    /**
     * The JSON literal has spaces after its colons, which JSON allows, so parsing yields the same
     * map shape as the compact literals.
     */
    AGILE_DATA_CLASSIFICATION_AUTH("agile_data_classification_auth", 110, "敏捷数据分类授权", "{\"content\": {\"en_US\": \"Agile Data Classification Authorization\"," +
            "\"zh_CN\":\"敏捷数据分类授权\", \"zh_TW\": \"敏捷數據分類授權\"}}"),

    AGILE_DATA_DATASET_AUTH("agile_data_data_set_auth", 111, "敏捷数据数据集授权", "{\"content\": {\"en_US\": \"Agile Data Dataset Authorization\"," +
            "\"zh_CN\":\"敏捷数据数据集授权\", \"zh_TW\": \"敏捷數據數據集授權\"}}"),

    /**
     * The type key agile_data2_data_set_auth still begins with agile_data, so a plain
     * startsWith("agile_data") check matches it as well.
     */
    AGILE_DATA2_DATASET_AUTH("agile_data2_data_set_auth", 112, "敏捷问数数据集授权", "{\"content\": {\"en_US\": \"Agile Inquiry Dataset Authorization\"," +
            "\"zh_CN\":\"敏捷问数数据集授权\", \"zh_TW\": \"敏捷問數數據集授權\"}}"),

    AGILE_DATA_DATAASK_AUTH("agile_data_data_ask_auth", 113, "敏捷问数数据问答授权", "{\"content\": {\"en_US\": \"Agile Inquiry DataAsk Authorization\"," +
            "\"zh_CN\":\"敏捷问数数据问答授权\", \"zh_TW\": \"敏捷問數數據問答授權\"}}"),

    KIT_ASSIGN_SWITCH("kit_assign_switch", 400, "套件作业发布", "{\"content\":{\"en_US\":\"Kit Assignment Release\",\"zh_CN\":\"套件作业发布\",\"zh_TW\":\"套件作業發布\"}}"),

    CLEAR_CACHE("clear_cache", 600, "清除缓存", "{\"content\":{\"en_US\":\"Clear Cache\",\"zh_CN\":\"清除缓存\",\"zh_TW\":\"清除緩存\"}}"),

    IAM_CLEAN_TENANT("iam_clean_tenant", 700, "iam清除租户", "{\"content\":{\"en_US\":\"IAM Tenant Cleanup\",\"zh_CN\":\"IAM清除租户\",\"zh_TW\":\"IAM清除租戶\"}}"),

    SYNC_MOBILE_DESIGN_CODE("sync_mobile_design_code_switch", 750, "发送移动设计作业", "{\"content\":{\"en_US\":\"Send Mobile Design Task\",\"zh_CN\":\"发送移动设计作业" +
            "\",\"zh_TW\":\"發送移動設計作業\"}}"),

    INDIVIDUAL_SYNC_MOBILE_DESIGN_CODE("individual_sync_mobile_design_code_switch", 750, "发送移动设计作业", "{\"content\":{\"en_US\":\"Send Mobile Design Task\",\"zh_CN\":\"发送移动设" +
            "计作业\",\"zh_TW\":\"發送移動設計作業\"}}"),

    SYNC_MODEL_CENTRAL("agile_data_sync_model_central", 800, "敏捷数据应用数据同步", "{\"content\":{\"en_US\":\"Agile Data Application Sync\",\"zh_CN\":\"敏捷数据应用数据同步" +
            "\",\"zh_TW\":\"敏捷數據應用數據同步\"}}"),

    SYNC_KNOWLEDGE("agile_data_sync_knowledge", 801, "敏捷问数应用数据同步", "{\"content\":{\"en_US\":\"Agile Inquiry Application Sync\",\"zh_CN\":\"敏捷问数应用数据同步" +
            "\",\"zh_TW\":\"敏捷問數應用數據同步\"}}"),

    /**
     * The trailing semicolon after the last constant ends the constant list before the fields and
     * methods.
     */
    SWITCH_POST("switch_post", 1000, "切版完成", "{\"content\":{\"en_US\":\"Layout Completion\",\"zh_CN\":\"切版完成\",\"zh_TW\":\"切版完成\"}}")

    ;

    /**
     * 任务类型
     */
    private String type;

    /**
     * 顺序
     */
    private Integer order;

    /**
     * 内容
     */
    private String content;

    /**
     * 多语言
     */
    private Map<String, MultiLanguageDTO> lang;

    /**
     * Parses the lang JSON with fastjson into a map whose single top-level key is content, mapped
     * to a MultiLanguageDTO built from the en_US, zh_CN and zh_TW object. The TypeReference keeps
     * the generic value type, so the values become MultiLanguageDTO rather than raw JSON objects.
     */
    SwitchTaskTypeEnum(String type, Integer order, String content, String lang) {
        this.type = type;
        this.order = order;
        this.content = content;
        this.lang = JSONObject.parseObject(lang, new TypeReference<Map<String, MultiLanguageDTO>>(){});
    }

    /**
     * Returns the first constant in declaration order whose type equals the argument, or null when
     * none matches. A null argument also gives null, because getType() is the receiver of equals
     * and is non-null for every constant. The scan is O(n) over all constants on each call.
     */
    public static SwitchTaskTypeEnum getEnum(String type){
        SwitchTaskTypeEnum [] enums=SwitchTaskTypeEnum.values();
        for(SwitchTaskTypeEnum anEnum:enums){
            if(anEnum.getType().equals(type)){
                return anEnum;
            }
        }
        return null;
    }
    /**
     * Builds a new list on every call, so callers may modify it. Source order follows
     * DeployTaskTypeEnum.values(), and the match is a case-sensitive prefix test on each type
     * string.
     */
    public static List<String> getAgileTypes(){
        List<String> agileTypes = new ArrayList<>();
	    DeployTaskTypeEnum[] enums = DeployTaskTypeEnum.values();
        for (DeployTaskTypeEnum anEnum : enums) {
            if (anEnum.getType().startsWith("agile_data")) {
                agileTypes.add(anEnum.getType());
            }
        }
	    return agileTypes;
    }

    /**
     * content is the plain Chinese label passed to the constructor, separate from the parsed
     * multi-language map.
     */
    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    /**
     * order is a boxed Integer, so comparing two orders with == compares references; use equals or
     * compareTo.
     */
    public Integer getOrder() {
        return order;
    }

    /**
     * Returns the map held by the constant itself, so changes made through it are seen by every
     * user of that constant.
     */
    public Map<String, MultiLanguageDTO> getLang() {
        return lang;
    }

    /**
     * Enum constants are single JVM-wide instances, so replacing lang here changes the label for
     * all callers of this constant until the next replacement.
     */
    public void setLang(Map<String, MultiLanguageDTO> lang) {
        this.lang = lang;
    }
}
