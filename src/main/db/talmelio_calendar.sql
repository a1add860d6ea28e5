-- The calendar database that ships with the app (asset talmelio_calendar.db, built from this file).
-- Document tables hold one JSON object per row under _id; _v is the row's version.
PRAGMA user_version = 1;

CREATE TABLE obj_store (_id TEXT PRIMARY KEY, _v INTEGER, data TEXT);
CREATE TABLE obj_store_data (_id TEXT PRIMARY KEY, _v INTEGER, data TEXT);
CREATE TABLE obj_store_month (_id TEXT PRIMARY KEY, _v INTEGER, data TEXT);
CREATE TABLE obj_store_holidays (_id TEXT PRIMARY KEY, _v INTEGER, data TEXT);
CREATE TABLE obj_store_day (_id TEXT PRIMARY KEY, _v INTEGER, data TEXT);
CREATE TABLE obj_store_static (_id TEXT PRIMARY KEY, _v INTEGER, data TEXT);
CREATE TABLE obj_tx (_id TEXT PRIMARY KEY, _v INTEGER, data TEXT);
CREATE TABLE mhdtx (_id INTEGER PRIMARY KEY, yid INTEGER, mid INTEGER);

-- Events and holidays (CellData): t title, i drawable, ct category, y first year, mn mandatory,
-- mu hidden, hc holiday category, wk wiki key, w wiki flag, ex per-day extras.
INSERT INTO obj_store_data VALUES ('D001', 1, '{"t":"Pohela Boishakh","ct":1,"y":0,"mn":1,"mu":0,"hc":1}');
INSERT INTO obj_store_data VALUES ('D002', 1, '{"t":"International Mother Language Day","ct":1,"y":0,"mn":1,"mu":0,"hc":1}');
INSERT INTO obj_store_data VALUES ('D003', 1, '{"t":"Independence Day","ct":1,"y":0,"mn":1,"mu":0,"hc":1}');
INSERT INTO obj_store_data VALUES ('D004', 1, '{"t":"Victory Day","ct":1,"y":0,"mn":1,"mu":0,"hc":1}');
-- Gregorian month models, id 0<year><month 00-11>: s the regional day on the 1st, t the length of
-- that regional month less 28.
INSERT INTO obj_store_month VALUES ('0202400', 1, '{"s":17,"t":2}');
INSERT INTO obj_store_month VALUES ('0202401', 1, '{"s":18,"t":2}');
INSERT INTO obj_store_month VALUES ('0202402', 1, '{"s":17,"t":2}');
INSERT INTO obj_store_month VALUES ('0202403', 1, '{"s":18,"t":2}');
INSERT INTO obj_store_month VALUES ('0202404', 1, '{"s":18,"t":3}');
INSERT INTO obj_store_month VALUES ('0202405', 1, '{"s":18,"t":3}');
INSERT INTO obj_store_month VALUES ('0202406', 1, '{"s":17,"t":3}');
INSERT INTO obj_store_month VALUES ('0202407', 1, '{"s":17,"t":3}');
INSERT INTO obj_store_month VALUES ('0202408', 1, '{"s":17,"t":3}');
INSERT INTO obj_store_month VALUES ('0202409', 1, '{"s":16,"t":3}');
INSERT INTO obj_store_month VALUES ('0202410', 1, '{"s":16,"t":2}');
INSERT INTO obj_store_month VALUES ('0202411', 1, '{"s":16,"t":2}');
INSERT INTO obj_store_month VALUES ('0202500', 1, '{"s":17,"t":2}');
INSERT INTO obj_store_month VALUES ('0202501', 1, '{"s":18,"t":2}');
INSERT INTO obj_store_month VALUES ('0202502', 1, '{"s":16,"t":1}');
INSERT INTO obj_store_month VALUES ('0202503', 1, '{"s":18,"t":2}');
INSERT INTO obj_store_month VALUES ('0202504', 1, '{"s":18,"t":3}');
INSERT INTO obj_store_month VALUES ('0202505', 1, '{"s":18,"t":3}');
INSERT INTO obj_store_month VALUES ('0202506', 1, '{"s":17,"t":3}');
INSERT INTO obj_store_month VALUES ('0202507', 1, '{"s":17,"t":3}');
INSERT INTO obj_store_month VALUES ('0202508', 1, '{"s":17,"t":3}');
INSERT INTO obj_store_month VALUES ('0202509', 1, '{"s":16,"t":3}');
INSERT INTO obj_store_month VALUES ('0202510', 1, '{"s":16,"t":2}');
INSERT INTO obj_store_month VALUES ('0202511', 1, '{"s":16,"t":2}');
INSERT INTO obj_store_month VALUES ('0202600', 1, '{"s":17,"t":2}');
INSERT INTO obj_store_month VALUES ('0202601', 1, '{"s":18,"t":2}');
INSERT INTO obj_store_month VALUES ('0202602', 1, '{"s":16,"t":1}');
INSERT INTO obj_store_month VALUES ('0202603', 1, '{"s":18,"t":2}');
INSERT INTO obj_store_month VALUES ('0202604', 1, '{"s":18,"t":3}');
INSERT INTO obj_store_month VALUES ('0202605', 1, '{"s":18,"t":3}');
INSERT INTO obj_store_month VALUES ('0202606', 1, '{"s":17,"t":3}');
INSERT INTO obj_store_month VALUES ('0202607', 1, '{"s":17,"t":3}');
INSERT INTO obj_store_month VALUES ('0202608', 1, '{"s":17,"t":3}');
INSERT INTO obj_store_month VALUES ('0202609', 1, '{"s":16,"t":3}');
INSERT INTO obj_store_month VALUES ('0202610', 1, '{"s":16,"t":2}');
INSERT INTO obj_store_month VALUES ('0202611', 1, '{"s":16,"t":2}');
INSERT INTO obj_store_month VALUES ('0202700', 1, '{"s":17,"t":2}');
INSERT INTO obj_store_month VALUES ('0202701', 1, '{"s":18,"t":2}');
INSERT INTO obj_store_month VALUES ('0202702', 1, '{"s":16,"t":1}');
INSERT INTO obj_store_month VALUES ('0202703', 1, '{"s":18,"t":2}');
INSERT INTO obj_store_month VALUES ('0202704', 1, '{"s":18,"t":3}');
INSERT INTO obj_store_month VALUES ('0202705', 1, '{"s":18,"t":3}');
INSERT INTO obj_store_month VALUES ('0202706', 1, '{"s":17,"t":3}');
INSERT INTO obj_store_month VALUES ('0202707', 1, '{"s":17,"t":3}');
INSERT INTO obj_store_month VALUES ('0202708', 1, '{"s":17,"t":3}');
INSERT INTO obj_store_month VALUES ('0202709', 1, '{"s":16,"t":3}');
INSERT INTO obj_store_month VALUES ('0202710', 1, '{"s":16,"t":2}');
INSERT INTO obj_store_month VALUES ('0202711', 1, '{"s":16,"t":2}');

-- Hijri month starts (Bangladesh): yid the Gregorian year * 1000 + day of year of the month's first
-- day, mid the Hijri year * 100 + month.
INSERT INTO mhdtx VALUES (1, 2023348, 144506);
INSERT INTO mhdtx VALUES (2, 2024012, 144507);
INSERT INTO mhdtx VALUES (3, 2024042, 144508);
INSERT INTO mhdtx VALUES (4, 2024072, 144509);
INSERT INTO mhdtx VALUES (5, 2024102, 144510);
INSERT INTO mhdtx VALUES (6, 2024131, 144511);
INSERT INTO mhdtx VALUES (7, 2024160, 144512);
INSERT INTO mhdtx VALUES (8, 2024190, 144601);
INSERT INTO mhdtx VALUES (9, 2024220, 144602);
INSERT INTO mhdtx VALUES (10, 2024249, 144603);
INSERT INTO mhdtx VALUES (11, 2024279, 144604);
INSERT INTO mhdtx VALUES (12, 2024308, 144605);
INSERT INTO mhdtx VALUES (13, 2024338, 144606);
INSERT INTO mhdtx VALUES (14, 2025001, 144607);
INSERT INTO mhdtx VALUES (15, 2025031, 144608);
INSERT INTO mhdtx VALUES (16, 2025061, 144609);
INSERT INTO mhdtx VALUES (17, 2025090, 144610);
INSERT INTO mhdtx VALUES (18, 2025119, 144611);
INSERT INTO mhdtx VALUES (19, 2025149, 144612);
INSERT INTO mhdtx VALUES (20, 2025178, 144701);
INSERT INTO mhdtx VALUES (21, 2025208, 144702);
INSERT INTO mhdtx VALUES (22, 2025237, 144703);
INSERT INTO mhdtx VALUES (23, 2025267, 144704);
INSERT INTO mhdtx VALUES (24, 2025296, 144705);
INSERT INTO mhdtx VALUES (25, 2025326, 144706);
INSERT INTO mhdtx VALUES (26, 2025355, 144707);
INSERT INTO mhdtx VALUES (27, 2026020, 144708);
INSERT INTO mhdtx VALUES (28, 2026049, 144709);
INSERT INTO mhdtx VALUES (29, 2026079, 144710);
INSERT INTO mhdtx VALUES (30, 2026108, 144711);
INSERT INTO mhdtx VALUES (31, 2026138, 144712);
INSERT INTO mhdtx VALUES (32, 2026168, 144801);
INSERT INTO mhdtx VALUES (33, 2026198, 144802);
INSERT INTO mhdtx VALUES (34, 2026227, 144803);
INSERT INTO mhdtx VALUES (35, 2026257, 144804);
INSERT INTO mhdtx VALUES (36, 2026286, 144805);
INSERT INTO mhdtx VALUES (37, 2026316, 144806);
INSERT INTO mhdtx VALUES (38, 2026345, 144807);
INSERT INTO mhdtx VALUES (39, 2027010, 144808);

-- notifications
-- Days whose events fall on the same date every year (obj_store_static, "21" + month letter + day),
-- for the daily event notifications and the month's event dots.
INSERT OR IGNORE INTO obj_store_static VALUES ('21B21', 1, '{"m":["D002"]}');
INSERT OR IGNORE INTO obj_store_static VALUES ('21C26', 1, '{"m":["D003"]}');
INSERT OR IGNORE INTO obj_store_static VALUES ('21D14', 1, '{"m":["D001"]}');
INSERT OR IGNORE INTO obj_store_static VALUES ('21L16', 1, '{"m":["D004"]}');
