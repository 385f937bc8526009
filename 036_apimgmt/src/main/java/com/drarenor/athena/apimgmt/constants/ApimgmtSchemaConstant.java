package com.drarenor.athena.apimgmt.constants;

/**
 * Names of schema files used to validate each request type.
 */
public class ApimgmtSchemaConstant {
    /**
     * 审查请求 Schema
     */
    public static final String API_REVIEW_SCHEMA = "api_review_schema.json";

    /**
     * 删除API请求 Schema
     */
    public static final String API_DELETE_SCHEMA = "api_delete_schema.json";
    /**
     * 删除 API 的 Schema
     */
    public static final String DELETE_API_SCHEMA = "delete_api_schema.json";

    /**
     * 审核通过请求检查 Schema
     */
    public static final String API_EXAMINATION_PASSES_SCHEMA = "api_examination_passed_schema.json";

    /**
     * api 详情请求检查 Schema
     */
    public static final String API_DETAIL_GET_SCHEMA = "api_detail_get_schema.json";

    /**
     * api 规格保存请求检查 Schema
     */
    public static final String API_SPEC_SAVE_SCHEMA = "api_spec_save_schema.json";

    /**
     * api 批量保存更新请求检查 Schema
     */
    public static final String API_SPEC_BATCH_SAVE_SCHEMA = "api_spec_batch_save_schema.json";

    /**
     * api 获取版本列表请求检查 Schema
     */
    public static final String API_SEARCH_VERSION_SCHEMA = "api_search_version_schema.json";

    /**
     * api 获取branch请求检查 Schema
     */
    public static final String API_BRANCH_GET_SCHEMA = "api_branch_get_schema.json";

    /**
     * api 更新api builder请求检查 Schema
     */
    public static final String API_BUILDER_UPDATE_SCHEMA = "api_builder_update_schema.json";

    /**
     * api message example file get 请求检查 Schema
     */
    public static final String API_MESSAGE_EXAMPLE_FILE_GET_SCHEMA = "api_message_example_file_get_schema.json";
    /**
     * api spec file get请求检查 Schema
     */
    public static final String API_SPEC_FILE_GET_SCHEMA = "api_spec_file_get_schema.json";

    /**
     * search_condition_list_get_schema.json 获取条件列表查询schema
     */
    public static final String SEARCH_CONDITION_LIST_GET_SCHEMA = "search_condition_list_get_schema.json";

    /**
     * api_approved_process_get_schema.json 获取API审核历程列表
     */
    public static final String API_APPROVED_PROCESS_GET_SCHEMA = "api_approved_process_get_schema.json";

    /**
     * api_data_name_add_schema.json 新增关联资料key
     */
    public static final String API_DATA_NAME_ADD_SCHEMA = "api_data_name_add_schema.json";

    /**
     * api_data_name_delete_schema.json 删除关联资料key
     */
    public static final String API_DATA_NAME_DELETE_SCHEMA = "api_data_name_delete_schema.json";

    /**
     * 驳回请求 Schema
     */
    public static final String API_REJECT_SCHEMA = "api_reject_schema.json";

    /**
     * json 请求导入检查 Schema
     */
    public static final String JSON_REQ_IMPORT_GET_SCHEMA = "json_req_import_get_schema.json";

    /**
     * 重复 api 获取请求检查 Schema
     */
    public static final String DUPLICATE_API_GET_SCHEMA = "duplicate_api_get_schema.json";

    /**
     * 标准 api 查询导出请求检查 Schema
     */
    public static final String STANDARD_API_QUERY_EXPORT_SCHEMA = "standard_api_query_export_schema.json";
}
