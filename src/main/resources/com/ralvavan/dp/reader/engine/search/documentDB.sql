-- Search index of one document, built by ZaveIndex: one Page row per page and its text in the
-- full-text table PageContent under the same rowid.
CREATE TABLE IF NOT EXISTS Page (
    ID INTEGER PRIMARY KEY AUTOINCREMENT,
    ArticleId INTEGER,
    LayoutCode TEXT,
    SpreadId INTEGER,
    PageId INTEGER,
    PdfPath TEXT,
    PreviewPath TEXT,
    PageName TEXT,
    IndexInPdf INTEGER,
    IssueId TEXT
);
CREATE VIRTUAL TABLE IF NOT EXISTS PageContent USING fts4(Content);
CREATE TABLE IF NOT EXISTS Indexed (
    IsIndexed INTEGER
);
CREATE TRIGGER IF NOT EXISTS Page_DELETE AFTER DELETE ON Page
BEGIN
    DELETE FROM PageContent WHERE rowid = OLD.rowid;
END;
