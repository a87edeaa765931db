package model;

/** Whether a backup choice or a Drive sync writes a backup or restores one. */
public enum BackupMode {
    BACKUP,
    RESTORE
}
