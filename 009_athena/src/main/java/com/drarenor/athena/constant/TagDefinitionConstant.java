/*
 * Builds paths to tag-definition JSON under the middle Mongo common folder. One argument picks the
 * folder and a second names the file, so "a", "b" gives .../common/a/tag-definition/b.json.
 */
package com.drarenor.athena.constant;

public class TagDefinitionConstant {

	/**
	 * 数据定义文件所在的文件夹名称
	 */
	public final static String MIDDLE_MONGO_DATA_PATH_APP_FOLDER_FORMAT = "./src/main/resources/middle/mongo/common/%s/tag-definition";

	public final static String MIDDLE_MONGO_DATA_PATH_FORMAT = MIDDLE_MONGO_DATA_PATH_APP_FOLDER_FORMAT + "/%s.json";

	/**
	 *  MongoDB数据库名称
	 */
	public final static String MONGO_DB_NAME_ATHENA_DESIGNER = "test";


}
