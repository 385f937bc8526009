-- semc tables (MariaDB); created when missing
CREATE TABLE IF NOT EXISTS `action_function_mapping` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `action_id` VARCHAR(255) NULL,
  `action_name` VARCHAR(255) NULL,
  `function_key` VARCHAR(255) NULL,
  `function_desc` TEXT NULL,
  `function_side` INT NULL,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `semc_biz_obj_auth_rel` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `biz_obj_id` VARCHAR(255) NULL,
  `biz_obj_type` INT NULL,
  `biz_obj_sub_type` INT NULL,
  `auth_id` BIGINT NULL,
  `auth_type` INT NULL,
  `auth_name` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `semc_biz_obj_common_use` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `biz_obj_id` VARCHAR(255) NULL,
  `biz_obj_type` INT NULL,
  `biz_obj_sub_type` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `semc_fine_report` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `name` VARCHAR(255) NULL,
  `url` TEXT NULL,
  `comments` TEXT NULL,
  `folder_id` BIGINT NULL,
  `report_order` INT NULL,
  `user_config_flag` INT NULL,
  `department_config_flag` INT NULL,
  `factory_config_name` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `semc_folder` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `parent_folder_id` BIGINT NULL,
  `level` INT NULL,
  `name` VARCHAR(255) NULL,
  `folder_order` INT NULL,
  `obj_type` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  `create_time` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `semc_import_record` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `file_id` VARCHAR(255) NULL,
  `file_name` VARCHAR(255) NULL,
  `fail_file_id` VARCHAR(255) NULL,
  `fail_file_name` VARCHAR(255) NULL,
  `fail_file_url` TEXT NULL,
  `success_count` INT NULL,
  `fail_count` INT NULL,
  `obj_type` INT NULL,
  `create_user_name` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `semc_import_template` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `data_file_id` VARCHAR(255) NULL,
  `custom_file_id` VARCHAR(255) NULL,
  `bench_file_id` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `semc_todo` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `app_id_code` VARCHAR(255) NULL,
  `app_id` VARCHAR(255) NULL,
  `app_name` VARCHAR(255) NULL,
  `to_do_source` INT NULL,
  `to_do_id` VARCHAR(255) NULL,
  `to_do_url` TEXT NULL,
  `to_do_mobile_url` TEXT NULL,
  `to_do_data` TEXT NULL,
  `account_id` VARCHAR(255) NULL,
  `to_do_user` VARCHAR(255) NULL,
  `is_completed` INT NULL,
  `is_read` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  `mobile_main_title` VARCHAR(255) NULL,
  `mobile_sub_title` VARCHAR(255) NULL,
  `mobile_label` VARCHAR(255) NULL,
  `create_time` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `semc_todo_read` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `app_id_code` VARCHAR(255) NULL,
  `app_id` VARCHAR(255) NULL,
  `to_do_id` VARCHAR(255) NULL,
  `to_do_user` VARCHAR(255) NULL,
  `account_id` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `semc_todo_refresh_set` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `tabs_time` INT NULL,
  `todo_detail_time` INT NULL,
  `is_open` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_background_logo` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `pic_url` TEXT NULL,
  `pic_url_tw` VARCHAR(255) NULL,
  `pic_url_us` VARCHAR(255) NULL,
  `change_time` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `img_type` INT NULL,
  `back_icon` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_company_factory` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `company` VARCHAR(255) NULL,
  `factory` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `app_code` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_customized_menu` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `template_id` BIGINT NULL,
  `menu_icon` VARCHAR(255) NULL,
  `menu_name` VARCHAR(255) NULL,
  `original_name` VARCHAR(255) NULL,
  `menu_name_tw` VARCHAR(255) NULL,
  `menu_type` INT NULL,
  `menu_label_id` BIGINT NULL,
  `menu_label_type` INT NULL,
  `app_code` VARCHAR(255) NULL,
  `work_config` TEXT NULL,
  `menu_level` INT NULL,
  `menu_order` INT NULL,
  `parent_id` BIGINT NULL,
  `parent_name` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_customized_menu_template` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `template_name` VARCHAR(255) NULL,
  `template_name_tw` VARCHAR(255) NULL,
  `template_desc` TEXT NULL,
  `template_status` INT NULL,
  `general_flag` INT NULL,
  `system_menu_flag` INT NULL,
  `create_user_name` VARCHAR(255) NULL,
  `modify_user_name` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_dingtalk_template_rel` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_email_company_mapping` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `company_name` VARCHAR(255) NULL,
  `email_suffix` VARCHAR(255) NULL,
  `corp_id` VARCHAR(255) NULL,
  `corp_secret` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_email_template_rel` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_erp_sso_info` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `ext` TEXT NULL,
  `tenant_id` VARCHAR(255) NULL,
  `base64_encode` INT NULL,
  `call_back_url` TEXT NULL,
  `app_id` VARCHAR(255) NULL,
  `app_token` VARCHAR(255) NULL,
  `code` VARCHAR(255) NULL,
  `name` VARCHAR(255) NULL,
  `protocol_type` INT NULL,
  `cas_server_url` TEXT NULL,
  `user_bind_flag` INT NULL,
  `prefix` VARCHAR(255) NULL,
  `client_location` VARCHAR(255) NULL,
  `suffix` VARCHAR(255) NULL,
  `location_type` INT NULL,
  `app_sid` BIGINT NULL,
  `app_desc` TEXT NULL,
  `app_secret` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_erp_sso_param` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `sso_info_id` BIGINT NULL,
  `tenant_id` VARCHAR(255) NULL,
  `param` TEXT NULL,
  `value` TEXT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_event_tracking` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `tenant_id` VARCHAR(255) NULL,
  `user_id` VARCHAR(255) NULL,
  `tenant_name` VARCHAR(255) NULL,
  `user_name` VARCHAR(255) NULL,
  `source` INT NULL,
  `content` TEXT NULL,
  `event_time` VARCHAR(255) NULL,
  `create_time` VARCHAR(255) NULL,
  `event_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_homepage_label` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `system_flag` INT NULL,
  `label_key` VARCHAR(255) NULL,
  `label_name` VARCHAR(255) NULL,
  `in_pic_url` TEXT NULL,
  `out_pic_url` TEXT NULL,
  `title_cn` VARCHAR(255) NULL,
  `title_tw` VARCHAR(255) NULL,
  `title_us` VARCHAR(255) NULL,
  `sub_title` VARCHAR(255) NULL,
  `valid_status` INT NULL,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_homepage_logo` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `pic_url` TEXT NULL,
  `pic_url_tw` VARCHAR(255) NULL,
  `pic_url_us` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `scene_flag` INT NULL,
  `web_site_addr` VARCHAR(255) NULL,
  `web_site_addr_tw` VARCHAR(255) NULL,
  `web_site_addr_us` VARCHAR(255) NULL,
  `title` VARCHAR(255) NULL,
  `title_tw` VARCHAR(255) NULL,
  `channel` VARCHAR(255) NULL,
  `title_us` VARCHAR(255) NULL,
  `jump_status` INT NULL,
  `jump_status_tw` INT NULL,
  `jump_status_us` INT NULL,
  `language` INT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_job_bench` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `parent_id` BIGINT NULL,
  `need_determine_hidden` TINYINT(1) NULL,
  `lane_list` TEXT NULL,
  `job_list` TEXT NULL,
  `tenant_id` VARCHAR(255) NULL,
  `label_index` INT NULL,
  `name` VARCHAR(255) NULL,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` VARCHAR(255) NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `template_id` BIGINT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_job_bench_custom` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `bench_id` BIGINT NULL,
  `system_id` BIGINT NULL,
  `label_index` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_job_bench_import` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `file_id` VARCHAR(255) NULL,
  `success_count` INT NULL,
  `fail_count` INT NULL,
  `create_user_name` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `create_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_time` DATETIME NULL,
  `del_user_id` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_label_system` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `label_id` BIGINT NULL,
  `tab_flag` VARCHAR(255) NULL,
  `tab_name` VARCHAR(255) NULL,
  `system_name` VARCHAR(255) NULL,
  `middle_system_name` VARCHAR(255) NULL,
  `middle_system_uid` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_label_system_auth` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `auth_id` BIGINT NULL,
  `auth_name` VARCHAR(255) NULL,
  `auth_type` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  `label_id` BIGINT NULL,
  `label_type` INT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_label_system_custom` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `name_zh` VARCHAR(255) NULL,
  `name_us` VARCHAR(255) NULL,
  `icon` VARCHAR(255) NULL,
  `classics_icon` VARCHAR(255) NULL,
  `data_category` INT NULL,
  `link_url` TEXT NULL,
  `link_param` TEXT NULL,
  `show_type` INT NULL,
  `valid_status` INT NULL,
  `remark` TEXT NULL,
  `tenant_id` VARCHAR(255) NULL,
  `create_user_name` VARCHAR(255) NULL,
  `modify_user_name` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_label_system_custom_import` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `file_id` VARCHAR(255) NULL,
  `success_count` INT NULL,
  `fail_count` INT NULL,
  `create_user_name` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `create_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_time` DATETIME NULL,
  `del_user_id` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_label_system_data` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `name` VARCHAR(255) NULL,
  `remark` TEXT NULL,
  `data_category` INT NULL,
  `data_type` INT NULL,
  `app_code` VARCHAR(255) NULL,
  `data_model` INT NULL,
  `work_code` VARCHAR(255) NULL,
  `middle_system_name` VARCHAR(255) NULL,
  `middle_system_uid` VARCHAR(255) NULL,
  `valid_status` INT NULL,
  `rest_url` TEXT NULL,
  `call_back_url` TEXT NULL,
  `is_job` INT NULL,
  `job_link_param` TEXT NULL,
  `tenant_id` VARCHAR(255) NULL,
  `count_code` VARCHAR(255) NULL,
  `count_content_code` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

ALTER TABLE `t_label_system_data` ADD COLUMN IF NOT EXISTS `create_user_name` VARCHAR(255) NULL, ADD COLUMN IF NOT EXISTS `modify_user_name` VARCHAR(255) NULL;

CREATE TABLE IF NOT EXISTS `t_label_system_data_import` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `file_id` VARCHAR(255) NULL,
  `success_count` INT NULL,
  `fail_count` INT NULL,
  `create_user_name` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `create_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_time` DATETIME NULL,
  `del_user_id` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_label_system_pre` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `name` VARCHAR(255) NULL,
  `name_tw` VARCHAR(255) NULL,
  `data_category` INT NULL,
  `data_type` INT NULL,
  `valid_status` INT NULL,
  `is_enable_true` INT NULL,
  `is_use_data` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  `create_user_name` VARCHAR(255) NULL,
  `modify_user_name` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_label_system_source` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `data_id` BIGINT NULL,
  `system_id` BIGINT NULL,
  `component_source` INT NULL,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_manage_menu` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `menu_key` VARCHAR(255) NULL,
  `menu_type` INT NULL,
  `menu_name_cn` VARCHAR(255) NULL,
  `menu_name_tw` VARCHAR(255) NULL,
  `menu_name_us` VARCHAR(255) NULL,
  `parent_id` BIGINT NULL,
  `parent_menu_key` VARCHAR(255) NULL,
  `menu_icon` VARCHAR(255) NULL,
  `route_title` VARCHAR(255) NULL,
  `route_key` VARCHAR(255) NULL,
  `route_path` VARCHAR(255) NULL,
  `route_redirect` VARCHAR(255) NULL,
  `open_type` INT NULL,
  `extend_params` VARCHAR(255) NULL,
  `outside_link_url` TEXT NULL,
  `menu_sort` INT NULL,
  `cached_flag` INT NULL,
  `visible_flag` INT NULL,
  `second_page_flag` INT NULL,
  `disabled_flag` INT NULL,
  `belonging_environment_flag` INT NULL,
  `belonging_users` VARCHAR(255) NULL,
  `remark` TEXT NULL,
  `extend_field_one` VARCHAR(255) NULL,
  `extend_field_two` VARCHAR(255) NULL,
  `extend_field_third` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `version` VARCHAR(255) NULL,
  `only_pre_area` INT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_manage_menu_auth` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `menu_key` VARCHAR(255) NULL,
  `all_menu_auth_flag` INT NULL,
  `auth_id` BIGINT NULL,
  `auth_name` VARCHAR(255) NULL,
  `auth_type` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_message_black_white` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_message_channel` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `channel_flag` VARCHAR(255) NULL,
  `channel_level` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_message_channel_base` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `channel_key` VARCHAR(255) NULL,
  `channel_value` TEXT NULL,
  `channel_value_tw` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_message_channel_template` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `event_id` VARCHAR(255) NULL,
  `remark` TEXT NULL,
  `valid_status` INT NULL,
  `channel_flag` VARCHAR(255) NULL,
  `parent_id` BIGINT NULL,
  `tenant_id` VARCHAR(255) NULL,
  `modify_user_name` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_mobile_applicaton_column` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `parent_id` BIGINT NULL,
  `name` VARCHAR(255) NULL,
  `status` INT NULL,
  `order_id` VARCHAR(255) NULL,
  `custom_application_id` BIGINT NULL,
  `tenant_id` VARCHAR(255) NULL,
  `is_name_show` INT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_mobile_datasource_auth` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `auth_id` VARCHAR(255) NULL,
  `auth_sid` BIGINT NULL,
  `auth_name` VARCHAR(255) NULL,
  `auth_type` INT NULL,
  `datasource_id` BIGINT NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_mobile_datasource_classification` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `classification_name` VARCHAR(255) NULL,
  `priority` INT NULL,
  `classification_description` VARCHAR(255) NULL,
  `default_flag` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_mobile_datasource_info` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `name` VARCHAR(255) NULL,
  `icon` VARCHAR(255) NULL,
  `icon_type` INT NULL,
  `application_primary_id` VARCHAR(255) NULL,
  `application_source` INT NULL,
  `type` INT NULL,
  `classification_id` BIGINT NULL,
  `status` INT NULL,
  `remarks` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `call_back_url` TEXT NULL,
  `is_job` INT NULL,
  `work_code` VARCHAR(255) NULL,
  `create_user_name` VARCHAR(255) NULL,
  `modify_user_name` VARCHAR(255) NULL,
  `application_config` TEXT NULL,
  `special_sign` INT NULL,
  `iam_application_id` VARCHAR(255) NULL,
  `iam_module_id` VARCHAR(255) NULL,
  `iam_work_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_mobile_datasource_preset` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `module_name` VARCHAR(255) NULL,
  `job_name` VARCHAR(255) NULL,
  `icon` VARCHAR(255) NULL,
  `classification_name` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `application_config` TEXT NULL,
  `special_sign` INT NULL,
  `iam_application_id` VARCHAR(255) NULL,
  `iam_module_id` VARCHAR(255) NULL,
  `iam_work_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_mobile_label_system_pre` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `name` VARCHAR(255) NULL,
  `data_category` INT NULL,
  `valid_status` INT NULL,
  `is_enable_true` INT NULL,
  `is_use_data` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  `create_user_name` VARCHAR(255) NULL,
  `modify_user_name` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_mobile_portal_info` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `default_flag` INT NULL,
  `portal_type` INT NULL,
  `title` VARCHAR(255) NULL,
  `bg_color` VARCHAR(255) NULL,
  `name` VARCHAR(255) NULL,
  `portal_content` TEXT NULL,
  `portal_desc` TEXT NULL,
  `status` INT NULL,
  `portal_img_id` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `create_user_name` VARCHAR(255) NULL,
  `modify_user_name` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_mobile_portal_info_auth` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `auth_id` BIGINT NULL,
  `auth_name` VARCHAR(255) NULL,
  `auth_type` INT NULL,
  `mobile_portal_id` BIGINT NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_mobile_portal_info_content` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `parent_id` BIGINT NULL,
  `mobile_portal_id` BIGINT NULL,
  `content_uuid` VARCHAR(255) NULL,
  `content_id` BIGINT NULL,
  `content_type` INT NULL,
  `content_name` VARCHAR(255) NULL,
  `icon_type` INT NULL,
  `content_icon` VARCHAR(255) NULL,
  `icon_url` TEXT NULL,
  `content_attr` VARCHAR(255) NULL,
  `jump_type` INT NULL,
  `jump_target` VARCHAR(255) NULL,
  `is_name_show` INT NULL,
  `interaction_type` INT NULL,
  `custom_type` INT NULL,
  `column_num` INT NULL,
  `line_num` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  `custom_application_id` BIGINT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_mobile_portal_info_use` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_mobile_portal_preview` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `default_flag` INT NULL,
  `mobile_portal_id` BIGINT NULL,
  `name` VARCHAR(255) NULL,
  `portal_type` INT NULL,
  `title` VARCHAR(255) NULL,
  `bg_color` VARCHAR(255) NULL,
  `portal_desc` TEXT NULL,
  `status` INT NULL,
  `portal_img_id` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `create_user_name` VARCHAR(255) NULL,
  `end_time` DATETIME NULL,
  `modify_user_name` VARCHAR(255) NULL,
  `portal_content_list` TEXT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_mobile_portal_type_use` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `portal_type` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_mobile_sso_info` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `app_code` VARCHAR(255) NULL,
  `app_name` VARCHAR(255) NULL,
  `app_desc` TEXT NULL,
  `user_bind_flag` INT NULL,
  `call_back_url` TEXT NULL,
  `app_token` VARCHAR(255) NULL,
  `app_sid` BIGINT NULL,
  `app_id` VARCHAR(255) NULL,
  `app_secret` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_mobile_start_set` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `pic_id` VARCHAR(255) NULL,
  `pic_url` TEXT NULL,
  `pic_url_tw` VARCHAR(255) NULL,
  `pic_url_us` VARCHAR(255) NULL,
  `pic_local_id` VARCHAR(255) NULL,
  `change_time` VARCHAR(255) NULL,
  `img_type` INT NULL,
  `device_type` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_news` (
  `ID` BIGINT NOT NULL AUTO_INCREMENT,
  `app_name` VARCHAR(255) NULL,
  `news_source` INT NULL,
  `news_title` VARCHAR(255) NULL,
  `external_news_id` VARCHAR(255) NULL,
  `news_url` TEXT NULL,
  `publisher_name` VARCHAR(255) NULL,
  `publish_time` DATETIME NULL,
  `news_user` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `is_read` INT NULL,
  PRIMARY KEY (`ID`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_news_announcement` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `news_title` VARCHAR(255) NULL,
  `news_status` INT NULL,
  `news_effective_flag` INT NULL,
  `news_effective_time` VARCHAR(255) NULL,
  `news_end_time` VARCHAR(255) NULL,
  `news_type_id` BIGINT NULL,
  `news_type_path` VARCHAR(255) NULL,
  `summary` VARCHAR(255) NULL,
  `news_channel` INT NULL,
  `default_image_icon` VARCHAR(255) NULL,
  `cover_image_id` VARCHAR(255) NULL,
  `topped_flag` INT NULL,
  `topped_time` VARCHAR(255) NULL,
  `modified_flag` INT NULL,
  `notice_flag` INT NULL,
  `already_notice_flag` INT NULL,
  `news_content` TEXT NULL,
  `file_id` VARCHAR(255) NULL,
  `read_count` INT NULL,
  `like_count` INT NULL,
  `favorite_count` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  `third_news_id` VARCHAR(255) NULL,
  `third_app_id` VARCHAR(255) NULL,
  `third_app_code` VARCHAR(255) NULL,
  `third_app_type` INT NULL,
  `third_img_url` TEXT NULL,
  `third_url` TEXT NULL,
  `third_user_ids` VARCHAR(255) NULL,
  `news_source` INT NULL,
  `third_news_html` VARCHAR(255) NULL,
  `publish_type` INT NULL,
  `publish_id` VARCHAR(255) NULL,
  `publish_name` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_news_announcement_auth` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `news_id` BIGINT NULL,
  `news_type_id` BIGINT NULL,
  `all_auth_flag` INT NULL,
  `auth_id` BIGINT NULL,
  `auth_biz_id` VARCHAR(255) NULL,
  `auth_name` VARCHAR(255) NULL,
  `auth_type` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  `create_tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_news_announcement_favorite` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `news_id` BIGINT NULL,
  `third_news_id` VARCHAR(255) NULL,
  `third_app_id` VARCHAR(255) NULL,
  `third_app_code` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `create_user_sid` BIGINT NULL,
  `create_user_name` VARCHAR(255) NULL,
  `third_user_id` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `create_time` DATETIME NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `modify_time` DATETIME NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_news_announcement_like` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `news_id` BIGINT NULL,
  `third_news_id` VARCHAR(255) NULL,
  `third_app_id` VARCHAR(255) NULL,
  `third_app_code` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `create_user_sid` BIGINT NULL,
  `create_user_name` VARCHAR(255) NULL,
  `third_user_id` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `create_time` DATETIME NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `modify_time` DATETIME NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_news_announcement_read` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `news_id` BIGINT NULL,
  `third_news_id` VARCHAR(255) NULL,
  `third_app_code` VARCHAR(255) NULL,
  `third_app_id` VARCHAR(255) NULL,
  `create_user_sid` BIGINT NULL,
  `create_user_name` VARCHAR(255) NULL,
  `third_user_id` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_news_announcement_type` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `name` VARCHAR(255) NULL,
  `name_tw` VARCHAR(255) NULL,
  `level` INT NULL,
  `sort` INT NULL,
  `news_count` INT NULL,
  `published_news_count` INT NULL,
  `parent_id` BIGINT NULL,
  `description` VARCHAR(255) NULL,
  `description_tw` VARCHAR(255) NULL,
  `default_flag` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_news_announcement_type_auth` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `auth_id` BIGINT NULL,
  `auth_name` VARCHAR(255) NULL,
  `auth_type` INT NULL,
  `all_news_type_flag` INT NULL,
  `news_type_id` BIGINT NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_notice` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `app_name` VARCHAR(255) NULL,
  `external_notice_id` VARCHAR(255) NULL,
  `notice_source` INT NULL,
  `notice_title` VARCHAR(255) NULL,
  `notice_url` TEXT NULL,
  `publisher_name` VARCHAR(255) NULL,
  `publish_time` DATETIME NULL,
  `notice_user` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `is_read` INT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_platform_config` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_platform_init_config` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_portal_count_day` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_portal_count_month` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `data_year` VARCHAR(255) NULL,
  `data_month` VARCHAR(255) NULL,
  `mini_count` INT NULL,
  `class_count` INT NULL,
  `day_num` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  `tenant_name` VARCHAR(255) NULL,
  `create_user_name` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_portal_info` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `parent_id` BIGINT NULL,
  `template_id` BIGINT NULL,
  `default_flag` INT NULL,
  `name` VARCHAR(255) NULL,
  `portal_desc` TEXT NULL,
  `menu_template_id` BIGINT NULL,
  `status` INT NULL,
  `portal_content` TEXT NULL,
  `portal_img_id` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `create_user_name` VARCHAR(255) NULL,
  `modify_user_name` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_portal_info_auth` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `auth_id` BIGINT NULL,
  `auth_name` VARCHAR(255) NULL,
  `auth_type` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  `portal_id` BIGINT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_portal_info_content` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `portal_id` BIGINT NULL,
  `content_id` BIGINT NULL,
  `content_type` INT NULL,
  `content_name` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `content_uuid` VARCHAR(255) NULL,
  `is_name_show` INT NULL,
  `data_type` INT NULL,
  `content_attr` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_portal_info_use` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `portal_id` BIGINT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_portal_knowledge_application` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `knowledge_id` VARCHAR(255) NULL,
  `application_id` VARCHAR(255) NULL,
  `app_primary_id` VARCHAR(255) NULL,
  `is_enable` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  `modify_user_name` VARCHAR(255) NULL,
  `create_user_name` VARCHAR(255) NULL,
  `application_source` INT NULL,
  `application_type` INT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_portal_layout` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `label_id` BIGINT NULL,
  `label_index` INT NULL,
  `default_flag` INT NULL,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_portal_layout_custom` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `label_id` BIGINT NULL,
  `label_index` INT NULL,
  `label_type` INT NULL,
  `default_flag` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_read_advertisement` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `advertisement_id` BIGINT NULL,
  `advertisement_title` VARCHAR(255) NULL,
  `importance_flag` INT NULL,
  `read_count` INT NULL,
  `read_date` VARCHAR(255) NULL,
  `read_time` VARCHAR(255) NULL,
  `first_read_platform` VARCHAR(255) NULL,
  `create_user_name` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_report` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_sms_template_rel` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_sync_job_history` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `app_id` VARCHAR(255) NULL,
  `sync_type` INT NULL,
  `content` TEXT NULL,
  `create_time` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_sync_job_info` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `job_code` VARCHAR(255) NULL,
  `account_id` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(64) NULL,
  `app_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_sync_to_do_record` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `app_id` VARCHAR(255) NULL,
  `data_model` INT NULL,
  `req_json` TEXT NULL,
  `sync_type` INT NULL,
  `sync_status` INT NULL,
  `to_do_id` VARCHAR(255) NULL,
  `resp_json` TEXT NULL,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_template_bench` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `lane_list` TEXT NULL,
  `job_list` TEXT NULL,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` VARCHAR(255) NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `name` VARCHAR(255) NULL,
  `parent_id` BIGINT NULL,
  `template_id` BIGINT NULL,
  `label_index` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_template_bench_custom` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `bench_id` BIGINT NULL,
  `system_id` BIGINT NULL,
  `label_index` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_template_bench_import` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `file_id` VARCHAR(255) NULL,
  `success_count` INT NULL,
  `fail_count` INT NULL,
  `create_user_name` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `create_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_time` DATETIME NULL,
  `del_user_id` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_template_info` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `content_id` BIGINT NULL,
  `default_flag` INT NULL,
  `template_no` VARCHAR(255) NULL,
  `template_sort` INT NULL,
  `template_name` VARCHAR(255) NULL,
  `template_desc` TEXT NULL,
  `status` INT NULL,
  `template_type` INT NULL,
  `sub_type` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  `create_user_name` VARCHAR(255) NULL,
  `modify_user_name` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_template_info_tenant` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `template_id` BIGINT NULL,
  `sub_user_id` VARCHAR(255) NULL,
  `select_type` INT NULL,
  `group_tenant_id` VARCHAR(255) NULL,
  `sub_tenant_name` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_template_portal_info` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `template_id` BIGINT NULL,
  `default_flag` INT NULL,
  `name` VARCHAR(255) NULL,
  `portal_desc` TEXT NULL,
  `menu_template_id` BIGINT NULL,
  `status` INT NULL,
  `portal_content` TEXT NULL,
  `portal_img_id` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `create_user_name` VARCHAR(255) NULL,
  `modify_user_name` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_template_portal_info_content` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `portal_id` BIGINT NULL,
  `content_id` BIGINT NULL,
  `content_type` INT NULL,
  `content_name` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `content_uuid` VARCHAR(255) NULL,
  `is_name_show` INT NULL,
  `data_type` INT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_template_system_custom` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `name_zh` VARCHAR(255) NULL,
  `name_us` VARCHAR(255) NULL,
  `icon` VARCHAR(255) NULL,
  `classics_icon` VARCHAR(255) NULL,
  `data_category` INT NULL,
  `show_type` INT NULL,
  `valid_status` INT NULL,
  `remark` TEXT NULL,
  `tenant_id` VARCHAR(255) NULL,
  `create_user_name` VARCHAR(255) NULL,
  `modify_user_name` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_template_system_custom_import` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `file_id` VARCHAR(255) NULL,
  `success_count` INT NULL,
  `fail_count` INT NULL,
  `create_user_name` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `create_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_time` DATETIME NULL,
  `del_user_id` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_template_system_data` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `name` VARCHAR(255) NULL,
  `remark` TEXT NULL,
  `data_category` INT NULL,
  `data_type` INT NULL,
  `app_code` VARCHAR(255) NULL,
  `data_model` INT NULL,
  `work_code` VARCHAR(255) NULL,
  `middle_system_name` VARCHAR(255) NULL,
  `middle_system_uid` VARCHAR(255) NULL,
  `valid_status` INT NULL,
  `rest_url` TEXT NULL,
  `call_back_url` TEXT NULL,
  `is_job` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  `count_code` VARCHAR(255) NULL,
  `count_content_code` VARCHAR(255) NULL,
  `create_user_name` VARCHAR(255) NULL,
  `modify_user_name` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_template_system_data_import` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_template_system_pre` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `name` VARCHAR(255) NULL,
  `data_category` INT NULL,
  `valid_status` INT NULL,
  `is_enable_true` INT NULL,
  `is_use_data` INT NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `modify_user_name` VARCHAR(255) NULL,
  `data_type` INT NULL,
  `create_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `create_user_name` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_template_system_source` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `data_id` BIGINT NULL,
  `system_id` BIGINT NULL,
  `component_source` INT NULL,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_template_tenant_group` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `name` VARCHAR(255) NULL,
  `valid_status` INT NULL,
  `sub_user_id` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `create_user_name` VARCHAR(255) NULL,
  `modify_user_name` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_template_tenant_group_item` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_template_user_mapping` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `app_code` VARCHAR(255) NULL,
  `sub_user_id` VARCHAR(255) NULL,
  `sub_user_name` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `create_user_name` VARCHAR(255) NULL,
  `modify_user_name` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_template_user_tenant` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `mapping_id` BIGINT NULL,
  `sub_tenant_id` VARCHAR(255) NULL,
  `sub_tenant_name` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `create_user_name` VARCHAR(255) NULL,
  `modify_user_name` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_tenant_attribute_def` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `attribute_name` VARCHAR(255) NULL,
  `required` VARCHAR(255) NULL,
  `data_type` INT NULL,
  `default_value` TEXT NULL,
  `attribute_code` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_tenant_attribute_value` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `int_value` INT NULL,
  `varchar_value` TEXT NULL,
  `text_value` TEXT NULL,
  `datetime_value` DATETIME NULL,
  `decimal_value` DOUBLE NULL,
  `boolean_value` TINYINT(1) NULL,
  `tenant_id` VARCHAR(64) NULL,
  `attribute_id` BIGINT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_third_job_config` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `app_primary_id` VARCHAR(255) NULL,
  `app_code` VARCHAR(255) NULL,
  `application_app_id` VARCHAR(255) NULL,
  `app_source` INT NULL,
  `config_desc` TEXT NULL,
  `data_get_type` INT NULL,
  `app_access_model` INT NULL,
  `middle_system_name` VARCHAR(255) NULL,
  `middle_system_uid` VARCHAR(255) NULL,
  `domain` VARCHAR(255) NULL,
  `valid_status` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_third_message_config` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `app_primary_id` VARCHAR(255) NULL,
  `app_code` VARCHAR(255) NULL,
  `app_source` INT NULL,
  `application_app_id` VARCHAR(255) NULL,
  `config_desc` TEXT NULL,
  `data_get_type` INT NULL,
  `pull_period` INT NULL,
  `app_access_model` INT NULL,
  `middle_system_name` VARCHAR(255) NULL,
  `middle_system_uid` VARCHAR(255) NULL,
  `domain` VARCHAR(255) NULL,
  `valid_status` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_third_message_info` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `message_app_code` VARCHAR(255) NULL,
  `message_app_id` VARCHAR(255) NULL,
  `message_id` VARCHAR(255) NULL,
  `message_owner` VARCHAR(255) NULL,
  `message_title` VARCHAR(255) NULL,
  `message_content` TEXT NULL,
  `message_url` TEXT NULL,
  `message_publish_time` VARCHAR(255) NULL,
  `account_id` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_third_message_read_info` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `message_id` VARCHAR(255) NULL,
  `message_app_id` VARCHAR(255) NULL,
  `message_app_code` VARCHAR(255) NULL,
  `read_user` VARCHAR(255) NULL,
  `read_source_user` VARCHAR(255) NULL,
  `create_time` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_third_sso_info` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `app_code` VARCHAR(255) NULL,
  `app_name` VARCHAR(255) NULL,
  `app_desc` TEXT NULL,
  `call_back_url` TEXT NULL,
  `logo_image_url` TEXT NULL,
  `app_token` VARCHAR(255) NULL,
  `app_sid` BIGINT NULL,
  `app_id` VARCHAR(255) NULL,
  `app_secret` VARCHAR(255) NULL,
  `user_bind_flag` INT NULL,
  `valid_status` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  `extend` VARCHAR(255) NULL,
  `protocol_type` INT NULL,
  `cas_server_url` TEXT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_third_todo_config` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `app_primary_id` VARCHAR(255) NULL,
  `app_code` VARCHAR(255) NULL,
  `application_app_id` VARCHAR(255) NULL,
  `app_source` INT NULL,
  `config_desc` TEXT NULL,
  `data_get_type` INT NULL,
  `pull_period` INT NULL,
  `app_access_model` INT NULL,
  `middle_system_name` VARCHAR(255) NULL,
  `middle_system_uid` VARCHAR(255) NULL,
  `domain` VARCHAR(255) NULL,
  `valid_status` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_todo_field` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `to_do_user` VARCHAR(255) NULL,
  `display_order` INT NULL,
  `display_name` VARCHAR(255) NULL,
  `binding_data_key` VARCHAR(255) NULL,
  `app_id` VARCHAR(255) NULL,
  `app_name` VARCHAR(255) NULL,
  `create_time` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_topic_preset` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `topic_preset_id` VARCHAR(255) NULL,
  `preset_content` TEXT NULL,
  `title` VARCHAR(255) NULL,
  `company_menu_id` VARCHAR(255) NULL,
  `custom_pic_id` VARCHAR(255) NULL,
  `tenant_id` VARCHAR(255) NULL,
  `type` INT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_upgrade_read_detail` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `t_wecom_template_rel` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `tenant_id` VARCHAR(64) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `tenant_portal_record` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `portal_type` INT NULL,
  `use_latest_flag` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `user_portal_record` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `portal_type` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  `tenant_sid` BIGINT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

ALTER TABLE `t_erp_sso_info` ADD COLUMN IF NOT EXISTS `valid_status` INT NULL;

CREATE TABLE IF NOT EXISTS `preinstalled_application` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `application_code` VARCHAR(255) NULL,
  `application_name` VARCHAR(255) NULL,
  `application_description` TEXT NULL,
  `application_type` VARCHAR(255) NULL,
  `system_type` INT NULL,
  `app_token` VARCHAR(255) NULL,
  `app_sid` BIGINT NULL,
  `app_id` VARCHAR(255) NULL,
  `app_secret` VARCHAR(255) NULL,
  `digi_goods_code` VARCHAR(255) NULL,
  `product_code` VARCHAR(255) NULL,
  `application_config` TEXT NULL,
  `user_bind_flag` INT NULL,
  `status` VARCHAR(255) NULL,
  `protocol_type` INT NULL,
  `cas_server_url` TEXT NULL,
  `need_auth_code_flag` INT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `preinstalled_application_instance` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `create_time` VARCHAR(255) NULL,
  `modify_time` VARCHAR(255) NULL,
  `create_user_id` VARCHAR(255) NULL,
  `modify_user_id` VARCHAR(255) NULL,
  `del_time` DATETIME NULL,
  `del_flag` INT NULL DEFAULT 0,
  `del_user_id` VARCHAR(255) NULL,
  `preinstalled_application_id` BIGINT NULL,
  `application_ext_config` TEXT NULL,
  `app_sid` BIGINT NULL,
  `app_id` VARCHAR(255) NULL,
  `app_secret` VARCHAR(255) NULL,
  `user_bind_flag` INT NULL,
  `link_display_flag` INT NULL,
  `status` INT NULL,
  `tenant_id` VARCHAR(255) NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

ALTER TABLE `t_sync_job_info` ADD COLUMN IF NOT EXISTS `app_id` VARCHAR(255) NULL;
