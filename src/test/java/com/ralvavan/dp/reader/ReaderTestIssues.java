package com.ralvavan.dp.reader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Issue folders written by the reader tests: a Mag document of two articles with image pages. */
public final class ReaderTestIssues {

    private ReaderTestIssues() {
    }

    public static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String page(String id, int index, String action) {
        return "<page id=\"" + id + "\" index=\"" + index + "\" preview=\"pages/" + id + ".png\">"
                + "<image id=\"i" + id + "\" x=\"0\" y=\"0\" width=\"768\" height=\"1024\">"
                + "<fileSource path=\"pages/" + id + ".png\"/>" + action + "</image>"
                + "<hologram id=\"h" + id + "\"><beam/></hologram></page>";
    }

    /** documentInfo.xml (reader r1, toc.json), document.xml: a1 = p1, p2; a2 = p3; toc.json. */
    public static File magIssue(File issue) throws IOException {
        write(new File(issue, "documentInfo.xml"), "<documentInfo><readers>"
                + "<reader id=\"r1\" type=\"Mag\" fileName=\"document.xml\" startReader=\"1\" orientations=\"V\" navigationDocument=\"toc.json\"/>"
                + "</readers><document><title>Test issue</title><author>Tester</author></document></documentInfo>");
        String web = "<actions><action name=\"goToWeb\" url=\"http://example.invalid/more\"/></actions>";
        write(new File(issue, "document.xml"), "<document><infos><layouts><layout id=\"port\" width=\"768\" height=\"1024\"/></layouts></infos>"
                + "<articles>"
                + "<article id=\"a1\" title=\"One\"><layouts><layout id=\"port\">" + page("p1", 0, web) + page("p2", 1, "") + "</layout></layouts></article>"
                + "<article id=\"a2\" title=\"Two\"><layouts><layout id=\"port\">" + page("p3", 0, "") + "</layout></layouts></article>"
                + "</articles></document>");
        write(new File(issue, "toc.json"), "{\"_class\":\"toc\",\"_version\":\"1\",\"navigations\":{\"r1\":{\"reader_type\":\"Mag\",\"content\":["
                + "{\"toc_id\":\"t1\",\"title\":\"Chapter one\",\"default_location\":{\"type\":\"POSITION\",\"location\":\"0/0/0\"},\"locations\":[{\"type\":\"POSITION\",\"location\":\"0/0/0\"}],"
                + "\"content\":[{\"toc_id\":\"t2\",\"title\":\"Part two\",\"default_location\":{\"type\":\"POSITION\",\"location\":\"0/1/0\"},\"locations\":[{\"type\":\"POSITION\",\"location\":\"0/1/0\"}]}]},"
                + "{\"toc_id\":\"t3\",\"title\":\"Chapter two\",\"default_location\":{\"type\":\"POSITION\",\"location\":\"1/0/0\"},\"locations\":[{\"type\":\"POSITION\",\"location\":\"1/0/0\"}]}]}}}");
        return issue;
    }

    /** A Mag issue of one page (768 x 1024) holding the given elements. */
    public static File onePageIssue(File issue, String elements) throws IOException {
        write(new File(issue, "documentInfo.xml"), "<documentInfo><readers>"
                + "<reader id=\"r1\" type=\"Mag\" fileName=\"document.xml\" startReader=\"1\" orientations=\"V\"/>"
                + "</readers><document><title>Kinds</title></document></documentInfo>");
        write(new File(issue, "document.xml"), "<document><infos><layouts><layout id=\"port\" width=\"768\" height=\"1024\"/></layouts></infos>"
                + "<articles><article id=\"a1\" title=\"One\"><layouts><layout id=\"port\"><page id=\"p1\" index=\"0\">" + elements
                + "</page></layout></layouts></article></articles></document>");
        return issue;
    }

    /** A PDF-reader issue of one page a file named (p1, p2...): a PDF, or a picture. */
    public static File pdfIssue(File issue, String... files) throws IOException {
        write(new File(issue, "documentInfo.xml"), "<documentInfo><readers>"
                + "<reader id=\"r1\" type=\"PDF\" fileName=\"document.xml\" startReader=\"1\" orientations=\"V\"/>"
                + "</readers><document><title>Pdf</title><author>Tester</author></document></documentInfo>");
        StringBuilder pages = new StringBuilder();
        for (int i = 0; i < files.length; i++) {
            pages.append("<page pageId=\"").append(i + 1).append("\" id=\"p").append(i + 1).append("\" fileName=\"").append(files[i])
                    .append("\" width=\"768\" height=\"1024\"/>");
            if (files[i].endsWith(".pdf")) {
                write(new File(issue, files[i]), "%PDF-1.4\n%%EOF\n");
            } else {
                png(new File(issue, files[i]));
            }
        }
        write(new File(issue, "document.xml"), "<document><pages>" + pages + "</pages><structure/><structure_info/></document>");
        return issue;
    }

    /** A small PNG picture. */
    public static void png(File file) throws IOException {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The Mag issue with a gallery (gallery.xml) of two pictures, g1 and g2. */
    public static File galleryIssue(File issue) throws IOException {
        magIssue(issue);
        write(new File(issue, "gallery.xml"), "<gallery><layout folder=\"gallery\"><background color=\"#000000FF\"/>"
                + "<slider width=\"20\" imageLeft=\"l.png\" imageRight=\"r.png\" imageCursor=\"c.png\"/></layout>"
                + "<image id=\"g1\" _displayName=\"g1\" x=\"0\" y=\"0\" width=\"768\" height=\"1024\"><fileSource path=\"pages/p1.png\"/><thumbSource path=\"pages/p1.png\"/></image>"
                + "<image id=\"g2\" _displayName=\"g2\" x=\"0\" y=\"0\" width=\"768\" height=\"1024\"><fileSource path=\"pages/p2.png\"/><thumbSource path=\"pages/p2.png\"/></image></gallery>");
        File info = new File(issue, "documentInfo.xml");
        write(info, new String(java.nio.file.Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8)
                .replace("startReader=\"1\"", "startReader=\"1\" gallery=\"gallery.xml\""));
        return issue;
    }

    /** The Mag issue with a prebuilt search database (search.db): the page of id 2, in article 1, reads "the harbour lights at night". */
    public static File searchIssue(File issue) throws IOException {
        magIssue(issue);
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(new File(issue, "search.db"), null);
        db.execSQL("CREATE TABLE Page (ID INTEGER, ArticleId INTEGER, LayoutCode TEXT, SpreadId INTEGER, PageId INTEGER, IndexInPdf INTEGER, PdfPath TEXT, PreviewPath TEXT, IssueId TEXT)");
        db.execSQL("CREATE VIRTUAL TABLE PageContent USING fts4(PageId, Content)");
        db.execSQL("INSERT INTO Page VALUES (2, 1, 'port', 0, 0, 0, NULL, NULL, 'issue1')");
        db.execSQL("INSERT INTO PageContent VALUES (2, 'the harbour lights at night')");
        db.close();
        return issue;
    }
}
