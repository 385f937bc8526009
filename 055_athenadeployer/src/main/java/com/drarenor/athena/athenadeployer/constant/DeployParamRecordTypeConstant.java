/*
 * String type keys, each matched by its exact text, case included.
 */
package com.drarenor.athena.athenadeployer.constant;

public class DeployParamRecordTypeConstant {

    /**
     * Same value, "adTemplate", as CustomPublishTypeConstant.AD_TEMPLATE, so a string comparison
     * cannot tell the two apart.
     */
    public static final String ADTEMPLATE = "adTemplate";

    public static final String UC_ADTEMPLATE = "ucAdTemplate";

    public static final String TBB = "tbb";

    public static final String NEED_AUTHORIZE_TBB_STATEMENTS = "needAuthorizeTbbStatements";

    public static final String NEED_AUTHORIZE_ABI_STATEMENTS = "needAuthorizeAbiStatements";

    public static final String NEED_AUTHORIZE_DATAENTRYS = "needAuthorizeDataEntrys";

    /**
     * The value has a lower-case "s" in "needAuthorizestartProjects", unlike the other
     * needAuthorize keys, so text matched against it has to use that exact spelling.
     */
    public static final String NEED_AUTHORIZE_STARTPROJECTS = "needAuthorizestartProjects";

    public static final String NEED_AUTHORIZE_OTHER_STATEMENTS = "needAuthorizeOtherStatements";

    public static final String PUBLISH_DB_MONGO_DATA = "publishDbMongoData";

    public static final String DEPLOY_ADTEMPLATE_TENANTID = "deployAdTemplateTenantId";

    public static final String APPLICATION = "application";

    public static final String NEED_AUTHORIZE_MOBILEPAGEDESIGNS = "needAuthorizeMobilePageDesigns";

    public static final String PUBLISH_SYNONYM_DATA = "publishSynonymData";

    public static final String PUBLISH_STANDARD_PARAMS_DATA = "publishStandardParamsData";

    /**
     * The values of the noun and habit knowledge keys include "Params", which their constant names
     * leave out.
     */
    public static final String PUBLISH_NOUN_KNOWLEDGE_DATA = "publishNounKnowledgeParamsData";

    public static final String PUBLISH_HABIT_KNOWLEDGE_DATA = "publishHabitKnowledgeParamsData";

    public static final String NEED_AUTHORIZE_TRIGGER_DATA = "needAuthorizeTriggerData";

    public static final String NEED_AUTHORIZE_SCENE_DATA = "needAuthorizeSceneData";

    public static final String NEED_AUTHORIZE_METRIC_DATA = "needAuthorizeMetricData";

    public static final String NEED_AUTHORIZE_DATASET_DATA = "needAuthorizeDatasetData";

    public static final String NEED_AUTHORIZE_DATAASK_DATA = "needAuthorizeDataAskData";

    public static final String NEED_AUTHORIZE_STANDARD_PARAMS_DATA = "needAuthorizeStandardParamsData";

    public static final String  NEED_AUTHORIZE_BOARD_DATA = "needAuthorizeBoardData";

    public static final String  NEED_AUTHORIZE_CLASSIFICATION_DATA = "needAuthorizeClassificationData";

    /**
     * The value "adTemplateStopInfo" ends in Info, not Content.
     */
    public static final String ADTEMPLATE_STOP_CONTENT = "adTemplateStopInfo";

    public static final String NEED_AUTHORIZE_KEY_DATAENTRYS = "needAuthorizeKeyDataEntrys";

    public static final String MESSAGE_CENTER = "messageCenter";

    /**
     * Written with underscores, "uc_app_adTemplate", unlike UC_ADTEMPLATE's "ucAdTemplate", so the
     * two are distinct keys.
     */
    public static final String UC_APP_ADTEMPLATE = "uc_app_adTemplate";
}
