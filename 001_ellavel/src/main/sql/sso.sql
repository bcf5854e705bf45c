-- SSO database for MariaDB: every table the mysql DAOs use, and the rows the server needs.
-- Load with: mysql -h127.0.0.1 -uroot < 001_ellavel/src/main/sql/sso.sql (drops and recreates sso).
DROP DATABASE IF EXISTS sso;
CREATE DATABASE sso CHARACTER SET utf8mb4 COLLATE utf8mb4_bin;
USE sso;

CREATE TABLE GN_SEC_USERS (
    USER_CODE INT NOT NULL PRIMARY KEY,
    USER_NAME VARCHAR(100) NOT NULL UNIQUE,
    USER_PASSWORD VARCHAR(255) NOT NULL,
    PASSWORDEXPIREDATE DATE,
    IS_LOCKED TINYINT(1) NOT NULL DEFAULT 0,
    APP_PERMISSION_TYPE_CODE VARCHAR(10)
);

CREATE TABLE SSO_PARAMS (
    PRM_NAME VARCHAR(100) NOT NULL PRIMARY KEY,
    PRM_VALUE VARCHAR(1000)
);

CREATE TABLE SSO_ATTRIBUTES (
    ATTR_NAME VARCHAR(100) NOT NULL PRIMARY KEY,
    ATTR_SCP_ID INT NOT NULL,
    IS_SHARED TINYINT(1) NOT NULL DEFAULT 0,
    IS_IGNORED TINYINT(1) NOT NULL DEFAULT 0
);

CREATE TABLE SSO_ATTR_METHODS (
    MTD_ID INT NOT NULL,
    ATTR_NAME VARCHAR(100) NOT NULL,
    IS_REQUIRED TINYINT(1) NOT NULL DEFAULT 0,
    PRIMARY KEY (MTD_ID, ATTR_NAME)
);

CREATE TABLE SSO_CLNT_TYPES (
    CLNT_TYP_ID VARCHAR(50) NOT NULL PRIMARY KEY
);

CREATE TABLE SSO_CLNT_TYP_ATTRS (
    CLNT_TYP_ID VARCHAR(50) NOT NULL,
    ATTR_NAME VARCHAR(100) NOT NULL,
    PRIMARY KEY (CLNT_TYP_ID, ATTR_NAME)
);

CREATE TABLE SSO_CLIENTS (
    CLNT_ID VARCHAR(32) NOT NULL PRIMARY KEY,
    CLNT_KEY VARCHAR(32) NOT NULL UNIQUE,
    CLNT_PASSWORD VARCHAR(255) NOT NULL,
    CLNT_DESC VARCHAR(255),
    CLNT_TYP_ID VARCHAR(50),
    IS_LOCKED TINYINT(1) NOT NULL DEFAULT 0,
    CREATION_TIME DATETIME(3)
);

CREATE TABLE SSO_INV_REASONS (
    INV_RSN_ID INT NOT NULL PRIMARY KEY,
    INV_RSN_DESC VARCHAR(255)
);

CREATE TABLE SSO_KILL_REASONS (
    KIL_RSN_ID INT NOT NULL PRIMARY KEY,
    KIL_RSN_DESC VARCHAR(255)
);

CREATE TABLE SSO_REQUESTS (
    REQ_ID VARCHAR(32) NOT NULL PRIMARY KEY,
    REQ_TKN VARCHAR(32) NOT NULL UNIQUE,
    CLNT_ID VARCHAR(32) NOT NULL,
    CLNT_SSN_ID VARCHAR(255),
    CLNT_RET_URL VARCHAR(1000),
    SECRET VARCHAR(32),
    SECRET_SALT VARCHAR(64),
    CREATION_TIME DATETIME(3),
    PLANNED_EXPIRY_TIME DATETIME(3),
    ACTUAL_EXPIRY_TIME DATETIME(3),
    SSN_ID VARCHAR(32),
    VERIFICATION_CODE VARCHAR(32),
    ACCESS_TKN VARCHAR(32),
    REFRESH_TKN VARCHAR(32),
    KIL_USER_NAME VARCHAR(100),
    KIL_RSN_ID INT,
    KIL_NOTES VARCHAR(1000),
    INDEX (ACCESS_TKN),
    INDEX (SSN_ID)
);

CREATE TABLE SSO_REQUEST_ATTRS (
    REQ_ID VARCHAR(32) NOT NULL,
    ATTR_NAME VARCHAR(100) NOT NULL,
    ATTR_VALUE VARCHAR(1000),
    PRIMARY KEY (REQ_ID, ATTR_NAME)
);

CREATE TABLE SSO_SESSIONS (
    SSN_ID VARCHAR(32) NOT NULL PRIMARY KEY,
    USER_NAME VARCHAR(100) NOT NULL,
    IS_EXTERNAL TINYINT(1) NOT NULL DEFAULT 0,
    LOGIN_TIME DATETIME(3),
    LAST_ACCESS_TIME DATETIME(3),
    PLANNED_EXPIRY_TIME DATETIME(3),
    ACTUAL_EXPIRY_TIME DATETIME(3),
    KIL_USER_NAME VARCHAR(100),
    KIL_RSN_ID INT,
    KIL_NOTES VARCHAR(1000),
    INDEX (USER_NAME)
);

CREATE TABLE SSO_SESSION_ATTRS (
    SSN_ID VARCHAR(32) NOT NULL,
    ATTR_NAME VARCHAR(100) NOT NULL,
    ATTR_VALUE VARCHAR(1000),
    CREATION_TIME DATETIME(3),
    PRIMARY KEY (SSN_ID, ATTR_NAME),
    INDEX (ATTR_NAME, ATTR_VALUE(255))
);

CREATE TABLE SSO_INV_TRIALS (
    INV_TRL_ID VARCHAR(32) NOT NULL PRIMARY KEY,
    MTD_ID INT NOT NULL,
    INV_TRL_CONTENT TEXT,
    INV_RSN_ID INT NOT NULL,
    TIME DATETIME(3) NOT NULL,
    REQ_ID VARCHAR(32)
);

CREATE TABLE SSO_INV_TRIAL_ATTRS (
    INV_TRL_ID VARCHAR(32) NOT NULL,
    ATTR_NAME VARCHAR(100) NOT NULL,
    ATTR_VALUE VARCHAR(1000),
    PRIMARY KEY (INV_TRL_ID, ATTR_NAME)
);

CREATE TABLE SSO_LGN_TRIALS (
    REQ_ID VARCHAR(32) NOT NULL,
    TRL_NUM INT NOT NULL,
    TIME DATETIME(3) NOT NULL,
    USER_NAME VARCHAR(100),
    INV_RSN_ID INT,
    INV_TRL_ID VARCHAR(32),
    PRIMARY KEY (REQ_ID, TRL_NUM)
);

CREATE TABLE SSO_LGN_TRIAL_ATTRS (
    REQ_ID VARCHAR(32) NOT NULL,
    TRL_NUM INT NOT NULL,
    ATTR_NAME VARCHAR(100) NOT NULL,
    ATTR_VALUE VARCHAR(1000),
    PRIMARY KEY (REQ_ID, TRL_NUM, ATTR_NAME)
);

CREATE TABLE SSO_VIOLATIONS (
    VLT_ID VARCHAR(32) NOT NULL PRIMARY KEY,
    REQ_ID VARCHAR(32),
    INV_TRL_ID VARCHAR(32),
    IS_FOR_DEVICE TINYINT(1) NOT NULL,
    IS_RESOLVED TINYINT(1) NOT NULL DEFAULT 0,
    TIME DATETIME(3) NOT NULL
);

CREATE TABLE SSO_BANNED_DEVICE_ATTRS (
    VLT_ID VARCHAR(32) NOT NULL,
    ATTR_NAME VARCHAR(100) NOT NULL,
    ATTR_VALUE VARCHAR(1000),
    RSLV_TIME DATETIME(3),
    RSLV_USER_NAME VARCHAR(100),
    RSLV_NOTES VARCHAR(1000),
    PRIMARY KEY (VLT_ID, ATTR_NAME)
);

CREATE TABLE SSO_BANNED_USERS (
    VLT_ID VARCHAR(32) NOT NULL PRIMARY KEY,
    USER_NAME VARCHAR(100) NOT NULL,
    RSLV_TIME DATETIME(3),
    RSLV_USER_NAME VARCHAR(100),
    RSLV_NOTES VARCHAR(1000),
    INDEX (USER_NAME)
);

-- Settings read by SSOConfigurationImpl; times are minutes.
INSERT INTO SSO_PARAMS (PRM_NAME, PRM_VALUE) VALUES
    ('attr.name.clntKey', 'CLNT-KEY'),
    ('attr.name.clntId', 'CLNT-ID'),
    ('attr.name.clntSsnId', 'CLNT-SSN-ID'),
    ('attr.name.clntRetUrl', 'CLNT-RET-URL'),
    ('attr.name.encReqId', 'ENC-REQ-ID'),
    ('attr.name.reqId', 'REQ-ID'),
    ('attr.name.reqTkn', 'REQ-TKN'),
    ('attr.name.usrName', 'USR-NAME'),
    ('attr.name.verificationCode', 'VRF-CODE'),
    ('attr.name.accessToken', 'ACS-TKN'),
    ('attr.name.refreshTkn', 'RFR-TKN'),
    ('attr.name.localHostIp', 'L-H-IP'),
    ('attr.name.localHostName', 'L-H-NAME'),
    ('val.attrValueMaxLength', '1000'),
    ('val.clntSsnIdMaxLength', '255'),
    ('val.clntRetUrlMaxLength', '1000'),
    ('val.usrNameMaxLength', '100'),
    ('val.reqMaxLgnTrls', '6'),
    ('val.usrMaxLgnTrls', '3'),
    ('val.maxSsnsOnDvc', '10'),
    ('val.maxUsrSsnsOnDvc', '5'),
    ('val.maxUsrSsns', '10'),
    ('val.maxUsrDvcs', '5'),
    ('sys.authUrl', 'http://localhost:8080/signin'),
    ('req.expiryTime', '10'),
    ('ssn.expiryTime', '30');

INSERT INTO SSO_INV_REASONS (INV_RSN_ID, INV_RSN_DESC) VALUES
    (1, 'Banned device'),
    (2, 'Client key is invalid'),
    (3, 'Client not defined'),
    (5, 'Client password is empty'),
    (6, 'Wrong client password'),
    (7, 'Client locked'),
    (10, 'Invalid client session id'),
    (11, 'Invalid attribute'),
    (12, 'No device attributes'),
    (13, 'No context attributes'),
    (14, 'Missing required attribute'),
    (16, 'Request id is invalid'),
    (17, 'Request not defined'),
    (18, 'Request expired'),
    (19, 'Request device attributes do not match'),
    (20, 'Request device attribute not found'),
    (21, 'Request context attribute not found'),
    (22, 'Request context attributes do not match'),
    (23, 'Authentication params are null'),
    (24, 'User name is empty'),
    (25, 'User name is too long'),
    (26, 'User not exists'),
    (27, 'Wrong password'),
    (28, 'User locked'),
    (29, 'Password expired'),
    (30, 'Banned user'),
    (31, 'Reached max sessions on device'),
    (32, 'Reached max user sessions on device'),
    (33, 'Reached max user sessions'),
    (34, 'Reached max user devices'),
    (35, 'Session expired'),
    (36, 'Invalid access token'),
    (38, 'Invalid return url'),
    (39, 'Empty encrypted request id'),
    (40, 'Invalid encrypted request id'),
    (43, 'Invalid refresh token'),
    (44, 'Refresh token not defined'),
    (45, 'Invalid verification code'),
    (46, 'Verification code not defined'),
    (47, 'Session not defined'),
    (48, 'Application permission not authorized');

-- Scopes: 1 other, 2 context, 3 device.
INSERT INTO SSO_ATTRIBUTES (ATTR_NAME, ATTR_SCP_ID, IS_SHARED, IS_IGNORED) VALUES
    ('HDD-ID', 3, 0, 0),
    ('L-H-IP', 3, 0, 0),
    ('L-H-NAME', 3, 0, 0),
    ('WND-ID', 2, 0, 0),
    ('OS-USR-NAME', 2, 0, 0),
    ('OS-NAME', 1, 0, 0),
    ('OS-VER', 1, 0, 0),
    ('OS-PATCH', 1, 0, 0),
    ('OS-ARCH-NAME', 1, 0, 0),
    ('OS-ARCH-MODEL', 1, 0, 0),
    ('OS-USR-LANG', 1, 0, 0),
    ('OS-USR-CNTRY', 1, 0, 0),
    ('R-H-IP', 1, 0, 0),
    ('R-H-NAME', 1, 0, 0),
    ('HTTP-SSN-KIL-URL', 1, 0, 0),
    ('USR-DISPLAY-NAME', 1, 1, 0);

-- Methods: 1 create request, 2 login, 6 add or update session attributes.
INSERT INTO SSO_ATTR_METHODS (MTD_ID, ATTR_NAME, IS_REQUIRED)
    SELECT 1, ATTR_NAME, ATTR_NAME = 'L-H-IP' FROM SSO_ATTRIBUTES WHERE ATTR_NAME <> 'USR-DISPLAY-NAME';
INSERT INTO SSO_ATTR_METHODS (MTD_ID, ATTR_NAME, IS_REQUIRED)
    SELECT 2, ATTR_NAME, ATTR_NAME = 'L-H-IP' FROM SSO_ATTRIBUTES
    WHERE ATTR_NAME NOT IN ('USR-DISPLAY-NAME', 'HTTP-SSN-KIL-URL');
INSERT INTO SSO_ATTR_METHODS (MTD_ID, ATTR_NAME, IS_REQUIRED) VALUES (6, 'USR-DISPLAY-NAME', 0);

-- The HTTP client type; its sessions are killed by posting sid to the request's HTTP-SSN-KIL-URL.
INSERT INTO SSO_CLNT_TYPES (CLNT_TYP_ID) VALUES ('HTTP');
INSERT INTO SSO_CLNT_TYP_ATTRS (CLNT_TYP_ID, ATTR_NAME) VALUES ('HTTP', 'HTTP-SSN-KIL-URL');

-- The web application's client; its password is QUL, hashed with the key.
INSERT INTO SSO_CLIENTS (CLNT_ID, CLNT_KEY, CLNT_PASSWORD, CLNT_DESC, CLNT_TYP_ID, IS_LOCKED, CREATION_TIME) VALUES
    ('5f0c3a1e9b7d4c2a8e6f1b3d5a7c9e0f', '5f0c3a1e9b7d4c2a8e6f1b3d5a7c9e0f',
     '6723da0e32fb8a34ecf37dad6b2b9ff36e08c2b9f21e41ced0e0e9514f4d8e7f', 'Test web application', 'HTTP', 0, NOW());

-- User ssouser, password Passw0rd, hashed with the user name.
INSERT INTO GN_SEC_USERS (USER_CODE, USER_NAME, USER_PASSWORD, PASSWORDEXPIREDATE, IS_LOCKED, APP_PERMISSION_TYPE_CODE) VALUES
    (1, 'ssouser', 'bb319f784df63d3bed2f5bae6fa5a1cda908c5fe84c83544b74fef240d5cbad6', '2099-12-31', 0, '2');
