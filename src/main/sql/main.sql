-- Builds res/raw/main, which DBHelper copies to main.db. Each Task row is one checked weekly task:
-- id is the group's "id" in assets/task.json and itemId the item's "itemid". It ships empty.
PRAGMA user_version = 1;
BEGIN TRANSACTION;
CREATE TABLE Task (id INTEGER, itemId INTEGER);
COMMIT;
