// Stands in for the shop's server, which can't be had. It answers every call the app makes
// from an in-memory store seeded from stubs/server/store.txt, and serves the pictures of
// stubs/server/images/ plus uploaded ones. Run from the repository root:
//   java stubs/server/ShopServer.java [--https-port 443] [--http-port 80]
//        [--keystore target/server/keystore.p12] [--storepass changeit]
// A missing keystore is created with keytool, with a truststore.p12 beside it for the app's JVM.

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import javax.net.ssl.*;

public class ShopServer {
    static final String IMG = "https://shop.example/images/";
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] ADDR = {"scity", "slocality", "sflatno", "sstate", "spin", "sname", "smobilenumber", "saltermobilenumber", "addresstype"};
    static final String ORDERED = "1", CANCELLED = "2", RETURNED = "3", DELIVERED = "16";

    record Area(String id, String pincode, String name, String district, String state, String country, String code, String flag) {}
    record Category(String id, String name) {}
    record Merchant(String id, String name, String shop, String pincode, String picture) {}
    record Product(String id, String title, String desc, int price, int dprice, int shipping, String cod,
                   String cat, String merchant, boolean featured, String datetime, String picture, List<String> extras) {}
    static class User { String email, name = "", number = "", pincode, picture = "user.png"; }
    static class CartRow { int id; String email; Product p; int qty; boolean saved; long stamp; }
    static class Address { int id; String email, datetime; Map<String, String> f = new LinkedHashMap<>(); boolean selected; }
    static class Order { String id, email, amount = "", phone = "", txnid = "", mode = "", status = "", datetime; }
    static class OrderItem { int id; String orderId, email, datetime, btn = "0"; Product p; int qty, dprice, shipping; Address addr; List<String[]> statuses = new ArrayList<>(); }
    static class Post { int id; String email, picture, pincode, datetime; }

    // The store
    static final List<Area> areas = new ArrayList<>();
    static final Map<String, Category> categories = new LinkedHashMap<>();
    static final Map<String, Merchant> merchants = new LinkedHashMap<>();
    static final Map<String, Product> products = new LinkedHashMap<>();
    static final Map<String, String> statusNames = new LinkedHashMap<>();
    static final Map<String, String[]> payments = new LinkedHashMap<>();
    static final Map<String, User> users = new HashMap<>();
    static final List<CartRow> cart = new ArrayList<>();
    static final List<Address> addresses = new ArrayList<>();
    static final Map<String, Order> orders = new HashMap<>();
    static final List<OrderItem> items = new ArrayList<>();
    static final List<Post> posts = new ArrayList<>();
    static final Map<String, byte[]> uploads = new HashMap<>();
    static int nextId = 1;
    static long stamp = 0;
    static Path base;

    public static void main(String[] args) throws Exception {
        int httpsPort = 443, httpPort = 80;
        String keystore = "target/server/keystore.p12", pass = "changeit";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--https-port" -> httpsPort = Integer.parseInt(args[i + 1]);
                case "--http-port" -> httpPort = Integer.parseInt(args[i + 1]);
                case "--keystore" -> keystore = args[i + 1];
                case "--storepass" -> pass = args[i + 1];
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        base = Files.isDirectory(Path.of("stubs/server")) ? Path.of("stubs/server") : Path.of(".");
        load(base.resolve("store.txt"));
        Path ks = Path.of(keystore);
        ensureKeys(ks, pass);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ks)) { store.load(in, pass.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress local = InetAddress.getByName("127.0.0.1");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(local, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        for (HttpServer s : List.of(https, http)) {
            s.createContext("/", ShopServer::handle);
            s.setExecutor(Executors.newFixedThreadPool(4));
            s.start();
        }
        System.out.println("ShopServer listening on https://127.0.0.1:" + httpsPort + " and http://127.0.0.1:" + httpPort
                + " (keystore " + ks + ", truststore " + ks.resolveSibling("truststore.p12") + ")");
    }

    static void ensureKeys(Path ks, String pass) throws Exception {
        if (ks.toAbsolutePath().getParent() != null) Files.createDirectories(ks.toAbsolutePath().getParent());
        Path trust = ks.resolveSibling("truststore.p12"), cer = ks.resolveSibling("shop.cer");
        if (!Files.exists(ks)) keytool("-genkeypair", "-alias", "shop", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-storetype", "PKCS12", "-keystore", ks.toString(), "-storepass", pass, "-keypass", pass, "-dname", "CN=shop.example",
                "-ext", "SAN=dns:shop.example,dns:www.shop.example,dns:storefront.example,dns:www.store.example,dns:localhost,ip:127.0.0.1");
        if (!Files.exists(trust)) {
            keytool("-exportcert", "-alias", "shop", "-keystore", ks.toString(), "-storepass", pass, "-file", cer.toString());
            keytool("-importcert", "-noprompt", "-alias", "shop", "-file", cer.toString(), "-storetype", "PKCS12",
                    "-keystore", trust.toString(), "-storepass", pass);
            Files.deleteIfExists(cer);
        }
    }

    static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("keytool " + args[0] + " failed");
    }

    // Seed data: see the comments in store.txt for the format.
    static void load(Path file) throws IOException {
        String section = "";
        for (String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[")) { section = line.substring(1, line.length() - 1).strip(); continue; }
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].strip();
            switch (section) {
                case "areas" -> areas.add(new Area(String.valueOf(areas.size() + 1), f[0], f[1], f[2], f[3], f[4], f[5], f[6]));
                case "categories" -> categories.put(f[0], new Category(f[0], f[1]));
                case "merchants" -> merchants.put(f[0], new Merchant(f[0], f[1], f[2], f[3], f[4]));
                case "products" -> products.put(f[0], new Product(f[0], f[1], f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4]),
                        Integer.parseInt(f[5]), f[6], f[7], f[8], f[9].equals("1"), f[10], f[11],
                        f[12].isEmpty() ? List.of() : List.of(f[12].split("\\s*,\\s*"))));
                case "order statuses" -> statusNames.put(f[0], f[1]);
                case "payment" -> payments.put(f[0], f);
                case "users" -> { User u = user(f[0]); u.name = f[1]; u.number = f[2]; u.pincode = f[3]; u.picture = f[4]; }
                case "statuses" -> post(f[0], f[1], f[2]);
                case "addresses" -> {
                    Map<String, String> q = new HashMap<>(Map.of("userpid", f[0]));
                    for (int i = 0; i < ADDR.length; i++) q.put(ADDR[i], f[i + 1]);
                    saveAddress(q);
                }
                case "delivered orders" -> deliveredOrder(f);
                default -> throw new IOException("unknown section [" + section + "]");
            }
        }
    }

    // HTTP
    static void handle(HttpExchange ex) {
        try (ex) {
            int code;
            try {
                code = answer(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                code = send(ex, 500, "text/plain", "Server Error".getBytes());
            }
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + " -> " + code);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Routes by the last path segment: a .php call, or a picture by file name.
    static int answer(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getRawPath(), last = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (last.endsWith(".php")) {
            Map<String, String> q = new HashMap<>();
            parse(uri.getRawQuery(), q);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(new String(body, StandardCharsets.UTF_8), q);
            Object answer;
            synchronized (ShopServer.class) { answer = call(last, q, body); }
            if (answer == null) return send(ex, 404, "text/plain", "Not Found".getBytes());
            if (answer instanceof String s) return send(ex, 200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
            return send(ex, 200, "application/json; charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
        }
        if (last.matches("\\w[\\w.-]*\\.(png|jpg|jpeg)")) {
            byte[] img;
            synchronized (ShopServer.class) { img = uploads.get(last); }
            Path file = base.resolve("images").resolve(last);
            if (img == null && Files.isRegularFile(file)) img = Files.readAllBytes(file);
            if (img != null) return send(ex, 200, last.endsWith(".png") ? "image/png" : "image/jpeg", img);
        }
        return send(ex, 404, "text/plain", "Not Found".getBytes());
    }

    static int send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
        return code;
    }

    static void parse(String raw, Map<String, String> q) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static Object call(String name, Map<String, String> q, byte[] body) {
        return switch (name) {
            case "fetchcategory.php" -> Map.of("area", page(categories.values().stream().map(ShopServer::categoryRow).toList(), offset(q), 10));
            case "fetchcategorystring.php" -> Map.of("area", page(categories.values().stream()
                    .filter(c -> c.name().toLowerCase().contains(q.getOrDefault("string", "").toLowerCase()))
                    .map(ShopServer::categoryRow).toList(), offset(q), 10));
            case "fetchhome.php" -> ids(page(sorted(products.values(), "3"), offset(q), 10).stream().map(ShopServer::productRow).toList());
            case "fetchhomeall.php" -> ids(page(sorted(products.values().stream().filter(p -> p.merchant().equals(q.get("appid"))).toList(),
                    q.get("sort")), offset(q), Integer.MAX_VALUE).stream().map(p -> listRow(p, q.get("email"))).toList());
            case "fetchseeall.php" -> ids(page(sorted(products.values().stream().filter(p -> p.cat().equals(q.get("catgoriesid"))
                    && ofMerchant(p, q.get("marchantid"))).toList(),
                    q.get("sort")), offset(q), 10).stream().map(p -> listRow(p, q.get("email"))).toList());
            case "fetchseeallcoffee.php" -> ids(page(sorted(products.values().stream().filter(p -> p.merchant().equals(q.get("catgoriesid"))).toList(),
                    q.get("sort")), offset(q), 10).stream().map(p -> listRow(p, q.get("email"))).toList());
            case "fetchhomesearch.php" -> ids(page(sorted(search(q.get("name"), q.get("email"), q.get("gb")).stream()
                    .filter(p -> ofMerchant(p, q.get("marchantid"))).toList(), q.get("sort")), offset(q), 10)
                    .stream().map(p -> listRow(p, q.get("email"))).toList());
            case "fetchhomedetails.php" -> details(products.get(q.get("id")));
            case "getcontacts.php" -> search(q.get("key"), q.get("email"), q.get("gb")).stream()
                    .filter(p -> p.title().toLowerCase().contains(str(q.get("key")).toLowerCase())).limit(10)
                    .map(p -> row("id", p.id(), "name", p.title(), "email", str(q.get("email")), "key", str(q.get("key")),
                            "pincode", str(q.get("pincode")), "gb", q.getOrDefault("gb", "1"))).toList();
            case "fetchcart.php" -> cart.stream().filter(r -> !r.saved).max(Comparator.comparingLong(r -> r.stamp))
                    .map(r -> (Object) row("product_title", r.p.title(), "product_price", r.p.price(), "discount_price", r.p.dprice(),
                            "cover_image", r.p.picture())).orElse(Map.of());
            case "savedatacart.php" -> addToCart(q.get("userpid"), q.get("itempid"));
            case "fetchhomecart.php" -> ids(cartRows(q.get("id"), false));
            case "fetchsavelater.php" -> ids(cartRows(q.get("id"), true));
            case "updatecart.php" -> setQty(cartRow(q.get("id"), false), intOf(q.get("qty"), 1));
            case "updatecartbyitid.php" -> {
                CartRow r = rowOfProduct(q.get("email"), q.get("id"));
                if (r == null && intOf(q.get("qty"), 0) > 0) { addToCart(q.get("email"), q.get("id")); r = rowOfProduct(q.get("email"), q.get("id")); }
                yield r == null ? "Item Not Found" : setQty(r, intOf(q.get("qty"), 1));
            }
            case "deletecart.php" -> remove(cartRow(q.get("id"), false));
            case "deletecartitid.php" -> remove(rowOfProduct(q.get("email"), q.get("id")));
            case "deletesaveitem.php" -> remove(cartRow(q.get("id"), true));
            case "savelater.php" -> move(cartRow(q.get("id"), false), true);
            case "movetocart.php" -> move(cartRow(q.get("id"), true), false);
            case "savedataaddress.php" -> saveAddress(q);
            case "fetchadresslist.php" -> ids(addresses.stream().filter(a -> a.email.equals(key(q.get("id"))))
                    .map(a -> addressRow(a, "selected", a.selected ? "1" : "0")).toList());
            case "fetchaddress.php" -> ids(addresses.stream().filter(a -> a.selected && a.email.equals(key(q.get("emailid"))))
                    .map(a -> addressRow(a, "datetime", a.datetime)).toList());
            case "updateaddress.php" -> selectAddress(q.get("id"));
            case "deleteaddress.php" -> addresses.removeIf(a -> String.valueOf(a.id).equals(q.get("id"))) ? "Address Deleted" : "Address Not Found";
            case "fetchpaymentstatus.php" -> Map.of("status", payments.values().stream().map(p -> row("id", p[0], "status", p[2])).toList());
            case "sale.php" -> { Order o = order(q); o.amount = str(q.get("amount")); o.mode = str(q.get("paymentmode")); yield "Order Saved"; }
            case "updatetransaction.php" -> { order(q).status = str(q.get("status")); yield "Transaction Updated"; }
            case "saleitem.php" -> saleItems(q);
            case "fetchhomeorder.php" -> ids(page(items.stream().filter(i -> i.email.equals(key(q.get("id"))))
                    .sorted(Comparator.comparingInt((OrderItem i) -> i.id).reversed()).toList(), offset(q), 10).stream()
                    .map(i -> row("id", i.p.id(), "title", i.p.title(), "url", IMG + i.p.picture(), "status", lastStatus(i)[1],
                            "statusname", lastStatus(i)[2], "orderitemid", i.id, "datetime", i.datetime)).toList());
            case "fetchhomeorderdetails.php" -> orderDetails(item(q.get("orderitemid")));
            case "cancelorder.php" -> closeItem(q, CANCELLED, "Order Cancelled");
            case "returnorder.php" -> closeItem(q, RETURNED, "Return Requested");
            case "fetchprofile.php" -> {
                Area a = area(user(q.get("email")).pincode);
                yield Map.of("profile", List.of(row("id", a.id(), "country", a.country(), "state", a.state(), "area", a.name(),
                        "pincode", a.pincode(), "country_code", a.code(), "flag", IMG + a.flag(), "district", a.district())));
            }
            case "updateprofile.php" -> {
                User u = user(q.get("email"));
                if (q.containsKey("name")) u.name = q.get("name");
                if (q.containsKey("number")) u.number = q.get("number");
                yield "Profile Updated";
            }
            case "updatearea.php" -> areas.stream().filter(a -> a.pincode().equals(str(q.get("pincode")).trim())).findFirst()
                    .map(a -> { user(q.get("email")).pincode = a.pincode(); return "Area Updated"; }).orElse("Pincode Not Found");
            case "fetchdiscoverhome.php" -> discover(q);
            case "fetchstatushome.php" -> {
                String district = area(user(q.get("email")).pincode).district();
                yield Map.of("status", page(posts.stream().filter(p -> area(p.pincode).district().equals(district))
                        .sorted(Comparator.comparing((Post p) -> p.datetime).thenComparingInt(p -> p.id).reversed()).toList(), offset(q), 10)
                        .stream().map(ShopServer::postRow).toList());
            }
            case "fetchstatusdetails.php" -> Map.of("status", posts.stream().filter(p -> p.email.equals(key(q.get("email"))))
                    .sorted(Comparator.comparing((Post p) -> p.datetime).thenComparingInt(p -> p.id)).map(ShopServer::postRow).toList());
            case "uploadstatus.php" -> {
                if (body.length == 0) yield "No Picture";
                User u = user(q.get("email"));
                if (q.get("name") != null && !q.get("name").isBlank()) u.name = q.get("name");
                boolean jpg = body.length > 1 && (body[0] & 0xff) == 0xff && (body[1] & 0xff) == 0xd8;
                String file = "status" + nextId + (jpg ? ".jpg" : ".png");
                uploads.put(file, body);
                post(u.email, file, now());   // takes nextId as the status id, so the file is named after it
                yield "Status Posted";
            }
            default -> null;
        };
    }

    // Users, areas, products
    static String key(String email) { return str(email).trim(); }
    static String str(String s) { return s == null ? "" : s; }
    static String now() { return LocalDateTime.now().format(DT); }
    static int intOf(String s, int dflt) { try { return Integer.parseInt(str(s).trim()); } catch (NumberFormatException e) { return dflt; } }
    static int offset(Map<String, String> q) { return Math.max(0, intOf(q.containsKey("data") ? q.get("data") : q.get("offset"), 0)); }

    static User user(String email) {
        return users.computeIfAbsent(key(email), k -> { User u = new User(); u.email = k; u.pincode = areas.get(0).pincode(); return u; });
    }

    static Area area(String pincode) {
        return areas.stream().filter(a -> a.pincode().equals(pincode)).findFirst().orElse(areas.get(0));
    }

    static Area sellerArea(Product p) { return area(merchants.get(p.merchant()).pincode()); }

    // An id that names no merchant keeps every product.
    static boolean ofMerchant(Product p, String merchantId) { return !merchants.containsKey(merchantId) || p.merchant().equals(merchantId); }

    static <T> List<T> page(List<T> list, int from, int n) {
        return from >= list.size() ? List.of() : list.subList(from, Math.min(list.size(), from + n));
    }

    // sort: 1 price low to high, 2 featured first, 3 newest first, 4 price high to low, 5 biggest discount first
    static List<Product> sorted(Collection<Product> list, String sort) {
        List<Product> r = new ArrayList<>(list);
        Comparator<Product> c = switch (str(sort)) {
            case "1" -> Comparator.comparingInt(Product::dprice);
            case "2" -> Comparator.comparing((Product p) -> !p.featured());
            case "3" -> Comparator.comparing(Product::datetime).thenComparing(p -> intOf(p.id(), 0)).reversed();
            case "4" -> Comparator.comparingInt(Product::dprice).reversed();
            case "5" -> Comparator.comparingInt((Product p) -> (p.price() - p.dprice()) * 100 / Math.max(1, p.price())).reversed();
            default -> null;
        };
        if (c != null) r.sort(c);
        return r;
    }

    // Products whose title or description holds text; gb "0" keeps sellers in the user's district.
    static List<Product> search(String text, String email, String gb) {
        String t = str(text).toLowerCase(), district = area(user(email).pincode).district();
        return products.values().stream().filter(p -> (p.title().toLowerCase().contains(t) || p.desc().toLowerCase().contains(t))
                && (!"0".equals(gb) || sellerArea(p).district().equals(district))).toList();
    }

    static Map<String, Object> categoryRow(Category c) { return row("id", c.id(), "cat_name", c.name()); }

    static Map<String, Object> productRow(Product p) {
        return row("id", p.id(), "title", p.title(), "desc", p.desc(), "price", p.price(), "url", IMG + p.picture(),
                "profileurl", IMG + merchants.get(p.merchant()).picture(), "dprice", p.dprice(), "datetime", p.datetime());
    }

    static Map<String, Object> listRow(Product p, String email) {
        Map<String, Object> r = productRow(p);
        CartRow c = rowOfProduct(email, p.id());
        Area a = sellerArea(p);
        r.put("cart_qty", c == null ? 0 : c.qty);
        r.put("post_office_name", a.name());
        r.put("city", a.district());
        r.put("pincode", a.pincode());
        return r;
    }

    static Object details(Product p) {
        if (p == null) return row("marchant", List.of(), "images", List.of(), "ids", List.of());
        Merchant m = merchants.get(p.merchant());
        List<Object> images = new ArrayList<>();
        for (int i = 0; i < p.extras().size(); i++) images.add(row("imgid", p.id() + "_" + (i + 1), "image_path", IMG + p.extras().get(i)));
        Map<String, Object> r = productRow(p);
        r.put("shipping_charge", p.shipping());
        r.put("cod", p.cod());
        r.put("merchant_id", p.merchant());
        return row("marchant", List.of(row("id", m.id(), "name", m.name(), "shop_name", m.shop())), "images", images, "ids", List.of(r));
    }

    // Cart and saved items
    static String addToCart(String email, String productId) {
        Product p = products.get(productId);
        if (p == null) return "Item Not Found";
        CartRow r = rowOfProduct(email, productId);
        if (r == null) {
            r = new CartRow();
            r.id = nextId++; r.email = key(email); r.p = p;
            cart.add(r);
        }
        r.qty++;
        r.stamp = ++stamp;
        return "Item Added To Cart";
    }

    static CartRow rowOfProduct(String email, String productId) {
        return cart.stream().filter(r -> !r.saved && r.email.equals(key(email)) && r.p.id().equals(productId)).findFirst().orElse(null);
    }

    static CartRow cartRow(String id, boolean saved) {
        return cart.stream().filter(r -> r.saved == saved && String.valueOf(r.id).equals(id)).findFirst().orElse(null);
    }

    static List<Object> cartRows(String email, boolean saved) {
        return cart.stream().filter(r -> r.saved == saved && r.email.equals(key(email))).map(r -> {
            Map<String, Object> m = row("uid", r.p.id());
            m.putAll(productRow(r.p));
            m.put("id", r.id);
            m.put("shipping_charge", r.p.shipping());
            m.put("qty", r.qty);
            m.put("cod", r.p.cod());
            return (Object) m;
        }).toList();
    }

    static String setQty(CartRow r, int qty) {
        if (r == null) return "Item Not Found";
        if (qty <= 0) return remove(r);
        r.qty = qty;
        return "Cart Updated";
    }

    static String remove(CartRow r) { return r != null && cart.remove(r) ? "Item Removed" : "Item Not Found"; }

    // Moves a row between cart and saved items, merging with a row of the same product already there.
    static String move(CartRow r, boolean toSaved) {
        if (r == null) return "Item Not Found";
        CartRow there = cart.stream().filter(o -> o.saved == toSaved && o.email.equals(r.email) && o.p == r.p).findFirst().orElse(null);
        if (there != null) { there.qty += r.qty; cart.remove(r); }
        else { r.saved = toSaved; r.stamp = ++stamp; }
        return toSaved ? "Saved For Later" : "Moved To Cart";
    }

    // Addresses
    static String saveAddress(Map<String, String> q) {
        Address a = new Address();
        a.id = nextId++;
        a.email = key(q.get("userpid"));
        a.datetime = now();
        for (String k : ADDR) a.f.put(k, str(q.get(k)));
        addresses.add(a);
        selectAddress(String.valueOf(a.id));
        return "Address Saved";
    }

    static String selectAddress(String id) {
        Address a = addresses.stream().filter(x -> String.valueOf(x.id).equals(id)).findFirst().orElse(null);
        if (a == null) return "Address Not Found";
        addresses.forEach(x -> { if (x.email.equals(a.email)) x.selected = x == a; });
        return "Address Selected";
    }

    static Map<String, Object> addressRow(Address a, String lastKey, String lastValue) {
        Map<String, Object> r = row("id", a.id, "emailid", a.email);
        r.putAll(a.f);
        r.put(lastKey, lastValue);
        return r;
    }

    // Orders
    static Order order(Map<String, String> q) {
        Order o = orders.computeIfAbsent(str(q.get("mid")), id -> { Order n = new Order(); n.id = id; n.datetime = now(); return n; });
        o.email = key(q.get("tid"));
        if (q.get("phone") != null) o.phone = q.get("phone");
        if (q.get("mtxtid") != null) o.txnid = q.get("mtxtid");
        return o;
    }

    static String saleItems(Map<String, String> q) {
        Order o = order(q);
        List<CartRow> rows = cart.stream().filter(r -> !r.saved && r.email.equals(o.email)).toList();
        if (rows.isEmpty()) return "Cart Is Empty";
        Address sel = addresses.stream().filter(a -> a.selected && a.email.equals(o.email)).findFirst().orElse(null);
        for (CartRow r : rows) {
            OrderItem i = new OrderItem();
            i.id = nextId++; i.orderId = o.id; i.email = o.email; i.p = r.p; i.qty = r.qty;
            i.dprice = r.p.dprice(); i.shipping = r.p.shipping(); i.datetime = now();
            if (sel != null) { i.addr = new Address(); i.addr.id = sel.id; i.addr.email = sel.email; i.addr.datetime = sel.datetime; i.addr.f.putAll(sel.f); }
            addStatus(i, ORDERED);
            items.add(i);
        }
        cart.removeAll(rows);
        return "Order Placed";
    }

    // A seeded order: its products go through the buyer's cart into an order, then each item is delivered.
    static void deliveredOrder(String[] f) {
        for (String id : f[5].split("\\s*,\\s*")) addToCart(f[1], id);
        Map<String, String> q = Map.of("mid", f[0], "tid", f[1]);
        order(q).mode = f[2];
        saleItems(q);
        for (OrderItem i : items) {
            if (!i.orderId.equals(f[0])) continue;
            i.datetime = f[3];
            i.statuses.get(0)[3] = f[3];
            addStatus(i, DELIVERED);
            lastStatus(i)[3] = f[4];
        }
    }

    static void addStatus(OrderItem i, String statusId) {
        i.statuses.add(new String[] {String.valueOf(nextId++), statusId, statusNames.getOrDefault(statusId, statusId), now()});
    }

    static String[] lastStatus(OrderItem i) { return i.statuses.get(i.statuses.size() - 1); }

    static OrderItem item(String id) { return items.stream().filter(i -> String.valueOf(i.id).equals(id)).findFirst().orElse(null); }

    static String closeItem(Map<String, String> q, String statusId, String done) {
        OrderItem i = item(q.get("pid"));
        if (i == null || (q.get("uid") != null && !i.email.equals(key(q.get("uid"))))) return "Order Not Found";
        if (i.btn.equals("1")) return "Order Already " + statusNames.getOrDefault(lastStatus(i)[1], "Closed");
        addStatus(i, statusId);
        i.btn = "1";
        return done;
    }

    static Object orderDetails(OrderItem i) {
        if (i == null) return row("ordersitem", List.of(), "item", List.of(), "address", List.of(), "orders", List.of(), "orderstatus", List.of());
        Order o = orders.get(i.orderId);
        return row("ordersitem", List.of(row("id", i.id, "orderid", i.orderId, "total_amt", i.dprice * i.qty + i.shipping, "qty", i.qty,
                        "dprice", i.dprice, "shipping_charge", i.shipping, "btn", i.btn)),
                "item", List.of(row("id", i.p.id(), "product_title", i.p.title(), "cover_image", IMG + i.p.picture())),
                "address", i.addr == null ? List.of() : List.of(addressRow(i.addr, "datetime", i.addr.datetime)),
                "orders", List.of(row("id", i.orderId, "paymentmode", o == null ? "" : o.mode)),
                "orderstatus", i.statuses.stream().map(s -> row("id", s[0], "name", s[2], "datetime", s[3], "statusid", s[1])).toList());
    }

    // Discover and statuses
    static Object discover(Map<String, String> q) {
        String district = area(user(q.get("email")).pincode).district();
        List<Object> rows = new ArrayList<>();
        for (Category c : categories.values()) {
            List<Product> ps = products.values().stream().filter(p -> p.cat().equals(c.id()) && sellerArea(p).district().equals(district)).toList();
            if (ps.isEmpty()) continue;
            Map<String, Object> r = row("id", c.id());
            for (int n = 0; n < 4; n++) {
                r.put("img" + (n + 1), n < ps.size() ? IMG + ps.get(n).picture() : "");
                r.put("item" + (n + 1), n < ps.size() ? ps.get(n).title() : "");
            }
            r.put("catname", c.name());
            r.put("distcode", district);
            rows.add(r);
        }
        return row("item", page(rows, offset(q), 4), "dis", List.of(row("distcode", district)));
    }

    static void post(String email, String picture, String datetime) {
        Post p = new Post();
        p.id = nextId++; p.email = key(email); p.picture = picture; p.datetime = datetime; p.pincode = user(email).pincode;
        posts.add(p);
    }

    static Map<String, Object> postRow(Post p) {
        User u = user(p.email);
        Area a = area(p.pincode);
        return row("id", p.id, "uid", p.email, "url", IMG + p.picture, "pincode", a.pincode(), "distcode", a.district(),
                "datetime", p.datetime, "stime", p.datetime.substring(11, 16),
                "etime", LocalDateTime.parse(p.datetime, DT).plusDays(1).format(DT), "name", u.name.isEmpty() ? u.email : u.name,
                "image", IMG + u.picture, "post_office_name", a.name(), "city", a.district());
    }

    // JSON: every value that is not a map or a list is written as a string.
    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ids(List<?> rows) { return row("ids", rows); }

    static String json(Object o) { StringBuilder sb = new StringBuilder(); write(sb, o); return sb.toString(); }

    static void write(StringBuilder sb, Object o) {
        if (o instanceof Map<?, ?> m) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) { sb.append(sep); quote(sb, e.getKey().toString()); sb.append(':'); write(sb, e.getValue()); sep = ","; }
            sb.append('}');
        } else if (o instanceof List<?> l) {
            sb.append('[');
            for (int i = 0; i < l.size(); i++) { if (i > 0) sb.append(','); write(sb, l.get(i)); }
            sb.append(']');
        } else quote(sb, String.valueOf(o));
    }

    static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }
}
