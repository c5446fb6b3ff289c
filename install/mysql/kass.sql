-- Kass database: schema and first rows. Reloadable: mysql -uroot < install/mysql/kass.sql
-- Tables as the manager's SQL names them; passwords as MD5.EncoderByMd5 stores them (Base64 of the MD5 of the UTF-8 text).
CREATE DATABASE IF NOT EXISTS kass DEFAULT CHARACTER SET utf8;
CREATE USER IF NOT EXISTS 'kass'@'localhost' IDENTIFIED BY 'kass';
CREATE USER IF NOT EXISTS 'kass'@'127.0.0.1' IDENTIFIED BY 'kass';
GRANT ALL PRIVILEGES ON kass.* TO 'kass'@'localhost';
GRANT ALL PRIVILEGES ON kass.* TO 'kass'@'127.0.0.1';
FLUSH PRIVILEGES;
USE kass;

-- users, groups and roles: I_Type 1 user, 2 group, 3 role
CREATE TABLE IF NOT EXISTS k_user_list (
	Pk_Id varchar(64) NOT NULL PRIMARY KEY,
	Pk_UserId varchar(128) NOT NULL UNIQUE,
	I_Type int NOT NULL DEFAULT 1
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS k_user_prop (
	Pk_Id varchar(64) NOT NULL PRIMARY KEY,
	Pk_UserId varchar(128) NOT NULL UNIQUE,
	Tx_NickName varchar(255),
	Tx_Email varchar(255),
	Tx_Phone varchar(64)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS k_auth_user (
	Pk_UserId varchar(128) NOT NULL PRIMARY KEY,
	Tx_Password varchar(64),
	I_Active int NOT NULL DEFAULT 1,
	I_ModifyPasswd int NOT NULL DEFAULT 1
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS k_user_group_tree (
	Pk_Id varchar(64) NOT NULL PRIMARY KEY,
	Pk_UserId varchar(128) NOT NULL,
	Pk_ParentGroupId varchar(128) NOT NULL,
	I_Order int NOT NULL DEFAULT 0,
	KEY (Pk_ParentGroupId), KEY (Pk_UserId)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS k_user_role_tree (
	Pk_Id varchar(64) NOT NULL PRIMARY KEY,
	Pk_UserId varchar(128) NOT NULL,
	Pk_ParentRoleId varchar(128) NOT NULL,
	I_Order int NOT NULL DEFAULT 0,
	KEY (Pk_ParentRoleId), KEY (Pk_UserId)
) DEFAULT CHARSET=utf8;

-- personal parameters of a user (UserModel.getPersonalParameter, as MyCssType), UI options (UIModel), top-menu configurations (TopmenuModel)
CREATE TABLE IF NOT EXISTS k_user_param (
	Pk_UserId varchar(128) NOT NULL,
	Tx_Name varchar(128) NOT NULL,
	Tx_Value text,
	PRIMARY KEY (Pk_UserId, Tx_Name)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS k_ui_option (
	Tx_Key varchar(128) NOT NULL PRIMARY KEY,
	Tx_Value varchar(255)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS k_topmenu_config (
	Pk_Id varchar(64) NOT NULL PRIMARY KEY,
	Tx_UserScope text,
	Tx_MenuIds text,
	Tx_ControlIds text,
	I_Order int NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS k_secretfile_authuser (
	Pk_UserId varchar(128) NOT NULL PRIMARY KEY
) DEFAULT CHARSET=utf8;

-- permissions: bits 1 visible, 2 mkdir, 4 create file, 8 preview, 16 print, 32 download, 64 modify, 128 delete, 512 full
CREATE TABLE IF NOT EXISTS k_permission_list (
	Pk_RuleId varchar(64) NOT NULL PRIMARY KEY,
	Tx_Path varchar(1000) NOT NULL,
	Pk_UserIds text,
	I_Scope int NOT NULL DEFAULT 0,
	Tx_AdvanceTerm text,
	I_PermissionType int NOT NULL DEFAULT 0,
	KEY (Tx_Path(255))
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS k_permission_priority (
	Pk_Id varchar(64) NOT NULL PRIMARY KEY,
	Tx_Path varchar(1000) NOT NULL,
	Pk_RuleId varchar(64) NOT NULL,
	I_Priority int NOT NULL DEFAULT 0,
	KEY (Tx_Path(255))
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS k_permission_inherit (
	Pk_Id varchar(64) NOT NULL PRIMARY KEY,
	Tx_Path varchar(1000) NOT NULL,
	I_InheritType int NOT NULL DEFAULT 0,
	I_CanModifyInheritRulePrior int NOT NULL DEFAULT 0,
	KEY (Tx_Path(255))
) DEFAULT CHARSET=utf8;
-- 0 inherit / may change, 1 not (the manager's import); Pk_RuleId: the manager's re-import check reads it
ALTER TABLE k_permission_inherit ADD COLUMN IF NOT EXISTS Pk_RuleId varchar(64), ALTER I_InheritType SET DEFAULT 0, ALTER I_CanModifyInheritRulePrior SET DEFAULT 0;

-- files: numbers, status, categories and properties
CREATE TABLE IF NOT EXISTS k_fileid_list (
	Pk_Id varchar(64) NOT NULL PRIMARY KEY,
	Tx_Path varchar(1000) NOT NULL,
	Tx_Version varchar(32),
	Pk_FileId varchar(255),
	KEY (Tx_Path(255)), KEY (Pk_FileId)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS k_filestatus_list (
	Pk_Id varchar(64) NOT NULL PRIMARY KEY,
	Tx_Path varchar(1000) NOT NULL,
	Tx_StatusName varchar(255),
	Pk_UserId varchar(128),
	Tx_Time varchar(32),
	KEY (Tx_Path(255))
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS k_category_props (
	Tx_PropertyName varchar(255) NOT NULL PRIMARY KEY,
	Tx_PropertyType varchar(32)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS k_category_file_cats (
	Pk_Id varchar(64) NOT NULL PRIMARY KEY,
	Tx_Path varchar(1000) NOT NULL,
	Tx_Category varchar(255),
	KEY (Tx_Path(255))
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS k_category_file_props (
	Pk_Id varchar(64) NOT NULL PRIMARY KEY,
	Tx_Path varchar(1000) NOT NULL,
	Tx_PropertyName varchar(255),
	Tx_PropertyValue text,
	KEY (Tx_Path(255))
) DEFAULT CHARSET=utf8;

-- first rows: the user admin (password empty, as the manager's reset sets it), the group root and the role root
INSERT IGNORE INTO k_user_list (Pk_Id, Pk_UserId, I_Type) VALUES ('admin', 'admin', 1), ('Groups', 'Groups', 2), ('Roles', 'Roles', 3);
INSERT IGNORE INTO k_user_prop (Pk_Id, Pk_UserId, Tx_NickName, Tx_Email, Tx_Phone) VALUES ('admin', 'admin', 'admin', '', '');
INSERT IGNORE INTO k_auth_user (Pk_UserId, Tx_Password, I_Active, I_ModifyPasswd) VALUES ('admin', '1B2M2Y8AsgTpgAmY7PhCfg==', 1, 1);
INSERT IGNORE INTO k_user_group_tree (Pk_Id, Pk_UserId, Pk_ParentGroupId, I_Order) VALUES ('admin_Groups', 'admin', 'Groups', 1);
INSERT IGNORE INTO k_user_role_tree (Pk_Id, Pk_UserId, Pk_ParentRoleId, I_Order) VALUES ('admin_Roles', 'admin', 'Roles', 1);

-- file links (FileLinkModel): the files linked to a file, and whether the link is confirmed (I_Confirm 1)
CREATE TABLE IF NOT EXISTS k_filelink_list (
	Pk_Id varchar(64) NOT NULL PRIMARY KEY,
	Tx_Path varchar(1000) NOT NULL,
	Tx_LinkPath varchar(1000) NOT NULL,
	I_Confirm int DEFAULT 0,
	KEY (Tx_Path(255))
) DEFAULT CHARSET=utf8;

-- categories and their properties, category rules, serial numbers, folder binding settings; file templates
-- k_category_props: I_BindType 1 file property, 2 category property; k_category_file_props: Tx_Category '' for a file property
ALTER TABLE k_category_props ADD COLUMN IF NOT EXISTS Tx_DefaultValue text, ADD COLUMN IF NOT EXISTS Tx_Parameter text, ADD COLUMN IF NOT EXISTS I_BindType int NOT NULL DEFAULT 1;
ALTER TABLE k_category_file_props ADD COLUMN IF NOT EXISTS Tx_Category varchar(255) NOT NULL DEFAULT '';

CREATE TABLE IF NOT EXISTS k_category_cat_props (
	Pk_Id varchar(64) NOT NULL PRIMARY KEY,
	Tx_Category varchar(255) NOT NULL,
	Tx_PropertyName varchar(255) NOT NULL,
	I_Order int NOT NULL DEFAULT 0,
	KEY (Tx_Category)
) DEFAULT CHARSET=utf8;

-- I_PermissionType: 1 browse, 2 add file, 4 remove file, 8 manage subcategories
CREATE TABLE IF NOT EXISTS k_category_rules (
	Pk_RuleId varchar(64) NOT NULL PRIMARY KEY,
	Tx_Category varchar(255) NOT NULL,
	Pk_UserIds text,
	I_PermissionType int NOT NULL DEFAULT 0,
	I_Priority int NOT NULL DEFAULT 0,
	KEY (Tx_Category)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS k_category_serialnumber (
	Tx_SerialName varchar(255) NOT NULL PRIMARY KEY,
	I_Value int NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8;

-- Tx_DirBindType / Tx_FileBindType: null, Fixed, Scope, Any (CategoryConstants.BindType_*)
CREATE TABLE IF NOT EXISTS k_category_fold_bind (
	Tx_Path varchar(255) NOT NULL PRIMARY KEY,
	Tx_DirBindType varchar(32),
	Tx_FileBindType varchar(32)
) DEFAULT CHARSET=utf8;

-- form templates: Tx_Path is the template file in the system file store
CREATE TABLE IF NOT EXISTS k_filetemplate_form (
	Tx_TemplateName varchar(255) NOT NULL PRIMARY KEY,
	Tx_Description text,
	Tx_Path varchar(1000)
) DEFAULT CHARSET=utf8;

-- rules of folder-template nodes (Tx_Path inside the template) and of permission templates (Tx_Path '/')
CREATE TABLE IF NOT EXISTS k_filetemplate_rule (
	Pk_RuleId varchar(64) NOT NULL PRIMARY KEY,
	Tx_TemplateName varchar(255) NOT NULL,
	Tx_Path varchar(1000) NOT NULL,
	Pk_UserIds text,
	I_PermissionType int NOT NULL DEFAULT 0,
	I_Priority int NOT NULL DEFAULT 0,
	KEY (Tx_TemplateName)
) DEFAULT CHARSET=utf8;

-- file releases: receivers, and the log of signs (I_Type 0) and deletions (I_Type 1); times as yyyy-MM-dd HH:mm:ss
CREATE TABLE IF NOT EXISTS k_filerelease_list (
	Pk_ReleaseId varchar(64) NOT NULL PRIMARY KEY,
	Tx_Path varchar(1000) NOT NULL,
	Pk_FileId varchar(255),
	Tx_Version varchar(32),
	Pk_UserId varchar(128),
	Tx_Content text,
	Tx_Time varchar(32),
	I_ExpiredDay int NOT NULL DEFAULT 0,
	I_NeedSign int NOT NULL DEFAULT 0,
	I_PermissionType int NOT NULL DEFAULT 0,
	I_ReleaseType int NOT NULL DEFAULT 0,
	KEY (Tx_Path(255))
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS k_filerelease_receiver (
	Pk_Id varchar(64) NOT NULL PRIMARY KEY,
	Pk_ReleaseId varchar(64) NOT NULL,
	Pk_UserId varchar(128) NOT NULL,
	KEY (Pk_ReleaseId)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS k_filerelease_log (
	Pk_Id varchar(64) NOT NULL PRIMARY KEY,
	Pk_ReleaseId varchar(64) NOT NULL,
	Pk_UserId varchar(128) NOT NULL,
	Tx_Time varchar(32),
	I_Type int NOT NULL DEFAULT 0,
	KEY (Pk_ReleaseId)
) DEFAULT CHARSET=utf8;

-- guest (outer) links: I_Type link kind, I_Status 2 = m.000177, I_ViewType 3 upload, 2 download, else preview
CREATE TABLE IF NOT EXISTS k_guestaccess_list (
	Pk_GuestId varchar(64) NOT NULL PRIMARY KEY,
	Pk_UserId varchar(128) NOT NULL,
	Tx_Path varchar(1000) NOT NULL,
	I_Type int NOT NULL DEFAULT 1,
	Tx_CreateTime varchar(32),
	Tx_ExpiryDate varchar(32),
	I_Status int NOT NULL DEFAULT 1,
	I_ViewType int NOT NULL DEFAULT 1,
	Tx_Identification1 varchar(255),
	Tx_Identification2 varchar(255),
	KEY (Pk_UserId)
) DEFAULT CHARSET=utf8;

-- my documents: file log (I_Type operation code) and share rules (I_FuncScope bits 1 preview, 2 download, 4 modify, 8 create file, 16 mkdir)
CREATE TABLE IF NOT EXISTS k_filelog_list (
	Pk_Id varchar(64) NOT NULL PRIMARY KEY,
	Pk_UserId varchar(128) NOT NULL,
	Tx_Path varchar(1000) NOT NULL,
	I_Type int NOT NULL DEFAULT 0,
	Tx_Time varchar(32) NOT NULL,
	Tx_Desc varchar(1000) NOT NULL DEFAULT '',
	KEY (Pk_UserId, Tx_Time)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS k_share_list (
	Pk_RuleId varchar(64) NOT NULL PRIMARY KEY,
	Tx_Path varchar(1000) NOT NULL,
	Tx_UserScope text,
	I_FuncScope int NOT NULL DEFAULT 0,
	Tx_EndDate varchar(32),
	I_IsOpened int NOT NULL DEFAULT 0,
	Tx_Description text,
	I_Order int NOT NULL DEFAULT 0,
	KEY (Tx_Path(255))
) DEFAULT CHARSET=utf8;
-- the owner: the user whose My Documents hold the path
ALTER TABLE k_share_list ADD COLUMN IF NOT EXISTS Pk_UserId varchar(128) NOT NULL DEFAULT '';

-- public favorites: categories by unique name ('' parent = top), viewers (users or groups, comma separated; empty = everyone), files
CREATE TABLE IF NOT EXISTS k_publicfavorite_category (
	Tx_Category varchar(255) NOT NULL PRIMARY KEY,
	Tx_ParentCategory varchar(255) NOT NULL DEFAULT '',
	Pk_UserIds text,
	I_Order int NOT NULL DEFAULT 0,
	KEY (Tx_ParentCategory)
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS k_publicfavorite_file (
	Pk_Id varchar(64) NOT NULL PRIMARY KEY,
	Tx_Category varchar(255) NOT NULL,
	Tx_Path varchar(1000) NOT NULL,
	KEY (Tx_Category)
) DEFAULT CHARSET=utf8;

-- workflow: templates by category, processes (times in ms, the process XML that the task pages read) and their linked files
CREATE TABLE IF NOT EXISTS k_workflow_template (
	Tx_TemplateName varchar(255) NOT NULL PRIMARY KEY,
	Tx_Category varchar(255) NOT NULL DEFAULT ''
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS k_workflow_process (
	Pk_ProcessId varchar(64) NOT NULL PRIMARY KEY,
	Tx_TemplateName varchar(255),
	Pk_Launcher varchar(128),
	Tx_LaunchDesc text,
	L_LaunchTime bigint NOT NULL DEFAULT 0,
	L_OverTime bigint NOT NULL DEFAULT 0,
	Tx_Status varchar(64),
	Tx_ProcessXML longtext
) DEFAULT CHARSET=utf8;

CREATE TABLE IF NOT EXISTS k_workflow_linkfile (
	Pk_Id varchar(64) NOT NULL PRIMARY KEY,
	Pk_ProcessId varchar(64) NOT NULL,
	Tx_Path varchar(1000) NOT NULL,
	KEY (Tx_Path(255))
) DEFAULT CHARSET=utf8;
