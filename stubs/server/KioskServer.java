/*
 * Stand-in for the kiosk web service (the "CC" protocol spoken by com.ralvavan.dp.connection), its
 * search server, its media/image host, its issue download host and the identity provider of its
 * SAML sign-in, which can't be had. A small server on loopback that answers every request from
 * the catalogue, users, devices, purchases, vouchers and billing key kept in JSON data files (see
 * data/), reading and writing them.
 *
 * Start it from a test with KioskServer.start(port) (works on a fresh copy of the seed data) and
 * stop it with KioskServer.stop(); from a command with
 *   java -cp <class path> server.KioskServer PORT [DATA_DIR]
 * which serves DATA_DIR (default stubs/server/data) in place.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * Stands in for the kiosk back end as one NanoHTTPD server on loopback. Every request enters the
 * synchronized serve, which routes by path to the CC protocol at CORE_PATH, a search server, an
 * image host, issue file downloads, open books, an analytics collector and a SAML sign-in page. CC
 * calls carry URL-safe Base64 JSON in the data parameter; cc decodes it, checks the app's bundle
 * id and the device uid, and handle dispatches on pattern and service. Handlers report failures by
 * throwing Status, which becomes a CC status in the JSON envelope. Persistent state lives in the
 * data folder's JSON files, parsed afresh by load on each access and rewritten whole by save.
 * Session tokens and issued SAML responses live only in memory.
 */
public class KioskServer {

    /** Path of the CC endpoint, as the certificate's coreUrl names it. */
    public static final String CORE_PATH = "/applicationController.php";

    /** AES key of the stand-in certificate; the same string is returned by the libdpconnect stand-in. */
    public static final String CERTIFICATE_KEY = "local-stand-in-certificate-key!!";

    /**
     * CC status codes, sent as strings in the envelope's result.status; a few handlers use bare
     * numbers instead (6, 203, 306).
     */
    private static final int OK = 0;
    private static final int NO_SESSION = 3;
    private static final int BAD_PARAMETER = 5;
    private static final int ACTION_FAILED = 102;
    private static final int MALFORMED_DATA = 105;
    private static final int NO_SERVER_CONNECTION = 201;
    private static final int BAD_LOGIN = 202;
    private static final int LOGIN_ALREADY_USED = 205;
    private static final int USER_NOT_FOUND = 212;
    private static final int NO_TITLE_FOUND = 304;
    private static final int ISSUE_NOT_FOUND = 305;
    private static final int ISSUE_NOT_ACQUIRED = 309;
    private static final int NO_SOURCE_FOUND = 311;
    private static final int RECEIPT_ALREADY_USED = 403;
    private static final int VOUCHER_ALREADY_USED = 601;
    private static final int BAD_VOUCHER = 602;
    private static final int NO_CATEGORIES = 2012;
    private static final int SERVER_503 = 2025;

    /**
     * The one running server: start stops the previous one before setting it, and stop clears it.
     */
    private static KioskServer sInstance;

    /**
     * Folder holding the JSON data files read by load and written by save. start(port) points it
     * at a temporary copy of the seed; main with DATA_DIR points it at that folder itself, so
     * writes change it.
     */
    private final File _dataDir;
    /**
     * Pretty-printing without HTML escaping keeps the files that save writes readable, and
     * characters such as <, & and = are written as they are.
     */
    private final Gson _gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /** Session token to the device uid and the e-mail of the account it was opened for. */
    private final Map<String, String[]> _sessions = new HashMap<>();
    /** SAML response the identity provider issued to the e-mail of the user it names, until a link takes it. */
    private final Map<String, String> _samlResponses = new HashMap<>();

    /**
     * The NanoHTTPD listener this server owns; stop() stops it through sInstance.
     */
    private final Http _http;

    /**
     * Builds the server without listening; listening starts in start. main's certificate branch
     * uses this with port 0 only to read the bundle id from the seed catalogue.
     */
    public KioskServer(int port, File dataDir) {
        _http = new Http(port);
        _dataDir = dataDir;
    }

    /** The HTTP side, handing each request to serve. */
    private final class Http extends NanoHTTPD {
        Http(int port) {
            super("127.0.0.1", port);
        }

        /**
         * Requests arrive on NanoHTTPD's request threads and all pass through the synchronized
         * serve, so data file access and the two in-memory maps handle one request at a time.
         */
        @Override
        public Response serve(IHTTPSession session) {
            return KioskServer.this.serve(session);
        }
    }

    /**
     * The port actually bound. With port 0 the system picks it, and every url the server hands out
     * is built from this value.
     */
    public int getListeningPort() {
        return _http.getListeningPort();
    }

    // ------------------------------------------------------------------ start / stop

    /** Starts the server on loopback on a fresh copy of the seed data. */
    public static synchronized KioskServer start(int port) throws IOException {
        // A new temporary folder per call, so each test starts from the seed data and its writes
        // never reach stubs/server/data; the folder is left in place after stop.
        File work = Files.createTempDirectory("kiosk-server").toFile();
        copyDir(seedDir(), work);
        return start(port, work);
    }

    /** Starts the server on loopback on the given data folder, which it reads and writes. */
    public static synchronized KioskServer start(int port, File dataDir) throws IOException {
        // Stopping first keeps at most one instance in sInstance. If _http.start then throws, for
        // example because the port is taken, sInstance stays null.
        stop();
        KioskServer server = new KioskServer(port, dataDir);
        // false asks NanoHTTPD for a non-daemon listener thread, which keeps the JVM running while
        // the server listens.
        server._http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        sInstance = server;
        return server;
    }

    /**
     * Does nothing when no server is running, so it may be called any number of times.
     */
    public static synchronized void stop() {
        if (sInstance != null) {
            sInstance._http.stop();
            sInstance = null;
        }
    }

    /**
     * The server last started and not yet stopped, or null.
     */
    public static synchronized KioskServer get() {
        return sInstance;
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("certificate")) {
            // certificate PORT: prints the app certificate for a server on PORT
            System.out.print(certificateXml(Integer.parseInt(args[1]), new KioskServer(0, seedDir()).getBundleId()));
            return;
        }
        // PORT [DATA_DIR]: serves DATA_DIR, else a copy of the seed data
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        // With DATA_DIR the server writes into that folder in place; without it, it works on a
        // temporary copy of the seed.
        KioskServer server = args.length > 1 ? start(port, new File(args[1])) : start(port);
        System.out.println("Kiosk stand-in server on http://127.0.0.1:" + port + CORE_PATH + " (data " + server.getDataDir().getAbsolutePath() + ")");
        // Joining the current thread never returns, so the process serves until it is killed.
        Thread.currentThread().join();
    }

    /** The seed data: -Dkiosk.server.data, else stubs/server/data found from the working folder up. */
    public static File seedDir() {
        // The property is used as given, without checking that it names a folder.
        String property = System.getProperty("kiosk.server.data");
        if (property != null) {
            return new File(property);
        }
        // Walks up from the working folder to the file system root, so a run from any subfolder of
        // the tree still finds the data. For example, from <tree>/app it tries
        // <tree>/app/stubs/server/data, then <tree>/stubs/server/data.
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File candidate = new File(dir, "stubs/server/data");
            if (candidate.isDirectory()) {
                return candidate;
            }
            dir = dir.getParentFile();
        }
        throw new IllegalStateException("stubs/server/data not found");
    }

    public File getDataDir() {
        return _dataDir;
    }

    /**
     * Base of every url the server hands out: file urls, open-book urls, roster entries and the
     * SSO form action. Because it uses the bound port, it is right even after a start on port 0.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    // ------------------------------------------------------------------ certificate

    /**
     * Returns the app certificate (the XML read by CertificateParser, each field AES encrypted with
     * CERTIFICATE_KEY) pointing at this server's port, for the given bundle id. Its only licence is a
     * trial one, which matches none of the app's licence types: the app's demo check stays in force.
     */
    public static String certificateXml(int port, String bundleId) {
        String[] licenceSkus = {"com.example.kiosk.trial"};
        String base = "http://127.0.0.1:" + port;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>\n");
        sb.append("  <portal>").append(enc("avepublishing.com")).append("</portal>\n");
        sb.append("  <access>\n");
        sb.append("    <mode>").append(enc("prod")).append("</mode>\n");
        // coreUrl ends in CORE_PATH, the only path serve hands to the CC protocol. The media and
        // kyashu urls reach image, and the search url reaches the /search/ branch of serve.
        sb.append("    <coreUrl>").append(enc(base + CORE_PATH)).append("</coreUrl>\n");
        sb.append("    <mediaUrl>").append(enc(base + "/media/")).append("</mediaUrl>\n");
        sb.append("    <kyashuUrl>").append(enc(base + "/kyashu?service=KS-Publisher")).append("</kyashuUrl>\n");
        sb.append("    <portalUrl>").append(enc(base + "/portal/")).append("</portalUrl>\n");
        sb.append("    <searchUrl>").append(enc(base + "/search")).append("</searchUrl>\n");
        sb.append("  </access>\n");
        sb.append("  <serverKey>").append(enc("local-server")).append("</serverKey>\n");
        sb.append("  <applicationKey>").append(enc("local-application")).append("</applicationKey>\n");
        sb.append("  <applicationDetails>\n");
        // This must equal catalogue.json's application.bundleId, because cc answers status 6 to
        // any request whose appCertificate parameter differs.
        sb.append("    <bundleId>").append(enc(bundleId)).append("</bundleId>\n");
        sb.append("    <name>").append(enc("Kiosk")).append("</name>\n");
        sb.append("    <iconUrl>").append(enc(base + "/media/icon.png")).append("</iconUrl>\n");
        sb.append("    <appLicenses>\n");
        for (String sku : licenceSkus) {
            sb.append("      <appLicense><sku>").append(enc(sku)).append("</sku><startDate>")
                    .append(enc("2020-01-01")).append("</startDate></appLicense>\n");
        }
        sb.append("    </appLicenses>\n    <assets></assets>\n  </applicationDetails>\n</root>\n");
        return sb.toString();
    }

    /**
     * Encrypts one field. The UTF-8 bytes are zero-padded to a multiple of 16, encrypted with AES
     * in ECB mode without padding, then Base64-encoded. For example, "prod" (4 bytes) becomes one
     * 16-byte block, 24 Base64 characters; an empty string gives no block and an empty field.
     */
    private static String enc(String plain) {
        try {
            byte[] bytes = plain.getBytes(StandardCharsets.UTF_8);
            // (n + 15) / 16 * 16 rounds up to whole blocks: 16 bytes stay 16, 17 give 32. The
            // added bytes stay zero.
            byte[] padded = new byte[(bytes.length + 15) / 16 * 16];
            System.arraycopy(bytes, 0, padded, 0, bytes.length);
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            // The key string is 32 ASCII characters, so this is AES with a 256-bit key.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CERTIFICATE_KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(padded));
        } catch (Exception e) {
            // Any cipher failure becomes an unchecked exception, so certificateXml declares none.
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ billing receipts

    /**
     * Signature the server expects for an in-app purchase record: Base64 of HMAC-SHA256 of the
     * purchase JSON with the billing key of data/billing.json. Only a purchase the billing side
     * marked paid is to be signed.
     */
    public String signPurchase(String purchaseJson) {
        // billing.json is read on every call, so a key changed in the file applies at once. The
        // result is Base64 text, which the client Base64-encodes again as the receipt's signature
        // member (see checkReceipt).
        return hmac(load("billing.json").get("signingKey").getAsString(), purchaseJson);
    }

    /**
     * HMAC-SHA256 keyed with the UTF-8 bytes of the key string. The 32-byte MAC comes out as
     * standard padded Base64, 44 characters.
     */
    private static String hmac(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks a receipt as the client sends it ({receipt:b64(purchase JSON), signature:b64(signature)})
     * against the product SKU; returns the purchase record or throws a status.
     */
    private JsonObject checkReceipt(JsonElement receiptElement, String sku) throws Status {
        // The order of checks decides which status the client sees: no receipt 309, unreadable
        // 105, bad signature 102, unpaid 102, other product 102, reused order 403. The order id is
        // spent only after all of them pass.
        if (receiptElement == null || receiptElement.isJsonNull() || receiptElement.getAsString().isEmpty()) {
            throw new Status(ISSUE_NOT_ACQUIRED, "a receipt is needed");
        }
        JsonObject purchase;
        String purchaseJson;
        String signature;
        try {
            // The receipt is JSON text held in a string, and its receipt and signature members are
            // each Base64. A missing member, bad Base64, or JSON that isn't an object throws a
            // RuntimeException and ends as 105.
            JsonObject receipt = JsonParser.parseString(receiptElement.getAsString()).getAsJsonObject();
            purchaseJson = new String(Base64.getDecoder().decode(receipt.get("receipt").getAsString()), StandardCharsets.UTF_8);
            signature = new String(Base64.getDecoder().decode(receipt.get("signature").getAsString()), StandardCharsets.UTF_8);
            purchase = JsonParser.parseString(purchaseJson).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Status(MALFORMED_DATA, "unreadable receipt");
        }
        // MessageDigest.isEqual compares the recomputed signature with the sent one; its running
        // time doesn't depend on where the bytes first differ.
        if (!MessageDigest.isEqual(signPurchase(purchaseJson).getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8))) {
            throw new Status(ACTION_FAILED, "receipt signature refused");
        }
        // A missing purchaseState counts as "1", so only a record whose purchaseState is 0, as a
        // number or a string, counts as paid.
        if (str(purchase, "purchaseState", "1").equals("0") == false) {
            throw new Status(ACTION_FAILED, "purchase not paid");
        }
        // A null sku, as restore passes, accepts a receipt for any product.
        if (sku != null && !sku.equals(str(purchase, "productId", ""))) {
            throw new Status(ACTION_FAILED, "receipt is for another product");
        }
        // Each orderId is accepted once. It is appended to usedOrders and saved here, before the
        // caller grants anything. A purchase without an orderId is recorded as the empty string,
        // so a second such receipt gets 403.
        JsonObject billing = load("billing.json");
        JsonArray used = billing.getAsJsonArray("usedOrders");
        JsonPrimitive order = new JsonPrimitive(str(purchase, "orderId", ""));
        if (used.contains(order)) {
            throw new Status(RECEIPT_ALREADY_USED, "receipt already used");
        }
        used.add(order);
        save("billing.json", billing);
        return purchase;
    }

    // ------------------------------------------------------------------ maintenance switch

    /** Turns the maintenance state of data/server.json on or off (every call then gets 2025 / HTTP 503). */
    public void setMaintenance(boolean on) {
        // The flag is written to server.json, not kept in a field. It therefore survives a restart
        // on the same data folder, and serve, which reads the file on each request, sees it on the
        // next one.
        JsonObject state = load("server.json");
        state.addProperty("maintenance", on);
        save("server.json", state);
    }

    // ------------------------------------------------------------------ HTTP

    synchronized Response serve(IHTTPSession session) {
        // Any exception, including the IllegalStateException of an unreadable data file, becomes
        // HTTP 500 carrying the exception's text.
        try {
            String uri = session.getUri();
            Map<String, String> files = new HashMap<>();
            // Only POST and PUT bodies are parsed. NanoHTTPD puts a raw POST body that isn't a
            // form under postData, which search and rat read; form fields go into the session's
            // parameters.
            if (session.getMethod() == NanoHTTPD.Method.POST || session.getMethod() == NanoHTTPD.Method.PUT) {
                session.parseBody(files);
            }
            // server.json is read on every request, so a change to it applies to the next request.
            // A file without a maintenance member throws here and every request gets 500.
            boolean maintenance = load("server.json").get("maintenance").getAsBoolean();
            // Order matters. Search, images, files and the analytics collector are checked before
            // the open-book test, so requests carrying an openbook cookie still reach them. Of
            // these four, only search answers 503 during maintenance.
            if (uri.startsWith("/search/")) {
                if (maintenance) {
                    return text(Response.Status.SERVICE_UNAVAILABLE, "maintenance");
                }
                // Only /search is cut off and the slash kept, so /search/issues/fields reaches
                // search as /issues/fields.
                return search(uri.substring("/search".length()), session, files);
            }
            if (uri.startsWith("/media/") || uri.startsWith("/kyashu")) {
                return image(uri, session);
            }
            if (uri.startsWith("/files/")) {
                return download(uri.substring("/files/".length()), session);
            }
            if (uri.equals("/rat")) {
                return rat(files.get("postData"));
            }
            // A request naming an open book by parameter or cookie is served from that book for
            // every path except CORE_PATH. CC calls still work while the cookie is set, but /sso/
            // paths go to the book.
            String openBook = openBookSession(session);
            if (openBook != null && !uri.equals(CORE_PATH)) {
                return openBook(openBook, uri, session);
            }
            if (uri.startsWith("/sso/")) {
                // getParms holds the fields of the posted sign-in form as well as query
                // parameters, so the e-mail typed into the form arrives here.
                return samlSignIn(uri.substring("/sso/".length()), session.getParms().get("email"));
            }
            // Keeps the first value of each parameter and skips entries with an empty name or no
            // value; cc reads data, pattern, service and appCertificate from this map.
            Map<String, String> params = new HashMap<>();
            for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
                if (!e.getKey().isEmpty() && !e.getValue().isEmpty()) {
                    params.put(e.getKey(), e.getValue().get(0));
                }
            }
            if (!params.containsKey("data") && !params.containsKey("pattern")) {
                // A plain GET on the core URL: the availability probe.
                return maintenance ? text(Response.Status.SERVICE_UNAVAILABLE, "maintenance") : text(Response.Status.OK, "ok");
            }
            // During maintenance a CC call gets HTTP 200 with CC status 2025 in the envelope,
            // while the availability probe and the search server get HTTP 503.
            if (maintenance) {
                return envelope(SERVER_503, "maintenance", null);
            }
            return cc(params);
        } catch (Exception e) {
            return text(Response.Status.INTERNAL_ERROR, String.valueOf(e));
        }
    }

    private static Response text(Response.Status status, String body) {
        return NanoHTTPD.newFixedLengthResponse(status, "text/plain", body);
    }

    /**
     * Every CC answer is HTTP 200, and success or failure lives in result.status, written as a
     * string such as "0" or "212". data is added only when non-null, so error answers carry no
     * data member.
     */
    private Response envelope(int status, String message, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("status", String.valueOf(status));
        result.addProperty("message", message);
        JsonObject root = new JsonObject();
        root.add("result", result);
        if (data != null) {
            root.add("data", data);
        }
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", root.toString());
    }

    /**
     * An image of data/images by its id, as the image host answers: /kyashu?...&ids=<id>;<id> gives
     * the first listed id the data holds, /media/title/<titleId> the title's icon, /media/<id>.<ext>
     * the image of that id; 404 when the data holds none of them.
     */
    private Response image(String uri, IHTTPSession session) throws IOException {
        List<String> ids = new ArrayList<>();
        if (uri.startsWith("/kyashu")) {
            // getParms gives the decoded ids parameter; when it is absent the list stays empty and
            // the answer is 404.
            String list = session.getParms().get("ids");
            if (list != null) {
                ids.addAll(Arrays.asList(list.split(";")));
            }
        } else if (uri.startsWith("/media/title/")) {
            // A title the catalogue lacks adds no id, and one without iconId adds the empty id;
            // both end in 404.
            JsonObject title = find(catalogue("titles"), uri.substring("/media/title/".length()));
            if (title != null) {
                ids.add(str(title, "iconId", ""));
            }
        } else {
            String name = uri.substring("/media/".length());
            // Only the last extension is dropped, so /media/cover.jpg and /media/cover.png both
            // look for images/cover.png, and a.b.png looks for a.b.png.
            ids.add(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        }
        // Ids are tried in order and the first present file wins: ids=a;b with only b.png present
        // serves b.
        for (String id : ids) {
            File file = new File(new File(_dataDir, "images"), id + ".png");
            // Every image is served as a PNG from images/<id>.png. Empty ids and ids containing a
            // slash or .. are skipped, which keeps lookups inside the images folder.
            if (!id.isEmpty() && !id.contains("/") && !id.contains("..") && file.isFile()) {
                return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "image/png", new FileInputStream(file), file.length());
            }
        }
        return text(Response.Status.NOT_FOUND, "no image");
    }

    /**
     * The stand-in identity provider: its sign-in form, sent, answers a page that hands the SAML
     * response naming the user to the app's "SamlConnection" script bridge.
     */
    private Response samlSignIn(String idp, String email) {
        // idp must equal the entityId of one of catalogue.json's application.identityProviders;
        // the loop checks all of them without stopping early.
        boolean known = false;
        for (Map.Entry<String, JsonElement> e : load("catalogue.json").getAsJsonObject("application").getAsJsonObject("identityProviders").entrySet()) {
            known |= str(e.getValue().getAsJsonObject(), "entityId", "").equals(idp);
        }
        if (!known || email == null || email.isEmpty()) {
            return text(Response.Status.NOT_FOUND, "not found");
        }
        // Only the e-mail is escaped, and only & and <. The idp has already been matched against
        // the catalogue above.
        String assertion = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\">"
                + "<saml:Issuer>" + idp + "</saml:Issuer><saml:Assertion><saml:Subject><saml:NameID>"
                + email.replace("&", "&amp;").replace("<", "&lt;") + "</saml:NameID></saml:Subject></saml:Assertion></samlp:Response>";
        String samlResponse = Base64.getEncoder().encodeToString(assertion.getBytes(StandardCharsets.UTF_8));
        // Kept so that account/link can turn this exact Base64 text back into the e-mail, once,
        // through samlUser. A restart forgets every response issued.
        _samlResponses.put(samlResponse, email);
        JsonObject response = new JsonObject();
        response.addProperty("SAMLResponse", samlResponse);
        JsonObject message = new JsonObject();
        message.add("data", response);
        // The message JSON sits in single quotes inside the script. Its member names and the
        // Base64 value contain no single quote, so the text passes through unchanged.
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html",
                "<html><body><script>SamlConnection.postMessage('" + message + "');</script></body></html>");
    }

    /**
     * An issue file, or the byte range of it that a Range header asks for (206 with Content-Range),
     * which is how the reader reads an issue it streams; a range it can't read gets the whole file.
     */
    private Response download(String name, IHTTPSession session) throws IOException {
        // name is the path after /files/. A name containing .. is refused, so files come only from
        // data/files and its subfolders.
        File file = new File(new File(_dataDir, "files"), name);
        if (name.contains("..") || !file.isFile()) {
            return text(Response.Status.NOT_FOUND, "not found");
        }
        // The whole file is read into memory for every request, ranged or not.
        byte[] bytes = Files.readAllBytes(file.toPath());
        int start = 0;
        int end = bytes.length - 1;
        String range = session.getHeaders().get("range");
        // Only a single range of the form bytes=N-, bytes=N-M or bytes=-K is honoured. Any other
        // Range value, several ranges included, is ignored, and the whole file goes out with 200.
        boolean partial = range != null && range.matches("bytes=(\\d+-\\d*|-\\d+)");
        if (partial) {
            // split with limit -1 keeps the empty side: "500-" gives ["500", ""] and "-200" gives
            // ["", "200"].
            String[] bounds = range.substring("bytes=".length()).split("-", -1);
            if (bounds[0].isEmpty()) {
                // Suffix range, the last K bytes: on a 1000-byte file bytes=-200 gives start 800
                // and end 999. A K above the length starts at 0.
                start = (int) Math.max(bytes.length - Long.parseLong(bounds[1]), 0);
            } else {
                // Start is clamped to the length and end to the last byte. On 1000 bytes,
                // bytes=900-5000 gives 900-999, while bytes=1000- gives start 1000 > end 999 and
                // so 416.
                start = (int) Math.min(Long.parseLong(bounds[0]), bytes.length);
                end = bounds[1].isEmpty() ? end : (int) Math.min(Long.parseLong(bounds[1]), end);
            }
            if (start > end) {
                Response refused = text(Response.Status.RANGE_NOT_SATISFIABLE, "range not satisfiable");
                refused.addHeader("Content-Range", "bytes */" + bytes.length);
                return refused;
            }
        }
        // A HEAD answer says the length and carries no body (nanohttpd would send the body after it).
        boolean head = session.getMethod() == NanoHTTPD.Method.HEAD;
        // The length end - start + 1 counts both ends, so bytes=800-999 sends 200 bytes. For HEAD
        // the stream is empty, but the declared length stays that of the range, which tells the
        // client the size.
        Response response = NanoHTTPD.newFixedLengthResponse(partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
                "application/zip", new ByteArrayInputStream(head ? new byte[0] : bytes, head ? 0 : start, end - start + 1), end - start + 1);
        // Accept-Ranges goes on every answer, ranged or not, so a client learns it may ask for
        // parts.
        response.addHeader("Accept-Ranges", "bytes");
        if (partial) {
            response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        }
        return response;
    }

    /**
     * The RAT analytics collector: a batch of events (a JSON array) posted to it is kept in data/rat.json; every
     * answer sets the rp cookie the app's tracker waits for before it sends.
     */
    private Response rat(String batch) {
        // The body comes only from a POST and must be a JSON array; its elements are appended to
        // rat.json's events. A body that isn't an array throws, and serve answers 500. Without a
        // body nothing is stored, but the cookie is still set.
        if (batch != null) {
            JsonObject rat = load("rat.json");
            rat.getAsJsonArray("events").addAll(JsonParser.parseString(batch).getAsJsonArray());
            save("rat.json", rat);
        }
        Response response = text(Response.Status.OK, "");
        // A new random rp value on every answer, set for the whole site.
        response.addHeader("Set-Cookie", "rp=" + UUID.randomUUID() + "; Path=/");
        return response;
    }

    /** The open book a request reads: named by the book url's session query, else by its cookie. */
    private static String openBookSession(IHTTPSession session) {
        // The query parameter wins over the cookie, so a new book url switches books even while an
        // older cookie is set.
        String book = session.getParms().get("openbook");
        return book != null ? book : session.getCookies().read("openbook");
    }

    /**
     * A file of an open book (data/openbooks/<folder>), served at the root as the book's own host
     * serves it to the session its url opens (?openbook=<folder>, then kept as a cookie): a folder
     * gives its index.html, and /_d/roster.json lists the book's files with their sizes for the
     * open-book download.
     */
    private Response openBook(String book, String uri, IHTTPSession session) throws IOException {
        // root is data/openbooks/<book>, and the request path maps inside it: /a/b.html becomes
        // <book>/a/b.html.
        File root = new File(new File(_dataDir, "openbooks"), book);
        File file = new File(root, uri);
        // Checked before either File is used: a book name containing / or .., a path containing
        // .., or a missing book folder gives 404.
        if (book.contains("/") || book.contains("..") || uri.contains("..") || !root.isDirectory()) {
            return text(Response.Status.NOT_FOUND, "no such open book");
        }
        Response response;
        // The roster is one object in an array. Its id is the book name, version is fixed at 1,
        // and entries lists every file below the book with its url and size.
        if (uri.equals("/_d/roster.json")) {
            JsonObject data = new JsonObject();
            data.addProperty("id", book);
            data.addProperty("group", "book");
            data.addProperty("version", "1");
            data.add("entries", rosterEntries(root, "", new JsonArray()));
            JsonArray roster = new JsonArray();
            roster.add(data);
            response = json(roster);
        } else {
            // A folder path, / included, gives that folder's index.html.
            file = file.isDirectory() ? new File(file, "index.html") : file;
            if (!file.isFile()) {
                return text(Response.Status.NOT_FOUND, "not found");
            }
            // The content type comes from NanoHTTPD's table, by file name extension.
            response = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, NanoHTTPD.getMimeTypeForFile(file.getName()),
                    new FileInputStream(file), file.length());
        }
        // The cookie is set only when the request named the book in its query. The book's later
        // requests, which carry no query, then reach this branch through the cookie.
        if (session.getParms().containsKey("openbook")) {
            response.addHeader("Set-Cookie", "openbook=" + book + "; Path=/");
        }
        return response;
    }

    /**
     * Depth-first, with children sorted by File order, so the roster's order is the same between
     * runs. Urls sit at the server root with the path inside the book, e.g. <base>/css/a.css, and
     * serve maps them back to the book through the cookie.
     */
    private JsonArray rosterEntries(File folder, String path, JsonArray entries) {
        File[] children = folder.listFiles();
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                rosterEntries(child, path + child.getName() + "/", entries);
            } else {
                JsonObject entry = new JsonObject();
                entry.addProperty("url", getBaseUrl() + "/" + path + child.getName());
                entry.addProperty("bytes", child.length());
                entries.add(entry);
            }
        }
        return entries;
    }

    /** Thrown by the handlers to answer with a CC status. */
    private static final class Status extends Exception {
        /**
         * Sent as result.status of the envelope; the exception message becomes result.message.
         */
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // ------------------------------------------------------------------ CC protocol

    private Response cc(Map<String, String> params) {
        // data is URL-safe Base64 of a JSON object. An absent or empty data parameter becomes an
        // empty object, which then fails the uid check. Bad Base64, bad JSON, or JSON that isn't
        // an object gives 105.
        JsonObject data;
        try {
            String payload = params.get("data");
            data = payload == null || payload.isEmpty() ? new JsonObject()
                    : JsonParser.parseString(new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return envelope(MALFORMED_DATA, "data is not Base64 JSON", null);
        }
        // A pattern query parameter wins over a pattern member inside data; service is read only
        // from the query.
        String pattern = params.containsKey("pattern") ? params.get("pattern") : str(data, "pattern", "");
        String service = params.containsKey("service") ? params.get("service") : "";
        String uid = str(data, "uid", "");
        try {
            // The certificate check comes first, before the uid check: a wrong or missing
            // appCertificate gets status 6 even when the data is good.
            if (!getBundleId().equals(params.get("appCertificate"))) {
                return envelope(6, "unknown application", null);
            }
            // Every CC call, hello included, needs a non-empty uid, which is the device's key in
            // devices.json.
            if (uid.isEmpty()) {
                throw new Status(BAD_PARAMETER, "uid missing");
            }
            // sso is answered with an HTML page instead of the envelope, because a browser opens
            // this url. The form posts the e-mail to /sso/<idpEntityId>, where samlSignIn takes
            // it.
            if (pattern.equals("sso")) {
                // The browser opens this URL: the identity provider's sign-in page.
                String idp = str(data, "idpEntityId", "");
                return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html",
                        "<html><body><form method=\"post\" action=\"" + getBaseUrl() + "/sso/" + idp + "\">"
                                + "<input name=\"email\"/><button type=\"submit\">Sign in</button></form></body></html>");
            }
            // A handler's result becomes data under status 0. A Status thrown by the handler, or
            // by any helper it calls, becomes an envelope carrying that code and no data.
            return envelope(OK, "", handle(pattern, service, uid, data));
        } catch (Status s) {
            return envelope(s.code, s.getMessage(), null);
        }
    }

    /**
     * Read from catalogue.json on every call, so the accepted appCertificate follows the file.
     */
    private String getBundleId() {
        return load("catalogue.json").getAsJsonObject("application").get("bundleId").getAsString();
    }

    /**
     * hello is matched on pattern alone, whatever service says. Every other call is matched on
     * pattern/service, or on the pattern alone when service is empty: pattern account with service
     * link gives account/link, and pattern search without a service gives search.
     */
    private JsonElement handle(String pattern, String service, String uid, JsonObject data) throws Status {
        if (pattern.equals("hello")) {
            return hello(uid, data);
        }
        String route = service.isEmpty() ? pattern : pattern + "/" + service;
        switch (route) {
            case "getSetupData":
                return setupData(uid, data);
            case "account/create":
                return accountCreate(data);
            case "account/lookup":
                // account/lookup only checks that the account exists: an unknown e-mail gives 212,
                // a known one an empty object.
                user(str(data, "email", ""));
                return new JsonObject();
            case "account/link":
                return accountLink(uid, data);
            case "account/unlink":
                return accountUnlink(uid, data);
            // The metadata answer needs a device linked to an account; without one, currentUser
            // throws status 3.
            case "account/getMetadata": {
                JsonObject result = new JsonObject();
                result.addProperty("data", str(currentUser(uid, data), "metadata", "{}"));
                return result;
            }
            case "account/resetPassword":
                return resetPassword(data);
            case "rights/update":
                return rights(uid, data);
            case "account/clean":
                return clean(uid, data);
            case "category/getAll":
                return wrapList("categories", "category", catalogue("categories"));
            case "navigationMenu/get":
                return navigationMenu();
            case "category/get":
                return categoryGet(data);
            case "category/getContent":
                return categoryContent(uid, data);
            case "title/getAll":
                return titleGetAll(uid, data);
            case "title/get": {
                JsonObject result = new JsonObject();
                result.add("title", title(str(data, "titleId", "")));
                return result;
            }
            case "issue/getByIds":
                return issuesByIds(uid, data);
            case "issue/getAll":
                return issuesForTitle(uid, data);
            case "issue/getLatest":
                return issuesLatest(uid, data);
            case "issue/getWithSimpleQuery":
                return issuesSimpleQuery(uid, data);
            case "issue/getIssueAndSource":
                return issueAndSource(uid, data, str(data, "issueId", ""));
            case "issue/getIssueAndSourceForTitle":
                // Takes the title's newest issue by publication date, whatever its availability,
                // and continues as getIssueAndSource.
                return issueAndSource(uid, data, latestIssueId(str(data, "titleId", "")));
            // Both calls find a source by its id member, in the issue's sources or its
            // openbookSources list; the request names that id as zaveId or sourceId.
            case "issue/getSourceByZaveId":
                return source(uid, data, "sources", "zaveId");
            case "issue/getOpenBookSourceById":
                return source(uid, data, "openbookSources", "sourceId");
            case "issue/getSource":
                return legacySource(uid, data);
            case "issue/getUserLibrary":
                return library(uid, data);
            case "issue/addInUserLibrary":
                return changeLibrary(uid, data, true);
            case "issue/removeFromUserLibrary":
                return changeLibrary(uid, data, false);
            case "issue/add":
                return issueAdd(uid, data);
            case "issue/selectIssue":
                return selectIssue(uid, data);
            case "title/subscribe":
                return subscribe(uid, data);
            case "purchase/restore":
                return restore(uid, data);
            case "issue/getPurchased":
                return purchased(uid, data);
            case "title/getAllCurrentSubscriptions":
                return subscriptions(uid, data, str(data, "titleId", null));
            case "purchase/getUserSubscriptions":
                return subscriptions(uid, data, null);
            case "applicationProduct/get":
                return products(data);
            case "voucher/redeem":
                return redeem(uid, data);
            case "notification/subscribe":
            case "notification/update_location":
            case "notification/update_channel":
            case "notification/unsubscribe":
                return notification(uid, service, data);
            case "dataUserCollection/getAll":
            case "dataUserCollection/get":
            case "dataUserCollection/add":
            case "dataUserCollection/remove":
                return userData(uid, service, data);
            case "search":
                return searchEntities(uid, data);
            case "featuredItems/get":
                return featured(data);
            case "storeModel/get":
                return storeModel(data);
            case "storeModel/getLocalizations":
                return storeLocales(data);
            // An unknown route is status 5, with the route in the message.
            default:
                throw new Status(BAD_PARAMETER, "unknown service " + route);
        }
    }

    // ------------------------------------------------------------------ sessions and accounts

    private JsonObject hello(String uid, JsonObject data) throws Status {
        // Without an e-mail this opens an anonymous session for the device. With one, an unknown
        // e-mail is 212 and a wrong password 202. hello doesn't link the device to the account;
        // only account/link does.
        String email = str(data, "email", null);
        JsonObject user = null;
        if (email != null) {
            user = user(email);
            if (!checkPassword(user, data)) {
                throw new Status(BAD_LOGIN, "bad login");
            }
        }
        // The device record is created on the first hello, because device gives an empty object
        // for an unknown uid. Its deviceInformation is replaced on each hello, and a request
        // without one stores JSON null.
        JsonObject device = device(uid);
        device.add("deviceInformation", data.get("deviceInformation"));
        saveDevice(uid, device);

        // A new random token per hello, kept only in memory with the uid and the e-mail, null when
        // anonymous; setupData, accountLink and accountUnlink look it up.
        String token = UUID.randomUUID().toString();
        _sessions.put(token, new String[]{uid, email});
        JsonObject result = new JsonObject();
        result.addProperty("token", token);
        result.addProperty("tester", isTester(uid, user));
        // Server time in whole seconds.
        result.addProperty("time", System.currentTimeMillis() / 1000L);
        result.add("applicationSettings", applicationSettings());
        if (user != null) {
            result.addProperty("metadata", str(user, "metadata", "{}"));
        }
        return result;
    }

    private JsonObject applicationSettings() {
        JsonObject application = load("catalogue.json").getAsJsonObject("application");
        JsonObject settings = new JsonObject();
        // application.metadata goes out as its JSON text inside a string, while identityProviders
        // stays a JSON value.
        settings.addProperty("metadata", application.get("metadata").toString());
        settings.add("identityProviders", application.get("identityProviders"));
        return settings;
    }

    private boolean isTester(String uid, JsonObject user) {
        JsonArray testers = load("users.json").getAsJsonArray("testerDevices");
        // True when the uid is listed in users.json's testerDevices, or the user is given and has
        // tester set to true.
        return testers.contains(new JsonPrimitive(uid)) || (user != null && user.has("tester") && user.get("tester").getAsBoolean());
    }

    private JsonObject setupData(String uid, JsonObject data) throws Status {
        // The token is optional here: an unknown or missing token skips the check below. Status
        // 201 comes only when a session opened or linked for an e-mail no longer matches the
        // device's linkedEmail, e.g. after an unlink through another session. Anonymous sessions
        // never fail it.
        String[] session = _sessions.get(str(data, "token", ""));
        // A session opened for an account whose link was removed on the server side.
        if (session != null && session[1] != null && !session[1].equals(str(device(uid), "linkedEmail", null))) {
            throw new Status(NO_SERVER_CONNECTION, "account disconnected");
        }
        // The user comes from the device's link in devices.json, not from the session, so a device
        // linked earlier is recognised with any token or none.
        JsonObject user = optionalUser(uid, data);
        JsonObject result = new JsonObject();
        JsonObject userResult = new JsonObject();
        userResult.addProperty("isTester", isTester(uid, user));
        if (user != null) {
            userResult.addProperty("metadata", str(user, "metadata", "{}"));
        }
        result.add("user", userResult);
        result.add("application", applicationSettings());
        result.addProperty("deeplinkUrl", "");
        return result;
    }

    private JsonObject accountCreate(JsonObject data) throws Status {
        // The e-mail only has to be non-empty and contain @, else status 203. It is stored
        // lower-cased as the key, so A@b and a@b are one account and the second create gets 205.
        String email = str(data, "email", "");
        if (email.isEmpty() || !email.contains("@")) {
            throw new Status(203, "invalid login");
        }
        JsonObject users = load("users.json");
        if (users.getAsJsonObject("users").has(email.toLowerCase(Locale.ROOT))) {
            throw new Status(LOGIN_ALREADY_USED, "login already used");
        }
        JsonObject user = new JsonObject();
        // The password is stored as sent. metadatas, any JSON value, is kept as its JSON text
        // under metadata, and without it metadata is "{}".
        user.addProperty("password", str(data, "password", ""));
        user.addProperty("metadata", data.has("metadatas") ? data.get("metadatas").toString() : "{}");
        // identifier is a random id given once per account; account/link returns it.
        user.addProperty("identifier", UUID.randomUUID().toString());
        // Starts with the lists and userData object that owner would otherwise add, so the stored
        // record is complete from the start.
        user.add("purchases", new JsonArray());
        user.add("subscriptions", new JsonArray());
        user.add("library", new JsonArray());
        user.add("userData", new JsonObject());
        users.getAsJsonObject("users").add(email.toLowerCase(Locale.ROOT), user);
        save("users.json", users);
        return new JsonObject();
    }

    private JsonObject accountLink(String uid, JsonObject data) throws Status {
        // There are two ways in. externalData, a SAML response issued by samlSignIn, names the
        // e-mail without any password check, and an unknown or reused response is 202. Otherwise
        // email and password must match, with 202 for a wrong password. In both cases an unknown
        // e-mail is 212.
        String email = data.has("externalData") ? samlUser(str(data, "externalData", "")) : str(data, "email", "");
        JsonObject user = user(email);
        if (!data.has("externalData") && !checkPassword(user, data)) {
            throw new Status(BAD_LOGIN, "bad login");
        }
        JsonObject device = device(uid);
        // The link is kept on the device record, not the session, lower-cased so that user and
        // saveOwner find the users.json key.
        device.addProperty("linkedEmail", email.toLowerCase(Locale.ROOT));
        saveDevice(uid, device);
        // When the caller sent its token, that session moves to the account, so setupData doesn't
        // report it as disconnected.
        String[] session = _sessions.get(str(data, "token", ""));
        if (session != null) {
            session[1] = email.toLowerCase(Locale.ROOT);
        }
        JsonObject result = new JsonObject();
        result.addProperty("metadata", str(user, "metadata", "{}"));
        result.addProperty("identifier", str(user, "identifier", ""));
        return result;
    }

    /** The e-mail named by a SAML response the identity provider issued (each is taken once), or status 202. */
    private String samlUser(String samlResponse) throws Status {
        String email = _samlResponses.remove(samlResponse);
        if (email == null) {
            throw new Status(BAD_LOGIN, "unknown SAML response");
        }
        return email;
    }

    private JsonObject accountUnlink(String uid, JsonObject data) throws Status {
        JsonObject device = device(uid);
        // Unlinking a device that isn't linked is status 212.
        if (!device.has("linkedEmail") || device.get("linkedEmail").isJsonNull()) {
            throw new Status(USER_NOT_FOUND, "device not linked");
        }
        device.remove("linkedEmail");
        saveDevice(uid, device);
        // The old token is dropped and a fresh anonymous one returned. From then on owner falls
        // back to the device's own record, and what was bought while linked stays with the
        // account.
        _sessions.remove(str(data, "token", ""));
        String token = UUID.randomUUID().toString();
        _sessions.put(token, new String[]{uid, null});
        JsonObject result = new JsonObject();
        result.addProperty("token", token);
        return result;
    }

    private JsonObject resetPassword(JsonObject data) throws Status {
        // Records the request time, in seconds, on the user and nothing more; the password is left
        // unchanged.
        String email = str(data, "email", "").toLowerCase(Locale.ROOT);
        // Checks first that the account exists (212); the users file is then loaded again to be
        // written.
        user(email);
        JsonObject users = load("users.json");
        users.getAsJsonObject("users").getAsJsonObject(email).addProperty("passwordResetRequested", System.currentTimeMillis() / 1000L);
        save("users.json", users);
        return new JsonObject();
    }

    /**
     * Returns the ids of the owner's bought issues and subscribed products; the owner is the
     * linked account, else the device.
     */
    private JsonObject rights(String uid, JsonObject data) {
        JsonObject result = new JsonObject();
        result.add("issues", owner(uid, data).getAsJsonArray("purchases"));
        result.add("subscriptions", owner(uid, data).getAsJsonArray("subscriptions"));
        return result;
    }

    /**
     * Empties the owner's purchases and subscriptions but keeps its library and user data;
     * receipts already used stay used in billing.json.
     */
    private JsonObject clean(String uid, JsonObject data) {
        JsonObject owner = owner(uid, data);
        owner.add("purchases", new JsonArray());
        owner.add("subscriptions", new JsonArray());
        saveOwner(uid, data, owner);
        return new JsonObject();
    }

    /**
     * A request without a password compares against null and fails. A user stored without a
     * password compares as the empty string, so it matches only an empty password sent.
     */
    private static boolean checkPassword(JsonObject user, JsonObject data) {
        return str(user, "password", "").equals(str(data, "password", null));
    }

    /** The stored user for an e-mail, or status 212. */
    private JsonObject user(String email) throws Status {
        // Keys are lower-cased e-mails, so lookup ignores case.
        JsonObject users = load("users.json").getAsJsonObject("users");
        JsonElement user = users.get(email.toLowerCase(Locale.ROOT));
        if (user == null) {
            throw new Status(USER_NOT_FOUND, "user not found");
        }
        return user.getAsJsonObject();
    }

    /** The user the device is linked to, or null. */
    private JsonObject optionalUser(String uid, JsonObject data) {
        // A linked e-mail whose account is gone from users.json counts as no user, so the device's
        // own record becomes the owner again.
        String email = str(device(uid), "linkedEmail", null);
        if (email == null) {
            return null;
        }
        try {
            return user(email);
        } catch (Status s) {
            return null;
        }
    }

    private JsonObject currentUser(String uid, JsonObject data) throws Status {
        JsonObject user = optionalUser(uid, data);
        if (user == null) {
            throw new Status(NO_SESSION, "no account linked");
        }
        return user;
    }

    /** Who holds purchases, library and user data: the linked user, else the device itself. */
    private JsonObject owner(String uid, JsonObject data) {
        // Returns the record as just parsed from its data file; changes to it persist only when
        // saveOwner writes it back. Missing lists and userData are added here, so callers can use
        // getAsJsonArray without null checks.
        JsonObject user = optionalUser(uid, data);
        JsonObject owner = user != null ? user : device(uid);
        for (String list : new String[]{"purchases", "subscriptions", "library"}) {
            if (!owner.has(list)) {
                owner.add(list, new JsonArray());
            }
        }
        if (!owner.has("userData")) {
            owner.add("userData", new JsonObject());
        }
        return owner;
    }

    private void saveOwner(String uid, JsonObject data, JsonObject owner) {
        // Makes the same choice owner made: the record goes to users.json under the device's
        // linkedEmail while that account exists, else it replaces the device's entry in
        // devices.json.
        String email = str(device(uid), "linkedEmail", null);
        if (email != null && optionalUser(uid, data) != null) {
            JsonObject users = load("users.json");
            users.getAsJsonObject("users").add(email, owner);
            save("users.json", users);
        } else {
            saveDevice(uid, owner);
        }
    }

    private JsonObject device(String uid) {
        // devices.json is keyed by uid. An unknown uid gives a new empty object, which is stored
        // only if the caller saves it.
        JsonElement device = load("devices.json").get(uid);
        return device != null ? device.getAsJsonObject() : new JsonObject();
    }

    private void saveDevice(String uid, JsonObject device) {
        // Re-reads the file and replaces only this uid's entry, so the other devices' records are
        // kept as they are on disk.
        JsonObject devices = load("devices.json");
        devices.add(uid, device);
        save("devices.json", devices);
    }

    // ------------------------------------------------------------------ catalogue

    private JsonArray catalogue(String list) {
        // Parses catalogue.json afresh on every call, so loops that call find(catalogue(...)) per
        // element re-read the file each time.
        return load("catalogue.json").getAsJsonArray(list);
    }

    private static JsonObject find(JsonArray list, String id) {
        // Linear scan comparing the id member as text, so a numeric id 7 matches "7". The first
        // match wins, and null means none.
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), "id", "").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Wraps each item in an object under itemKey: items [a, b] with (categories, category) give
     * {categories: [{category: a}, {category: b}]}.
     */
    private static JsonObject wrapList(String listKey, String itemKey, Iterable<JsonElement> items) {
        JsonArray array = new JsonArray();
        for (JsonElement item : items) {
            JsonObject wrapper = new JsonObject();
            wrapper.add(itemKey, item);
            array.add(wrapper);
        }
        JsonObject result = new JsonObject();
        result.add(listKey, array);
        return result;
    }

    private JsonObject navigationMenu() {
        JsonArray menu = new JsonArray();
        // Keeps the menu's order and drops ids the catalogue has no category for.
        for (JsonElement id : load("catalogue.json").getAsJsonArray("navigationMenu")) {
            JsonObject category = find(catalogue("categories"), id.getAsString());
            if (category != null) {
                menu.add(category);
            }
        }
        return wrapList("categories", "category", menu);
    }

    private JsonObject categoryGet(JsonObject data) throws Status {
        // With categoriesIds, unknown ids are skipped and the answer is a list, possibly empty.
        // With a single categoryId, an unknown id is status 2012.
        if (data.has("categoriesIds")) {
            JsonArray found = new JsonArray();
            for (JsonElement id : data.getAsJsonArray("categoriesIds")) {
                JsonObject category = find(catalogue("categories"), id.getAsString());
                if (category != null) {
                    found.add(category);
                }
            }
            return wrapList("categories", "category", found);
        }
        JsonObject category = find(catalogue("categories"), str(data, "categoryId", ""));
        if (category == null) {
            throw new Status(NO_CATEGORIES, "category not found");
        }
        JsonObject result = new JsonObject();
        result.add("category", category);
        return result;
    }

    private JsonObject categoryContent(String uid, JsonObject data) throws Status {
        String categoryId = str(data, "categoryId", "");
        // categoryContent maps a category id to its lists of issue, title and category ids. A
        // category absent from this map is 2012 even when the categories list holds it.
        JsonElement content = load("catalogue.json").getAsJsonObject("categoryContent").get(categoryId);
        if (content == null) {
            throw new Status(NO_CATEGORIES, "category not found");
        }
        JsonObject lists = content.getAsJsonObject();
        // filter holds one 0/1 flag each for ReadyForSale, SoldOut, ComingSoon and RemoveFromSale;
        // the default 1111 keeps all four.
        String filter = str(data, "filter", "1111");
        JsonArray issues = new JsonArray();
        for (JsonElement id : array(lists, "issues")) {
            JsonObject issue = find(catalogue("issues"), id.getAsString());
            if (issue != null && matchesFilter(issue, filter)) {
                issues.add(decorate(uid, data, issue));
            }
        }
        JsonArray titles = new JsonArray();
        for (JsonElement id : array(lists, "titles")) {
            JsonObject title = find(catalogue("titles"), id.getAsString());
            if (title != null) {
                titles.add(title);
            }
        }
        JsonArray categories = new JsonArray();
        // Child categories are sent unless getCategories is false, and they are never paged.
        if (!data.has("getCategories") || data.get("getCategories").getAsBoolean()) {
            for (JsonElement id : array(lists, "categories")) {
                JsonObject category = find(catalogue("categories"), id.getAsString());
                if (category != null) {
                    categories.add(category);
                }
            }
        }
        // The same limit and offset page issues and titles separately. moreToLoad is true when the
        // longer list runs past this page: 12 issues, 3 titles, limit 5 and offset 5 give true,
        // since 12 > 10.
        int limit = integer(data, "limit", -1);
        int offset = integer(data, "offset", 0);
        JsonObject page = new JsonObject();
        // wrapList is used only for its wrapping; the temporary keys c, i and t are dropped.
        page.add("categories", wrapList("c", "category", categories).get("c"));
        page.add("issues", wrapList("i", "issue", page(issues, limit, offset)).get("i"));
        page.add("titles", wrapList("t", "title", page(titles, limit, offset)).get("t"));
        JsonObject result = new JsonObject();
        result.add("content", page);
        result.addProperty("moreToLoad", limit > 0 && Math.max(issues.size(), titles.size()) > offset + limit);
        return result;
    }

    /**
     * Status 304 for an unknown title. Several handlers call this only to check that an id exists.
     */
    private JsonObject title(String id) throws Status {
        JsonObject title = find(catalogue("titles"), id);
        if (title == null) {
            throw new Status(NO_TITLE_FOUND, "title not found");
        }
        return title;
    }

    private JsonObject titleGetAll(String uid, JsonObject data) {
        // titleIdentifiers keeps only listed ids, compared as JSON values, so "7" doesn't match 7.
        // titlesWithPurchases keeps titles with at least one issue among the owner's purchases.
        JsonObject filters = data.has("filters") ? data.getAsJsonObject("filters") : new JsonObject();
        JsonArray purchases = owner(uid, data).getAsJsonArray("purchases");
        JsonArray titles = new JsonArray();
        for (JsonElement e : catalogue("titles")) {
            JsonObject title = e.getAsJsonObject();
            if (filters.has("titleIdentifiers") && !filters.getAsJsonArray("titleIdentifiers").contains(title.get("id"))) {
                continue;
            }
            if (filters.has("titlesWithPurchases") && filters.get("titlesWithPurchases").getAsBoolean()) {
                boolean bought = false;
                for (JsonElement issueId : purchases) {
                    JsonObject issue = find(catalogue("issues"), issueId.getAsString());
                    bought |= issue != null && str(issue, "titleId", "").equals(str(title, "id", ""));
                }
                if (!bought) {
                    continue;
                }
            }
            titles.add(title);
        }
        int limit = integer(data, "limit", -1);
        int offset = integer(data, "offset", 0);
        JsonObject result = wrapList("titles", "title", page(titles, limit, offset));
        // True only when titles remain past offset + limit; without a limit it is false.
        result.addProperty("moreToLoad", limit > 0 && titles.size() > offset + limit);
        return result;
    }

    /**
     * Works on a deep copy, so the catalogue object isn't changed. It adds the caller's acquired
     * and inAppLibrary flags and drops price and pages, the page texts that only the search server
     * reads.
     */
    private JsonObject decorate(String uid, JsonObject data, JsonObject issue) {
        JsonObject copy = issue.deepCopy();
        JsonObject owner = owner(uid, data);
        copy.addProperty("acquired", isAcquired(owner, issue));
        copy.addProperty("inAppLibrary", owner.getAsJsonArray("library").contains(issue.get("id")));
        copy.remove("price");
        copy.remove("pages");
        return copy;
    }

    private boolean isAcquired(JsonObject owner, JsonObject issue) {
        // An issue counts as acquired only when its id is in the owner's purchases. A free issue
        // fails this test too, and a subscription counts only after selectIssue adds the issue.
        if (owner.getAsJsonArray("purchases").contains(issue.get("id"))) {
            return true;
        }
        return false;
    }

    /** Free as the app reads it (Issue.isFree): an issue without a SKU. */
    private static boolean isFree(JsonObject issue) {
        return str(issue, "sku", "").isEmpty();
    }

    /**
     * Finds the issue's availability (ReadyForSale when absent, case ignored) in the fixed order
     * and reads the flag at that position, so filter 1010 keeps ReadyForSale and ComingSoon. An
     * availability past the filter's length, or not in the order, uses the first flag: ComingSoon
     * with filter 10 is kept.
     */
    private static boolean matchesFilter(JsonObject issue, String filter) {
        String[] order = {"ReadyForSale", "SoldOut", "ComingSoon", "RemoveFromSale"};
        String availability = str(issue, "availability", "ReadyForSale");
        for (int i = 0; i < order.length && i < filter.length(); i++) {
            if (order[i].equalsIgnoreCase(availability)) {
                return filter.charAt(i) == '1';
            }
        }
        return filter.startsWith("1");
    }

    /**
     * An offset below 0 counts as 0, and a limit of 0 or below means no limit. From 5 items, limit
     * 2 with offset 3 gives items 3 and 4; an offset past the end gives an empty page.
     */
    private static List<JsonElement> page(JsonArray items, int limit, int offset) {
        List<JsonElement> page = new ArrayList<>();
        for (int i = Math.max(offset, 0); i < items.size() && (limit <= 0 || page.size() < limit); i++) {
            page.add(items.get(i));
        }
        return page;
    }

    /**
     * All issue-list answers pass through here: each issue is decorated for the caller, wrapped as
     * {issue: ...}, and the given moreToLoad is added.
     */
    private JsonObject issuesResult(String uid, JsonObject data, List<JsonElement> issues, boolean more) {
        List<JsonElement> decorated = new ArrayList<>();
        for (JsonElement issue : issues) {
            decorated.add(decorate(uid, data, issue.getAsJsonObject()));
        }
        JsonObject result = wrapList("issues", "issue", decorated);
        result.addProperty("moreToLoad", more);
        return result;
    }

    /**
     * Status 305 when the catalogue holds no issue with that id.
     */
    private JsonObject issue(String id) throws Status {
        JsonObject issue = find(catalogue("issues"), id);
        if (issue == null) {
            throw new Status(ISSUE_NOT_FOUND, "issue not found");
        }
        return issue;
    }

    private JsonObject issuesByIds(String uid, JsonObject data) {
        List<JsonElement> found = new ArrayList<>();
        // issueIds is one string of ids separated by ;, not an array. Unknown ids are dropped,
        // while order and duplicates are kept.
        for (String id : str(data, "issueIds", "").split(";")) {
            JsonObject issue = find(catalogue("issues"), id);
            if (issue != null) {
                found.add(issue);
            }
        }
        return issuesResult(uid, data, found, false);
    }

    /** Issues of a title published up to the given time (seconds), newest first. */
    private JsonArray titleIssues(String titleId, long before, String filter) {
        return titleIssues(titleId, Long.MIN_VALUE, before, filter);
    }

    /** Issues of a title published between the given times (seconds), newest first. */
    private JsonArray titleIssues(String titleId, long since, long before, String filter) {
        // Both bounds are inclusive. An issue without publicationDate makes getAsLong throw, and
        // the request fails with 500.
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : catalogue("issues")) {
            JsonObject issue = e.getAsJsonObject();
            long published = issue.get("publicationDate").getAsLong();
            if (str(issue, "titleId", "").equals(titleId) && published >= since && published <= before && matchesFilter(issue, filter)) {
                list.add(issue);
            }
        }
        // Newest first. Issues with equal dates keep catalogue order, since List.sort is stable.
        list.sort((a, b) -> Long.compare(b.get("publicationDate").getAsLong(), a.get("publicationDate").getAsLong()));
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    private JsonObject issuesForTitle(String uid, JsonObject data) throws Status {
        String titleId = str(data, "titleId", "");
        // Checks that the title exists, so an unknown title gives 304 instead of an empty list.
        title(titleId);
        // "timestamp" asks for the issues published since then.
        JsonArray issues = titleIssues(titleId, data.has("timestamp") ? data.get("timestamp").getAsLong() : Long.MIN_VALUE, Long.MAX_VALUE, str(data, "filter", "1111"));
        int limit = integer(data, "limit", -1);
        int offset = integer(data, "offset", 0);
        return issuesResult(uid, data, page(issues, limit, offset), limit > 0 && issues.size() > offset + limit);
    }

    private JsonObject issuesLatest(String uid, JsonObject data) throws Status {
        // fromDate is an upper bound: only issues published at or before it count. Without it
        // every issue does.
        long before = data.has("fromDate") ? data.get("fromDate").getAsLong() : Long.MAX_VALUE;
        String filter = str(data, "filter", "1111");
        List<JsonElement> found = new ArrayList<>();
        // With titleId, the answer is only that title's newest matching issue, with moreToLoad
        // false.
        if (data.has("titleId")) {
            String titleId = str(data, "titleId", "");
            title(titleId);
            found.addAll(page(titleIssues(titleId, before, filter), 1, 0));
            return issuesResult(uid, data, found, false);
        }
        // Otherwise a page of titleIdentifiers, each adding its newest numberOfIssuesByTitle
        // issues, at least 1. The page counts titles, not issues, so 3 titles with 2 each give up
        // to 6 issues; unknown title ids add nothing.
        int perTitle = Math.max(integer(data, "numberOfIssuesByTitle", 1), 1);
        JsonArray titleIds = array(data, "titleIdentifiers");
        int limit = integer(data, "limit", -1);
        int offset = integer(data, "offset", 0);
        for (JsonElement titleId : page(titleIds, limit, offset)) {
            found.addAll(page(titleIssues(titleId.getAsString(), before, filter), perTitle, 0));
        }
        return issuesResult(uid, data, found, limit > 0 && titleIds.size() > offset + limit);
    }

    private JsonObject issuesSimpleQuery(String uid, JsonObject data) {
        // query is a JSON array inside a string. Each element asks for one title's issues, of any
        // availability and newest first, and gets its own group tagged with titleIdentifier.
        JsonArray queries = JsonParser.parseString(str(data, "query", "[]")).getAsJsonArray();
        JsonObject owner = owner(uid, data);
        JsonArray groups = new JsonArray();
        for (JsonElement q : queries) {
            JsonObject query = q.getAsJsonObject();
            String titleId = str(query, "titleIdentifier", "");
            JsonArray issues = titleIssues(titleId, Long.MAX_VALUE, "1111");
            JsonArray kept = new JsonArray();
            for (JsonElement e : issues) {
                JsonObject issue = e.getAsJsonObject();
                boolean acquired = isAcquired(owner, issue);
                boolean inLib = owner.getAsJsonArray("library").contains(issue.get("id"));
                // ACQ and NACQ test purchases, INLIB and NOTINLIB the library, and any other value
                // keeps all. continue goes to the next issue, not just out of the switch.
                switch (str(query, "filter", "ALL")) {
                    case "ACQ": if (!acquired) continue; break;
                    case "NACQ": if (acquired) continue; break;
                    case "INLIB": if (!inLib) continue; break;
                    case "NOTINLIB": if (inLib) continue; break;
                    default: break;
                }
                kept.add(issue);
            }
            // ASC reverses to oldest first before paging by limit and start.
            if ("ASC".equals(str(query, "order", "DESC"))) {
                JsonArray reversed = new JsonArray();
                for (int i = kept.size() - 1; i >= 0; i--) {
                    reversed.add(kept.get(i));
                }
                kept = reversed;
            }
            JsonObject group = issuesResult(uid, data, page(kept, integer(query, "limit", -1), integer(query, "start", 0)), false);
            // Groups carry no moreToLoad.
            group.remove("moreToLoad");
            group.addProperty("titleIdentifier", titleId);
            groups.add(group);
        }
        JsonObject result = new JsonObject();
        result.add("issues", groups);
        return result;
    }

    private String latestIssueId(String titleId) throws Status {
        title(titleId);
        // Every availability counts; status 305 when the title has no issue.
        JsonArray issues = titleIssues(titleId, Long.MAX_VALUE, "1111");
        if (issues.size() == 0) {
            throw new Status(ISSUE_NOT_FOUND, "title has no issue");
        }
        return str(issues.get(0).getAsJsonObject(), "id", "");
    }

    // ------------------------------------------------------------------ download info

    /** Checks that the caller may read the issue: free, or bought by the device or the given account. */
    private void checkReadable(String uid, JsonObject data, JsonObject issue) throws Status {
        // Free issues, and issues in the owner's purchases, pass at once.
        if (isFree(issue) || isAcquired(owner(uid, data), issue)) {
            return;
        }
        // Otherwise the request may name an account by email and password, and its purchases count
        // even when the device isn't linked to it. A wrong password is 202, an unknown e-mail 212,
        // and no e-mail at all 309.
        String email = str(data, "email", null);
        if (email != null) {
            JsonObject user = user(email);
            if (!checkPassword(user, data)) {
                throw new Status(BAD_LOGIN, "bad login");
            }
            if (user.getAsJsonArray("purchases").contains(issue.get("id"))) {
                return;
            }
        }
        throw new Status(ISSUE_NOT_ACQUIRED, "issue not acquired");
    }

    private JsonObject servedSource(JsonObject source) {
        JsonObject copy = source.deepCopy();
        if (copy.has("file")) {
            String url = getBaseUrl() + "/files/" + copy.get("file").getAsString();
            copy.addProperty("url", url);
            copy.addProperty("source", url);
            copy.remove("file");
        }
        if (copy.has("folder")) {
            // An open book: its url opens the book's session on this server (see openBook).
            String url = getBaseUrl() + "?openbook=" + copy.get("folder").getAsString();
            copy.addProperty("url", url);
            copy.addProperty("source", url);
            copy.remove("folder");
        }
        return copy;
    }

    private JsonObject issueAndSource(String uid, JsonObject data, String issueId) throws Status {
        JsonObject issue = issue(issueId);
        checkReadable(uid, data, issue);
        // Read access is checked before sources are looked at; of several sources, the first
        // listed is sent.
        JsonArray sources = array(issue, "sources");
        if (sources.size() == 0) {
            throw new Status(NO_SOURCE_FOUND, "no source");
        }
        JsonObject decorated = decorate(uid, data, issue);
        decorated.add("source", servedSource(sources.get(0).getAsJsonObject()));
        JsonObject result = new JsonObject();
        result.add("issue", decorated);
        return result;
    }

    private JsonObject source(String uid, JsonObject data, String list, String idKey) throws Status {
        JsonObject issue = issue(str(data, "issueId", ""));
        checkReadable(uid, data, issue);
        // idKey names the request member whose value is matched against the id member of the
        // sources in that list.
        JsonObject source = find(array(issue, list), str(data, idKey, ""));
        if (source == null) {
            throw new Status(NO_SOURCE_FOUND, "no source");
        }
        return servedSource(source);
    }

    private JsonObject legacySource(String uid, JsonObject data) throws Status {
        JsonObject issue = issue(str(data, "issueId", ""));
        checkReadable(uid, data, issue);
        // Takes the first source whose kind equals the requested one, DEFAULT when either side
        // omits it, and answers it flat with hash, url, kind and resources, plus the bundle id as
        // applicationId.
        String kind = str(data, "kind", "DEFAULT");
        for (JsonElement e : array(issue, "sources")) {
            JsonObject source = servedSource(e.getAsJsonObject());
            if (kind.equals(str(source, "kind", "DEFAULT"))) {
                JsonObject result = new JsonObject();
                result.addProperty("hash", str(source, "hash", ""));
                result.addProperty("applicationId", getBundleId());
                result.addProperty("source", str(source, "url", ""));
                result.addProperty("kind", kind);
                result.add("resources", array(source, "resources"));
                return result;
            }
        }
        throw new Status(NO_SOURCE_FOUND, "no source of kind " + kind);
    }

    // ------------------------------------------------------------------ library and purchases

    private JsonObject library(String uid, JsonObject data) {
        JsonArray issues = new JsonArray();
        // Library ids without a catalogue issue are skipped, so paging and moreToLoad see only
        // existing issues.
        for (JsonElement id : owner(uid, data).getAsJsonArray("library")) {
            JsonObject issue = find(catalogue("issues"), id.getAsString());
            if (issue != null) {
                issues.add(issue);
            }
        }
        int limit = integer(data, "limit", -1);
        int offset = integer(data, "offset", 0);
        return issuesResult(uid, data, page(issues, limit, offset), limit > 0 && issues.size() > offset + limit);
    }

    private JsonObject changeLibrary(String uid, JsonObject data, boolean add) throws Status {
        JsonObject owner = owner(uid, data);
        JsonArray library = owner.getAsJsonArray("library");
        // Ids are handled in order and each must exist (305). Adding needs a free or bought issue,
        // else 309. A failing id ends the call before saveOwner, so the earlier ids of that call
        // are not saved either. Adding a present id does nothing.
        for (JsonElement id : array(data, "issueIds")) {
            JsonObject issue = issue(id.getAsString());
            if (add && !library.contains(id)) {
                if (!isFree(issue) && !isAcquired(owner, issue)) {
                    throw new Status(ISSUE_NOT_ACQUIRED, "issue not acquired");
                }
                library.add(id);
            } else if (!add) {
                // JsonArray.remove takes out the first equal element, compared as JSON values; an
                // absent id changes nothing.
                library.remove(id);
            }
        }
        saveOwner(uid, data, owner);
        return new JsonObject();
    }

    private JsonObject issueAdd(String uid, JsonObject data) throws Status {
        JsonObject issue = issue(str(data, "issueId", ""));
        // A paid issue needs a receipt for its own sku; a free one is granted without one.
        if (!isFree(issue)) {
            checkReceipt(data.get("receipt"), str(issue, "sku", ""));
        }
        return grantIssue(uid, data, issue);
    }

    private JsonObject grantIssue(String uid, JsonObject data, JsonObject issue) {
        JsonObject owner = owner(uid, data);
        // The id is added only once; granting again just returns the decorated issue.
        if (!owner.getAsJsonArray("purchases").contains(issue.get("id"))) {
            owner.getAsJsonArray("purchases").add(issue.get("id"));
        }
        saveOwner(uid, data, owner);
        JsonObject result = new JsonObject();
        result.add("issue", decorate(uid, data, issue));
        return result;
    }

    private JsonObject selectIssue(String uid, JsonObject data) throws Status {
        JsonObject issue = issue(str(data, "issueId", ""));
        JsonObject owner = owner(uid, data);
        boolean covered = false;
        // The issue is covered when any subscribed product lists the issue's titleId in titles. It
        // must also have acquirableViaSubsciption set to true; failing either gives 309.
        for (JsonElement productId : owner.getAsJsonArray("subscriptions")) {
            JsonObject product = find(catalogue("products"), productId.getAsString());
            covered |= product != null && array(product, "titles").contains(issue.get("titleId"));
        }
        if (!covered || !(issue.has("acquirableViaSubsciption") && issue.get("acquirableViaSubsciption").getAsBoolean())) {
            throw new Status(ISSUE_NOT_ACQUIRED, "no subscription covers this issue");
        }
        return grantIssue(uid, data, issue);
    }

    private JsonObject subscribe(String uid, JsonObject data) throws Status {
        // The title must exist (304) and the product must exist (306), and then the receipt must
        // be for the product's object SKU. The receipt is spent before the subscription is added.
        title(str(data, "titleId", ""));
        JsonObject product = find(catalogue("products"), str(data, "productId", ""));
        if (product == null) {
            throw new Status(306, "no product");
        }
        checkReceipt(data.get("receipt"), str(product, "object", ""));
        JsonObject owner = owner(uid, data);
        if (!owner.getAsJsonArray("subscriptions").contains(product.get("id"))) {
            owner.getAsJsonArray("subscriptions").add(product.get("id"));
        }
        saveOwner(uid, data, owner);
        return new JsonObject();
    }

    private JsonObject restore(String uid, JsonObject data) throws Status {
        // Takes any paid receipt not used before, for any product. Its productId grants every
        // issue with that sku and every SUBSCRIPTION product whose object equals it. Since
        // checkReceipt spends the orderId, a receipt restores only once.
        JsonObject purchase = checkReceipt(data.get("receipt"), null);
        String sku = str(purchase, "productId", "");
        JsonObject owner = owner(uid, data);
        for (JsonElement e : catalogue("issues")) {
            if (sku.equals(str(e.getAsJsonObject(), "sku", "")) && !owner.getAsJsonArray("purchases").contains(e.getAsJsonObject().get("id"))) {
                owner.getAsJsonArray("purchases").add(e.getAsJsonObject().get("id"));
            }
        }
        for (JsonElement e : catalogue("products")) {
            if (sku.equals(str(e.getAsJsonObject(), "object", "")) && "SUBSCRIPTION".equals(str(e.getAsJsonObject(), "kind", "")) && !owner.getAsJsonArray("subscriptions").contains(e.getAsJsonObject().get("id"))) {
                owner.getAsJsonArray("subscriptions").add(e.getAsJsonObject().get("id"));
            }
        }
        saveOwner(uid, data, owner);
        return new JsonObject();
    }

    /** The bought issues, of the titles of filter.filter.titleIds when given, a page of limit from offset. */
    private JsonObject purchased(String uid, JsonObject data) {
        // The titles filter sits two levels down, under filter.filter; an empty or absent titleIds
        // keeps every bought issue.
        JsonObject filter = data.has("filter") && data.getAsJsonObject("filter").has("filter")
                ? data.getAsJsonObject("filter").getAsJsonObject("filter") : new JsonObject();
        JsonArray titleIds = array(filter, "titleIds");
        JsonArray issues = new JsonArray();
        for (JsonElement id : owner(uid, data).getAsJsonArray("purchases")) {
            JsonObject issue = find(catalogue("issues"), id.getAsString());
            if (issue != null && (titleIds.size() == 0 || titleIds.contains(issue.get("titleId")))) {
                issues.add(issue);
            }
        }
        int limit = integer(data, "limit", -1);
        int offset = integer(data, "offset", 0);
        return issuesResult(uid, data, page(issues, limit, offset), limit > 0 && issues.size() > offset + limit);
    }

    private JsonObject subscriptions(String uid, JsonObject data, String titleId) {
        JsonArray found = new JsonArray();
        for (JsonElement productId : owner(uid, data).getAsJsonArray("subscriptions")) {
            JsonObject product = find(catalogue("products"), productId.getAsString());
            // When titleId is given, only products whose titles list holds it as a string match,
            // so an id stored there as a number doesn't.
            if (product != null && (titleId == null || array(product, "titles").contains(new JsonPrimitive(titleId)))) {
                found.add(productView(product));
            }
        }
        return wrapList("products", "product", found);
    }

    private static JsonObject productView(JsonObject product) {
        return product.deepCopy();
    }

    private JsonObject products(JsonObject data) {
        JsonArray skus = array(data, "productSkus");
        JsonArray types = array(data, "productTypes");
        JsonArray found = new JsonArray();
        for (JsonElement e : catalogue("products")) {
            JsonObject product = e.getAsJsonObject();
            // productSkus are matched against the product's object member and productTypes against
            // its productType, and an empty or absent list doesn't filter. All matches come back
            // at once, with moreToLoad false.
            if ((skus.size() == 0 || skus.contains(product.get("object"))) && (types.size() == 0 || types.contains(product.get("productType")))) {
                found.add(productView(product));
            }
        }
        JsonObject result = wrapList("products", "product", found);
        result.addProperty("moreToLoad", false);
        return result;
    }

    private JsonObject redeem(String uid, JsonObject data) throws Status {
        // Codes are vouchers.json keys, compared exactly. An unknown code is 602, and one with a
        // non-null usedBy is 601.
        String code = str(data, "code", "");
        JsonObject vouchers = load("vouchers.json");
        JsonElement voucherElement = vouchers.get(code);
        if (voucherElement == null) {
            throw new Status(BAD_VOUCHER, "bad voucher code");
        }
        JsonObject voucher = voucherElement.getAsJsonObject();
        if (voucher.has("usedBy") && !voucher.get("usedBy").isJsonNull()) {
            throw new Status(VOUCHER_ALREADY_USED, "voucher already used");
        }
        JsonObject owner = owner(uid, data);
        // The voucher's issueIds are granted to the owner, then the redeeming uid is recorded in
        // usedBy, so each code works once across all devices and accounts.
        for (JsonElement id : array(voucher, "issueIds")) {
            if (!owner.getAsJsonArray("purchases").contains(id)) {
                owner.getAsJsonArray("purchases").add(id);
            }
        }
        saveOwner(uid, data, owner);
        voucher.addProperty("usedBy", uid);
        save("vouchers.json", vouchers);
        JsonObject result = new JsonObject();
        result.add("issueIds", array(voucher, "issueIds"));
        return result;
    }

    // ------------------------------------------------------------------ push and user data

    private JsonObject notification(String uid, String service, JsonObject data) throws Status {
        JsonObject device = device(uid);
        // subscribe replaces any earlier settings with the token and titles. update_location and
        // update_channel need an earlier subscribe (102) and change only their own members.
        // unsubscribe, the remaining service, removes the settings.
        JsonObject push = device.has("notification") ? device.getAsJsonObject("notification") : null;
        if (service.equals("subscribe")) {
            push = new JsonObject();
            push.addProperty("token", str(data, "notificationToken", ""));
            push.add("titles", data.get("titles"));
        } else if (push == null) {
            throw new Status(ACTION_FAILED, "device not subscribed");
        } else if (service.equals("update_location")) {
            push.add("long", data.get("long"));
            push.add("lat", data.get("lat"));
        } else if (service.equals("update_channel")) {
            push.add("channels", data.get("channels"));
        } else {
            push = null;
        }
        if (push == null) {
            device.remove("notification");
        } else {
            device.add("notification", push);
        }
        // These settings stay on the device record even when the device is linked to an account.
        saveDevice(uid, device);
        return new JsonObject();
    }

    private JsonArray userData(String uid, String service, JsonObject data) throws Status {
        // Each type is its own map of key to entry inside the owner's userData; a missing type is
        // status 5.
        String type = str(data, "type", "");
        if (type.isEmpty()) {
            throw new Status(BAD_PARAMETER, "type missing");
        }
        JsonObject owner = owner(uid, data);
        JsonObject all = owner.getAsJsonObject("userData");
        JsonObject entries = all.has(type) ? all.getAsJsonObject(type) : new JsonObject();
        JsonArray result = new JsonArray();
        switch (service) {
            case "add": {
                // dataForKey is a JSON object inside a string, mapping key to {timestamp,
                // metadata}. Each entry is stored with its key, a timestamp that defaults to now
                // in seconds, and metadata as JSON text, replacing any entry with the same key.
                JsonObject added = JsonParser.parseString(str(data, "dataForKey", "{}")).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : added.entrySet()) {
                    JsonObject value = e.getValue().getAsJsonObject();
                    JsonObject stored = new JsonObject();
                    stored.addProperty("key", e.getKey());
                    stored.addProperty("timestamp", str(value, "timestamp", String.valueOf(System.currentTimeMillis() / 1000L)));
                    stored.addProperty("metadata", value.has("metadata") ? value.get("metadata").toString() : "{}");
                    entries.add(e.getKey(), stored);
                    result.add(stored);
                }
                break;
            }
            // remove answers the entries it took out; unknown keys are skipped.
            case "remove":
                for (JsonElement key : array(data, "keys")) {
                    JsonElement removed = entries.remove(key.getAsString());
                    if (removed != null) {
                        result.add(removed);
                    }
                }
                break;
            // get and getAll return before the save below, so reads never write a data file.
            case "get":
                for (JsonElement key : array(data, "keys")) {
                    if (entries.has(key.getAsString())) {
                        result.add(entries.get(key.getAsString()));
                    }
                }
                return result;
            default: {
                // getAll keeps entries whose timestamp is at or after since, in stored order, then
                // pages them. A timestamp that isn't a number makes parseLong throw.
                long since = data.has("since") ? data.get("since").getAsLong() : Long.MIN_VALUE;
                JsonArray kept = new JsonArray();
                for (Map.Entry<String, JsonElement> e : entries.entrySet()) {
                    if (Long.parseLong(str(e.getValue().getAsJsonObject(), "timestamp", "0")) >= since) {
                        kept.add(e.getValue());
                    }
                }
                page(kept, integer(data, "limit", -1), integer(data, "offset", 0)).forEach(result::add);
                return result;
            }
        }
        // Puts the map back in case the type was new, then saves the owner.
        all.add(type, entries);
        saveOwner(uid, data, owner);
        return result;
    }

    // ------------------------------------------------------------------ search, featured, store

    private static boolean matches(JsonObject item, String[] tokens) {
        // Case-insensitive substring test over name and description joined by a space. Any one
        // non-empty token is enough: tokens sea;moon match an item named Moon Base.
        String text = (str(item, "name", "") + " " + str(item, "description", "")).toLowerCase(Locale.ROOT);
        for (String token : tokens) {
            if (!token.isEmpty() && text.contains(token.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject searchEntities(String uid, JsonObject data) {
        // tokens is one string separated by ;. entities names catalogue lists: issues are
        // decorated for the caller, issues and titles are wrapped under issue and title, and any
        // other list under category.
        String[] tokens = str(data, "tokens", "").split(";");
        JsonObject result = new JsonObject();
        for (JsonElement entity : array(data, "entities")) {
            String name = entity.getAsString();
            List<JsonElement> found = new ArrayList<>();
            for (JsonElement e : catalogue(name)) {
                if (matches(e.getAsJsonObject(), tokens)) {
                    found.add(name.equals("issues") ? decorate(uid, data, e.getAsJsonObject()) : e);
                }
            }
            String itemKey = name.equals("issues") ? "issue" : name.equals("titles") ? "title" : "category";
            result.add(name, wrapList("l", itemKey, found).get("l"));
        }
        return result;
    }

    private JsonObject featured(JsonObject data) throws Status {
        // Returns the entries stored under the key, unchanged; an unknown key is status 5.
        JsonElement entries = load("catalogue.json").getAsJsonObject("featuredItems").get(str(data, "key", ""));
        if (entries == null) {
            throw new Status(BAD_PARAMETER, "unknown featured items key");
        }
        JsonObject result = new JsonObject();
        result.add("entries", entries);
        return result;
    }

    /**
     * A store page in one locale. Without key, the server's default page (the first marked
     * isDefault); for a locale it has no page in, the key's default page. The client sends the
     * locale's country, or its language when it has none.
     */
    private JsonObject storeModel(JsonObject data) throws Status {
        // Without a key the candidates are the default pages, with one the pages of that key. A
        // candidate in the requested locale, case ignored, ends the search. Otherwise the first
        // candidate is kept until the first default one replaces it: pages en, fr (default) and de
        // asked for locale it give fr.
        String key = str(data, "key", "");
        String locale = str(data, "locale", "");
        JsonObject page = null;
        for (JsonElement e : catalogue("storeModels")) {
            JsonObject candidate = e.getAsJsonObject();
            boolean isDefault = candidate.get("isDefault").getAsBoolean();
            if (key.isEmpty() ? isDefault : str(candidate, "key", "").equals(key)) {
                if (str(candidate, "locale", "").equalsIgnoreCase(locale)) {
                    page = candidate;
                    break;
                }
                if (page == null || isDefault && !page.get("isDefault").getAsBoolean()) {
                    page = candidate;
                }
            }
        }
        if (page == null) {
            throw new Status(BAD_PARAMETER, "unknown store model");
        }
        JsonObject model = new JsonObject();
        // The four fields are copied as they are; a missing one is added as JSON null.
        for (String field : new String[]{"key", "displayName", "isDefault", "locale"}) {
            model.add(field, page.get(field));
        }
        // The page settings travel as a JSON string, each widget as Base64 of its JSON.
        JsonObject metadata = new JsonObject();
        metadata.add("hasLocalizationsSwitch", page.get("hasLocalizationsSwitch"));
        model.addProperty("metadata", metadata.toString());
        JsonArray elements = new JsonArray();
        for (JsonElement widget : array(page, "widgets")) {
            JsonObject element = new JsonObject();
            element.addProperty("data", Base64.getEncoder().encodeToString(widget.toString().getBytes(StandardCharsets.UTF_8)));
            elements.add(element);
        }
        model.add("elements", elements);
        return model;
    }

    /** The locales a store page exists in, answered as a bare array. */
    private JsonArray storeLocales(JsonObject data) throws Status {
        // Returns the locales of every page with that key, in catalogue order, and status 5 when
        // there is none. An empty key matches only pages without a key.
        String key = str(data, "key", "");
        JsonArray locales = new JsonArray();
        for (JsonElement e : catalogue("storeModels")) {
            if (str(e.getAsJsonObject(), "key", "").equals(key)) {
                locales.add(e.getAsJsonObject().get("locale"));
            }
        }
        if (locales.size() == 0) {
            throw new Status(BAD_PARAMETER, "unknown store model");
        }
        return locales;
    }

    // ------------------------------------------------------------------ search server

    private Response search(String path, IHTTPSession session, Map<String, String> files) {
        // Answers a fixed field list and reads no body.
        if (path.equals("/issues/fields")) {
            JsonArray fields = new JsonArray();
            for (String f : new String[]{"name", "description", "publication_date", "title_name", "content"}) {
                fields.add(f);
            }
            return json(fields);
        }
        JsonObject body;
        try {
            // The query comes as a JSON POST body. A GET or a body-less request searches with {},
            // whose empty query matches nothing.
            String text = files.containsKey("postData") ? files.get("postData") : "{}";
            body = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return text(Response.Status.BAD_REQUEST, "body is not JSON");
        }
        String query = str(body, "query", "").toLowerCase(Locale.ROOT);
        // from and size page the hits, 10 by default, while total still counts every hit.
        int from = integer(body, "from", 0);
        int size = integer(body, "size", 10);
        JsonArray hits = new JsonArray();
        if (path.equals("/issues/content/_search")) {
            for (JsonElement e : catalogue("issues")) {
                JsonObject issue = e.getAsJsonObject();
                boolean inText = false;
                // An issue is a hit when any page text, or its name or description, contains the
                // whole lower-cased query; unlike the CC search, the query isn't split into
                // tokens.
                for (JsonElement page : array(issue, "pages")) {
                    inText |= page.getAsString().toLowerCase(Locale.ROOT).contains(query);
                }
                if (!query.isEmpty() && (inText || matches(issue, new String[]{query}))) {
                    hits.add(issueHit(issue));
                }
            }
            return json(searchResult("issues", hits, from, size));
        }
        if (path.equals("/pages/content/_search")) {
            // Searches one issue's pages, named by issue_id. Each matching page is a hit whose
            // thumbnail_id holds the page number i + 1 and whose one line is the full page text.
            JsonObject issue = find(catalogue("issues"), str(body, "issue_id", ""));
            if (issue != null) {
                JsonArray pages = array(issue, "pages");
                for (int i = 0; i < pages.size(); i++) {
                    String text = pages.get(i).getAsString();
                    if (!query.isEmpty() && text.toLowerCase(Locale.ROOT).contains(query)) {
                        JsonObject hit = new JsonObject();
                        JsonArray thumbs = new JsonArray();
                        thumbs.add(str(issue, "id", "") + "-page-" + (i + 1));
                        hit.add("thumbnail_id", thumbs);
                        JsonArray lines = new JsonArray();
                        lines.add(text);
                        hit.add("_lines", lines);
                        // The app puts its scheme in front; the seed's documents hold one page an article: page i is section i, spread 0.
                        hit.addProperty("_deeplink", "issue/" + str(issue, "id", "") + "/read/locationType/0/section/" + i + "/spread/0/page/0");
                        hits.add(hit);
                    }
                }
            }
            return json(searchResult("pages", hits, from, size));
        }
        return text(Response.Status.NOT_FOUND, "unknown search path");
    }

    /**
     * Maps a catalogue issue to a search hit. cover_id and thumbnail_id share the one-element
     * array of resources.coverId, title_name is {default: titleName}, and _contains describes each
     * source, every one marked is_default, with num_pages the issue's page count.
     */
    private JsonObject issueHit(JsonObject issue) {
        JsonObject hit = new JsonObject();
        hit.add("id", issue.get("id"));
        hit.add("name", issue.get("name"));
        hit.addProperty("description", str(issue, "description", ""));
        hit.addProperty("publication_date", str(issue, "publicationDate", ""));
        JsonObject resources = issue.has("resources") ? issue.getAsJsonObject("resources") : new JsonObject();
        JsonArray cover = new JsonArray();
        cover.add(str(resources, "coverId", ""));
        hit.add("cover_id", cover);
        hit.add("thumbnail_id", cover);
        JsonObject titleName = new JsonObject();
        titleName.addProperty("default", str(issue, "titleName", ""));
        hit.add("title_name", titleName);
        hit.addProperty("_deeplink", "kiosk://issue/" + str(issue, "id", ""));
        JsonArray contains = new JsonArray();
        for (JsonElement e : array(issue, "sources")) {
            JsonObject source = e.getAsJsonObject();
            JsonObject content = new JsonObject();
            content.add("zave_id", source.get("id"));
            content.add("reader_id", source.get("id"));
            content.addProperty("num_pages", array(issue, "pages").size());
            content.addProperty("is_default", true);
            JsonObject info = new JsonObject();
            for (String key : new String[]{"kind", "format", "type", "resolution", "diagonal", "screenSize", "screenDensity"}) {
                info.addProperty(key, str(source, key, ""));
            }
            content.add("_info", info);
            contains.add(content);
        }
        hit.add("_contains", contains);
        return hit;
    }

    /**
     * Answers {key: {total, hits}}, where total counts all hits before paging: 25 hits with from
     * 20 and size 10 give total 25 and 5 hits.
     */
    private static JsonObject searchResult(String key, JsonArray hits, int from, int size) {
        JsonArray page = new JsonArray();
        page(hits, size, from).forEach(page::add);
        JsonObject inner = new JsonObject();
        inner.addProperty("total", hits.size());
        inner.add("hits", page);
        JsonObject result = new JsonObject();
        result.add(key, inner);
        return result;
    }

    private static Response json(JsonElement element) {
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", element.toString());
    }

    // ------------------------------------------------------------------ data files

    private JsonObject load(String name) {
        // Reads and parses the file on every call, with no cache. Each caller gets its own object,
        // so changes reach disk only through save. An unreadable file becomes an
        // IllegalStateException.
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(new File(_dataDir, name).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + name, e);
        }
    }

    /**
     * Overwrites the whole file with pretty-printed JSON.
     */
    private void save(String name, JsonObject content) {
        try {
            Files.write(new File(_dataDir, name).toPath(), _gson.toJson(content).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("can't write " + name, e);
        }
    }

    /**
     * Copies files and folders recursively, replacing existing files. A source that isn't a
     * readable folder copies nothing and creates no target.
     */
    private static void copyDir(File from, File to) throws IOException {
        File[] children = from.listFiles();
        if (children == null) {
            return;
        }
        to.mkdirs();
        for (File child : children) {
            File target = new File(to, child.getName());
            if (child.isDirectory()) {
                copyDir(child, target);
            } else {
                Files.copy(child.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * A missing member or JSON null gives fallback. A number or boolean gives its text (0 gives
     * "0"), and an object or array its JSON text, so handlers accept ids sent either as numbers or
     * as strings.
     */
    private static String str(JsonObject object, String key, String fallback) {
        JsonElement value = object.get(key);
        if (value == null || value.isJsonNull()) {
            return fallback;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /**
     * A missing member or JSON null gives fallback. A string such as "10" is parsed by getAsInt,
     * and a non-number throws.
     */
    private static int integer(JsonObject object, String key, int fallback) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? fallback : value.getAsInt();
    }

    /**
     * Anything but an array, a missing member included, reads as a new empty array, so loops over
     * it do nothing and anything added to it is lost.
     */
    private static JsonArray array(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }
}
