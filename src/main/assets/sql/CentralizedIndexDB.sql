-- Search index of all the issues of the kiosk: one Indexed row per issue, its pages, and its
-- texts with their content in the full-text table TextContent under the same rowid.
CREATE TABLE IF NOT EXISTS Indexed (
    IssueId TEXT UNIQUE,
    IndexComplete INTEGER DEFAULT 0
);
CREATE TABLE IF NOT EXISTS Page (
    IssueId TEXT,
    Path TEXT,
    PageName TEXT,
    PreviewPath TEXT
);
CREATE TABLE IF NOT EXISTS Text (
    IssueId TEXT,
    Path TEXT,
    PdfPath TEXT,
    IndexInPdf INTEGER,
    RootPath TEXT,
    RootIssueId TEXT
);
CREATE VIRTUAL TABLE IF NOT EXISTS TextContent USING fts4(content);
CREATE TRIGGER IF NOT EXISTS Text_DELETE AFTER DELETE ON Text
BEGIN
    DELETE FROM TextContent WHERE rowid = OLD.rowid;
END;
CREATE TRIGGER IF NOT EXISTS Indexed_DELETE AFTER DELETE ON Indexed
BEGIN
    DELETE FROM Text WHERE IssueId = OLD.IssueId;
    DELETE FROM Page WHERE IssueId = OLD.IssueId;
END;
