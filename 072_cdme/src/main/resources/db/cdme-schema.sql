CREATE TABLE IF NOT EXISTS sd_monitor_rule (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    rule_id VARCHAR(64) NOT NULL,
    tenant_id VARCHAR(64) NOT NULL,
    eoc_company_id VARCHAR(64),
    eoc_site_id VARCHAR(64),
    eoc_region_id VARCHAR(64),
    product_name VARCHAR(128),
    category VARCHAR(64),
    monitor_type VARCHAR(64),
    action_type VARCHAR(64),
    action_id VARCHAR(128),
    monitor_action_id VARCHAR(128),
    trigger_id VARCHAR(64),
    monitor_rule LONGTEXT,
    is_enable VARCHAR(8),
    page_size INT,
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_rule (rule_id, tenant_id)
);

CREATE TABLE IF NOT EXISTS sd_monitor_rule_cdc (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    rule_id VARCHAR(64) NOT NULL,
    tenant_id VARCHAR(64) NOT NULL,
    tenant_sid VARCHAR(64),
    eoc_company_id VARCHAR(64),
    eoc_site_id VARCHAR(64),
    product_name VARCHAR(128),
    category VARCHAR(64),
    action_type VARCHAR(64),
    action_id VARCHAR(128),
    action_params LONGTEXT,
    db_name VARCHAR(128),
    table_name VARCHAR(255),
    change_type VARCHAR(32),
    change_fields LONGTEXT,
    filter_condition LONGTEXT,
    conversion_filter_condition LONGTEXT,
    valid VARCHAR(16),
    start_time DATETIME,
    create_time DATETIME,
    KEY idx_rule_cdc (tenant_id, table_name, change_type)
);

CREATE TABLE IF NOT EXISTS sd_monitor_trigger (
    kid BIGINT AUTO_INCREMENT PRIMARY KEY,
    id VARCHAR(64) NOT NULL,
    rule_id VARCHAR(64),
    tenant_id VARCHAR(64),
    trigger_param LONGTEXT,
    last_monitor_time DATETIME(3),
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_trigger (id)
);

CREATE TABLE IF NOT EXISTS sd_monitor_trigger_ins (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    trigger_id VARCHAR(64) NOT NULL,
    eoc_company_id VARCHAR(64),
    eoc_site_id VARCHAR(64),
    last_monitor_time DATETIME(3),
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_trigger_ins (trigger_id)
);

CREATE TABLE IF NOT EXISTS sd_monitor_dup (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    tenant_id VARCHAR(64),
    rule_id VARCHAR(64),
    eoc_company_id VARCHAR(64),
    eoc_site_id VARCHAR(64),
    product_name VARCHAR(128),
    dup_data LONGTEXT,
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_dup (rule_id, tenant_id)
);

CREATE TABLE IF NOT EXISTS sd_monitor_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    rule_id VARCHAR(64),
    tenant_id VARCHAR(64),
    eoc_company_id VARCHAR(64),
    eoc_site_id VARCHAR(64),
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_record (rule_id, tenant_id)
);

CREATE TABLE IF NOT EXISTS sd_monitor_opt_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    tenant_id VARCHAR(64),
    rule_id VARCHAR(64),
    eoc_company_id VARCHAR(64),
    eoc_site_id VARCHAR(64),
    opt_type VARCHAR(64),
    opt_content LONGTEXT,
    status INT,
    create_time DATETIME
);

CREATE TABLE IF NOT EXISTS sd_monitor_dead_letter (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    message LONGTEXT,
    create_time DATETIME
);

CREATE TABLE IF NOT EXISTS sd_monitor_cdc_topic_route (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    topic_name VARCHAR(128),
    consumer_group VARCHAR(128),
    tenant_id VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS sd_mqtt_server_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    business_sources VARCHAR(128),
    zone VARCHAR(64),
    cluster_group VARCHAR(64),
    server_host VARCHAR(255),
    username VARCHAR(128),
    pwd VARCHAR(128),
    client_id VARCHAR(128),
    ops INT,
    is_deleted INT DEFAULT 0
);
