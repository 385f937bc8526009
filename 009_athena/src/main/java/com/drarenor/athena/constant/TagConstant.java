/*
 * Shared constants for tag data: path formats for release and middle Mongo and Neo4j JSON files,
 * preset-data keys, lane types, separators, label and relationship names, tag categories, role
 * type numbers and table-existence states. The path formats are String.format templates, and each
 * Mongo path has one more %s level than its Neo4j counterpart.
 */
package com.drarenor.athena.constant;

public class TagConstant {


	/**
	 * 传递数据中的参数名
	 */
	public final static String REQUEST_PARAM_BINDINGS = "bindings";

	/**
	 * 上线时数据所在的文件夹名称
	 */
	public final static String RELEASE_MONGO_DATA_PATH = "./src/main/resources/release/mongo";

	public final static String RELEASE_NEO4J_DATA_PATH = "./src/main/resources/release/neo4j";

	/**
	 * Takes three arguments, one per folder level under the release Mongo root. For example, "a",
	 * "b", "c" gives ./src/main/resources/release/mongo/a/b/c.
	 */
	public final static String RELEASE_MONGO_DATA_PATH_APP_FOLDER_FORMAT = RELEASE_MONGO_DATA_PATH + "/%s/%s/%s";

	/**
	 * The Neo4j folder uses two levels instead of three, so "a", "b" gives
	 * ./src/main/resources/release/neo4j/a/b.
	 */
	public final static String RELEASE_NEO4J_DATA_PATH_APP_FOLDER_FORMAT = RELEASE_NEO4J_DATA_PATH + "/%s/%s";

	/**
	 * Adds a fourth argument as the file name inside the folder that the first three name. For
	 * example, "a", "b", "c", "d" gives ./src/main/resources/release/mongo/a/b/c/d.json.
	 */
	public final static String RELEASE_MONGO_DATA_PATH_FORMAT = RELEASE_MONGO_DATA_PATH + "/%s/%s/%s/%s.json";

	/**
	 * Adds a third argument as the file name, so "a", "b", "c" gives
	 * ./src/main/resources/release/neo4j/a/b/c.json.
	 */
	public final static String RELEASE_NEO4J_DATA_PATH_FORMAT = RELEASE_NEO4J_DATA_PATH + "/%s/%s/%s.json";


	/**
	 * The middle formats keep the release shapes, but each literal spells out its middle root
	 * instead of building it from a root constant, so moving that root means editing all four.
	 */
	public final static String MIDDLE_MONGO_DATA_PATH_APP_FOLDER_FORMAT = "./src/main/resources/middle/mongo/%s/%s/%s";

	public final static String MIDDLE_NEO4J_DATA_PATH_APP_FOLDER_FORMAT = "./src/main/resources/middle/neo4j/%s/%s";

	public final static String MIDDLE_MONGO_DATA_PATH_FORMAT = "./src/main/resources/middle/mongo/%s/%s/%s/%s.json";

	public final static String MIDDLE_NEO4J_DATA_PATH_FORMAT = "./src/main/resources/middle/neo4j/%s/%s/%s.json";

	public final static String COMMON_PATH = "COMMON";

	public final static String PRESET_DATA_KEY_CATEGORY = "category";

	public final static String PRESET_DATA_KEY_PUBLIC_CATEGORY = "public_category";

	public final static String PRESET_DATA_KEY_PRIVATE_CATEGORY = "private_category";

	public final static String PRESET_DATA_KEY_ATTR = "builtInAttr";

	/**
	 * 通用泳道
	 */
	public final static String TYPE_GENERAL = "general";

	/**
	 * 执行泳道
	 */
	public final static String TYPE_PERFORMER = "performer";

	/**
	 * 负责泳道
	 */
	public final static String TYPE_CHARGE = "charge";

	/**
	 * 执行泳道(移动)
	 */
	public final static String TYPE_PERFORMER_MOBILE = "performer-mobile";

	/**
	 * 负责泳道(移动)
	 */
	public final static String TYPE_CHARGE_MOBILE = "charge-mobile";

	/**
	 * 打开窗口的类型
	 */
	public final static String TYPE_OPEN_WINDOW = "DIALOG";

	/**
	 * 前缀、后缀连接符
	 */
	public final static String SINGLE_CODE_SEPARATOR = "_";

	public final static String DOUBLE_CODE_SEPARATOR = "__";

	/**
	 * 资源内容模板
	 */
	public final static String RESOURCE_CONTENT_FORMAT = "{'response': '%s.%s.%s'}";
	public final static String ATTR_TYPE_REQUEST = "request";
	public final static String ATTR_TYPE_RESPONSE = "response";

	/**
	 * label名称
	 */
	public final static String LABEL_NAME_TAG = "Tag";
	public final static String LABEL_NAME_RELATED_OBJECT = "RelatedObject";
	public final static String LABEL_NAME_LANGUAGE = "Language";

	/**
	 * MongoDB数据库名称
	 */
	public final static String MONGO_DB_NAME_TAG_SYSTEM = "tagSystem";

	/**
	 * MongoDB数据库文档名称
	 */
	public final static String DUCUMENT_NAME_TAGGING_DATA = "taggingData";

	/**
	 * 关系定义
	 */
	public final static String RELATIONSHIP_USE = "USE";
	public final static String RELATIONSHIP_TRANSLATION = "TRANSLATION";

	/**
	 * 标签类型
	 */
	public final static String CATEGORY_DISPLAY = "DISPLAY";
	public final static String CATEGORY_APPLICATION = "APPLICATION";
	public final static String CATEGORY_BUSINESS = "BUSINESS";


	/**
	 * 标签长度
	 */
	public final static int GENERAL_TAG_LENGTH = 2;
	public final static int INDIVIDUATION_TAG_LENGTH = 3;


	/**
	 * Equals "ROLE" joined to "ACTIVITY" by DOUBLE_CODE_SEPARATOR, the same text as the
	 * TagTypeEnum.ROLE__ACTIVITY code.
	 */
	public final static String CATEGORY_ROLE_ACTIVITY = "ROLE__ACTIVITY";
	public final static String CATEGORY_ORDER = "ORDER";

	/**
	 * These numbers pair by name with the TYPE_ lane strings: charge 1, performer 2, general 3,
	 * charge-mobile 4, performer-mobile 5.
	 */
	public final static long ROLE_TYPE_CHARGE = 1L;
	public final static long ROLE_TYPE_PERFORMER = 2L;
	public final static long ROLE_TYPE_GENERAL = 3L;
	public final static long ROLE_TYPE_CHARGE_MOBILE = 4L;
	public final static long ROLE_TYPE_PERFORMER_MOBILE = 5L;

	/**
	 * 表使用状态枚举：
	 * 1 - 数据表中存在该表
	 * 2 - 模板文件中存在该表
	 * 3 - 数据表和模板文件中均存在该表
	 */
	public final static Integer EXIST_IN_TABLE = 1;

	public final static Integer EXIST_IN_TEMPLATE = 2;

	/**
	 * The value 3 is both the sum and the bitwise OR of the two single states, 1 and 2.
	 */
	public final static Integer EXIST_IN_TABLE_AND_TEMPLATE = 3;


}
