/*
 * Shared string and int constants: data paths, database and directory names, separators, version
 * strings and system ids.
 */
package com.drarenor.athena.athenadeployer.constant;

import com.drarenor.athena.athenadeployer.utils.FileUtils;

public class Constant {

    public static final String DEFAULT_CHARSET = "utf8";

    /**
     * Fixed when this class is initialized, from FileUtils.gitFilePath at that moment. Both paths
     * end in "/", so a file name can be appended directly.
     */
    public static final String DESIGNER_DATA_PATH = FileUtils.gitFilePath + "designerData/";

    public static final String ATHENA_DATA_PATH = FileUtils.gitFilePath + "athenaData/";
    public static final String mongoDir = "mongo";
    public static final String neo4jDir = "neo4j";
    public static final String designerMongoDB = "test";

    public static final String athenaDesignerMongoDB = "athenadesigner";
    public static final String athenaMongoDB_datamap = "datamap";

    public static final String athenaMongoDB_knowledgegraphSystem = "knowledgegraphSystem";

    public static final String athenaMongoDB_knowledgegraph ="knowledgegraph";

    public static final String athenaMongoDB_preset ="preset";

    public static final String athenaMongoDB_tagSystem = "tagSystem";
    public static final String COMMON_CODE = "common";
    public static final String DATASTANDARDS_CODE = "DATASTANDARDS";

    /**
     * "_" is a prefix of "__", so splitting on the single separator also splits double ones:
     * "a__b".split("_") gives ["a", "", "b"].
     */
    public static final String SINGLE_CODE_SEPARATOR = "_";

    public static final String DOUBLE_CODE_SEPARATOR = "__";


    /**
     * Versions are plain strings, "1.0" for test and "2.0" for prod, and are compared as text.
     */
    public static final String TEST_VERSION = "1.0";

    public static final String PROD_VERSION = "2.0";

    public static final String DEFAULT_ENV = "HuaweiTest-TEST";

    public static final String OLD_LOGIC = "old";

    public static final String NEW_LOGIC = "new";

    /**
     * SYS_TENANTID and SYS_USER hold the same value, "SYSTEM".
     */
    public static final String SYS_TENANTID = "SYSTEM";

    /**
     * Same ";" as ESPACTION_BINDAPP_SPLIT. Neither ";" nor "," is special in a regex, so both work
     * directly with String.split.
     */
    public static final String UC_TENANTID_SEPARATOR = ";";

    public static final String ESP_ACTION_ALL = "all";

    public static final String ROUTER_KEY = "routerKey";

    public static final String COMMA_SEPARATOR = ",";

    public static final String ESPACTION_BINDAPP_SPLIT = ";";

    public static final int APP_TYPE_ATHENA_ASSISTANT = 7;

    public static final String ENV_MODULE_DEFAULT = "deploy_service";

    public static final String ENV_MODULE_ASA = "asa_deploy_service";

    public static final String SYS_USER = "SYSTEM";

}
