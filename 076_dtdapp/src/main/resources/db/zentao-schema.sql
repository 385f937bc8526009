-- the Zentao tables that dtdapp reads (ztdata.spring.datasource), for a local Zentao database: only the columns it uses

create table if not exists `zt_dept` (
    `id` int auto_increment not null,
    `name` varchar(60) not null default '',
    `parent` int not null default 0,
    `path` varchar(255) not null default '',
    `grade` tinyint not null default 0,
    `order` int not null default 0,
    primary key (`id`)
);

create table if not exists `zt_user` (
    `id` int auto_increment not null,
    `dept` int not null default 0,
    `account` varchar(30) not null default '',
    `realname` varchar(100) not null default '',
    `role` varchar(10) not null default '',
    `email` varchar(90) not null default '',
    `deleted` enum('0','1') not null default '0',
    primary key (`id`)
);

create table if not exists `zt_project` (
    `id` int auto_increment not null,
    `project` int not null default 0,
    `type` varchar(20) not null default 'sprint',
    `parent` int not null default 0,
    `path` varchar(255) not null default '',
    `grade` tinyint not null default 0,
    `name` varchar(90) not null default '',
    `status` varchar(10) not null default '',
    `begin` date,
    `end` date,
    `realBegan` date,
    `realEnd` date,
    `PO` varchar(30) not null default '',
    `milestone` enum('0','1') not null default '0',
    `order` int not null default 0,
    `deleted` enum('0','1') not null default '0',
    primary key (`id`)
);

create table if not exists `zt_product` (
    `id` int auto_increment not null,
    `name` varchar(110) not null default '',
    `PO` varchar(30) not null default '',
    `status` varchar(30) not null default '',
    `deleted` enum('0','1') not null default '0',
    primary key (`id`)
);

create table if not exists `zt_productplan` (
    `id` int auto_increment not null,
    `product` int not null default 0,
    `title` varchar(90) not null default '',
    `end` date,
    `deleted` enum('0','1') not null default '0',
    primary key (`id`)
);

create table if not exists `zt_module` (
    `id` int auto_increment not null,
    `root` int not null default 0,
    `parent` int not null default 0,
    `name` varchar(60) not null default '',
    `type` varchar(30) not null default '',
    `deleted` enum('0','1') not null default '0',
    primary key (`id`)
);

create table if not exists `zt_story` (
    `id` int auto_increment not null,
    `product` int not null default 0,
    `module` int not null default 0,
    `plan` text,
    `title` varchar(255) not null default '',
    `type` varchar(30) not null default 'story',
    `status` varchar(20) not null default '',
    `stage` varchar(20) not null default '',
    `pri` tinyint not null default 3,
    `estimate` float not null default 0,
    `assignedTo` varchar(30) not null default '',
    `deleted` enum('0','1') not null default '0',
    primary key (`id`)
);

create table if not exists `zt_projectstory` (
    `project` int not null default 0,
    `product` int not null default 0,
    `story` int not null default 0,
    primary key (`project`, `story`)
);

create table if not exists `zt_task` (
    `id` int auto_increment not null,
    `project` int not null default 0,
    `parent` int not null default 0,
    `execution` int not null default 0,
    `story` int not null default 0,
    `name` varchar(255) not null default '',
    `type` varchar(20) not null default '',
    `status` varchar(20) not null default 'wait',
    `estimate` float not null default 0,
    `consumed` float not null default 0,
    `left` float not null default 0,
    `estStarted` date,
    `deadline` date,
    `assignedTo` varchar(30) not null default '',
    `finishedBy` varchar(30) not null default '',
    `realStarted` datetime,
    `finishedDate` datetime,
    `openedDate` datetime,
    `deleted` enum('0','1') not null default '0',
    primary key (`id`)
);

create table if not exists `zt_bug` (
    `id` int auto_increment not null,
    `product` int not null default 0,
    `execution` int not null default 0,
    `story` int not null default 0,
    `title` varchar(255) not null default '',
    `severity` tinyint not null default 0,
    `pri` tinyint not null default 0,
    `type` varchar(30) not null default '',
    `status` varchar(20) not null default 'active',
    `openedBy` varchar(30) not null default '',
    `openedDate` datetime,
    `assignedTo` varchar(30) not null default '',
    `resolvedBy` varchar(30) not null default '',
    `resolution` varchar(30) not null default '',
    `closedDate` datetime,
    `deleted` enum('0','1') not null default '0',
    primary key (`id`)
);

create table if not exists `zt_effort` (
    `id` int auto_increment not null,
    `objectType` varchar(30) not null default '',
    `objectID` int not null default 0,
    `product` text,
    `project` int not null default 0,
    `account` varchar(30) not null default '',
    `work` text,
    `date` date,
    `left` float not null default 0,
    `consumed` float not null default 0,
    `deleted` enum('0','1') not null default '0',
    primary key (`id`)
);

create table if not exists `zt_dj_holiday_date` (
    `id` int auto_increment not null,
    `date` date not null,
    `type` tinyint not null,
    primary key (`id`)
);

create table if not exists `zt_score` (
    `id` int auto_increment not null,
    `account` varchar(30) not null default '',
    `module` varchar(30) not null default '',
    `method` varchar(30) not null default '',
    `desc` varchar(250) not null default '',
    `before` int not null default 0,
    `score` int not null default 0,
    `after` int not null default 0,
    `time` datetime,
    primary key (`id`)
);
