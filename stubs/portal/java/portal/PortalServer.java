/*
 * Stand-in for the AP portal server, which can't be had: a small HTTPS server on the JDK's
 * com.sun.net.httpserver that answers the calls the app makes on every portal host name, routing
 * by path. It loads stubs/portal/seed.json (system property portal.seed) and then holds and
 * changes that data in memory; reset() reloads the seed. Its key comes from the PKCS12 keystore
 * named by portal.keystore (password portal.storepass), which the build generates.
 * Run: java -cp <test classes>:<android-all jar> -Dportal.keystore=... portal.PortalServer
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PortalServer {

    interface Route {
        JSONObject answer(JSONObject request) throws Exception;
    }

    private static final String IN_PROCESS = "In Process";
    private static final String COMPLETED = "Completed";
    private static final int PORT = Integer.getInteger("portal.port", 443);
    private static final String DOCS = "https://portal.example" + (PORT == 443 ? "" : ":" + PORT) + "/docs/";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM-dd-yyyy");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("MM-dd-yyyy HH:mm");
    /** The queue-row keys, copied from an invoice record as they are. */
    private static final String[] ROW_KEYS = {"AutoId", "URN", "Source", "BusinessUnit", "DocumentType", "InvoiceNumber",
            "InvoiceAmount", "Currency", "InvoiceDate", "VendorName", "VendorCode", "Priority", "CompanyName", "PONumber",
            "ERPIDNumber", "Location", "SearchOpcoCompany", "InvoiceStatus", "AssignedDate", "ProcessedDate"};
    private static final Map<String, Route> ROUTES = new HashMap<>();
    /**
     * JVM-wide (java.util.logging is loaded once): Robolectric gives each sandbox its own copy of
     * this class, so the serving copy hangs a handler here that answers "reset" and "state" for all.
     */
    private static final Logger CHANNEL = Logger.getLogger("portal.PortalServer");

    private static HttpsServer server;
    private static JSONObject db;
    /** Temporary GL lines of the invoice being edited, by URN. */
    private static final Map<String, JSONArray> tempGl = new HashMap<>();
    private static int glSeq;

    static {
        ROUTES.put("/rest/login/authenticate", PortalServer::authenticate);
        ROUTES.put("/rest/login/register/device", PortalServer::registerDevice);
        ROUTES.put("/rest/myqueue/approval/status", PortalServer::counts);
        ROUTES.put("/rest/myqueue/invoice/snap", PortalServer::snap);
        ROUTES.put("/rest/myqueue/invoice/view", PortalServer::view);
        ROUTES.put("/rest/myqueue/approval/confirm", PortalServer::confirm);
        ROUTES.put("/rest/myqueue/attachment/getImageDetails", PortalServer::attachmentUrl);
        ROUTES.put("/rest/myqueue/invoice/getInvoiceImageDetails", PortalServer::invoiceUrl);
        ROUTES.put("/rest/myqueue/invoice/openInvoiceAudit", PortalServer::audit);
        ROUTES.put("/rest/myqueue/reassign/approvers", PortalServer::reassignApprovers);
        ROUTES.put("/rest/myqueue/invoice/search", PortalServer::searchForm);
        ROUTES.put("/rest/gl/glhome", PortalServer::glHome);
        ROUTES.put("/rest/gl/glgetcode", PortalServer::glCodes);
        ROUTES.put("/rest/gl/glcodevalidation", PortalServer::glValidate);
        ROUTES.put("/rest/gl/utilGLApprLimit", PortalServer::glLimit);
        ROUTES.put("/rest/gl/addtempgl", PortalServer::glAddOrUpdate);
        ROUTES.put("/rest/gl/operationtempgl", PortalServer::glEdit);
        ROUTES.put("/rest/gl/deletetempgl", PortalServer::glDelete);
        ROUTES.put("/rest/gl/saveGLWindow", PortalServer::glSave);
        ROUTES.put("/rest/delegation/approvers", PortalServer::delegationApprovers);
        ROUTES.put("/rest/delegation/user", PortalServer::delegationUser);
        ROUTES.put("/rest/delegation/assign", PortalServer::delegationAssign);
        ROUTES.put("/rest/delegation/revoke", PortalServer::delegationRevoke);
        ROUTES.put("/rest/delegation/assigned", PortalServer::delegationAssigned);
    }

    private PortalServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("AP portal stand-in on https://127.0.0.1:" + server.getAddress().getPort());
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM, loading the seed first if it is not loaded yet. */
    public static synchronized void start() {
        if (CHANNEL.getHandlers().length > 0) return;
        try {
            if (db == null) load();
            char[] pass = System.getProperty("portal.storepass", "changeit").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("portal.keystore", "target/portal/keystore.p12"))) {
                keys.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            InetSocketAddress at = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT);
            HttpsServer s = HttpsServer.create(at, 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", PortalServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "portal");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            CHANNEL.setUseParentHandlers(false);
            CHANNEL.addHandler(new Handler() {
                @Override
                public void publish(LogRecord r) {
                    if (r.getMessage().equals("reset")) load();
                    else r.setParameters(new Object[]{dump()});
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException("AP portal stand-in could not start", e);
        }
    }

    /** Reloads the seed data of the running server (or of this copy), dropping every change made since. */
    public static void reset() {
        if (ask("reset") == null) load();
    }

    /** A copy of the running server's data (users, invoices, delegations, devices, ...), for a test to look at. */
    public static JSONObject state() throws JSONException {
        Object[] answer = ask("state");
        return new JSONObject(answer != null ? (String) answer[0] : dump());
    }

    private static Object[] ask(String what) {
        Handler[] handlers = CHANNEL.getHandlers();
        if (handlers.length == 0) return null;
        LogRecord r = new LogRecord(Level.INFO, what);
        handlers[0].publish(r);
        return r.getParameters() == null ? new Object[0] : r.getParameters();
    }

    private static synchronized String dump() {
        if (db == null) load();
        return db.toString();
    }

    private static synchronized void load() {
        try {
            JSONObject seed = new JSONObject(Files.readString(Path.of(System.getProperty("portal.seed", "stubs/portal/seed.json"))));
            glSeq = 0;
            for (JSONObject inv : list(seed.getJSONArray("invoices"))) {
                for (JSONObject line : list(inv.getJSONArray("gl"))) line.put("invoiceGLAutoId", String.valueOf(++glSeq));
            }
            tempGl.clear();
            db = seed;
        } catch (Exception e) {
            throw new IllegalStateException("AP portal seed could not be read", e);
        }
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.equals("/mobile/index.psg")) {
                String html;
                synchronized (PortalServer.class) {
                    html = ssoPage(ex.getRequestURI().getRawQuery(), "POST".equals(ex.getRequestMethod()) ? body : "");
                }
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/docs/") && path.endsWith(".pdf")) {
                String text;
                synchronized (PortalServer.class) {
                    text = documentText(path.substring(6, path.length() - 4));
                }
                if (text != null) send(ex, 200, "application/pdf", pdf(text));
                else sendJson(ex, 404, status("fail", "No such document"));
                return;
            }
            Route route = ROUTES.get(path);
            if (route == null || !"POST".equals(ex.getRequestMethod())) {
                sendJson(ex, 404, status("fail", "Not found: " + path));
                return;
            }
            JSONObject request = body.isBlank() ? new JSONObject() : new JSONObject(body);
            JSONObject answer;
            synchronized (PortalServer.class) {
                answer = route.answer(request);
            }
            sendJson(ex, 200, answer);
        } catch (JSONException | IllegalArgumentException e) {
            sendJson(ex, 400, status("fail", "Bad request: " + e.getMessage()));
        } catch (Exception e) {
            sendJson(ex, 500, status("fail", e.toString()));
        }
    }

    private static void sendJson(HttpExchange ex, int code, JSONObject o) throws IOException {
        send(ex, code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- sign-in and device ----

    private static JSONObject signIn(String id, String password) throws JSONException {
        for (JSONObject u : list(db.getJSONArray("users"))) {
            boolean named = u.getString("userId").equalsIgnoreCase(id.trim()) || u.getString("email").equalsIgnoreCase(id.trim());
            if (named && u.getString("password").equals(password)) return u;
        }
        return null;
    }

    private static JSONObject signedIn(JSONObject u) throws JSONException {
        JSONObject user = new JSONObject().put("userId", u.getString("userId")).put("employeeId", u.getString("employeeId"))
                .put("userName", u.getString("userName")).put("customerId", u.getString("customerId"))
                .put("emailId", u.getString("email"));
        return new JSONObject().put("status", "Success").put("message", "Welcome " + u.getString("userName"))
                .put("user", user).put("roles", new JSONArray(u.getJSONArray("roles").toString()));
    }

    private static JSONObject authenticate(JSONObject r) throws JSONException {
        JSONObject u = signIn(r.optString("userid"), r.optString("password"));
        if (u == null) return status("Failure", "Invalid user id or password");
        if (!r.optString("deviceId").isEmpty()) device(u.getString("employeeId"), r.optString("deviceId"), r.optString("deviceType"));
        return signedIn(u);
    }

    private static JSONObject registerDevice(JSONObject r) throws JSONException {
        String emp = r.optString("employeeId");
        if (user(emp) == null) return status("Failure", "Unknown employee '" + emp + "'");
        if (r.optString("deviceId").isBlank()) return status("Failure", "No device id given");
        device(emp, r.optString("deviceId"), r.optString("deviceType"));
        return status("Success", "Device registered");
    }

    private static void device(String emp, String id, String type) throws JSONException {
        db.getJSONObject("devices").put(emp, new JSONObject().put("deviceId", id).put("deviceType", type)
                .put("registered", LocalDateTime.now().format(STAMP)));
    }

    /** The portal's sign-in page: a form, posted back here (or sent as query parameters). */
    private static String ssoPage(String query, String form) throws JSONException {
        Map<String, String> p = params(query);
        p.putAll(params(form));
        if (!p.containsKey("userid") && !p.containsKey("password")) return ssoForm("");
        JSONObject u = signIn(p.getOrDefault("userid", ""), p.getOrDefault("password", ""));
        if (u == null) return ssoForm("Invalid user id or password");
        String json = signedIn(u).toString().replace("</", "<\\/");
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>AP Portal</title></head>"
                + "<body><p>Signed in as " + u.getString("userName") + ".</p>\n"
                + "<script id=\"sso-result\" type=\"application/json\">" + json + "</script>\n"
                + "<script>var obj = JSON.parse(document.getElementById('sso-result').textContent);\n"
                + "app.onSSOSuccess(JSON.stringify(obj));</script></body></html>";
    }

    private static String ssoForm(String message) {
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>AP Portal sign-in</title></head>"
                + "<body><h3>AP Portal</h3>" + (message.isEmpty() ? "" : "<p id=\"message\" style=\"color:red\">" + message + "</p>")
                + "<form method=\"post\" action=\"/mobile/index.psg\">"
                + "<p><input name=\"userid\" placeholder=\"User id or e-mail\"></p>"
                + "<p><input name=\"password\" type=\"password\" placeholder=\"Password\"></p>"
                + "<p><button type=\"submit\">Sign in</button></p></form></body></html>";
    }

    private static Map<String, String> params(String s) {
        Map<String, String> p = new HashMap<>();
        if (s == null || s.isEmpty()) return p;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    // ---- queues and invoices ----

    private static JSONObject counts(JSONObject r) throws JSONException {
        String emp = r.optString("employeeId");
        int open = 0, done = 0;
        for (JSONObject inv : invoices()) {
            if (!inv.getString("assignedTo").equals(emp)) continue;
            if (inv.getString("InvoiceStatus").equals(IN_PROCESS)) open++;
            else done++;
        }
        return new JSONObject().put("status", "Success").put("dataCount", new JSONObject()
                .put("inprocess", new JSONObject().put("count", open)).put("completed", new JSONObject().put("count", done)));
    }

    /** A queue (status and employee) or, with a searchParam, a search over the customer's invoices. */
    private static JSONObject snap(JSONObject r) throws JSONException {
        int max = number(r.optString("dataCountMax"), 1000);
        JSONArray rows = new JSONArray();
        String search = r.optString("searchParam");
        JSONObject criteria = search.isBlank() ? null : new JSONObject(new String(base64(search), StandardCharsets.UTF_8));
        String customer = r.optString("customerId");
        for (JSONObject inv : invoices()) {
            if (rows.length() >= max) break;
            JSONObject row = row(inv);
            if (criteria == null) {
                if (inv.getString("assignedTo").equals(r.optString("employeeId")) && inv.getString("InvoiceStatus").equals(r.optString("status"))) rows.put(row);
            } else if ((customer.isEmpty() || customer.equals(approver(inv.getString("assignedTo")).optString("customerId"))) && matches(row, criteria)) {
                rows.put(row);
            }
        }
        return new JSONObject().put("dataList", rows);
    }

    private static JSONObject row(JSONObject inv) throws JSONException {
        JSONObject row = new JSONObject();
        for (String k : ROW_KEYS) row.put(k, inv.optString(k));
        JSONArray comments = inv.getJSONArray("comments");
        return row.put("CurrentQueue", queueName(inv.getString("queueCode")))
                .put("Assignedto", approver(inv.getString("assignedTo")).getString("ApproverName"))
                .put("Lastapprover", inv.optString("lastApprover"))
                .put("Comments", comments.length() == 0 ? "" : comments.getJSONObject(comments.length() - 1).optString("ithComments"))
                .put("InImageUrl", DOCS + inv.getString("URN") + ".pdf");
    }

    /** Every non-empty criterion must hold: a combo is equal, a period ["MM-dd-yyyy","MM-dd-yyyy"] holds the date, a currency is the same amount, text is contained. */
    private static boolean matches(JSONObject row, JSONObject criteria) throws JSONException {
        for (Iterator<String> it = criteria.keys(); it.hasNext(); ) {
            String key = it.next();
            String have = row.optString(key);
            Object want = criteria.get(key);
            if (want instanceof JSONArray) {
                JSONArray period = (JSONArray) want;
                LocalDate from = date(period.optString(0)), to = date(period.optString(1)), at = date(have);
                if (from == null && to == null) continue;
                if (at == null || (from != null && at.isBefore(from)) || (to != null && at.isAfter(to))) return false;
                continue;
            }
            String value = want.toString().trim();
            if (value.isEmpty()) continue;
            String type = "text";
            for (JSONObject f : list(db.getJSONArray("searchFields"))) {
                if (f.getString("ieDisplayProperty").equals(key)) type = f.getString("ieColumnType");
            }
            boolean ok = switch (type) {
                case "combo" -> have.equalsIgnoreCase(value);
                case "currency" -> {
                    try {
                        yield Math.abs(amount(have) - amount(value)) < 0.005;
                    } catch (NumberFormatException e) {
                        yield false;
                    }
                }
                default -> have.toLowerCase().contains(value.toLowerCase());
            };
            if (!ok) return false;
        }
        return true;
    }

    private static JSONObject view(JSONObject r) throws JSONException {
        JSONObject inv = invoice(r.optString("urn"), r.optString("autoId"));
        if (inv == null) return status("fail", "Invoice " + r.optString("urn") + " was not found");
        JSONObject owner = approver(inv.getString("assignedTo"));
        JSONObject next = inv.optString("nextApprover").isEmpty() ? owner : approver(inv.getString("nextApprover"));
        JSONObject fields = new JSONObject()
                .put("ApprovalStatus", new JSONArray().put(field("Invoice Type", inv.optString("invoiceType"), "hidden", "indInvoiceType"))
                        .put(field("Approval Status", inv.optString("approvalStatus"), "text", "indApprovalStatus")))
                .put("Company", new JSONArray().put(field("Company Name", inv.optString("CompanyName"), "text", "indCompanyName"))
                        .put(field("Location", inv.optString("Location"), "text", "indLocation")))
                .put("DocumentHeader", new JSONArray()
                        .put(field("Input Type", inv.optString("inputType"), "combo", "indInvoiceInputType"))
                        .put(field("Invoice Number", inv.optString("InvoiceNumber"), "text", "indInvoiceNumber"))
                        .put(field("Invoice Date", inv.optString("InvoiceDate"), "text", "strIndInvoiceDate"))
                        .put(field("Invoice Amount", inv.optString("InvoiceAmount"), "currency", "indInvoiceAmount"))
                        .put(field("Currency", inv.optString("Currency"), "text", "indCurrency"))
                        .put(field("PO Number", inv.optString("PONumber"), "text", "indPoNumber"))
                        .put(field("Statement Number", inv.optString("statementNumber"), "text", "indStatementNumber"))
                        .put(field("Statement Date", inv.optString("statementDate"), "text", "strIndStatementDate"))
                        .put(field("Document Type", inv.optString("DocumentType"), "text", "indDocumentType"))
                        .put(field("Urgent Payment", String.valueOf(inv.optBoolean("urgent")), "checkbox", "indUrgent")))
                .put("InvoiceDescription", new JSONArray().put(field("Description", inv.optString("description"), "textarea", "indDescription")))
                .put("SpecialInstruction", new JSONArray()
                        .put(field("Special Instruction", inv.optString("specialInstruction"), "textarea", "indSpecialInstruction")
                                .put("readOnly", false).put("fieldLength", 200))
                        .put(field("Exchange Rate", inv.optString("exchangeRate"), "text", "indExchangeRate")))
                .put("Vendor", new JSONArray().put(field("Vendor Name", inv.optString("VendorName"), "text", "indVendorName"))
                        .put(field("Vendor Code", inv.optString("VendorCode"), "text", "indVendorCode"))
                        .put(field("ERP ID Number", inv.optString("ERPIDNumber"), "text", "indErpIdNumber")))
                .put("Nextapprover", new JSONArray().put(field("Approver Name", next.getString("ApproverName"), "text", "indEmployeeMyValue"))
                        .put(field("Approver Email", next.getString("Email"), "text", "indEmployeeMyValue"))
                        .put(field("Company", next.getString("Company"), "text", "indEmployeeMyValue"))
                        .put(field("Approval Limit", next.getString("ApprovalLevel"), "currency", "indEmployeeMyValue"))
                        .put(field("ApproverID", next.getString("EmployeeId"), "hidden", "indEmployeeMyValue")))
                .put("BusinessUnit", new JSONArray().put(field("Business Unit", inv.optString("BusinessUnit"), "text", "indBusinessUnit"))
                        .put(field("Approver ID", owner.getString("EmployeeId"), "hidden", "indApproverId")))
                .put("ExceptionReason", new JSONArray().put(field("Exception Reason", inv.optString("exceptionReason"), "text", "indExceptionReason")));
        JSONArray glList = new JSONArray();
        for (JSONObject line : list(inv.getJSONArray("gl"))) glList.put(entry(inv, line));
        JSONObject lists = new JSONObject().put("commentsHistory", inv.getJSONArray("comments"))
                .put("invoiceAttachments", inv.getJSONArray("attachments")).put("exceptionReasons", db.getJSONArray("exceptionReasons"));
        return new JSONObject().put("status", "Success").put("queueCode", inv.getString("queueCode")).put("routeTo", inv.getString("routeTo"))
                .put("scannedDate", inv.optString("scannedDate")).put("approvalLevel", inv.optInt("approvalLevel", 1))
                .put("fields", fields).put("glList", glList).put("fieldsList", lists);
    }

    private static JSONObject field(String label, String value, String type, String property) throws JSONException {
        return new JSONObject().put("label", label).put("value", value).put("type", type)
                .put("elementDisplayProperty", "invoice.invoiceData." + property).put("readOnly", true).put("fieldLength", 250);
    }

    /** Approve, Save, Reject or Reassign an invoice still in process, by its assignee or the assignee's delegate. */
    private static JSONObject confirm(JSONObject r) throws JSONException {
        JSONObject a = new JSONObject(new String(base64(r.optString("invoiceObj")), StandardCharsets.UTF_8));
        String action = a.optString("action");
        JSONObject inv = invoice(a.optString("urn"), a.optString("autoId"));
        JSONObject actor = approver(a.optString("employeeId"));
        if (inv == null) return stop("Invoice " + a.optString("urn") + " was not found", true);
        String urn = inv.getString("URN");
        if (actor == null) return stop("Unknown employee '" + a.optString("employeeId") + "'", true);
        if (!inv.getString("InvoiceStatus").equals(IN_PROCESS)) {
            return stop("Invoice " + urn + " is no longer in process (" + inv.optString("approvalStatus") + ")", true);
        }
        String me = actor.getString("EmployeeId");
        if (!me.equals(inv.getString("assignedTo")) && delegation(inv.getString("assignedTo"), me) == null) {
            return stop("Invoice " + urn + " is not assigned to you", true);
        }
        String now = LocalDateTime.now().format(STAMP);
        String comment = a.optString("exceptionComments");
        String decision, message, taskStatus = IN_PROCESS, userAction = action;
        switch (action) {
            case "Approve" -> {
                double total = 0, due = amount(inv.getString("InvoiceAmount"));
                for (JSONObject line : list(inv.getJSONArray("gl"))) total += amount(line.optString("glamount", "0"));
                JSONArray v = a.optJSONArray("validation");
                boolean acknowledged = v != null && v.length() > 0 && v.getJSONObject(0).optBoolean("lqvUserAction");
                if (Math.abs(total - due) >= 0.005 && !acknowledged) {
                    return stop(String.format("GL lines total %.2f but the invoice amount is %.2f. Approve anyway?", total, due), false);
                }
                complete(inv, "Approved", inv.getString("routeTo"), actor, now);
                decision = "Approved";
                taskStatus = COMPLETED;
                message = "Invoice " + urn + " approved";
            }
            case "Reject" -> {
                if (a.optString("exceptionReason").isBlank()) return stop("Select an exception reason to reject invoice " + urn, true);
                inv.put("exceptionReason", a.getString("exceptionReason"));
                complete(inv, "Rejected", a.optString("exceptionTargetQueue").isEmpty() ? "P002" : a.getString("exceptionTargetQueue"), actor, now);
                decision = "Rejected";
                taskStatus = COMPLETED;
                message = "Invoice " + urn + " rejected: " + a.getString("exceptionReason");
            }
            case "Save" -> {
                decision = "";
                message = "Invoice " + urn + " saved";
            }
            case "Reassign" -> {
                JSONObject to = approver(a.has("reassign") ? a.getJSONObject("reassign").optString("approverId") : "");
                if (to == null || !"Y".equalsIgnoreCase(to.optString("canApprove"))) return stop("Choose an approver who can approve invoice " + urn, true);
                if (to.getString("EmployeeId").equals(inv.getString("assignedTo"))) {
                    return stop("Invoice " + urn + " is already assigned to " + to.getString("ApproverName"), true);
                }
                inv.put("assignedTo", to.getString("EmployeeId")).put("AssignedDate", now);
                decision = "Reassigned";
                taskStatus = "Reassigned";
                userAction = "Reassign to " + to.getString("ApproverName");
                message = "Invoice " + urn + " reassigned to " + to.getString("ApproverName");
            }
            default -> {
                return stop("Unknown action '" + action + "'", true);
            }
        }
        inv.getJSONArray("comments").put(new JSONObject().put("ithProcessedDate", now).put("ithComments", comment)
                .put("usUserName", actor.getString("ApproverName")).put("ithAllotedRole", a.optString("roleName"))
                .put("exReasons", action.equals("Reject") ? a.getString("exceptionReason") : "").put("approvalStatus", decision));
        inv.getJSONArray("audit").put(new JSONObject().put("mqtQueueName", queueName(a.optString("queueCode", "P004")))
                .put("ithProcessedDate", now).put("usEmailId", actor.getString("Email")).put("ithTaskStatus", taskStatus)
                .put("ithUserAction", userAction));
        return status("Success", message);
    }

    private static void complete(JSONObject inv, String decision, String queue, JSONObject actor, String now) throws JSONException {
        inv.put("InvoiceStatus", COMPLETED).put("approvalStatus", decision).put("ProcessedDate", now)
                .put("lastApprover", actor.getString("ApproverName")).put("queueCode", queue);
    }

    private static JSONObject stop(String message, boolean hot) throws JSONException {
        return new JSONObject().put("status", "failed").put("message", message).put("validation", new JSONArray()
                .put(new JSONObject().put("lqvHotStop", String.valueOf(hot)).put("lqvMessage", message)));
    }

    private static JSONObject attachmentUrl(JSONObject r) throws JSONException {
        String id = r.optString("inatInvoiceAttachmentAutoId");
        if (attachment(id) == null) return status("fail", "Attachment " + id + " was not found");
        return status("Success", "").put("imageFileUrl", DOCS + "attachment-" + id + ".pdf");
    }

    private static JSONObject invoiceUrl(JSONObject r) throws JSONException {
        JSONObject inv = invoice(r.optString("urn"), "");
        if (inv == null) return status("fail", "No document for URN " + r.optString("urn")).put("imageFileUrl", "");
        return status("Success", "").put("imageFileUrl", DOCS + inv.getString("URN") + ".pdf");
    }

    private static JSONObject audit(JSONObject r) throws JSONException {
        JSONObject inv = invoice(r.optString("urn"), "");
        return new JSONObject().put("auditTrailList", inv == null ? new JSONArray() : inv.getJSONArray("audit"));
    }

    /** The line the served PDF shows for a document name, or null when there is no such document. */
    private static String documentText(String name) throws JSONException {
        if (name.startsWith("attachment-")) {
            JSONObject[] found = attachment(name.substring(11));
            return found == null ? null : "Attachment " + found[1].getString("inatFileName") + " of invoice " + found[0].getString("URN");
        }
        JSONObject inv = invoice(name, "");
        return inv == null ? null : "Invoice " + inv.getString("URN") + " - " + inv.getString("VendorName") + " " + inv.getString("InvoiceNumber")
                + " " + inv.getString("Currency") + " " + inv.getString("InvoiceAmount");
    }

    /** A minimal one-page PDF showing one line of text, with a correct cross-reference table. */
    static byte[] pdf(String text) {
        String line = text.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String content = "BT /F1 14 Tf 72 720 Td (" + line + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(b.length());
            b.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) b.append(String.format("%010d 00000 n \n", offset));
        b.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static JSONObject reassignApprovers(JSONObject r) throws JSONException {
        JSONArray rows = approvers(r, false);
        if (rows.length() == 0) return new JSONObject().put("NoData", "No approver matches '" + r.optString("allSearch") + "'");
        return new JSONObject().put("dataList", rows);
    }

    /** Approvers of the asker's customer, other than the asker, whose name, e-mail or id holds allSearch. */
    private static JSONArray approvers(JSONObject r, boolean approvingOnly) throws JSONException {
        String q = r.optString("allSearch").trim().toLowerCase();
        String customer = r.optString("customerId");
        int max = number(r.optString("dataCountMax"), 100);
        JSONArray rows = new JSONArray();
        for (JSONObject a : list(db.getJSONArray("approvers"))) {
            if (rows.length() >= max) break;
            if (a.getString("EmployeeId").equals(r.optString("employeeId"))) continue;
            if (!customer.isEmpty() && !customer.equals(a.getString("customerId"))) continue;
            if (approvingOnly && !"Y".equals(a.getString("canApprove"))) continue;
            String who = (a.getString("ApproverName") + " " + a.getString("Email") + " " + a.getString("EmployeeId")).toLowerCase();
            if (who.contains(q)) rows.put(new JSONObject(a.toString()));
        }
        return rows;
    }

    private static JSONObject searchForm(JSONObject r) throws JSONException {
        JSONArray layout = new JSONArray();
        for (JSONObject f : list(db.getJSONArray("searchFields"))) layout.put(new JSONObject().put("layoutElements", f));
        return new JSONObject().put("status", "Success").put("layoutElements", layout);
    }

    // ---- GL distribution ----

    /** The field map for an invoice: every field carries the ERP of the invoice's company. */
    private static JSONObject glMap(JSONObject inv) throws JSONException {
        JSONObject map = new JSONObject(db.getJSONObject("glFields").toString());
        for (Iterator<String> it = map.keys(); it.hasNext(); ) {
            map.getJSONObject(it.next()).put("gladERP", inv.optString("erp")).put("gladTypeValue", "").put("gladTypeDescription", "");
        }
        return map;
    }

    /** The description of a code ("" when empty or not a code field), or "-Invalid Code". */
    private static String describe(String key, String code) throws JSONException {
        JSONArray codes = db.getJSONObject("glCodes").optJSONArray(key);
        if (codes == null || code.isBlank()) return "";
        for (int i = 0; i < codes.length(); i++) {
            String c = codes.getString(i);
            if (c.substring(0, c.indexOf('-')).equalsIgnoreCase(code.trim())) return c.substring(c.indexOf('-') + 1);
        }
        return "-Invalid Code";
    }

    private static JSONObject entry(JSONObject inv, JSONObject line) throws JSONException {
        StringBuilder model = new StringBuilder();
        JSONObject fields = db.getJSONObject("glFields");
        for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
            String key = it.next();
            if (fields.getJSONObject(key).getString("gladFieldType").equals("autocomplete") && !line.optString(key).isEmpty()) {
                model.append(model.length() == 0 ? "" : "-").append(line.getString(key));
            }
        }
        return new JSONObject().put("invoiceUrn", inv.getString("URN")).put("invoiceGLAutoId", line.getString("invoiceGLAutoId"))
                .put("customGLModel", model.toString()).put("glModelData", model.toString())
                .put("glamount", line.optString("glamount")).put("description", line.optString("description"));
    }

    private static String entries(JSONObject inv, JSONArray lines) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject line : list(lines)) out.put(entry(inv, line));
        return out.toString();
    }

    private static JSONArray temp(JSONObject inv) throws JSONException {
        JSONArray lines = tempGl.get(inv.getString("URN"));
        if (lines == null) {
            lines = new JSONArray(inv.getJSONArray("gl").toString());
            tempGl.put(inv.getString("URN"), lines);
        }
        return lines;
    }

    /** Opens the invoice's GL lines for editing: the temporary lines start as a copy of them. */
    private static JSONObject glHome(JSONObject r) throws JSONException {
        JSONObject inv = invoice(r.optString("invoiceurn"), "");
        if (inv == null) return status("fail", "Invoice " + r.optString("invoiceurn") + " was not found");
        tempGl.remove(inv.getString("URN"));
        return new JSONObject().put("Operation", r.optString("operation", "Edit")).put("jsonGLAdmin", glMap(inv).toString())
                .put("tempgldatajson", entries(inv, temp(inv)));
    }

    /** Suggestions "code-description" for the field being typed, matching the typed code or description. */
    private static JSONObject glCodes(JSONObject r) throws JSONException {
        JSONObject map = new JSONObject(new String(base64(r.optString("gladminJsonObject")), StandardCharsets.UTF_8));
        String key = r.optString("currentObject");
        JSONObject field = map.optJSONObject(key);
        String typed = field == null ? "" : field.optString("gladTypeValue").trim();
        String separator = field != null && key.equalsIgnoreCase("account") && field.optString("gladERP").toLowerCase().startsWith("quench") ? "|" : "-";
        JSONArray codes = db.getJSONObject("glCodes").optJSONArray(key);
        JSONObject out = new JSONObject();
        for (int i = 0; codes != null && i < codes.length(); i++) {
            String c = codes.getString(i), code = c.substring(0, c.indexOf('-')), text = c.substring(c.indexOf('-') + 1);
            if (code.toLowerCase().startsWith(typed.toLowerCase()) || text.toLowerCase().contains(typed.toLowerCase())) {
                out.put(String.valueOf(out.length()), code + separator + text);
            }
        }
        if (out.length() == 0) out.put("0", typed + "-Invalid Code");
        return out;
    }

    /** Fills each code's description (or "-Invalid Code") and, for an amount, whether it is within the approver's limit. */
    private static JSONObject glValidate(JSONObject r) throws JSONException {
        JSONObject map = new JSONObject(new String(base64(r.optString("gladminJsonObject")), StandardCharsets.UTF_8));
        describeAll(map);
        JSONObject approver = approver(r.optString("maApproverID"));
        if (r.optString("currentObject").equals("glamount") && map.has("limitreached") && approver != null) {
            try {
                boolean within = amount(map.getJSONObject("glamount").optString("gladTypeValue")) <= amount(approver.getString("ApprovalLevel"));
                map.getJSONObject("limitreached").put("gladTypeValue", String.valueOf(within));
            } catch (NumberFormatException ignored) {
                map.getJSONObject("limitreached").put("gladTypeValue", "");
            }
        }
        return map;
    }

    private static boolean describeAll(JSONObject map) throws JSONException {
        boolean valid = true;
        for (Iterator<String> it = map.keys(); it.hasNext(); ) {
            String key = it.next();
            JSONObject f = map.getJSONObject(key);
            if (!f.optString("gladFieldType").equals("autocomplete")) continue;
            String code = f.optString("gladTypeValue").trim();
            String quench = key.equalsIgnoreCase("account") && f.optString("gladERP").toLowerCase().startsWith("quench") ? "|" : null;
            String description = describe(key, quench == null ? code : code.split("\\|")[0]);
            f.put("gladTypeDescription", description);
            if (description.equals("-Invalid Code") || (code.isEmpty() && "Y".equalsIgnoreCase(f.optString("gladMandatory")))) valid = false;
        }
        return valid;
    }

    private static JSONObject glLimit(JSONObject r) throws JSONException {
        JSONObject approver = approver(r.optString("maApproverID"));
        if (approver == null) return status("fail", "Unknown approver '" + r.optString("maApproverID") + "'");
        boolean within = amount(r.optString("glamount", "0")) <= amount(approver.getString("ApprovalLevel"));
        return status("Success", within ? "Within your Authority Limit" : "Authority Limit Exceeded")
                .put("limitReached", String.valueOf(within)).put("approvalLimit", approver.getString("ApprovalLevel"));
    }

    /** Adds a temporary line (operation "add") or replaces one (operation "update"); an invalid line answers the field map. */
    private static JSONObject glAddOrUpdate(JSONObject r) throws JSONException {
        JSONObject inv = invoice(r.optString("invoiceurn"), "");
        if (inv == null) return status("fail", "Invoice " + r.optString("invoiceurn") + " was not found");
        JSONObject map = new JSONObject(new String(base64(r.optString("gladminJsonObject")), StandardCharsets.UTF_8));
        boolean valid = describeAll(map);
        JSONObject line = new JSONObject();
        for (Iterator<String> it = map.keys(); it.hasNext(); ) {
            String key = it.next();
            JSONObject f = map.getJSONObject(key);
            if (!f.optString("gladFieldType").equals("hidden")) line.put(key, f.optString("gladTypeValue").trim());
        }
        try {
            line.put("glamount", String.format("%.2f", amount(line.optString("glamount"))));
        } catch (NumberFormatException e) {
            valid = false;
        }
        if (!valid) return status("fail", "The GL line has an invalid or missing value").put("segmentGL", map.toString());
        JSONArray lines = temp(inv);
        if (r.optString("operation").equals("update")) {
            int at = indexOf(lines, r.optString("invoiceGLAutoId"));
            if (at < 0) return status("fail", "GL line " + r.optString("invoiceGLAutoId") + " was not found").put("segmentGL", entries(inv, lines));
            lines.put(at, line.put("invoiceGLAutoId", r.getString("invoiceGLAutoId")));
        } else {
            lines.put(line.put("invoiceGLAutoId", String.valueOf(++glSeq)));
        }
        return status("Success", "").put("segmentGL", entries(inv, lines));
    }

    /** Opens one temporary line for editing: the field map with that line's values and descriptions. */
    private static JSONObject glEdit(JSONObject r) throws JSONException {
        JSONObject inv = invoice(r.optString("invoiceurn"), "");
        if (inv == null) return status("fail", "Invoice " + r.optString("invoiceurn") + " was not found");
        JSONArray lines = temp(inv);
        int at = indexOf(lines, r.optString("invoiceGLAutoId"));
        if (at < 0) return status("fail", "GL line " + r.optString("invoiceGLAutoId") + " was not found");
        JSONObject map = glMap(inv), line = lines.getJSONObject(at);
        for (Iterator<String> it = map.keys(); it.hasNext(); ) {
            String key = it.next();
            map.getJSONObject(key).put("gladTypeValue", line.optString(key)).put("gladTypeDescription", describe(key, line.optString(key)));
        }
        return status("Success", "").put("segmentGL", map.toString());
    }

    private static JSONObject glDelete(JSONObject r) throws JSONException {
        JSONObject inv = invoice(r.optString("invoiceurn"), "");
        if (inv == null) return status("fail", "Invoice " + r.optString("invoiceurn") + " was not found");
        JSONArray lines = temp(inv);
        int at = indexOf(lines, r.optString("invoiceGLAutoId"));
        if (at >= 0) lines.remove(at);
        return status(at >= 0 ? "Success" : "fail", at >= 0 ? "" : "GL line not found").put("segmentGL", entries(inv, lines));
    }

    /** The temporary lines become the invoice's GL lines. */
    private static JSONObject glSave(JSONObject r) throws JSONException {
        JSONObject inv = invoice(r.optString("invoiceurn"), "");
        if (inv == null) return status("fail", "Invoice " + r.optString("invoiceurn") + " was not found");
        if (!inv.getString("InvoiceStatus").equals(IN_PROCESS)) return status("fail", "Invoice " + inv.getString("URN") + " is no longer in process");
        inv.put("gl", new JSONArray(temp(inv).toString()));
        tempGl.remove(inv.getString("URN"));
        return status("Success", "GL lines saved");
    }

    private static int indexOf(JSONArray lines, String id) throws JSONException {
        for (int i = 0; i < lines.length(); i++) if (lines.getJSONObject(i).getString("invoiceGLAutoId").equals(id)) return i;
        return -1;
    }

    // ---- delegation ----

    private static JSONObject delegationApprovers(JSONObject r) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject a : list(approvers(r, true))) {
            rows.put(new JSONObject().put("ApproverName", a.getString("ApproverName")).put("ApproverLevel", a.getString("ApproverLevel"))
                    .put("EmployeeId", a.getString("EmployeeId")).put("Email", a.getString("Email")));
        }
        return new JSONObject().put("dataList", rows);
    }

    /** The asker's own delegation (empty list), else the delegations given to the asker, else an empty status. */
    private static JSONObject delegationUser(JSONObject r) throws JSONException {
        String me = r.optString("employeeId");
        JSONObject own = delegation(me, null);
        if (own != null) {
            return new JSONObject().put("delegationStatus", ownStatus(own)).put("delegationList", new JSONArray());
        }
        JSONArray given = new JSONArray();
        StringBuilder names = new StringBuilder();
        for (JSONObject d : active(true)) {
            if (!d.getString("delegate").equals(me)) continue;
            String from = approver(d.getString("employeeId")).getString("ApproverName");
            int open = 0;
            for (JSONObject inv : invoices()) {
                if (inv.getString("assignedTo").equals(d.getString("employeeId")) && inv.getString("InvoiceStatus").equals(IN_PROCESS)) open++;
            }
            given.put(new JSONObject().put("approverName", from).put("invoiceCount", String.valueOf(open))
                    .put("approvalQueue", queueName(d.getString("queue"))).put("delegateReason", d.getString("reason")));
            names.append(names.length() == 0 ? "" : ", ").append(from);
        }
        String status = given.length() == 0 ? "" : "You have been given Approval Rights by " + names;
        return new JSONObject().put("delegationStatus", status).put("delegationList", given);
    }

    private static String ownStatus(JSONObject d) throws JSONException {
        return "Your approval rights are delegated to " + approver(d.getString("delegate")).getString("ApproverName")
                + " from " + d.getString("startDate") + " to " + d.getString("endDate");
    }

    private static JSONObject delegationAssign(JSONObject r) throws JSONException {
        String me = r.optString("employeeId");
        JSONObject d = r.optJSONObject("delegation");
        if (d == null) d = new JSONObject();
        JSONObject to = approver(d.optString("delDelegatedUser"));
        LocalDate start = date(d.optString("delStartDate")), end = date(d.optString("delEndDate"));
        String error = null;
        if (approver(me) == null) error = "Unknown employee '" + me + "'";
        else if (d.optString("delDelegatedUser").isEmpty()) error = "Select the approver to delegate to";
        else if (to == null || !"Y".equals(to.getString("canApprove"))) error = "'" + d.optString("delDelegatedUser") + "' is not an approver";
        else if (to.getString("EmployeeId").equals(me)) error = "You cannot delegate to yourself";
        else if (start == null || end == null) error = "Give the start and end dates as MM-dd-yyyy";
        else if (end.isBefore(start)) error = "The end date is before the start date";
        else if (d.optString("delReasons").isBlank()) error = "Give a reason for the delegation";
        else if (delegation(me, null) != null) error = "Your approval rights are already delegated; revoke that first";
        if (error != null) return new JSONObject().put("delegationStatus", "").put("error", error);
        JSONObject record = new JSONObject().put("employeeId", me).put("delegate", to.getString("EmployeeId"))
                .put("queue", d.optString("delegatedQueue", "P004")).put("startDate", d.getString("delStartDate"))
                .put("endDate", d.getString("delEndDate")).put("reason", d.getString("delReasons").trim());
        db.getJSONArray("delegations").put(record);
        return new JSONObject().put("delegationStatus", ownStatus(record)).put("error", "");
    }

    private static JSONObject delegationRevoke(JSONObject r) throws JSONException {
        JSONArray all = db.getJSONArray("delegations");
        int removed = 0;
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject d = all.getJSONObject(i);
            if (d.getString("employeeId").equals(r.optString("employeeId"))
                    && (r.optString("delegatedQueue").isEmpty() || d.getString("queue").equals(r.optString("delegatedQueue")))) {
                all.remove(i);
                removed++;
            }
        }
        return removed > 0 ? status("Success", "Delegation revoked") : status("fail", "There is no delegation to revoke");
    }

    /** The people whose queue is delegated to the asker, under each of the asker's approver roles. */
    private static JSONObject delegationAssigned(JSONObject r) throws JSONException {
        String me = r.optString("employeeId");
        JSONObject u = user(me);
        if (u == null) return status("Failure", "Unknown employee '" + me + "'");
        JSONArray from = new JSONArray();
        for (JSONObject d : active(true)) {
            if (!d.getString("delegate").equals(me)) continue;
            JSONObject a = approver(d.getString("employeeId"));
            from.put(new JSONObject().put("usUserName", a.getString("ApproverName")).put("usEmployeeId", a.getString("EmployeeId"))
                    .put("emailId", a.getString("Email")));
        }
        JSONArray roles = new JSONArray(u.getJSONArray("roles").toString());
        for (JSONObject role : list(roles)) {
            if (role.getString("isApproverQueue").equals("1")) role.put("delegationList", from);
        }
        return new JSONObject().put("status", "Success").put("roles", roles);
    }

    /** Delegations not yet ended; with started, only those already begun (in effect today). */
    private static List<JSONObject> active(boolean started) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (JSONObject d : list(db.getJSONArray("delegations"))) {
            LocalDate start = date(d.getString("startDate")), end = date(d.getString("endDate"));
            if ((end == null || !end.isBefore(today)) && (!started || start == null || !start.isAfter(today))) out.add(d);
        }
        return out;
    }

    /** The delegation by an employee not yet ended (to == null), or the one to that delegate in effect today. */
    private static JSONObject delegation(String from, String to) throws JSONException {
        for (JSONObject d : active(to != null)) {
            if (d.getString("employeeId").equals(from) && (to == null || d.getString("delegate").equals(to))) return d;
        }
        return null;
    }

    // ---- lookups and small helpers ----

    private static List<JSONObject> invoices() throws JSONException {
        return list(db.getJSONArray("invoices"));
    }

    private static JSONObject invoice(String urn, String autoId) throws JSONException {
        for (JSONObject inv : invoices()) {
            if ((!urn.isEmpty() && inv.getString("URN").equals(urn)) || (urn.isEmpty() && !autoId.isEmpty() && inv.getString("AutoId").equals(autoId))) return inv;
        }
        return null;
    }

    /** The invoice and the attachment with that id, or null. */
    private static JSONObject[] attachment(String id) throws JSONException {
        for (JSONObject inv : invoices()) {
            for (JSONObject a : list(inv.getJSONArray("attachments"))) {
                if (a.getString("inatInvoiceAttachmentAutoId").equals(id)) return new JSONObject[]{inv, a};
            }
        }
        return null;
    }

    private static JSONObject user(String employeeId) throws JSONException {
        for (JSONObject u : list(db.getJSONArray("users"))) if (u.getString("employeeId").equals(employeeId)) return u;
        return null;
    }

    private static JSONObject approver(String employeeId) throws JSONException {
        for (JSONObject a : list(db.getJSONArray("approvers"))) if (a.getString("EmployeeId").equals(employeeId)) return a;
        return null;
    }

    private static String queueName(String code) {
        return db.optJSONObject("queues").optString(code, code);
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    private static JSONObject status(String status, String message) {
        try {
            return new JSONObject().put("status", status).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 as the app sends it: DEFAULT (wrapped lines) or URL_SAFE|NO_WRAP. */
    private static byte[] base64(String text) {
        StringBuilder t = new StringBuilder(text.replaceAll("\\s", "").replace('-', '+').replace('_', '/'));
        while (t.length() % 4 != 0) t.append('=');
        return Base64.getDecoder().decode(t.toString());
    }

    private static double amount(String text) {
        return Double.parseDouble(text.replace(",", "").trim());
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.trim(), DAY);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
