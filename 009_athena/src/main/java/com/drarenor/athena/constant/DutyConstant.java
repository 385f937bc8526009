/*
 * Holds Duty paths and Neo4j names. The middle path takes one %s, and the release folder and file
 * formats take two and three.
 */
package com.drarenor.athena.constant;

public class DutyConstant {


    //中间态文件路径目录
    public static final String MIDDLE_NEO4J_DATA_PATH_APP_FOLDER_FORMAT="./src/main/resources/middle/neo4j/common/Duty";
    //中间态文件路径
    public static final String MIDDLE_NEO4J_DATA_PATH_FORMAT="./src/main/resources/middle/neo4j/common/Duty/%s.json";
    //发布态文件路径目录
    public static final String RELEASE_NEO4J_DATA_PATH_APP_FOLDER_FORMAT="./src/main/resources/release/neo4j/%s/%s";
    //发布态文件路径
    public static final String RELEASE_NEO4J_DATA_PATH_FORMAT="./src/main/resources/release/neo4j/%s/%s/%s.json";

    /**
     * Equals the "common" segment fixed in the middle paths above.
     */
    public static final String COMMON_PATH="common";
    //t_drop_neo4j_data中label_name的字段值
    public static final String LABEL_NAME_DUTY="Duty";
    public static final String LABEL_NAME_LANGUAGE="Language";

    //关系名
    public static final String RELATIONSHIP_TRANSLATION="TRANSLATION";

}
