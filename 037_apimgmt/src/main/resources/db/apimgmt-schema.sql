-- Tables of the apimgmt MyBatis-Plus entities (MariaDB / MySQL).

CREATE TABLE IF NOT EXISTS `api_param_text` (
    `text_id` BIGINT NOT NULL AUTO_INCREMENT,
    `request_text` LONGTEXT,
    `response_text` LONGTEXT,
    `create_by` VARCHAR(255),
    `create_time` DATETIME,
    PRIMARY KEY (`text_id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS `approved_status` (
    `id` BIGINT NOT NULL,
    `name_zh_tw` VARCHAR(255),
    `name_zh_cn` VARCHAR(255),
    `name_en_us` VARCHAR(255),
    `published` TINYINT(1),
    PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS `prd_api_version_mapping` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `build_acct` VARCHAR(255),
    `build_time` DATETIME,
    `isvalid` TINYINT(1),
    `last_update_acct` VARCHAR(255),
    `last_update_time` DATETIME,
    `product_version_id` BIGINT,
    `api_version_id` BIGINT,
    PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS `product` (
    `name` VARCHAR(255) NOT NULL,
    `is_agile` TINYINT(1),
    `product_category` INT,
    `remark` TEXT,
    PRIMARY KEY (`name`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS `product_api_data_name` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `api_data_name_id` BIGINT,
    `product_name` VARCHAR(255),
    `length` INT,
    `precision` INT,
    PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS `product_category` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `name_en_us` VARCHAR(255),
    `name_zh_cn` VARCHAR(255),
    `name_zh_tw` VARCHAR(255),
    PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS `product_version` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `build_acct` VARCHAR(255),
    `build_time` DATETIME,
    `isvalid` TINYINT(1),
    `last_update_acct` VARCHAR(255),
    `last_update_time` DATETIME,
    `version` VARCHAR(255),
    PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS `project` (
    `project_id` BIGINT NOT NULL AUTO_INCREMENT,
    `project_code` VARCHAR(255),
    `project_name` VARCHAR(255),
    `project_remark` TEXT,
    `project_desc` VARCHAR(255),
    `create_by` VARCHAR(255),
    `edit_by` VARCHAR(255),
    `edit_time` DATETIME,
    PRIMARY KEY (`project_id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS `project_version` (
    `project_version_id` BIGINT NOT NULL AUTO_INCREMENT,
    `project_id` BIGINT,
    `project_version_name` VARCHAR(255),
    `remark` TEXT,
    PRIMARY KEY (`project_version_id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS `project_version_relation` (
    `relation_id` BIGINT NOT NULL AUTO_INCREMENT,
    `api_id` BIGINT,
    `project_id` BIGINT,
    `project_version_id` BIGINT,
    `created_by` VARCHAR(255),
    `created_time` DATETIME,
    PRIMARY KEY (`relation_id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS `required_data_name` (
    `id` INT NOT NULL,
    `data_name` VARCHAR(255),
    `msg_type` INT,
    `column_type` VARCHAR(255),
    `paging` TINYINT(1),
    PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS `standard_api` (
    `name` VARCHAR(255),
    `tenant_id` VARCHAR(255),
    `branch` VARCHAR(255),
    `team_id` VARCHAR(255),
    `team_type` VARCHAR(255),
    `design_tenant_id` VARCHAR(255),
    `build_acct` VARCHAR(255),
    `is_batch` TINYINT(1),
    `provider` VARCHAR(255),
    `requester` VARCHAR(255),
    `msg_format` VARCHAR(255),
    `parent_api_name` VARCHAR(255),
    `parent_branch` VARCHAR(255),
    `parent_api_tenant_id` VARCHAR(255),
    `first_applicant` VARCHAR(255),
    `description_zh_cn` TEXT,
    `remark_zh_cn` TEXT,
    `description_zh_tw` TEXT,
    `remark_zh_tw` TEXT,
    `description_en_us` TEXT,
    `remark_en_us` TEXT,
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `build_time` DATETIME,
    `tag_en_us` TEXT,
    `tag_zh_cn` TEXT,
    `tag_zh_tw` TEXT,
    `msg_mdata` TINYINT(1),
    `package_name` VARCHAR(255),
    `group` INT,
    `sync_type` INT,
    `paging` INT,
    `category` BIGINT,
    `project_id` BIGINT,
    `api_extend` LONGTEXT,
    `api_type` VARCHAR(255),
    `protocol` VARCHAR(255),
    `request_method` VARCHAR(255),
    `api_path` VARCHAR(255),
    `text_id` BIGINT,
    `use_product` TEXT,
    `source_product` VARCHAR(255),
    PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS `standard_api_category` (
    `id` BIGINT NOT NULL,
    `name_zh_tw` VARCHAR(255),
    `name_zh_cn` VARCHAR(255),
    `name_en_us` VARCHAR(255),
    PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS `standard_api_data_name` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `api_ver_id` BIGINT,
    `api_ver` VARCHAR(255),
    `column_type` VARCHAR(255),
    `data_type` VARCHAR(255),
    `msg_type` INT,
    `nullable` TINYINT(1),
    `is_required` TINYINT(1),
    `remark_en_us` TEXT,
    `remark_zh_cn` TEXT,
    `remark_zh_tw` TEXT,
    `description_en_us` TEXT,
    `description_zh_cn` TEXT,
    `description_zh_tw` TEXT,
    `list_enum_zh_tw` TEXT,
    `list_enum_zh_cn` TEXT,
    `list_enum_en` TEXT,
    `update_history` TEXT,
    `value` VARCHAR(255),
    `is_datakey` TINYINT(1),
    `is_array` TINYINT(1),
    `can_sort` TINYINT(1),
    `can_filter` TINYINT(1),
    `is_businesskey` TINYINT(1),
    `parent` BIGINT,
    `data_name` VARCHAR(255),
    PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS `standard_api_group` (
    `id` BIGINT NOT NULL,
    `name_zh_tw` VARCHAR(255),
    `name_zh_cn` VARCHAR(255),
    `name_en_us` VARCHAR(255),
    PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS `standard_api_paging` (
    `id` BIGINT NOT NULL,
    `name_zh_tw` VARCHAR(255),
    `name_zh_cn` VARCHAR(255),
    `name_en_us` VARCHAR(255),
    PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS `standard_api_sync_type` (
    `id` BIGINT NOT NULL,
    `name_zh_tw` VARCHAR(255),
    `name_zh_cn` VARCHAR(255),
    `name_en_us` VARCHAR(255),
    PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS `standard_api_version` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `api_id` BIGINT,
    `version` VARCHAR(255),
    `version_num` BIGINT,
    `version_flag` INT,
    `user_id` VARCHAR(255),
    `applicant` VARCHAR(255),
    `approved_status` INT,
    `approved_acct` VARCHAR(255),
    `approved_time` DATETIME,
    `idempotency` TINYINT(1),
    `update_history` TEXT,
    PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS `standard_data_name` (
    `data_name` VARCHAR(255) NOT NULL,
    `approved_acct` VARCHAR(255),
    `approved_status` BIGINT,
    `approved_time` DATETIME,
    `build_acct` VARCHAR(255),
    `build_time` DATETIME,
    `description_zh_tw` TEXT,
    `type_zh_tw` VARCHAR(255),
    `description_zh_cn` TEXT,
    `type_zh_cn` VARCHAR(255),
    `description_en_us` TEXT,
    `type_en_us` VARCHAR(255),
    `last_update_time` DATETIME,
    `tag_zh_cn` TEXT,
    `tag_zh_tw` TEXT,
    `tag_en_us` TEXT,
    `unit_or_default_en_us` VARCHAR(255),
    `unit_or_default_zh_cn` VARCHAR(255),
    `unit_or_default_zh_tw` VARCHAR(255),
    `remark_en_us` TEXT,
    `remark_zh_cn` TEXT,
    `remark_zh_tw` TEXT,
    `dirty` TINYINT(1),
    PRIMARY KEY (`data_name`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS `state_code` (
    `code` VARCHAR(255) NOT NULL,
    `description` TEXT,
    PRIMARY KEY (`code`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS `sync_mdc_fail_data` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `api_ver_id` BIGINT,
    `sync_factory` VARCHAR(255),
    `user_id` VARCHAR(255),
    `create_time` DATETIME,
    PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS `tenant_config` (
    `tenant_id` VARCHAR(255) NOT NULL,
    `skip_review` TINYINT(1),
    `skip_review_data_name` TINYINT(1),
    `view_all_api` TINYINT(1),
    PRIMARY KEY (`tenant_id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS `verify_log` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `api_ver_id` BIGINT,
    `approved_status` BIGINT,
    `verify_acct` VARCHAR(255),
    `comment` TEXT,
    `verify_time` DATETIME,
    PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS `verity_operate` (
    `id` BIGINT NOT NULL AUTO_INCREMENT,
    `name_en_us` VARCHAR(255),
    `name_zh_cn` VARCHAR(255),
    `name_zh_tw` VARCHAR(255),
    PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS `wrong_description` (
    `id` BIGINT NOT NULL,
    `wrong_desc_cht` TEXT,
    `wrong_desc_chs` TEXT,
    `wrong_desc_en` TEXT,
    `solution_cht` TEXT,
    `solution_chs` TEXT,
    `solution_en` TEXT,
    PRIMARY KEY (`id`)
) DEFAULT CHARSET = utf8mb4;

