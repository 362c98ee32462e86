-- res/raw/userdatabase: the user's chat store. DataBaseService.WriteToOrgInfo copies it to
-- /data/data/com.allemex.P/databases/userdatabase once and ws.DatabaseHelper opens it as version 1.
-- Columns are spelled as ChatMessage.ModelToJson writes and initWithArray reads them.
-- Build: sqlite3 userdatabase < userdatabase.sql
PRAGMA user_version = 1;
BEGIN TRANSACTION;

-- ChatCache: keyId is "<my uid>##<other uid>"; time is epoch milliseconds.
CREATE TABLE IMMessages (
    messageId      TEXT,
    receiverId     TEXT,
    senderId       TEXT,
    mediaType      INTEGER,
    time           INTEGER,
    parentId       TEXT,
    content        TEXT,
    url            TEXT,
    localFileName  TEXT,
    status         INTEGER,
    recordDuration TEXT,
    keyId          TEXT
);
CREATE INDEX IMMessages_messageId ON IMMessages (messageId);
CREATE INDEX IMMessages_keyId ON IMMessages (keyId, time);

COMMIT;
