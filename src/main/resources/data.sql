-- Seed rows: one org, one location, the administrator (password "admin"), the applications and
-- the settings the program reads.

INSERT INTO EP_VERSION (REC_KEY, EP_VERSION, EP_VER_NUM) VALUES (1, '8.1', '120');
INSERT INTO EP_ORG (REC_KEY, ORG_ID, NAME, MAS_ORG_ID, CURR_ID) VALUES (1, '01', 'Main Org', NULL, 'TWD');
INSERT INTO EP_LOC (REC_KEY, LOC_ID, ORG_ID, NAME) VALUES (1, '01', '01', 'Head Shop');
INSERT INTO EP_LOC (REC_KEY, LOC_ID, ORG_ID, NAME) VALUES (2, '02', '01', 'Branch Shop');
INSERT INTO EP_USER (REC_KEY, USER_ID, NAME, USER_PWD, ADMIN_FLG, PACK_ID, STATUS_FLG, ORG_ID, LOC_ID)
    VALUES (1, 'ADMIN', 'Administrator', '8C6976E5B5410415BDE908BD4DEE15DFB167A9C873FC4BB8A81F6F2AB448A918', 'Y', 'EPB', 'A', '01', '01');

INSERT INTO EP_SYS_SETTING (SETTING_ID, SET_STRING) VALUES ('DELETELOGNDAYS', '7');
INSERT INTO EP_SYS_SETTING (SETTING_ID, SET_STRING) VALUES ('AUTOLOCK', '30');
INSERT INTO EP_SYS_SETTING (SETTING_ID, SET_STRING) VALUES ('USERCHANGEPWD', 'Y');
INSERT INTO EP_SYS_SETTING (SETTING_ID, SET_STRING) VALUES ('NOTI_CENTER_REFRESH_INTERVAL', '300');
INSERT INTO EP_SYS_SETTING (SETTING_ID, SET_STRING) VALUES ('COMPRESS_CLASS_PATH', 'N');
INSERT INTO EP_SYS_SETTING (SETTING_ID, SET_STRING) VALUES ('FTP_SERVER', 'ftp://localhost:2121/');
INSERT INTO EP_SYS_SETTING (SETTING_ID, SET_STRING) VALUES ('FTP_SERVER_USER', 'epb');
INSERT INTO EP_SYS_SETTING (SETTING_ID, SET_STRING) VALUES ('FTP_SERVER_PWD', 'epb');
INSERT INTO EP_SYS_SETTING (SETTING_ID, SET_STRING) VALUES ('SYNFTP_MODE', 'P');
INSERT INTO EP_APP_SETTING (APP_CODE, ORG_ID, LOC_ID, SETTING_ID, SET_STRING) VALUES ('SHELL', NULL, NULL, 'NOTIFYALERT', 'Y');
INSERT INTO EP_APP_SETTING (APP_CODE, ORG_ID, LOC_ID, SETTING_ID, SET_STRING) VALUES ('SHELL', NULL, NULL, 'NOTIFYNOTE', 'Y');
INSERT INTO EP_APP_SETTING (APP_CODE, ORG_ID, LOC_ID, SETTING_ID, SET_STRING) VALUES ('SHELL', NULL, NULL, 'NOTIFYBULLETIN', 'Y');

-- The application menu: folders (type G) and the applications of this program (type J).
INSERT INTO EP_APP (REC_KEY, APP_ID, REF_APP_ID, APP_CODE, APP_NAME, APP_TYPE, IMG_URL, INTERNAL, SYS_FLG, APP_ENABLE) VALUES
    (1, '010', '0', '010', 'System', 'G', NULL, 'N', 'N', 'Y'),
    (2, '040', '0', '040', 'Attachments', 'G', NULL, 'N', 'N', 'Y'),
    (3, '060', '0', '060', 'Sales', 'G', NULL, 'N', 'N', 'Y'),
    (4, '090', '0', '090', 'Retail', 'G', NULL, 'N', 'N', 'Y'),
    (5, '180', '0', '180', 'Manufacturing', 'G', NULL, 'N', 'N', 'Y'),
    (6, '200', '0', '200', 'Finance', 'G', NULL, 'N', 'N', 'Y'),
    (7, '500', '0', '500', 'Messaging', 'G', NULL, 'N', 'N', 'Y'),
    (11, 'USER', '010', 'USER', 'User Maintenance', 'J', 'master', 'N', 'N', 'Y'),
    (12, 'USERNOADMIN', '010', 'USERNOADMIN', 'User Maintenance (Non-admin)', 'J', 'master', 'N', 'N', 'Y'),
    (13, 'DDLYN', '010', 'DDLYN', 'Data Preparation', 'J', 'prepare', 'N', 'N', 'Y'),
    (21, 'ATTACH', '040', 'ATTACH', 'Attachment Enquiry', 'J', 'enquiry', 'N', 'N', 'Y'),
    (22, 'DOCSCANBACK', '040', 'DOCSCANBACK', 'Document Scan-back Enquiry', 'J', 'enquiry', 'N', 'N', 'Y'),
    (31, 'ENQSAKIT', '060', 'ENQSAKIT', 'Sales Kit Enquiry', 'J', 'enquiry', 'N', 'N', 'Y'),
    (32, 'SBOOKINGSUBMIT', '060', 'SBOOKINGSUBMIT', 'Sales Booking Submission', 'J', 'document', 'N', 'N', 'Y'),
    (41, 'POSCAM', '090', 'POSCAM', 'POS Campaign', 'J', 'document', 'N', 'N', 'Y'),
    (42, 'POSCAM2', '090', 'POSCAM2', 'POS Campaign 2', 'J', 'document', 'N', 'N', 'Y'),
    (43, 'POSCAM5', '090', 'POSCAM5', 'POS Campaign 5', 'J', 'document', 'N', 'N', 'Y'),
    (44, 'POSCAM6', '090', 'POSCAM6', 'POS Campaign 6', 'J', 'document', 'N', 'N', 'Y'),
    (45, 'POSCAM7', '090', 'POSCAM7', 'POS Campaign 7', 'J', 'document', 'N', 'N', 'Y'),
    (46, 'PTSCLRBH', '090', 'PTSCLRBH', 'VIP Points Clearing', 'J', 'document', 'N', 'N', 'Y'),
    (47, 'CARDEXT', '090', 'CARDEXT', 'VIP Card Activity', 'J', 'document', 'N', 'N', 'Y'),
    (51, 'OPTMAS', '180', 'OPTMAS', 'Operation Master', 'J', 'master', 'N', 'N', 'Y'),
    (52, 'ENQWPR', '180', 'ENQWPR', 'Work Progress Enquiry', 'J', 'enquiry', 'N', 'N', 'Y'),
    (61, 'GLDTL', '200', 'GLDTL', 'General Ledger Detail Enquiry', 'J', 'enquiry', 'N', 'N', 'Y'),
    (62, 'NPOUT', '200', 'NPOUT', 'Non-purchase Payment', 'J', 'document', 'N', 'N', 'Y'),
    (71, 'WABATEMPLATE', '500', 'WABATEMPLATE', 'Message Template', 'J', 'setting', 'N', 'N', 'Y');
INSERT INTO EP_APP_PACK (REC_KEY, PACK_ID, APP_ID, REF_APP_ID, APP_CODE, APP_ENABLE)
    SELECT REC_KEY, 'EPB', APP_ID, REF_APP_ID, APP_CODE, 'Y' FROM EP_APP;

-- OPTMAS: operations with their cost centres and resources
INSERT INTO EP_SYS_CONSTANT (TABLE_NAME, COL_NAME, VALUE, VALUE_NAME) VALUES ('OPTMAS', 'OPT_TYPE', 'I', 'In-house'), ('OPTMAS', 'OPT_TYPE', 'O', 'Outsourced');
INSERT INTO EP_APP_SETTING (APP_CODE, ORG_ID, LOC_ID, SETTING_ID, SET_STRING) VALUES ('OPTMAS', NULL, NULL, 'DISPRESOURCE', '1');
INSERT INTO COSTMAS (REC_KEY, COST_ID, ORG_ID, DESCRIPTION) VALUES (101, 'C100', '01', 'Assembly'), (102, 'C200', '01', 'Finishing');
INSERT INTO RESOURCEMAS (REC_KEY, RESOURCE_ID, ORG_ID, DESCRIPTION) VALUES (111, 'R01', '01', 'Press machine'), (112, 'R02', '01', 'Paint booth');
INSERT INTO STOREMAS (REC_KEY, STORE_ID, ORG_ID, NAME) VALUES (121, 'S01', '01', 'Main Store'), (122, 'S02', '01', 'Parts Store');
INSERT INTO OPTMAS (REC_KEY, OPT_ID, ORG_ID, DESCRIPTION, OPT_TYPE, COST_ID, STORE_ID, STD_LB_RATE, STD_FOH_RATE, STD_VOH_RATE, STD_OPT_RATE, STD_OS_RATE, WORPT_COST_FLG)
    VALUES (131, 'OP10', '01', 'Cutting', 'I', 'C100', 'S01', 1, 1, 1, 1, 1, 'Y'), (132, 'OP20', '01', 'Painting', 'I', 'C200', 'S02', 2, 1, 1, 1, 1, 'Y');
INSERT INTO OPTRESOURCE (REC_KEY, OPT_ID, ORG_ID, RESOURCE_ID) VALUES (141, 'OP10', '01', 'R01'), (142, 'OP20', '01', 'R02');
INSERT INTO OPTMAS_COST (REC_KEY, OPT_ID, ORG_ID, COST_ID) VALUES (151, 'OP10', '01', 'C100'), (152, 'OP20', '01', 'C200');
