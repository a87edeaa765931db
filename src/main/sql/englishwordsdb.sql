PRAGMA user_version = 115;
