CREATE TABLE IF NOT EXISTS schedule_define (
    id          BIGINT AUTO_INCREMENT PRIMARY KEY,
    instance_id VARCHAR(64)  NOT NULL,
    rule_id     VARCHAR(128) NOT NULL,
    tenant_id   VARCHAR(64),
    action_id   VARCHAR(128),
    triggers    TEXT,
    caller      VARCHAR(64),
    valid       INT,
    KEY idx_schedule_define_rule (rule_id),
    KEY idx_schedule_define_instance (instance_id)
);

CREATE TABLE IF NOT EXISTS schedule_log (
    id           BIGINT AUTO_INCREMENT PRIMARY KEY,
    schedule_id  VARCHAR(64) NOT NULL,
    create_time  DATETIME,
    execute_time DATETIME,
    status       INT,
    caller       VARCHAR(64),
    call_type    INT
);
