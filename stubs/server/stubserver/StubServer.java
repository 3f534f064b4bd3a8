/*
 * Stand-in, test side only: StubServer stands in for the app's backend HTTP API, the service
 * behind Constants.BASE_URL ("http://host/api/") that every screen talks to through HttpProxy,
 * UploadUtil, MallEvaluateActivity's OkHttp call and the WebViews. It was written from the app's
 * own calls (the keyN/valueN fields each caller sends and the fields it reads back).
 *
 * - HTTP: the JDK's com.sun.net.httpserver on 127.0.0.1 (it answers "Expect: 100-continue"
 *   itself); multipart bodies are read with commons-fileupload; repeated names (pro_num[] ...)
 *   become lists; an empty multipart body (zero parts) is fine.
 * - Replies: compact UTF-8 JSON {"info":..,"status":..,"code":..,"data":{"code":..},...}; a
 *   non-zero code means the session_id is unknown (never issued, or logged out).
 * - State lives in memory (a fresh start is a fresh state). Stations, shops, stores, products,
 *   slides, news, community seed posts, page texts and the records a new user starts with come
 *   from the catalogue file stubs/server/catalogue.json (system property charge.catalogue).
 * - download/... (the update apk) is sent chunked, with no length; it is no signed package.
 * - There is no SMS gateway: user/get-phone-code writes the code to the log (stdout). Payments
 *   with Alipay or WeChat stay unpaid; only the test hook markPaid(log_id) pays one. The balance
 *   pays at once when it covers the amount.
 *
 * Run: main() listens on the port from system property charge.server.port (default 18080) and
 * blocks; tests use start(port) ... stop() and the test hooks lastPhoneCode, markPaid,
 * markShipped and setVersion.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.UploadContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

    private static final int PAGE_SIZE = 10;
    private static final long AVATAR_MAX = 2L * 1024 * 1024;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    // ---- entry points ---------------------------------------------------------------------------

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("charge.server.port", "18080"));
        start(port);
        Thread.currentThread().join();
    }

    /** Starts a server with fresh state on 127.0.0.1:port. */
    public static StubServer start(int port) throws IOException {
        String path = System.getProperty("charge.catalogue", "stubs/server/catalogue.json");
        StubServer s = new StubServer(readCatalogue(path));
        s.listen(port);
        return s;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    // ---- test hooks (only tests call these) ------------------------------------------------------

    /** The last code user/get-phone-code issued for this mobile, or null. */
    public synchronized String lastPhoneCode(String mobile) {
        return codes.get(mobile);
    }

    /**
     * Marks an unpaid payment record (the log_id that user/recharge returned) paid, and applies it:
     * a wallet recharge credits the balance, an order payment moves its orders to 待发货.
     */
    public synchronized boolean markPaid(String logId) {
        Payment pay = payments.get(logId);
        if (pay == null || pay.paid) {
            return false;
        }
        settle(pay);
        return true;
    }

    /** The shop ships a paid mall order (order_status 1 to 2), with a logistics entry. */
    public synchronized boolean markShipped(int orderId) {
        MallOrder o = orders.get(orderId);
        if (o == null || o.status != 1) {
            return false;
        }
        o.status = 2;
        o.log("商家已发货，快递单号 SF" + (1000000000L + o.id * 7919L));
        return true;
    }

    /** Makes site/check-vision report this minimum and newest Android version. */
    public synchronized void setVersion(int min, int newest) {
        Map<String, Object> v = map(cat, "version");
        v.put("andro_min_vision", min);
        v.put("andro_vision", newest);
    }

    // ---- catalogue --------------------------------------------------------------------------------

    private final Map<String, Object> cat;
    private final List<Station> stations = new ArrayList<Station>();
    private final Map<Integer, Store> stores = new LinkedHashMap<Integer, Store>();
    private final List<Product> products = new ArrayList<Product>();
    private final Map<String, Variant> variants = new HashMap<String, Variant>();
    private final Map<Integer, String> colorNames = new HashMap<Integer, String>();
    private final Map<Integer, String> colorCodes = new HashMap<Integer, String>();

    static final class Station {
        int id;
        String name, address, image, openTime, owner, tel;
        double lat, lng, price;
    }

    static final class Store {
        int id;
        Map<String, Object> raw;
        String name;
    }

    static final class Product {
        int id, brandId, sales;
        String kind, group, title, smallPic;
        double price;
        boolean isNew;
        Store store;
        Map<String, Object> raw;
        List<Variant> variants = new ArrayList<Variant>();
    }

    static final class Variant {
        Product product;
        String proNo, colorPic;
        int colorId, stock;
        double price;
    }

    // ---- state ------------------------------------------------------------------------------------

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<String, Integer> sessions = new HashMap<String, Integer>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final List<ChargeOrder> chargeOrders = new ArrayList<ChargeOrder>();
    private final List<Invoice> invoices = new ArrayList<Invoice>();
    private final List<BuildApply> buildApplies = new ArrayList<BuildApply>();
    private final List<Coupon> coupons = new ArrayList<Coupon>();
    private final List<Feedback> feedbacks = new ArrayList<Feedback>();
    private final List<CartLine> cart = new ArrayList<CartLine>();
    private final Map<Integer, Address> addresses = new LinkedHashMap<Integer, Address>();
    private final Map<Integer, MallOrder> orders = new LinkedHashMap<Integer, MallOrder>();
    private final Map<String, Payment> payments = new HashMap<String, Payment>();
    private final Map<Integer, Refund> refunds = new LinkedHashMap<Integer, Refund>();
    private final List<ProductComment> productComments = new ArrayList<ProductComment>();
    private final List<Post> posts = new ArrayList<Post>();
    private final Map<String, Upload> uploads = new HashMap<String, Upload>();
    private final Map<String, byte[]> placeholders = new HashMap<String, byte[]>();
    private int userSeq, cartSeq, addressSeq, orderSeq, paySeq, refundSeq, postSeq, commentSeq,
            invoiceSeq, chargeSeq, uploadSeq;

    static final class User {
        int id, invitedBy, userType = 1;
        String mobile, pwd, nick, avatar = "", inviteCode, created;
        double balance;
    }

    static final class ChargeOrder {
        int userId, status, isInvoice;
        String orderNo, start, duration;
        Station station;
        double pay;
    }

    static final class Invoice {
        int id, userId, type, check;
        String orderNo, stationName, time;
        double pay;
        Map<String, String> title = new LinkedHashMap<String, String>();
    }

    static final class BuildApply {
        int userId, status;
        String name, username, phone, address, note, image, time;
    }

    static final class Coupon {
        int userId, value;
        String expiry;
    }

    static final class Feedback {
        int userId;
        String message, contact, time;
    }

    static final class CartLine {
        int id, userId, num;
        Variant v;
        String buyType;
    }

    static final class Address {
        int id, userId;
        boolean isDefault;
        String addressee, phone, region, address;
    }

    static final class Item {
        Variant v;
        int num, refundStatus, isComment;
        double price;
    }

    static final class MallOrder {
        int id, userId, status = -1;   // -1: made by purchase, not yet confirmed
        boolean deleted;
        String orderNo, message = "", addressee = "", phone = "", address = "", created;
        Store store;
        List<Item> items = new ArrayList<Item>();
        List<String[]> logistics = new ArrayList<String[]>();

        double sum() {
            double s = 0;
            for (Item i : items) {
                s += i.price * i.num;
            }
            return round2(s);
        }

        void log(String message) {
            logistics.add(new String[]{message, now()});
        }
    }

    static final class Payment {
        String logId;
        int userId, forUse, paytype;
        double amount, credit;
        boolean paid;
        List<MallOrder> orders = new ArrayList<MallOrder>();
    }

    static final class Refund {
        int id, userId, type, status = 1;
        MallOrder order;
        Item item;
        String reason, applyTime, refundTime = "";
        double price;
        List<String> images = new ArrayList<String>();
    }

    static final class ProductComment {
        Product product;
        String userName, headImg, proMsg, comment, star, addTime;
        List<String> images = new ArrayList<String>();
    }

    static final class Post {
        int id, ownerId, baseCount;
        String nick, avatar, word, addtime;
        List<String> image = new ArrayList<String>(), original = new ArrayList<String>();
        Set<Integer> likers = new HashSet<Integer>();
        List<Comment> comments = new ArrayList<Comment>();
    }

    static final class Comment {
        int id, userId, toUserId, toCommentId, root, level;
        String nick, toNick = "", content, addtime;
    }

    static final class Upload {
        String type;
        byte[] data;
    }

    // ---- construction -----------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private static Map<String, Object> readCatalogue(String path) throws IOException {
        InputStream in = new FileInputStream(new File(path));
        try {
            return (Map<String, Object>) Json.parse(new String(readAll(in), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }

    StubServer(Map<String, Object> cat) {
        this.cat = cat;
        for (Map<String, Object> m : objs(cat, "stations")) {
            Station s = new Station();
            s.id = integer(m, "id");
            s.name = str(m, "name");
            s.address = str(m, "address");
            s.image = str(m, "image");
            s.openTime = str(m, "open_time");
            s.owner = str(m, "owner");
            s.tel = str(m, "tel");
            s.lat = num(m, "latitude");
            s.lng = num(m, "longitude");
            s.price = num(m, "price");
            stations.add(s);
        }
        for (Map<String, Object> m : objs(cat, "stores")) {
            Store s = new Store();
            s.id = integer(m, "id");
            s.name = str(m, "store_name");
            s.raw = m;
            stores.put(s.id, s);
        }
        for (Map<String, Object> m : objs(cat, "colors")) {
            colorNames.put(integer(m, "id"), str(m, "color_name"));
            colorCodes.put(integer(m, "id"), str(m, "color"));
        }
        Map<Integer, String> brandGroup = new HashMap<Integer, String>();
        for (Map<String, Object> m : objs(cat, "brands")) {
            brandGroup.put(integer(m, "id"), str(m, "group"));
        }
        for (Map<String, Object> m : objs(cat, "products")) {
            Product p = new Product();
            p.raw = m;
            p.id = integer(m, "id");
            p.kind = str(m, "kind");
            p.group = brandGroup.get(integer(m, "brand_id"));
            p.brandId = integer(m, "brand_id");
            p.sales = integer(m, "sales");
            p.title = str(m, "title");
            p.smallPic = str(m, "small_pic");
            p.price = num(m, "price");
            p.isNew = Boolean.TRUE.equals(m.get("is_new"));
            p.store = stores.get(integer(m, "store_id"));
            for (Map<String, Object> vm : objs(m, "variants")) {
                Variant v = new Variant();
                v.product = p;
                v.proNo = str(vm, "pro_no");
                v.colorId = integer(vm, "color_id");
                v.price = num(vm, "price");
                v.stock = integer(vm, "stock");
                v.colorPic = str(vm, "color_pic");
                p.variants.add(v);
                variants.put(v.proNo, v);
            }
            products.add(p);
        }
        for (Map<String, Object> m : objs(cat, "product_comments")) {
            Variant v = variants.get(str(m, "pro_no"));
            if (v == null) {
                continue;
            }
            ProductComment c = new ProductComment();
            c.product = v.product;
            c.userName = str(m, "user_name");
            c.headImg = str(m, "head_img");
            c.proMsg = str(m, "pro_msg");
            c.comment = str(m, "comment");
            c.star = str(m, "star");
            c.addTime = str(m, "add_time");
            c.images.addAll(strs(m, "comment_img"));
            productComments.add(c);
        }
        for (Map<String, Object> m : objs(cat, "community")) {
            Post p = new Post();
            p.id = ++postSeq;
            p.nick = str(m, "nick_name");
            p.avatar = str(m, "avatar_src");
            p.word = str(m, "word");
            p.addtime = str(m, "addtime");
            p.baseCount = integer(m, "count");
            p.image.addAll(strs(m, "image"));
            p.original.addAll(strs(m, "pic_original"));
            for (Map<String, Object> cm : objs(m, "comments")) {
                Comment c = new Comment();
                c.id = ++commentSeq;
                c.nick = str(cm, "nick_name");
                c.content = str(cm, "content");
                c.addtime = p.addtime;
                if (cm.get("reply_to") != null) {
                    Comment to = p.comments.get(integer(cm, "reply_to"));
                    c.level = 1;
                    c.toCommentId = to.id;
                    c.toNick = to.nick;
                    c.root = to.root == 0 ? to.id : to.root;
                }
                p.comments.add(c);
            }
            posts.add(p);
        }
    }

    // ---- HTTP -------------------------------------------------------------------------------------

    private HttpServer server;
    private ExecutorService pool;

    private interface Route {
        Object serve(Req r) throws Exception;
    }

    private final Map<String, Route> routes = new HashMap<String, Route>();

    private void listen(int port) throws IOException {
        routes.put("user/get-phone-code", this::getPhoneCode);
        routes.put("user/register", this::register);
        routes.put("user/login", this::login);
        routes.put("user/logout", this::logout);
        routes.put("user/modify-password", this::modifyPassword);
        routes.put("user/modify-user-info", this::modifyUserInfo);
        routes.put("user/get-invite-code", this::getInviteCode);
        routes.put("user/get-user-info", this::getUserInfo);
        routes.put("user/get-invite-list", this::getInviteList);
        routes.put("user/recharge-detail", this::rechargeDetail);
        routes.put("user/recharge", this::recharge);
        routes.put("user/query-pay-status", this::queryPayStatus);
        routes.put("bike-store/send-code", this::bikeStoreSendCode);
        routes.put("site/feed-back", this::feedBack);
        routes.put("site/check-vision", this::checkVision);
        routes.put("index/get-slide", r -> slides(r, "home"));
        routes.put("news/get-news-list", this::newsList);
        routes.put("station/navigation", this::navigation);
        routes.put("station/station-detail", this::stationDetail);
        routes.put("station/get-station", this::getStation);
        routes.put("station/get-station-list", this::stationList);
        routes.put("station/search-station", this::searchStation);
        routes.put("station/apply-station", this::applyStation);
        routes.put("station/get-my-station", this::myStation);
        routes.put("station/get-my-invest", this::myInvest);
        routes.put("order/get-used-station", this::usedStation);
        routes.put("order/get-my-order-list", this::myOrderList);
        routes.put("order/get-my-invoice-list", this::myInvoiceList);
        routes.put("order/apply-invoice", this::applyInvoice);
        routes.put("coupon/get-coupon-list", this::couponList);
        routes.put("mall-car-service/get-car-wash-list", r -> shops(r, "car_wash"));
        routes.put("mall-car-service/get-car-repair-list", r -> shops(r, "car_repair"));
        routes.put("mall-index/get-car-slide", r -> slides(r, "car"));
        routes.put("mall-index/get-glasses-slide", r -> slides(r, "glasses"));
        routes.put("mall-index/get-car-news-production", r -> newProducts(r, "car"));
        routes.put("mall-index/get-glasses-new-pro", r -> newProducts(r, "glasses"));
        routes.put("mall-product/get-car-filter-list", r -> filterList(r, "car"));
        routes.put("mall-product/get-lease-car-filter-list", r -> filterList(r, "lease_car"));
        routes.put("mall-product/get-short-glasses-filter-list", r -> filterList(r, "short_glasses"));
        routes.put("mall-product/get-sun-glasses-filter-list", r -> filterList(r, "sun_glasses"));
        routes.put("mall-product/get-car-filter-data", r -> filterData("car"));
        routes.put("mall-product/get-glasses-filter-data", r -> filterData("glasses"));
        routes.put("auto-car/search-car", this::searchCar);
        routes.put("mall-product/get-product-detail", this::productDetail);
        routes.put("mall-store/get-store-detail", this::storeDetail);
        routes.put("mall-product/add-shop-cart", this::addShopCart);
        routes.put("mall-product/get-shop-cart-list", this::shopCartList);
        routes.put("mall-product/get-shop-cart-pro-sub", this::shopCartProSub);
        routes.put("mall-product/edit-shop-cart-pro", this::editShopCartPro);
        routes.put("mall-product/del-shop-cart-pro", this::delShopCartPro);
        routes.put("mall-order/purchase", this::purchase);
        routes.put("mall-order/confirm-order", this::confirmOrder);
        routes.put("mall-order/get-address-list", this::addressList);
        routes.put("mall-order/add-address", r -> saveAddress(r, false));
        routes.put("mall-order/edit-address", r -> saveAddress(r, true));
        routes.put("mall-order/get-address-detail", this::addressDetail);
        routes.put("mall-order/del-address", this::delAddress);
        routes.put("mall-order/get-mall-order-list", this::mallOrderList);
        routes.put("mall-order/cancel-order", this::cancelOrder);
        routes.put("mall-order/del-order", this::delOrder);
        routes.put("mall-order/confirm-receipt", this::confirmReceipt);
        routes.put("mall-order/get-logistics-data", this::logisticsData);
        routes.put("mall-order/apply-refund", this::applyRefund);
        routes.put("mall-order/get-refund-list", this::refundList);
        routes.put("mall-order/get-refund-detail", this::refundDetail);
        routes.put("mall-product/product-comment-page", this::productCommentPage);
        routes.put("mall-product/comment-product", this::commentProduct);
        routes.put("community/get-content-list", this::contentList);
        routes.put("community/publish-content", this::publishContent);
        routes.put("community/del-content", this::delContent);
        routes.put("community/give-fav", this::giveFav);
        routes.put("community/comment", this::comment);
        routes.put("community/del-comment", this::delComment);

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    exchange(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(ex, 500, "application/json; charset=utf-8",
                            Json.write(envelope(0, "服务器错误", 0)).getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
        log("listening on http://127.0.0.1:" + port + "/api/");
    }

    /** One request as the handlers see it: its path, its fields (query and multipart), its files. */
    static final class Req {
        String path, base;
        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        List<FileItem> files = new ArrayList<FileItem>();

        String p(String name) {
            List<String> l = params.get(name);
            return l == null || l.isEmpty() ? "" : l.get(0).trim();
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        List<String> all(String name) {
            List<String> l = params.get(name);
            return l == null ? new ArrayList<String>() : l;
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(p(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double d(String name) {
            try {
                return Double.parseDouble(p(name));
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }

        void add(String name, String value) {
            List<String> l = params.get(name);
            if (l == null) {
                l = new ArrayList<String>();
                params.put(name, l);
            }
            l.add(value);
        }
    }

    private void exchange(final HttpExchange ex) throws Exception {
        String raw = ex.getRequestURI().getRawPath();
        String method = ex.getRequestMethod();
        log(method + " " + ex.getRequestURI().getRawPath()
                + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
        if (!raw.startsWith("/api/")) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Req r = new Req();
        r.path = raw.substring("/api/".length());
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host == null ? "127.0.0.1:" + server.getAddress().getPort() : host) + "/api/";
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                r.add(decode(k), decode(v));
            }
        }
        final String type = ex.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equalsIgnoreCase(method) && type != null && type.toLowerCase().startsWith("multipart/")) {
            final String lenHeader = ex.getRequestHeaders().getFirst("Content-Length");
            final long len = lenHeader == null ? -1 : Long.parseLong(lenHeader.trim());
            DiskFileItemFactory factory = new DiskFileItemFactory();
            factory.setSizeThreshold(64 * 1024 * 1024);
            FileUpload upload = new FileUpload(factory);
            upload.setHeaderEncoding("UTF-8");
            // parseParameterMap: parseRequest is overloaded with a servlet type that is not here
            Map<String, List<FileItem>> parts = upload.parseParameterMap(new UploadContext() {
                @Override
                public long contentLength() {
                    return len;
                }

                @Override
                public String getCharacterEncoding() {
                    return "UTF-8";
                }

                @Override
                @SuppressWarnings("deprecation")
                public int getContentLength() {
                    return (int) len;
                }

                @Override
                public String getContentType() {
                    return type;
                }

                @Override
                public InputStream getInputStream() {
                    return ex.getRequestBody();
                }
            });
            for (List<FileItem> items : parts.values()) {
                for (FileItem item : items) {
                    if (item.isFormField()) {
                        r.add(item.getFieldName(), item.getString("UTF-8"));
                    } else {
                        r.files.add(item);
                    }
                }
            }
        } else {
            readAll(ex.getRequestBody());
        }

        if (r.path.startsWith("img/")) {
            send(ex, 200, "image/png", placeholder(r.path));
            return;
        }
        if (r.path.startsWith("download/")) {
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("apk".getBytes(StandardCharsets.UTF_8));
            ex.getResponseBody().close();
            return;
        }
        if (r.path.startsWith("upload/")) {
            Upload u;
            synchronized (this) {
                u = uploads.get(r.path.substring("upload/".length()));
            }
            if (u == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, u.type, u.data);
            }
            return;
        }
        String html;
        synchronized (this) {
            html = page(r);
        }
        if (html != null) {
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Route route = routes.get(r.path);
        if (route == null) {
            send(ex, 404, "application/json; charset=utf-8",
                    Json.write(envelope(0, "没有这个接口", 0)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Object reply;
        synchronized (this) {
            reply = route.serve(r);
        }
        send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    // ---- replies ----------------------------------------------------------------------------------

    /** status is never the first or the last key: RefundActivity looks for ,"status":1, as text. */
    private static Map<String, Object> envelope(int status, String info, int code) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("info", info);
        m.put("status", status);
        m.put("code", code);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("code", code);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> reply(int status, String info) {
        return envelope(status, info, 0);
    }

    private static Map<String, Object> fail(String info) {
        return envelope(0, info, 0);
    }

    private static Map<String, Object> expired() {
        return envelope(0, "账号已过期", 2);
    }

    private static Map<String, Object> ok(Object list) {
        Map<String, Object> m = reply(1, "成功");
        m.put("list", list);
        return m;
    }

    /** One page of rows; an empty page is status 0 "暂无数据", which ends the app's paging. */
    private static Map<String, Object> paged(List<Map<String, Object>> all, int page) {
        List<Map<String, Object>> rows = pageOf(all, page);
        if (rows.isEmpty()) {
            Map<String, Object> m = reply(0, "暂无数据");
            m.put("list", rows);
            return m;
        }
        return ok(rows);
    }

    private static <T> List<T> pageOf(List<T> all, int page) {
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String url(Req r, String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path == null ? "" : path;
        }
        return r.base + path;
    }

    private List<String> urls(Req r, List<String> paths) {
        List<String> l = new ArrayList<String>();
        for (String p : paths) {
            l.add(url(r, p));
        }
        return l;
    }

    private User user(Req r) {
        Integer id = sessions.get(r.p("session_id"));
        return id == null ? null : users.get(id);
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    // ---- user -------------------------------------------------------------------------------------

    private Object getPhoneCode(Req r) {
        String mobile = r.p("mobile");
        if (!mobile.matches("1\\d{10}")) {
            return fail("手机号格式不正确");
        }
        return reply(1, issueCode(mobile));
    }

    private String issueCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        log("phone code for " + mobile + ": " + code);
        return "验证码已发送";
    }

    private Object register(Req r) {
        String mobile = r.p("mobile");
        String password = r.p("user_password");
        String invite = r.p("invite_code");
        if (!mobile.matches("1\\d{10}") || password.isEmpty()) {
            return fail("注册失败");
        }
        if (byMobile(mobile) != null) {
            return reply(2, "手机号码已经注册");
        }
        String code = codes.get(mobile);
        if (code == null || !code.equals(r.p("code"))) {
            return reply(3, "验证码错误");
        }
        User inviter = null;
        if (!invite.isEmpty()) {
            for (User u : users.values()) {
                if (u.inviteCode.equalsIgnoreCase(invite)) {
                    inviter = u;
                }
            }
            if (inviter == null) {
                return reply(4, "邀请码错误");
            }
        }
        codes.remove(mobile);
        User u = new User();
        u.id = ++userSeq;
        u.mobile = mobile;
        u.pwd = md5(md5(password));
        u.nick = "用户" + mobile.substring(7);
        u.inviteCode = inviteCodeFor(u.id);
        u.created = now();
        u.invitedBy = inviter == null ? 0 : inviter.id;
        users.put(u.id, u);
        seedNewUser(u);
        if (inviter != null) {
            Map<String, Object> inv = map(cat, "invite");
            addCoupon(inviter.id, integer(inv, "coupon_value"), integer(inv, "valid_days"));
        }
        return reply(1, "注册成功");
    }

    private static String inviteCodeFor(int id) {
        return Integer.toString(60466176 + id * 104729, 36).toUpperCase();
    }

    /** A new user starts with the balance, charging orders, coupons and investments of the catalogue. */
    private void seedNewUser(User u) {
        Map<String, Object> seed = map(cat, "new_user");
        u.balance = num(seed, "balance");
        for (Map<String, Object> m : objs(seed, "charge_orders")) {
            ChargeOrder o = new ChargeOrder();
            o.userId = u.id;
            o.station = station(integer(m, "station_id"));
            LocalDate day = LocalDate.now().minusDays(integer(m, "days_ago"));
            o.start = day + " " + str(m, "start");
            int minutes = integer(m, "minutes");
            o.duration = (minutes >= 60 ? minutes / 60 + "小时" : "") + (minutes % 60 > 0 ? minutes % 60 + "分钟" : "");
            o.pay = num(m, "pay_money");
            o.status = integer(m, "order_status");
            o.orderNo = "C" + day.format(DAY) + String.format("%05d", ++chargeSeq);
            chargeOrders.add(o);
        }
        for (Map<String, Object> m : objs(seed, "coupons")) {
            addCoupon(u.id, integer(m, "coupon_value"), integer(m, "valid_days"));
        }
        for (Map<String, Object> m : objs(seed, "invests")) {
            Station s = station(integer(m, "station_id"));
            BuildApply b = new BuildApply();
            b.userId = -u.id;   // negative: an investment, not a station-build application
            b.name = s.name;
            b.address = s.address;
            b.image = s.image;
            b.status = integer(m, "status");
            b.time = LocalDate.now().minusDays(integer(m, "days_ago")).toString();
            buildApplies.add(b);
        }
    }

    private void addCoupon(int userId, int value, int days) {
        Coupon c = new Coupon();
        c.userId = userId;
        c.value = value;
        c.expiry = LocalDate.now().plusDays(days).toString();
        coupons.add(c);
    }

    private Object login(Req r) {
        // LoginManager.login sends "mobile", login1 sends "user_name"; both carry the mobile
        String mobile = r.has("mobile") ? r.p("mobile") : r.p("user_name");
        User u = byMobile(mobile);
        if (u == null) {
            return fail("账号不存在");
        }
        // the app sends md5(md5(password)) in hex
        if (!u.pwd.equalsIgnoreCase(r.p("user_password"))) {
            return fail("密码错误");
        }
        String sid = newToken();
        sessions.put(sid, u.id);
        Map<String, Object> m = reply(1, "登录成功");
        m.put("session_id", sid);
        m.put("avatar_src", url(r, u.avatar));
        m.put("nick_name", u.nick);
        m.put("user_type", u.userType);
        return m;
    }

    private Object logout(Req r) {
        if (user(r) == null) {
            return expired();
        }
        sessions.remove(r.p("session_id"));
        return reply(1, "退出成功");
    }

    private Object modifyPassword(Req r) {
        User u = byMobile(r.p("mobile"));
        if (u == null) {
            return fail("该手机号未注册");
        }
        String code = codes.get(u.mobile);
        if (code == null || !code.equals(r.p("code"))) {
            return fail("验证码错误");
        }
        String pwd = r.p("new_password");
        if (pwd.isEmpty()) {
            return fail("请输入新密码");
        }
        codes.remove(u.mobile);
        u.pwd = md5(md5(pwd));
        return reply(1, "密码修改成功");
    }

    private Object modifyUserInfo(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        FileItem file = null;
        for (FileItem f : r.files) {
            if (file == null || "avatar_src".equals(f.getFieldName())) {
                file = f;
            }
        }
        String nick = r.p("nick_name");
        if (file == null && nick.isEmpty()) {
            return fail("没有要修改的内容");
        }
        if (file != null && file.getSize() > AVATAR_MAX) {
            return reply(2, "文件过大");
        }
        if (!nick.isEmpty()) {
            u.nick = nick;
        }
        Map<String, Object> m = reply(1, "修改成功");
        if (file != null) {
            u.avatar = keep(file);
            m.put("head_image", url(r, u.avatar));
        }
        return m;
    }

    /** MyWallet: the balance as "money". */
    private Object getUserInfo(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        Map<String, Object> m = reply(1, "成功");
        m.put("money", String.format("%.2f", u.balance));
        return m;
    }

    private Object getInviteCode(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        Map<String, Object> m = reply(1, "成功");
        m.put("invite_code", u.inviteCode);
        m.put("download_url", r.base + "site/download?invite_code=" + u.inviteCode);
        return m;
    }

    private Object getInviteList(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        String message = str(map(cat, "invite"), "message");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (User f : users.values()) {
            if (f.invitedBy == u.id) {
                rows.add(obj("mobile", f.mobile.substring(0, 3) + "****" + f.mobile.substring(7),
                        "message", message, "addtime", f.created, "head_image", url(r, f.avatar),
                        "type", f.userType == 2 ? 1 : 0));
            }
        }
        Collections.reverse(rows);
        Map<String, Object> m = paged(rows, r.i("page", 1));
        m.put("count", rows.size());
        return m;
    }

    private Object bikeStoreSendCode(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        return reply(1, issueCode(u.mobile));
    }

    private Object feedBack(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        if (r.p("message").isEmpty()) {
            return fail("请输入反馈内容");
        }
        Feedback f = new Feedback();
        f.userId = u.id;
        f.message = r.p("message");
        f.contact = r.p("contact");
        f.time = now();
        feedbacks.add(f);
        return reply(1, "反馈成功");
    }

    private Object checkVision(Req r) {
        Map<String, Object> v = map(cat, "version");
        Map<String, Object> m = reply(1, "成功");
        m.put("visioninfo", obj("andro_min_vision", integer(v, "andro_min_vision"),
                "andro_vision", integer(v, "andro_vision"),
                "andro_load_url", url(r, str(v, "andro_load_url"))));
        return m;
    }

    // ---- payments ---------------------------------------------------------------------------------

    private Object rechargeDetail(Req r) {
        Map<String, Object> m = reply(1, "成功");
        m.put("recharge_val", cat.get("recharge_val"));
        return m;
    }

    private Object recharge(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        int paytype = r.i("paytype", 0);
        int forUse = r.i("for_use", 0);
        Payment pay = new Payment();
        pay.userId = u.id;
        pay.paytype = paytype;
        pay.forUse = forUse;
        if (forUse == 1) {
            double money = r.d("money");
            if (!(money > 0)) {
                return fail("充值金额有误");
            }
            if (paytype != 1 && paytype != 2) {
                return fail("请选择支付宝或微信充值");
            }
            pay.amount = money;
            pay.credit = money;
            for (Object o : list(cat, "recharge_val")) {
                List<?> pair = (List<?>) o;
                if (((Number) pair.get(0)).doubleValue() == money) {
                    pay.credit = ((Number) pair.get(1)).doubleValue();
                }
            }
        } else if (forUse == 2) {
            for (String no : r.all("order_no[]")) {
                for (MallOrder o : orders.values()) {
                    if (o.userId == u.id && o.status == 0 && !o.deleted && o.orderNo.equals(no.trim())) {
                        pay.orders.add(o);
                    }
                }
            }
            if (pay.orders.isEmpty()) {
                return fail("订单不存在或已支付");
            }
            double total = 0;
            for (MallOrder o : pay.orders) {
                total += o.sum();
            }
            pay.amount = round2(total);
            if (paytype == 3) {
                if (u.balance < pay.amount) {
                    // a refused payment comes as a plain error reply: status 0 and info, no data
                    Map<String, Object> m = fail("余额不足");
                    m.remove("data");
                    return m;
                }
                u.balance = round2(u.balance - pay.amount);
            } else if (paytype != 1 && paytype != 2) {
                return fail("请选择支付方式");
            }
        } else {
            return fail("参数错误");
        }
        pay.logId = "P" + LocalDate.now().format(DAY) + String.format("%06d", ++paySeq);
        payments.put(pay.logId, pay);
        Map<String, Object> m;
        if (paytype == 3) {
            settle(pay);
            m = reply(1, "余额支付成功");
        } else {
            m = reply(1, "订单已生成");
        }
        m.put("log_id", pay.logId);
        String amount = String.format("%.2f", pay.amount);
        if (paytype == 1) {
            // Alipay's app SDK takes a signed order string with app_id, method and biz_content,
            // but this one holds only out_trade_no, total_amount and subject and carries no sign.
            m.put("str", "out_trade_no=" + pay.logId + "&total_amount=" + amount
                    + "&subject=" + (forUse == 1 ? "recharge" : "mall-order"));
        } else if (paytype == 2) {
            // WeChat Pay signs the sorted appid, partnerid, prepayid, package, noncestr and
            // timestamp pairs with the merchant key, but here the sign is an MD5 of prepayid,
            // noncestr and timestamp joined bare, there is no package field, and appid and
            // partnerid are fixed values.
            String noncestr = newToken().substring(0, 16);
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            String prepayid = "wx" + pay.logId;
            m.put("str", obj("prepayid", prepayid, "noncestr", noncestr, "partnerid", "1900000000",
                    "appid", "WX_APP_ID_PLACEHOLDER", "timestamp", timestamp,
                    "sign", md5(prepayid + noncestr + timestamp).toUpperCase()));
        }
        return m;
    }

    private void settle(Payment pay) {
        pay.paid = true;
        if (pay.forUse == 1) {
            User u = users.get(pay.userId);
            u.balance = round2(u.balance + pay.credit);
        } else {
            for (MallOrder o : pay.orders) {
                if (o.status == 0) {
                    o.status = 1;
                    o.log("订单已支付，等待商家发货");
                }
            }
        }
    }

    private Object queryPayStatus(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        Payment pay = payments.get(r.p("log_id"));
        if (pay == null || pay.userId != u.id) {
            return reply(2, "没有此单据");
        }
        return pay.paid ? reply(1, "支付成功") : reply(0, "尚未支付");
    }

    // ---- home, news, stations ------------------------------------------------------------------

    private Object slides(Req r, String which) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (String s : strs(map(cat, "slides"), which)) {
            rows.add(obj("slide_src", url(r, s)));
        }
        return ok(rows);
    }

    private Object newsList(Req r) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> n : objs(cat, "news")) {
            rows.add(obj("news_id", integer(n, "news_id"), "title", str(n, "title"), "author", str(n, "author"),
                    "addtime", str(n, "addtime"), "intro", str(n, "intro"), "slide_src", url(r, str(n, "slide_src"))));
        }
        return paged(rows, r.i("page", 1));
    }

    private Station station(int id) {
        for (Station s : stations) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    /** Kilometres between the sent position and a place; 0 when no position was sent. */
    private static double distance(double lat, double lng, double toLat, double toLng) {
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return 0;
        }
        double dLat = Math.toRadians(toLat - lat);
        double dLng = Math.toRadians(toLng - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(toLat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return round2(6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    private Map<String, Object> stationRow(Req r, Station s, double lat, double lng) {
        Map<String, Object> m = obj("id", s.id, "name", s.name, "distance", distance(lat, lng, s.lat, s.lng),
                "image", url(r, s.image), "price", String.format("%.2f元/度", s.price), "address", s.address,
                "latitude", s.lat, "longitude", s.lng);
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            m.remove("distance");   // station/get-station sends no position
        }
        return m;
    }

    private List<Station> byDistance(List<Station> list, final double lat, final double lng) {
        List<Station> l = new ArrayList<Station>(list);
        Collections.sort(l, new Comparator<Station>() {
            @Override
            public int compare(Station a, Station b) {
                return Double.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng));
            }
        });
        return l;
    }

    private Object navigation(Req r) {
        double lat = r.d("lat"), lng = r.d("lon");
        List<Station> l = byDistance(stations, lat, lng);
        if (l.isEmpty()) {
            return fail("暂无数据");
        }
        return ok(stationRow(r, l.get(0), lat, lng));
    }

    private Object stationDetail(Req r) {
        Station s = station(r.i("id", -1));
        if (s == null) {
            return fail("充电站不存在");
        }
        Map<String, Object> m = stationRow(r, s, r.d("lat"), r.d("lon"));
        m.put("open_time", s.openTime);
        m.put("owner", s.owner);
        m.put("tel", s.tel);
        return ok(m);
    }

    private Object getStation(Req r) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Station s : stations) {
            rows.add(stationRow(r, s, r.d("lat"), r.d("lon")));
        }
        return ok(rows);
    }

    private Object stationList(Req r) {
        final double lat = r.d("lat"), lng = r.d("lon");
        List<Station> l = byDistance(stations, lat, lng);
        if (r.i("rank_type", 1) == 2) {
            Collections.sort(l, new Comparator<Station>() {
                @Override
                public int compare(Station a, Station b) {
                    return Double.compare(a.price, b.price);
                }
            });
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Station s : l) {
            rows.add(stationRow(r, s, lat, lng));
        }
        return paged(rows, r.i("page", 1));
    }

    private Object searchStation(Req r) {
        double lat = r.d("lat"), lng = r.d("lon");
        String key = r.p("name");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Station s : byDistance(stations, lat, lng)) {
            if (s.name.contains(key) || s.address.contains(key)) {
                rows.add(stationRow(r, s, lat, lng));
            }
        }
        return paged(rows, r.i("page", 1));
    }

    private Object shops(Req r, String which) {
        final double lat = r.d("lat"), lng = r.d("lon");
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(objs(cat, which));
        Collections.sort(l, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Double.compare(distance(lat, lng, num(a, "latitude"), num(a, "longitude")),
                        distance(lat, lng, num(b, "latitude"), num(b, "longitude")));
            }
        });
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> s : l) {
            rows.add(obj("id", integer(s, "id"), "shop_name", str(s, "shop_name"),
                    "distance", distance(lat, lng, num(s, "latitude"), num(s, "longitude")),
                    "shop_img", url(r, str(s, "shop_img")), "price", str(s, "price"),
                    "shop_address", str(s, "shop_address"), "latitude", num(s, "latitude"),
                    "longitude", num(s, "longitude")));
        }
        return paged(rows, r.i("page", 1));
    }

    private Object applyStation(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        if (r.p("username").isEmpty() || r.p("phone").isEmpty() || r.p("address").isEmpty()) {
            return fail("请补全正确信息");
        }
        BuildApply b = new BuildApply();
        b.userId = u.id;
        b.username = r.p("username");
        b.phone = r.p("phone");
        b.address = r.p("address");
        b.note = r.p("note");
        b.name = b.username + "申请的充电站";
        b.image = "img/build_apply.png";
        b.status = 0;
        b.time = LocalDate.now().toString();
        buildApplies.add(b);
        return reply(1, "提交成功");
    }

    private Object myStation(Req r) {
        User u = user(r);
        return u == null ? expired() : ok(buildRows(r, u.id));
    }

    private Object myInvest(Req r) {
        User u = user(r);
        return u == null ? expired() : ok(buildRows(r, -u.id));
    }

    private List<Map<String, Object>> buildRows(Req r, int owner) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (BuildApply b : buildApplies) {
            if (b.userId == owner) {
                rows.add(0, obj("station_name", b.name, "address", b.address, "image", url(r, b.image),
                        "status", b.status, "apply_time", b.time));
            }
        }
        return rows;
    }

    // ---- charging orders, invoices, coupons -------------------------------------------------------

    private List<ChargeOrder> chargeOrdersOf(int userId) {
        List<ChargeOrder> l = new ArrayList<ChargeOrder>();
        for (ChargeOrder o : chargeOrders) {
            if (o.userId == userId) {
                l.add(o);
            }
        }
        Collections.sort(l, new Comparator<ChargeOrder>() {
            @Override
            public int compare(ChargeOrder a, ChargeOrder b) {
                return b.start.compareTo(a.start);
            }
        });
        return l;
    }

    private Object usedStation(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        double lat = r.d("lat"), lng = r.d("lon");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        Set<Integer> seen = new HashSet<Integer>();
        for (ChargeOrder o : chargeOrdersOf(u.id)) {
            if (seen.add(o.station.id)) {
                Station s = o.station;
                rows.add(obj("station_name", s.name, "distance", distance(lat, lng, s.lat, s.lng),
                        "image", url(r, s.image), "addtime", o.start, "address", s.address,
                        "latitude", s.lat, "longitude", s.lng));
            }
        }
        return ok(rows);
    }

    private Object myOrderList(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (ChargeOrder o : chargeOrdersOf(u.id)) {
            rows.add(obj("order_no", o.orderNo, "order_time", o.duration, "start_time", o.start,
                    "address", o.station.address, "pay_money", String.format("%.2f", o.pay),
                    "order_status", o.status, "is_invoice", o.isInvoice));
        }
        return paged(rows, r.i("page", 1));
    }

    private Object myInvoiceList(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Invoice i : invoices) {
            if (i.userId == u.id) {
                rows.add(0, obj("order_no", i.orderNo, "station_name", i.stationName, "pay_money", i.pay,
                        "check_status", i.check, "add_time", i.time));
            }
        }
        return paged(rows, r.i("page", 1));
    }

    private Object applyInvoice(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        int type = r.i("invoice_type", 0);
        String[] fields = type == 1 ? new String[]{"truename", "id_card"}
                : type == 2 ? new String[]{"company", "tax_num", "address", "phone", "bank", "bank_account"} : null;
        if (fields == null) {
            return fail("发票类型错误");
        }
        List<ChargeOrder> chosen = new ArrayList<ChargeOrder>();
        for (String no : r.all("order_no[]")) {
            for (ChargeOrder o : chargeOrders) {
                if (o.userId == u.id && o.orderNo.equals(no.trim()) && o.status == 1 && o.isInvoice == 0
                        && !chosen.contains(o)) {
                    chosen.add(o);
                }
            }
        }
        if (chosen.isEmpty()) {
            return fail("没有可开票的订单");
        }
        double amount = 0;
        for (ChargeOrder o : chosen) {
            Invoice i = new Invoice();
            i.id = ++invoiceSeq;
            i.userId = u.id;
            i.type = type;
            i.orderNo = o.orderNo;
            i.stationName = o.station.name;
            i.pay = o.pay;
            i.time = now();
            for (String f : fields) {
                i.title.put(f, r.p(f));
            }
            invoices.add(i);
            o.isInvoice = 1;
            amount += o.pay;
        }
        Map<String, Object> m = reply(1, "申请成功");
        m.put("list", obj("count", chosen.size(), "amount", round2(amount)));
        return m;
    }

    private Object couponList(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Coupon c : coupons) {
            if (c.userId == u.id) {
                rows.add(obj("coupon_value", c.value, "expiry_time", c.expiry));
            }
        }
        return ok(rows);
    }

    // ---- mall: catalogue --------------------------------------------------------------------------

    private Map<String, Object> productRow(Req r, Product p) {
        return obj("id", p.id, "pro_no", p.variants.get(0).proNo, "small_pic", url(r, p.smallPic),
                "title", p.title, "price", p.price);
    }

    private Object newProducts(Req r, String group) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Product p : products) {
            if (p.isNew && group.equals(p.group)) {
                rows.add(productRow(r, p));
            }
        }
        return ok(rows);
    }

    private Object filterList(Req r, String kind) {
        Set<Integer> brands = ints(r.all("brand_id[]"));
        Set<Integer> colors = ints(r.all("color_id[]"));
        List<String> range = r.all("price_range[]");
        double low = range.size() > 0 ? parse(range.get(0), Double.NEGATIVE_INFINITY) : Double.NEGATIVE_INFINITY;
        double high = range.size() > 1 ? parse(range.get(1), Double.POSITIVE_INFINITY) : Double.POSITIVE_INFINITY;
        List<Product> l = new ArrayList<Product>();
        for (Product p : products) {
            if (!p.kind.equals(kind) || (!brands.isEmpty() && !brands.contains(p.brandId))
                    || p.price < low || p.price > high) {
                continue;
            }
            boolean colorOk = colors.isEmpty();
            for (Variant v : p.variants) {
                colorOk |= colors.contains(v.colorId);
            }
            if (colorOk) {
                l.add(p);
            }
        }
        final int rank = r.i("rank_type", 1);
        Collections.sort(l, new Comparator<Product>() {
            @Override
            public int compare(Product a, Product b) {
                if (rank == 2) {
                    return b.sales - a.sales;
                }
                if (rank == 3) {
                    return Double.compare(a.price, b.price);
                }
                return a.id - b.id;
            }
        });
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Product p : l) {
            rows.add(productRow(r, p));
        }
        return paged(rows, r.i("page", 1));
    }

    private Object filterData(String group) {
        List<Map<String, Object>> brands = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> b : objs(cat, "brands")) {
            if (group.equals(str(b, "group"))) {
                brands.add(obj("id", integer(b, "id"), "brand_name", str(b, "brand_name")));
            }
        }
        Set<Integer> used = new HashSet<Integer>();
        for (Product p : products) {
            if (group.equals(p.group)) {
                for (Variant v : p.variants) {
                    used.add(v.colorId);
                }
            }
        }
        List<Map<String, Object>> colors = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : objs(cat, "colors")) {
            if (used.contains(integer(c, "id"))) {
                colors.add(obj("id", integer(c, "id"), "color_name", str(c, "color_name")));
            }
        }
        return ok(obj("brand", brands, "color", colors));
    }

    private Object searchCar(Req r) {
        String key = r.p("key_word");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Product p : products) {
            if ("car".equals(p.group) && p.title.contains(key)) {
                rows.add(productRow(r, p));
            }
        }
        return paged(rows, r.i("page", 1));
    }

    private Product product(Req r) {
        Variant v = variants.get(r.p("pro_no"));
        if (v != null) {
            return v.product;
        }
        int id = r.i("pro_id", -1);
        for (Product p : products) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    /** The colour option lists of a product, index by index (detail page and cart line editor). */
    private void putOptions(Req r, Map<String, Object> m, Product p) {
        List<Object> color = new ArrayList<Object>(), pic = new ArrayList<Object>(), name = new ArrayList<Object>(),
                price = new ArrayList<Object>(), stock = new ArrayList<Object>(), no = new ArrayList<Object>();
        for (Variant v : p.variants) {
            color.add(colorCodes.get(v.colorId));
            pic.add(url(r, v.colorPic));
            name.add(colorNames.get(v.colorId));
            price.add(v.price);
            stock.add(v.stock);
            no.add(v.proNo);
        }
        m.put("buy_type", str(p.raw, "buy_type"));
        m.put("buy_type_str", str(p.raw, "buy_type_str"));
        m.put("color", color);
        m.put("color_pic", pic);
        m.put("color_name", name);
        m.put("color_price", price);
        m.put("color_stock", stock);
        m.put("pro_no", no);
    }

    private Object productDetail(Req r) {
        Product p = product(r);
        if (p == null) {
            return fail("商品不存在");
        }
        Map<String, Object> store = p.store.raw;
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", p.id);
        m.put("title", p.title);
        m.put("price", p.price);
        m.put("original_price", num(p.raw, "original_price"));
        int stock = 0;
        for (Variant v : p.variants) {
            stock += v.stock;
        }
        m.put("stock", stock);
        m.put("pic", urls(r, strs(p.raw, "pic")));
        putOptions(r, m, p);
        m.put("para", strs(p.raw, "para"));
        m.put("detail_pic", urls(r, strs(p.raw, "detail_pic")));
        m.put("wear_pic", urls(r, strs(p.raw, "wear_pic")));
        List<Map<String, Object>> fav = new ArrayList<Map<String, Object>>();
        for (Product o : products) {
            if (o != p && o.group.equals(p.group) && fav.size() < 4) {
                fav.add(productRow(r, o));
            }
        }
        m.put("fav", fav);
        m.put("store_msg", obj("id", p.store.id, "store_name", p.store.name, "address", str(store, "address"),
                "tel", str(store, "tel"), "store_img", url(r, str(store, "store_img"))));
        List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
        for (ProductComment c : productComments) {
            if (c.product == p) {
                comments.add(0, obj("head_img", url(r, c.headImg), "user_name", c.userName, "pro_msg", c.proMsg,
                        "comment", c.comment, "star", c.star, "add_time", c.addTime, "comment_img", urls(r, c.images)));
            }
        }
        m.put("comment", comments);
        return ok(m);
    }

    private Object storeDetail(Req r) {
        Store s = stores.get(r.i("store_id", -1));
        if (s == null) {
            return fail("店铺不存在");
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", s.id);
        m.put("store_name", s.name);
        m.put("store_no", str(s.raw, "store_no"));
        m.put("store_img", url(r, str(s.raw, "store_img")));
        m.put("is_hot", String.valueOf(integer(s.raw, "is_hot")));
        m.put("introduce", str(s.raw, "introduce"));
        m.put("address", str(s.raw, "address"));
        m.put("tel", str(s.raw, "tel"));
        m.put("latitude", num(s.raw, "latitude"));
        m.put("longitude", num(s.raw, "longitude"));
        List<Map<String, Object>> pros = new ArrayList<Map<String, Object>>();
        for (Product p : products) {
            if (p.store == s) {
                pros.add(productRow(r, p));
            }
        }
        m.put("pro_msg", pros);
        return ok(m);
    }

    // ---- mall: cart -------------------------------------------------------------------------------

    private CartLine cartLine(User u, int id) {
        for (CartLine c : cart) {
            if (c.id == id && c.userId == u.id) {
                return c;
            }
        }
        return null;
    }

    private Object addShopCart(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        Variant v = variants.get(r.p("pro_no"));
        int num = r.i("num", 0);
        if (v == null) {
            return fail("商品不存在");
        }
        if (r.i("store_id", -1) != v.product.store.id) {
            return fail("店铺有误");
        }
        if (num <= 0) {
            return fail("数量有误");
        }
        for (CartLine c : cart) {
            if (c.userId == u.id && c.v == v) {
                if (c.num + num > v.stock) {
                    return fail("库存不足");
                }
                c.num += num;
                return reply(1, "添加成功");
            }
        }
        if (num > v.stock) {
            return fail("库存不足");
        }
        CartLine c = new CartLine();
        c.id = ++cartSeq;
        c.userId = u.id;
        c.v = v;
        c.num = num;
        c.buyType = r.p("buy_type");
        cart.add(c);
        return reply(1, "添加成功");
    }

    private Object shopCartList(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        Map<Store, List<Map<String, Object>>> byStore = new LinkedHashMap<Store, List<Map<String, Object>>>();
        for (CartLine c : cart) {
            if (c.userId != u.id) {
                continue;
            }
            Store s = c.v.product.store;
            if (!byStore.containsKey(s)) {
                byStore.put(s, new ArrayList<Map<String, Object>>());
            }
            byStore.get(s).add(obj("cart_id", c.id, "pro_num", c.num, "pro_title", c.v.product.title,
                    "pro_price", c.v.price, "pro_color", colorNames.get(c.v.colorId), "pro_no", c.v.proNo,
                    "pro_pic", url(r, c.v.colorPic)));
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map.Entry<Store, List<Map<String, Object>>> e : byStore.entrySet()) {
            rows.add(obj("store_id", e.getKey().id, "store_name", e.getKey().name, "pro_msg", e.getValue()));
        }
        return ok(rows);
    }

    private Object shopCartProSub(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        CartLine c = cartLine(u, r.i("cart_id", -1));
        if (c == null) {
            return fail("购物车中没有该商品");
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        putOptions(r, m, c.v.product);
        m.put("default_key", c.v.product.variants.indexOf(c.v));
        m.put("num", c.num);
        return ok(m);
    }

    private Object editShopCartPro(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        CartLine c = cartLine(u, r.i("cart_id", -1));
        if (c == null) {
            return fail("购物车中没有该商品");
        }
        Variant v = variants.get(r.p("pro_no"));
        if (v == null || v.product != c.v.product) {
            return fail("商品规格有误");
        }
        int num = r.i("num", 0);
        if (num <= 0) {
            return fail("数量有误");
        }
        if (num > v.stock) {
            return fail("库存不足");
        }
        for (Iterator<CartLine> it = cart.iterator(); it.hasNext(); ) {
            CartLine other = it.next();
            if (other != c && other.userId == u.id && other.v == v) {
                it.remove();   // the line now holds this colour: merge
                num += other.num;
            }
        }
        c.v = v;
        c.num = Math.min(num, v.stock);
        return reply(1, "修改成功");
    }

    private Object delShopCartPro(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        CartLine c = cartLine(u, r.i("cart_id", -1));
        if (c == null) {
            return fail("购物车中没有该商品");
        }
        cart.remove(c);
        return reply(1, "删除成功");
    }

    // ---- mall: orders -----------------------------------------------------------------------------

    private Address defaultAddress(User u) {
        Address first = null;
        for (Address a : addresses.values()) {
            if (a.userId == u.id) {
                if (a.isDefault) {
                    return a;
                }
                if (first == null) {
                    first = a;
                }
            }
        }
        return first;
    }

    private Object purchase(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        List<String> nums = r.all("pro_num[]");
        List<String> nos = r.all("pro_no[]");
        if (nos.isEmpty() || nums.size() != nos.size()) {
            return fail("请选择商品");
        }
        Map<Store, MallOrder> byStore = new LinkedHashMap<Store, MallOrder>();
        for (int i = 0; i < nos.size(); i++) {
            Variant v = variants.get(nos.get(i).trim());
            int num = (int) parse(nums.get(i), 0);
            if (v == null) {
                return fail("商品不存在");
            }
            if (num <= 0 || num > v.stock) {
                return fail(v.product.title + " 库存不足");
            }
            MallOrder o = byStore.get(v.product.store);
            if (o == null) {
                o = new MallOrder();
                o.id = ++orderSeq;
                o.userId = u.id;
                o.store = v.product.store;
                o.orderNo = "M" + LocalDate.now().format(DAY) + String.format("%05d", o.id);
                byStore.put(o.store, o);
            }
            Item item = new Item();
            item.v = v;
            item.num = num;
            item.price = v.price;
            o.items.add(item);
        }
        double all = 0;
        List<Map<String, Object>> shops = new ArrayList<Map<String, Object>>();
        for (MallOrder o : byStore.values()) {
            orders.put(o.id, o);
            List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
            for (Item i : o.items) {
                res.add(obj("color", colorNames.get(i.v.colorId), "title", i.v.product.title, "num", i.num,
                        "price", i.price, "pro_pic", url(r, i.v.colorPic), "pro_no", i.v.proNo));
            }
            shops.add(obj("store_name", o.store.name, "sum", o.sum(), "distribution_type",
                    str(o.store.raw, "distribution_type"), "order_id", o.id, "res", res));
            all += o.sum();
        }
        Map<String, Object> list = new LinkedHashMap<String, Object>();
        Address a = defaultAddress(u);
        if (a != null) {
            list.put("address", addressRow(a));
        }
        list.put("all_sum", round2(all));
        list.put("pro_msg", shops);
        return ok(list);
    }

    private Object confirmOrder(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        Address a = addresses.get(r.i("address_id", -1));
        if (a == null || a.userId != u.id) {
            return fail("请选择收货地址");
        }
        List<String> ids = r.all("order_id[]");
        List<String> messages = r.all("message[]");
        List<MallOrder> chosen = new ArrayList<MallOrder>();
        for (String id : ids) {
            MallOrder o = orders.get((int) parse(id, -1));
            if (o == null || o.userId != u.id || o.status != -1) {
                return fail("订单不存在或已提交");
            }
            for (Item i : o.items) {
                if (i.num > i.v.stock) {
                    return fail(i.v.product.title + " 库存不足");
                }
            }
            chosen.add(o);
        }
        if (chosen.isEmpty()) {
            return fail("订单不存在或已提交");
        }
        List<Object> nos = new ArrayList<Object>();
        Set<Variant> bought = new HashSet<Variant>();
        for (int k = 0; k < chosen.size(); k++) {
            MallOrder o = chosen.get(k);
            o.status = 0;
            o.created = now();
            o.message = k < messages.size() ? messages.get(k) : "";
            o.addressee = a.addressee;
            o.phone = a.phone;
            o.address = a.region + a.address;
            for (Item i : o.items) {
                i.v.stock -= i.num;
                bought.add(i.v);
            }
            o.log("订单已提交，等待付款");
            nos.add(o.orderNo);
        }
        for (Iterator<CartLine> it = cart.iterator(); it.hasNext(); ) {
            CartLine c = it.next();
            if (c.userId == u.id && bought.contains(c.v)) {
                it.remove();
            }
        }
        Map<String, Object> m = reply(1, "下单成功");
        m.put("order_no", nos);
        return m;
    }

    private MallOrder order(User u, String id) {
        MallOrder o = orders.get((int) parse(id, -1));
        return o == null || o.userId != u.id || o.deleted || o.status == -1 ? null : o;
    }

    private static String statusMsg(MallOrder o) {
        switch (o.status) {
            case 0: return "待付款";
            case 1: return "待发货";
            case 2: return "待收货";
            case 4: return "已取消";
            case 5: return commented(o) ? "已完成" : "待评价";
            default: return "";
        }
    }

    private static boolean commented(MallOrder o) {
        for (Item i : o.items) {
            if (i.isComment == 0) {
                return false;
            }
        }
        return true;
    }

    private Map<String, Object> goodsRow(Req r, Item i) {
        return obj("pro_color", colorNames.get(i.v.colorId), "pro_title", i.v.product.title, "pro_num", i.num,
                "pro_price", i.price, "pro_pic", url(r, i.v.colorPic), "pro_no", i.v.proNo,
                "refund_status", i.refundStatus, "is_comment", i.isComment);
    }

    private Object mallOrderList(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        int filter = r.i("order_list_status", 4);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (MallOrder o : orders.values()) {
            if (o.userId != u.id || o.deleted || o.status == -1) {
                continue;
            }
            boolean show = filter == 4 || (filter == 0 && o.status == 0) || (filter == 1 && o.status == 1)
                    || (filter == 2 && o.status == 2) || (filter == 3 && o.status == 5 && !commented(o));
            if (!show) {
                continue;
            }
            List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
            int refund = 0;
            for (Item i : o.items) {
                goods.add(goodsRow(r, i));
                refund = Math.max(refund, i.refundStatus);
            }
            rows.add(0, obj("order_id", o.id, "order_no", o.orderNo, "store_name", o.store.name,
                    "order_status", o.status, "order_status_msg", statusMsg(o), "sum", o.sum(),
                    "addressee", o.addressee, "addressee_phone", o.phone, "address", o.address,
                    "message", o.message, "add_time", o.created, "refund_status", refund,
                    "is_comment", commented(o) ? 1 : 0, "pro_msg", goods));
        }
        return paged(rows, r.i("page", 1));
    }

    private Object cancelOrder(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        MallOrder o = order(u, r.p("order_id"));
        if (o == null || o.status != 0) {
            return fail("当前订单不能取消");
        }
        o.status = 4;
        for (Item i : o.items) {
            i.v.stock += i.num;
        }
        o.log("订单已取消");
        return reply(1, "已取消订单");
    }

    private Object delOrder(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        MallOrder o = order(u, r.p("order_id"));
        if (o == null || (o.status != 4 && o.status != 5)) {
            return fail("当前订单不能删除");
        }
        o.deleted = true;
        return reply(1, "已删除订单");
    }

    private Object confirmReceipt(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        MallOrder o = order(u, r.p("order_id"));
        if (o == null || o.status != 2) {
            return fail("当前订单不能确认收货");
        }
        o.status = 5;
        o.log("已签收，感谢您的购买");
        return reply(1, "已收货");
    }

    private Object logisticsData(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        MallOrder o = order(u, r.p("order_id"));
        if (o == null) {
            return fail("订单不存在");
        }
        List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
        for (Item i : o.items) {
            goods.add(goodsRow(r, i));
        }
        List<Map<String, Object>> steps = new ArrayList<Map<String, Object>>();
        for (String[] s : o.logistics) {
            steps.add(0, obj("message", s[0], "add_time", s[1]));
        }
        return ok(obj("store_name", o.store.name, "order_no", o.orderNo, "order_status_msg", statusMsg(o),
                "pro_msg", goods, "logistics_data", steps));
    }

    // ---- mall: refunds ----------------------------------------------------------------------------

    private Object applyRefund(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        MallOrder o = order(u, r.p("order_id"));
        if (o == null || (o.status != 1 && o.status != 2 && o.status != 5)) {
            return fail("当前订单不能退款");
        }
        Item item = null;
        for (Item i : o.items) {
            if (i.v.proNo.equals(r.p("pro_no"))) {
                item = i;
            }
        }
        if (item == null) {
            return fail("订单中没有该商品");
        }
        if (item.refundStatus == 1 || item.refundStatus == 2) {
            return fail("该商品已申请退款");
        }
        double total = round2(item.price * item.num);
        double price = r.p("refund_price").isEmpty() ? total : r.d("refund_price");
        if (!(price > 0) || price > total) {
            return fail("退款金额有误");
        }
        Refund f = new Refund();
        f.id = ++refundSeq;
        f.userId = u.id;
        f.order = o;
        f.item = item;
        f.reason = r.p("refund_reason");
        f.type = r.i("refund_type", 1);
        f.price = round2(price);
        f.applyTime = now();
        for (FileItem file : r.files) {
            f.images.add(keep(file));
        }
        refunds.put(f.id, f);
        item.refundStatus = 1;
        o.log(f.type == 2 ? "买家申请退货退款" : "买家申请退款");
        Map<String, Object> m = reply(1, "申请成功");
        m.put("list", obj("refund_id", f.id));
        return m;
    }

    private Object refundList(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Refund f : refunds.values()) {
            if (f.userId == u.id) {
                rows.add(0, obj("id", f.id, "store_name", f.order.store.name, "refund_status", f.status,
                        "pro_pic", url(r, f.item.v.colorPic), "pro_title", f.item.v.product.title,
                        "pro_color", colorNames.get(f.item.v.colorId), "refund_price", f.price));
            }
        }
        return ok(rows);
    }

    private Object refundDetail(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        Refund f = refunds.get(r.i("refund_id", -1));
        if (f == null || f.userId != u.id) {
            return fail("退款记录不存在");
        }
        return ok(obj("id", f.id, "refund_status", f.status, "refund_type", f.type, "refund_price", f.price,
                "refund_reason", f.reason, "apply_time", f.applyTime, "refund_time", f.refundTime,
                "order_no_group", f.order.orderNo, "store_name", f.order.store.name,
                "tel", str(f.order.store.raw, "tel"), "pro_pic", url(r, f.item.v.colorPic),
                "pro_title", f.item.v.product.title, "pro_color", colorNames.get(f.item.v.colorId),
                "pro_price", f.item.price, "pro_num", f.item.num, "images", urls(r, f.images)));
    }

    // ---- mall: product comments -------------------------------------------------------------------

    private Object productCommentPage(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        MallOrder o = order(u, r.p("order_id"));
        if (o == null || o.status != 5) {
            return fail("订单不能评价");
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Item i : o.items) {
            if (i.isComment == 0) {
                rows.add(obj("pro_title", i.v.product.title, "pro_pic", url(r, i.v.colorPic), "pro_no", i.v.proNo));
            }
        }
        if (rows.isEmpty()) {
            return fail("已评价");
        }
        return ok(rows);
    }

    /** MallEvaluateActivity's OkHttp form: pro_no[i], star[i], comment[i], files comment_img_i[]. */
    private Object commentProduct(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        MallOrder o = order(u, r.p("order_id"));
        if (o == null || o.status != 5) {
            return fail("订单不能评价");
        }
        int done = 0;
        for (int k = 0; r.has("pro_no[" + k + "]"); k++) {
            Item item = null;
            for (Item i : o.items) {
                if (i.v.proNo.equals(r.p("pro_no[" + k + "]")) && i.isComment == 0) {
                    item = i;
                }
            }
            if (item == null) {
                continue;
            }
            ProductComment c = new ProductComment();
            c.product = item.v.product;
            c.userName = u.nick;
            c.headImg = u.avatar;
            c.proMsg = colorNames.get(item.v.colorId);
            c.comment = r.p("comment[" + k + "]");
            int star = r.i("star[" + k + "]", 5);
            c.star = String.valueOf(star < 1 || star > 5 ? 5 : star);
            c.addTime = now();
            for (FileItem f : r.files) {
                if (("comment_img_" + k + "[]").equals(f.getFieldName())) {
                    c.images.add(keep(f));
                }
            }
            productComments.add(c);
            item.isComment = 1;
            done++;
        }
        return done == 0 ? fail("没有可评价的商品") : reply(1, "评价成功");
    }

    // ---- addresses --------------------------------------------------------------------------------

    private static Map<String, Object> addressRow(Address a) {
        return obj("id", a.id, "addressee", a.addressee, "phone", a.phone, "region", a.region,
                "address", a.address, "is_default", a.isDefault ? "1" : "0");
    }

    private Object addressList(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Address a : addresses.values()) {
            if (a.userId == u.id) {
                if (a.isDefault) {
                    rows.add(0, addressRow(a));
                } else {
                    rows.add(addressRow(a));
                }
            }
        }
        return ok(rows);
    }

    private Object saveAddress(Req r, boolean edit) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        Address a;
        if (edit) {
            a = addresses.get(r.i("address_id", -1));
            if (a == null || a.userId != u.id) {
                return fail("地址不存在");
            }
        } else {
            a = new Address();
        }
        if (r.p("addressee").isEmpty() || r.p("phone").isEmpty() || r.p("address").isEmpty()) {
            return fail("请补全收货信息");
        }
        a.addressee = r.p("addressee");
        a.phone = r.p("phone");
        a.address = r.p("address");
        a.region = r.p("region");
        boolean def = "1".equals(r.p("is_default"));
        if (!edit) {
            a.id = ++addressSeq;
            a.userId = u.id;
            def |= defaultAddress(u) == null;
            addresses.put(a.id, a);
        }
        if (def) {
            for (Address other : addresses.values()) {
                if (other.userId == u.id) {
                    other.isDefault = other == a;
                }
            }
        } else if (a.isDefault) {
            a.isDefault = false;
        }
        Map<String, Object> m = reply(1, "保存成功");
        m.put("list", addressRow(a));
        return m;
    }

    private Object addressDetail(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        Address a = addresses.get(r.i("address_id", -1));
        if (a == null || a.userId != u.id) {
            return fail("地址不存在");
        }
        return ok(addressRow(a));
    }

    private Object delAddress(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        Address a = addresses.get(r.i("address_id", -1));
        if (a == null || a.userId != u.id) {
            return fail("地址不存在");
        }
        addresses.remove(a.id);
        if (a.isDefault) {
            Address next = defaultAddress(u);
            if (next != null) {
                next.isDefault = true;
            }
        }
        return reply(1, "删除成功");
    }

    // ---- community --------------------------------------------------------------------------------

    private Post post(Req r) {
        int id = r.i("content_id", -1);
        for (Post p : posts) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    private List<Map<String, Object>> commentRows(Post p, User viewer) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Comment c : p.comments) {
            rows.add(obj("comment_id", String.valueOf(c.id), "content_id", String.valueOf(p.id),
                    "content", c.content, "nick_name", c.nick, "addtime", c.addtime, "time", c.addtime,
                    "user_id", String.valueOf(c.userId), "to_user_id", String.valueOf(c.toUserId),
                    "to_nick_name", c.toNick, "to_comment_id", String.valueOf(c.toCommentId),
                    "root", String.valueOf(c.root), "level", c.level,
                    "is_owner_comment", viewer != null && c.userId == viewer.id ? 1 : 0));
        }
        return rows;
    }

    private Object contentList(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Post p : posts) {
            User owner = users.get(p.ownerId);
            rows.add(0, obj("content_id", p.id, "nick_name", owner == null ? p.nick : owner.nick,
                    "avatar_src", url(r, owner == null ? p.avatar : owner.avatar), "addtime", p.addtime,
                    "word", p.word, "count", p.baseCount + p.likers.size(), "gave", p.likers.contains(u.id) ? 1 : 0,
                    "is_own", p.ownerId == u.id ? 1 : 0, "image", urls(r, p.image),
                    "pic_original", urls(r, p.original), "comment", commentRows(p, u)));
        }
        return paged(rows, r.i("page", 1));
    }

    /** PublishActvity: session_id, content and the pictures as file[] parts. */
    private Object publishContent(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        if (r.p("content").isEmpty() && r.files.isEmpty()) {
            return fail("输入文字或者选择图片");
        }
        Post p = new Post();
        p.id = ++postSeq;
        p.ownerId = u.id;
        p.nick = u.nick;
        p.avatar = u.avatar;
        p.word = r.p("content");
        p.addtime = now();
        for (FileItem f : r.files) {
            String path = keep(f);
            p.image.add(path);
            p.original.add(path);
        }
        posts.add(p);
        return reply(1, "发布成功");
    }

    private Object delContent(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        Post p = post(r);
        if (p == null || p.ownerId != u.id) {
            return fail("只能删除自己的动态");
        }
        posts.remove(p);
        return reply(1, "删除成功");
    }

    private Object giveFav(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        Post p = post(r);
        if (p == null) {
            return fail("动态不存在");
        }
        if (!p.likers.add(u.id)) {
            return fail("已经赞过了");
        }
        Map<String, Object> m = reply(1, "点赞成功");
        m.put("count", p.baseCount + p.likers.size());
        return m;
    }

    private Object comment(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        Post p = post(r);
        if (p == null) {
            return fail("动态不存在");
        }
        if (r.p("content").isEmpty()) {
            return reply(2, "评论不能为空");
        }
        Comment c = new Comment();
        int to = r.i("to_comment_id", 0);
        if (to != 0) {
            Comment target = null;
            for (Comment t : p.comments) {
                if (t.id == to) {
                    target = t;
                }
            }
            if (target == null) {
                return fail("评论不存在");
            }
            if (target.userId == u.id) {
                return reply(3, "自己不能评论自己");
            }
            c.level = 1;
            c.toCommentId = target.id;
            c.toUserId = target.userId;
            c.toNick = target.nick;
            c.root = target.root == 0 ? target.id : target.root;
        } else {
            User owner = users.get(p.ownerId);
            c.toUserId = p.ownerId;
            c.toNick = owner == null ? p.nick : owner.nick;
        }
        c.id = ++commentSeq;
        c.userId = u.id;
        c.nick = u.nick;
        c.content = r.p("content");
        c.addtime = now();
        p.comments.add(c);
        Map<String, Object> m = reply(1, "评论成功");
        m.put("list", commentRows(p, u));
        return m;
    }

    private Object delComment(Req r) {
        User u = user(r);
        if (u == null) {
            return expired();
        }
        Post p = post(r);
        if (p == null) {
            return fail("动态不存在");
        }
        int id = r.i("comment_id", -1);
        for (Comment c : p.comments) {
            if (c.id == id) {
                if (c.userId != u.id) {
                    return fail("只能删除自己的评论");
                }
                p.comments.remove(c);
                Map<String, Object> m = reply(1, "删除成功");
                m.put("list", commentRows(p, u));
                return m;
            }
        }
        return fail("评论不存在");
    }

    // ---- pages, images, uploads -------------------------------------------------------------------

    /** The pages the app's WebViews open: site/about, site/agreement, ..., news/get-news-page. */
    private String page(Req r) {
        Map<String, Object> pages = map(cat, "pages");
        if (pages.containsKey(r.path)) {
            Map<String, Object> pg = map(pages, r.path);
            List<String> body = new ArrayList<String>(strs(pg, "body"));
            if (!r.p("invite_code").isEmpty()) {
                body.add("邀请码：" + r.p("invite_code"));
            }
            return html(str(pg, "title"), null, body);
        }
        if (!r.path.equals("news/get-news-page")) {
            return null;
        }
        int id = r.i("news_id", -1);
        for (Map<String, Object> n : objs(cat, "news")) {
            if (integer(n, "news_id") == id) {
                List<String> body = new ArrayList<String>();
                body.add(str(n, "author") + "　" + str(n, "addtime"));
                body.addAll(strs(n, "content"));
                return html(str(n, "title"), url(r, str(n, "slide_src")), body);
            }
        }
        return html("资讯不存在", null, new ArrayList<String>());
    }

    private static String html(String title, String image, List<String> paragraphs) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">")
                .append("<title>").append(esc(title)).append("</title></head><body><h2>")
                .append(esc(title)).append("</h2>");
        if (image != null) {
            sb.append("<img src=\"").append(esc(image)).append("\" style=\"width:100%\">");
        }
        for (String p : paragraphs) {
            sb.append("<p>").append(esc(p)).append("</p>");
        }
        return sb.append("</body></html>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A plain one-colour PNG for any catalogue picture path (the catalogue has no art). */
    private byte[] placeholder(String path) throws IOException {
        synchronized (placeholders) {
            byte[] png = placeholders.get(path);
            if (png == null) {
                BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.35f, 0.85f));
                g.fillRect(0, 0, 120, 90);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                png = out.toByteArray();
                placeholders.put(path, png);
            }
            return png;
        }
    }

    /** Keeps an uploaded file and returns its path (under /api/) for the replies. */
    private String keep(FileItem f) {
        Upload u = new Upload();
        u.type = f.getContentType() == null ? "application/octet-stream" : f.getContentType();
        u.data = f.get();
        String name = f.getName() == null ? "file" : new File(f.getName()).getName().replaceAll("[^A-Za-z0-9._-]", "_");
        String key = (++uploadSeq) + "_" + name;
        uploads.put(key, u);
        return "upload/" + key;
    }

    // ---- small helpers ----------------------------------------------------------------------------

    private static void log(String s) {
        System.out.println("[stub-server] " + s);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static double parse(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Set<Integer> ints(List<String> l) {
        Set<Integer> s = new HashSet<Integer>();
        for (String v : l) {
            double d = parse(v, Double.NaN);
            if (!Double.isNaN(d)) {
                s.add((int) d);
            }
        }
        return s;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String str(Map<String, Object> m, String k) {
        Object o = m.get(k);
        return o == null ? "" : o.toString();
    }

    private static double num(Map<String, Object> m, String k) {
        Object o = m.get(k);
        return o instanceof Number ? ((Number) o).doubleValue() : 0;
    }

    private static int integer(Map<String, Object> m, String k) {
        return (int) num(m, k);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Map<String, Object> m, String k) {
        Object o = m.get(k);
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    private static List<?> list(Map<String, Object> m, String k) {
        Object o = m.get(k);
        return o instanceof List ? (List<?>) o : new ArrayList<Object>();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> objs(Map<String, Object> m, String k) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Object o : list(m, k)) {
            l.add((Map<String, Object>) o);
        }
        return l;
    }

    private static List<String> strs(Map<String, Object> m, String k) {
        List<String> l = new ArrayList<String>();
        for (Object o : list(m, k)) {
            l.add(String.valueOf(o));
        }
        return l;
    }
}
