-- Dictionaries, state codes and check texts of apimgmt; rows that exist are kept.
INSERT IGNORE INTO `approved_status` (`id`, `name_zh_tw`, `name_zh_cn`, `name_en_us`, `published`) VALUES
 (1, '草稿', '草稿', 'Draft', 0),
 (2, '審核中', '审核中', 'Under review', 0),
 (3, '開發中', '开发中', 'Developing', 1),
 (4, '已確認', '已确认', 'Confirmed', 1),
 (5, '已停用', '已停用', 'Deactivated', 1);

INSERT IGNORE INTO `standard_api_sync_type` (`id`, `name_zh_tw`, `name_zh_cn`, `name_en_us`) VALUES
 (1, '同步', '同步', 'sync'),
 (2, '全異步', '全异步', 'fasync');

INSERT IGNORE INTO `standard_api_paging` (`id`, `name_zh_tw`, `name_zh_cn`, `name_en_us`) VALUES
 (1, '不分頁', '不分页', 'No paging'),
 (2, '分頁', '分页', 'Paging');

INSERT IGNORE INTO `standard_api_group` (`id`, `name_zh_tw`, `name_zh_cn`, `name_en_us`) VALUES
 (1, '基礎資料', '基础资料', 'Master data'),
 (2, '單據', '单据', 'Document'),
 (3, '報表', '报表', 'Report');

INSERT IGNORE INTO `standard_api_category` (`id`, `name_zh_tw`, `name_zh_cn`, `name_en_us`) VALUES
 (1, '查詢', '查询', 'Query'),
 (2, '新增', '新增', 'Create'),
 (3, '修改', '修改', 'Update'),
 (4, '刪除', '删除', 'Delete'),
 (5, '處理', '处理', 'Process');

INSERT IGNORE INTO `project` (`project_id`, `project_code`, `project_name`, `project_desc`) VALUES
 (1, 'Athena', 'Athena', 'Athena');

INSERT IGNORE INTO `state_code` (`code`, `description`) VALUES
 ('000', '成功'),
 ('100', 'JSON語法錯誤'),
 ('101', 'JSON格式錯誤'),
 ('102', 'JSON內容不可為空'),
 ('103', '接口規格格式錯誤'),
 ('104', '匯入的接口已存在'),
 ('201', '匯入的接口不存在'),
 ('202', '找不到團隊'),
 ('205', '無法取得租戶資訊'),
 ('206', '服務連線失敗'),
 ('999', '未預期的錯誤');

INSERT IGNORE INTO `wrong_description` (`id`, `wrong_desc_cht`, `wrong_desc_chs`, `wrong_desc_en`, `solution_cht`, `solution_chs`, `solution_en`) VALUES
 (1, 'API名稱未填寫', 'API名称未填写', 'API name is missing', '請填寫API名稱', '请填写API名称', 'Fill in the API name'),
 (2, 'API名稱格式錯誤', 'API名称格式错误', 'API name is malformed', 'API名稱須為以點分隔的小寫英數字', 'API名称须为以点分隔的小写英数字', 'Use dot-separated lower-case words'),
 (3, 'API說明未填寫', 'API说明未填写', 'API description is missing', '請填寫API說明', '请填写API说明', 'Fill in the description'),
 (5, 'API版本未填寫', 'API版本未填写', 'API version is missing', '請填寫API版本', '请填写API版本', 'Fill in the version'),
 (6, 'API版本格式錯誤', 'API版本格式错误', 'API version is malformed', '版本須為兩段數字, 例如 1.0', '版本须为两段数字, 例如 1.0', 'Use two numbers, e.g. 1.0'),
 (12, '請求方未填寫', '请求方未填写', 'Requester is missing', '請填寫請求方', '请填写请求方', 'Fill in the requester'),
 (13, '提供方未填寫', '提供方未填写', 'Provider is missing', '請填寫提供方', '请填写提供方', 'Fill in the provider'),
 (15, '非查詢API不可為批次作業', '非查询API不可为批次作业', 'Only .get APIs may be batch', '請取消批次作業', '请取消批次作业', 'Clear the batch flag'),
 (23, '備註未填寫', '备注未填写', 'Remark is missing', '請填寫繁中或簡中備註', '请填写繁中或简中备注', 'Fill in a Chinese remark'),
 (24, '欄位類型錯誤', '栏位类型错误', 'Column type is invalid', '請填寫正確的欄位類型', '请填写正确的栏位类型', 'Use a valid column type'),
 (25, '找不到父階層欄位', '找不到父阶层栏位', 'Parent field not found', '請確認父階層欄位', '请确认父阶层栏位', 'Check the parent field'),
 (27, '欄位名稱未填寫', '栏位名称未填写', 'Data name is missing', '請填寫欄位名稱', '请填写栏位名称', 'Fill in the data name'),
 (28, '欄位名稱重複', '栏位名称重复', 'Data name is duplicated', '同一階層的欄位名稱不可重複', '同一阶层的栏位名称不可重复', 'Use unique names per level'),
 (29, '資料類型錯誤或未填寫', '资料类型错误或未填写', 'Data type is missing or invalid', '請填寫 string、numeric、date、datetime、boolean 或 object', '请填写 string、numeric、date、datetime、boolean 或 object', 'Use string, numeric, date, datetime, boolean or object'),
 (31, '欄位說明未填寫', '栏位说明未填写', 'Data description is missing', '請填寫欄位說明', '请填写栏位说明', 'Fill in the description'),
 (33, '產品名稱不存在', '产品名称不存在', 'Product name is unknown', '請填寫已登錄的產品', '请填写已登录的产品', 'Use a registered product'),
 (34, '長度/精度格式錯誤', '长度/精度格式错误', 'Length/precision is malformed', 'string 填長度, numeric 填 長度,精度', 'string 填长度, numeric 填 长度,精度', 'Use length, or length,precision for numeric'),
 (36, '此資料類型不可填寫長度/精度', '此资料类型不可填写长度/精度', 'This data type takes no length', '請清空長度/精度', '请清空长度/精度', 'Clear the length');
