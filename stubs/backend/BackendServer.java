// Stand-in replacing the app's backend server (and the OSS upload endpoint) for local runs and tests.
package backend;

import com.google.gson.*;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.text.SimpleDateFormat;
import java.time.*;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.*;
import javax.imageio.ImageIO;

/**
 * In-memory server for the app's API, http/Api.kt (envelope {"status","message","result"}), payments, small HTML pages,
 * placeholder images, settlement QR codes and OSS Put/GetObject. Data: the JSON files beside this class, "{base}" = url().
 * Own HTTP/1.1 loop: the JDK HttpServer rewrites header names ("Etag"), which the OSS SDK reads exactly.
 */
public class BackendServer {
  static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
  static final Charset U8 = StandardCharsets.UTF_8;
  static final double DEFAULT_LAT = 22.531221, DEFAULT_LNG = 113.92943;
  static final String PHONE = "1\\d{10}", JSON = "application/json;charset=UTF-8", HTML = "text/html;charset=UTF-8";
  static final Map<String, String> STATUS_NAMES = map("UNPAID", "待付款", "NEW", "待确认", "CONFIRMED", "待付款",
      "PAID", "待使用", "IN_SERVICE", "服务中", "FINISHED", "已完成", "CANCELED", "已取消", "FAILURE", "已失败");
  static final Map<String, String> TYPE_NAMES = map("REFUEL", "加油", "WASH_THE_CAR", "洗车", "MAINTAIN", "保养",
      "VIP_CARD", "会员卡", "RESCUE_BATTERY", "搭电救援", "RESCUE_TIRE", "换胎救援", "RESCUE_TRAILE", "拖车救援");
  static final Map<String, String> INVITE_NAMES = map("1", "待完成", "2", "未领取", "3", "已领取");
  static final byte[] PNG = Base64.getDecoder().decode(
      "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

  /** Test hook: while true, GET /ali-oss/token answers status 500, so OSS uploads fail. */
  public volatile boolean ossTokenRefused;
  /** Lifetimes of tokens issued from now on (tests may shorten them). */
  public volatile long accessTokenTtlMs = 2 * 3600_000L, refreshTokenTtlMs = 30 * 86400_000L;

  private final ServerSocket socket;
  private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "backend-stand-in"); t.setDaemon(true); return t; });
  private final String base;
  private final JsonObject cars, home, refuel, maintain, rescue, vip, recommend, content;
  private final Map<String, Route> routes = new HashMap<>();
  private final Map<String, Sku> skus = new LinkedHashMap<>();
  private final SecureRandom rnd = new SecureRandom();
  private final Map<Long, Member> members = new HashMap<>();
  private final Map<String, Long> phones = new HashMap<>();
  private final Map<String, Sms> smsTickets = new HashMap<>();
  private final Map<String, String> lastCodes = new HashMap<>(), prepays = new HashMap<>();
  private final Map<String, Tok> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
  private final Map<String, Order> orders = new LinkedHashMap<>();
  private final Map<String, Integer> stationOrders = new HashMap<>();
  private final Map<String, Sts> stsKeys = new HashMap<>();
  private final Map<String, Obj> objects = new HashMap<>();
  private long nextMemberId = 1, nextCarId = 1, nextInviteId = 1, orderSeq;

  interface Route { Object run(Req r) throws Exception; }

  static final class ApiError extends RuntimeException {
    final int status;
    ApiError(int status, String message) { super(message); this.status = status; }
  }

  static final class Req {
    String method, path; Map<String, String> query = new HashMap<>(), headers; byte[] raw; JsonObject body;
    String q(String k) { String v = query.get(k); return v == null || v.trim().isEmpty() ? null : v.trim(); }
    String h(String k) { return headers.get(k); }
  }

  static final class Resp {
    final int code; final String type; final byte[] body; final Map<String, String> headers = new LinkedHashMap<>();
    Resp(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
  }

  static final class Member {
    long id, vipExpiry; String phone; int gifts; boolean bindGiftGiven;
    List<Map<String, Object>> cars = new ArrayList<>(), invites = new ArrayList<>();
  }

  static final class Order {
    String no, type, title, sku, status, payMethod, channel, settleCode, storeId; long memberId, created;
    BigDecimal amount; boolean vipPrice; Map<String, Object> rescueItem, refuel; List<Map<String, Object>> fees = new ArrayList<>();
  }

  static final class Sku { String sku, type, name, note, icon; BigDecimal price, vipPrice; int months; JsonObject data; }
  static final class Sms { String phone, code; long expires; int tries; }
  static final class Tok { long memberId, expires; }
  static final class Sts { String prefix, token; long expires; }
  static final class Obj { byte[] data; String type; }

  // ---- lifecycle and test hooks

  private BackendServer(int port) throws IOException {
    socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    try {
      base = "http://127.0.0.1:" + socket.getLocalPort() + "/";
      cars = load("cars"); home = load("home"); refuel = load("refuel"); maintain = load("maintain");
      rescue = load("rescue"); vip = load("vip"); recommend = load("recommend"); content = load("content");
    } catch (RuntimeException e) { socket.close(); throw e; }
    for (JsonElement e : vip.getAsJsonArray("cards")) addSku(e, "VIP_CARD", "marketPrice");
    for (JsonElement e : maintain.getAsJsonArray("cards")) addSku(e, s(e, "orderType"), "price");
    for (JsonElement e : rescue.getAsJsonArray("items")) addSku(e, "RESCUE_" + s(e, "type"), "price");
    routes();
    pool.execute(this::acceptLoop);
  }

  /** Starts a server on 127.0.0.1; port 0 picks a free port. */
  public static BackendServer start(int port) {
    try { return new BackendServer(port); } catch (IOException e) { throw new UncheckedIOException(e); }
  }

  /** "http://127.0.0.1:PORT/" */
  public String url() { return base; }

  public void stop() {
    try { socket.close(); } catch (IOException ignored) { }
    pool.shutdownNow();
  }

  /** Test hook: sets an order's stored status: UNPAID, NEW, CONFIRMED, PAID, IN_SERVICE, FINISHED, CANCELED or FAILURE. */
  public synchronized void setOrderStatus(String orderNo, String status) {
    if (!orders.containsKey(orderNo) || !STATUS_NAMES.containsKey(status)) throw new IllegalArgumentException(orderNo + " " + status);
    orders.get(orderNo).status = status;
  }

  /** Test hook: an order's stored status, or null for an unknown order. */
  public synchronized String orderStatus(String orderNo) { Order o = orders.get(orderNo); return o == null ? null : o.status; }

  /** Test hook: an order's settlement code, or null for an unknown order. */
  public synchronized String settleCode(String orderNo) { Order o = orders.get(orderNo); return o == null ? null : o.settleCode; }

  /** Test hook: the last SMS code issued for a phone, or null. */
  public synchronized String lastSmsCode(String phone) { return lastCodes.get(phone); }

  /** Test hook: the bytes stored under an OSS object key (without bucket), or null. */
  public synchronized byte[] ossObject(String key) { Obj o = objects.get(key); return o == null ? null : o.data.clone(); }

  public static void main(String[] args) throws InterruptedException {
    BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
    System.out.println("Backend stand-in listening on " + s.url());
    Thread.currentThread().join();
  }

  private JsonObject load(String name) {
    try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name + ".json")) {
      if (in == null) throw new IllegalStateException("missing resource /backend/" + name + ".json");
      return JsonParser.parseString(new String(in.readAllBytes(), U8).replace("{base}", base)).getAsJsonObject();
    } catch (IOException e) { throw new UncheckedIOException(e); }
  }

  private void addSku(JsonElement d, String type, String priceKey) {
    Sku k = new Sku();
    k.sku = s(d, "skuNo"); k.type = type; k.name = s(d, "name"); k.note = s(d, "note"); k.icon = s(d, "icon");
    k.data = d.getAsJsonObject(); k.price = new BigDecimal(s(d, priceKey)); k.vipPrice = new BigDecimal(s(d, "marketPrice"));
    k.months = k.data.has("effectivityMonths") ? Integer.parseInt(s(d, "effectivityMonths")) : 0;
    skus.put(k.sku, k);
  }

  private void on(String route, Route r) { routes.put(route, r); }

  private void routes() {
    on("POST /captcha/sms/send", this::smsSend);
    on("POST /auth/login", this::login);
    on("POST /auth/refresh", this::refresh);
    on("GET /member/profile", r -> profile(me(r)));
    on("PUT /member/chang-phone/by-phone", this::changePhoneBySms);
    on("PUT /member/chang-phone/by-engine-number", this::changePhoneByEngine);
    on("GET /car/brands", r -> brands());
    on("GET /car/brand/models", this::brandModels);
    on("POST /car/add", this::addCar);
    on("DELETE /car/del", this::delCar);
    on("GET /agreements", r -> map("agreements", content.get("agreements")));
    on("GET /copyright", r -> content.get("copyright"));
    on("GET /home/banners", r -> home.get("banners"));
    on("GET /home/app-tops", r -> home.get("appTops"));
    on("GET /home/modules", this::homeModules);
    on("GET /home/news-home", r -> map("url", base + "page/" + s(content, "newsPage")));
    on("GET /vip-card/list", this::vipCards);
    on("POST /order/create", this::createOrder);
    on("GET /order/list", this::orderList);
    on("GET /order/get", r -> orderDetails(myOrder(me(r), r.q("orderNo")), here(r)));
    on("DELETE /order/cancel", this::cancelOrder);
    on("GET /order/settle/qr-code", this::settleQr);
    on("GET /maintain/card", this::maintainCard);
    on("GET /maintain/store", this::maintainStores);
    on("GET /refuel/banners", r -> refuel.get("banners"));
    on("GET /refuel/models", r -> energyModels());
    on("GET /refuel/brands", r -> refuel.get("brands"));
    on("GET /refuel/refuel-station", this::stations);
    on("GET /refuel/refuel-station/detail", this::stationDetail);
    on("POST /refuel/refuel/add", this::addRefuel);
    on("GET /rescue/banners", r -> rescue.get("banners"));
    on("GET /rescue/items", this::rescueItems);
    on("POST /rescue/battery/add", r -> addRescue(r, "BATTERY"));
    on("POST /rescue/tire/add", r -> addRescue(r, "TIRE"));
    on("POST /rescue/trailer/add", r -> addRescue(r, "TRAILE"));
    on("POST /rescue/order/status", this::rescueStatus);
    on("GET /rescue/order/status", this::rescueStatus);
    on("GET /recommend/activity", this::activity);
    on("GET /recommend/recommend-item", this::invites);
    on("POST /recommend/receive-prize", this::receivePrize);
    on("GET /ali-oss/token", this::stsToken);
    on("POST /pay/alipay/create", this::alipayCreate);
    on("POST /pay/wechat/create", this::wechatCreate);
    on("POST /pay/notify", this::payNotify);
  }

  // ---- HTTP/1.1

  private void acceptLoop() {
    while (!socket.isClosed()) {
      try { Socket s = socket.accept(); pool.execute(() -> serve(s)); } catch (IOException ignored) { }
    }
  }

  /** One request per connection ("Connection: close"). */
  private void serve(Socket s) {
    try (s; InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
      s.setSoTimeout(30_000);
      String[] rl = String.valueOf(readLine(in)).split(" ");
      Map<String, String> h = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
      for (String l; (l = readLine(in)) != null && !l.isEmpty(); ) if (l.indexOf(':') > 0) h.put(l.split(":")[0].trim(), l.substring(l.indexOf(':') + 1).trim());
      if (rl.length != 3) return;
      if ("100-continue".equalsIgnoreCase(h.get("Expect"))) out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(U8));
      byte[] body = "chunked".equalsIgnoreCase(h.get("Transfer-Encoding")) ? chunked(in) : in.readNBytes(Integer.parseInt(h.getOrDefault("Content-Length", "0")));
      Resp r;
      try { r = handle(rl[0], rl[1], h, body); } catch (RuntimeException e) { r = new Resp(400, "text/plain", new byte[0]); }
      if (r.type != null) r.headers.put("Content-Type", r.type);
      r.headers.put("Content-Length", String.valueOf(r.body.length));
      StringBuilder sb = new StringBuilder("HTTP/1.1 " + r.code + (r.code == 200 ? " OK" : " Error") + "\r\nConnection: close\r\n");
      r.headers.forEach((k, v) -> sb.append(k).append(": ").append(v).append("\r\n"));
      out.write(sb.append("\r\n").toString().getBytes(U8));
      if (!rl[0].equals("HEAD")) out.write(r.body);
    } catch (IOException | RuntimeException ignored) { }
  }

  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    for (int c; (c = in.read()) != '\n'; ) {
      if (c < 0) return b.size() == 0 ? null : b.toString(U8);
      if (c != '\r') b.write(c);
    }
    return b.toString(U8);
  }

  private static byte[] chunked(InputStream in) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) b.write(in.readNBytes(n));
    for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) { } // trailers
    return b.toByteArray();
  }

  private Resp handle(String method, String target, Map<String, String> headers, byte[] raw) {
    Req r = new Req();
    r.method = method; r.headers = headers; r.raw = raw;
    int qi = target.indexOf('?');
    r.path = dec((qi < 0 ? target : target.substring(0, qi)).replace("+", "%2B"));
    if (qi >= 0) for (String p : target.substring(qi + 1).split("&")) {
      int i = p.indexOf('=');
      if (!p.isEmpty()) r.query.put(dec(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : dec(p.substring(i + 1)));
    }
    Route route = routes.get(method + " " + r.path);
    if (route != null) return api(route, r);
    boolean get = method.equals("GET");
    if (get && r.path.startsWith("/page/")) return page(r.path.substring(6));
    if (get && r.path.matches("/img/qr-\\d+\\.png")) return new Resp(200, "image/png", qrPng(r.path.replaceAll("\\D", "")));
    if (get && r.path.startsWith("/img/")) return new Resp(200, "image/png", PNG);
    if (get && r.path.equals("/h5/refuel")) return refuelPage(r);
    return get || method.equals("PUT") || method.equals("HEAD") ? oss(r) : notFound();
  }

  /** A settlement code as a QR code, 180 px square, black on white. */
  private static byte[] qrPng(String code) {
    try {
      BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 180, 180);
      BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
      for (int y = 0; y < m.getHeight(); y++) for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(img, "png", out);
      return out.toByteArray();
    } catch (WriterException | IOException e) { throw new IllegalStateException(e); }
  }

  private Resp api(Route route, Req r) {
    Map<String, Object> env = new LinkedHashMap<>();
    try {
      Object result;
      synchronized (this) { r.body = parseBody(r.raw); result = route.run(r); }
      env.put("status", 200); env.put("message", "success"); env.put("result", result);
    } catch (ApiError e) {
      env.put("status", e.status); env.put("message", e.getMessage());
    } catch (Exception e) {
      e.printStackTrace();
      env.put("status", 500); env.put("message", "服务器繁忙，请稍后再试");
    }
    return new Resp(200, JSON, GSON.toJson(env).getBytes(U8));
  }

  private static JsonObject parseBody(byte[] raw) {
    JsonElement e;
    try { e = raw.length == 0 ? JsonNull.INSTANCE : JsonParser.parseString(new String(raw, U8)); }
    catch (JsonParseException ex) { throw bad("请求参数格式不正确"); }
    if (!e.isJsonNull() && !e.isJsonObject()) throw bad("请求参数格式不正确");
    return e.isJsonNull() ? new JsonObject() : e.getAsJsonObject();
  }

  private static Resp notFound() { return new Resp(404, JSON, "{\"status\":404,\"message\":\"接口不存在\"}".getBytes(U8)); }

  private Resp page(String name) {
    JsonObject p = content.getAsJsonObject("pages").getAsJsonObject(name);
    return p == null ? notFound() : new Resp(200, HTML, html(s(p, "title"), s(p, "body")));
  }

  private static byte[] html(String title, String body) {
    return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
        + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes(U8);
  }

  // ---- accounts

  private Object smsSend(Req r) {
    Sms s = new Sms();
    s.phone = phone(r.body, "phone"); s.code = String.format("%06d", rnd.nextInt(1_000_000)); s.expires = now() + 300_000;
    String ticket = hex(16);
    smsTickets.put(ticket, s);
    lastCodes.put(s.phone, s.code);
    return map("code", s.code, "ticket", ticket);
  }

  /** Checks the code of a ticket issued for one of the allowed phones, and consumes the ticket. */
  private void checkSms(String ticket, String code, String... allowed) {
    String t = ticket == null ? "" : ticket.trim();
    Sms s = smsTickets.get(t);
    if (s == null) throw bad("验证码已失效，请重新获取");
    if (s.expires <= now()) { smsTickets.remove(t); throw bad("验证码已过期，请重新获取"); }
    if (!Arrays.asList(allowed).contains(s.phone) || !s.code.equals(code)) {
      if (++s.tries >= 5) smsTickets.remove(t);
      throw bad("验证码错误");
    }
    smsTickets.remove(t);
  }

  private Object login(Req r) {
    String phone = phone(r.body, "phone"), code = need(r.body, "captcha", "请输入验证码");
    checkSms(r.h("sms-ticket"), code, phone);
    Long id = phones.get(phone);
    return issueTokens(id == null ? newMember(phone) : members.get(id));
  }

  private Member newMember(String phone) {
    Member m = new Member();
    m.id = nextMemberId++; m.phone = phone;
    for (JsonElement e : recommend.getAsJsonArray("invites")) {
      String p = s(e, "phone"), st = s(e, "status");
      m.invites.add(map("id", (int) nextInviteId++, "joinTime", now() - e.getAsJsonObject().get("daysAgo").getAsLong() * 86400_000L,
          "phone", p.substring(0, 3) + "****" + p.substring(7), "profilePhoto", base + "img/avatar-" + p.substring(7) + ".png",
          "status", st, "statusName", INVITE_NAMES.get(st)));
    }
    members.put(m.id, m); phones.put(phone, m.id);
    return m;
  }

  private Object issueTokens(Member m) {
    Tok a = new Tok(), f = new Tok();
    a.memberId = f.memberId = m.id; a.expires = now() + accessTokenTtlMs; f.expires = now() + refreshTokenTtlMs;
    String at = hex(24), rt = hex(24);
    accessTokens.put(at, a); refreshTokens.put(rt, f);
    return map("token", map("token", at, "expiresTime", a.expires), "refreshToken", map("token", rt, "expiresTime", f.expires));
  }

  private Object refresh(Req r) {
    Tok f = r.q("refreshToken") == null ? null : refreshTokens.get(r.q("refreshToken"));
    // Not 401: the app answers a 401 by refreshing again, which would loop.
    if (f == null || f.expires <= now()) throw new ApiError(403, "登录已失效，请重新登录");
    f.expires = Math.min(f.expires, now() + 60_000); // a used refresh token lasts one more minute (parallel refreshes)
    return issueTokens(members.get(f.memberId));
  }

  private Member optMe(Req r) {
    String t = r.h("Authorization");
    Tok a = t == null ? null : accessTokens.get(t.trim().replaceFirst("^Bearer ", ""));
    return a == null || a.expires <= now() ? null : members.get(a.memberId);
  }

  private Member me(Req r) {
    Member m = optMe(r);
    if (m != null) return m;
    String t = r.h("Authorization");
    throw new ApiError(401, t == null || t.trim().isEmpty() ? "请先登录" : "登录已过期，请重新登录");
  }

  private boolean isVip(Member m) { return m != null && m.vipExpiry > now(); }

  private Object profile(Member m) {
    List<Object> list = new ArrayList<>();
    for (Map<String, Object> c : m.cars) {
      Map<String, Object> out = new LinkedHashMap<>(c);
      LocalDate today = LocalDate.now(), next = LocalDate.parse((String) c.get("registrationDate")).withYear(today.getYear());
      out.put("annualInspectDay", ChronoUnit.DAYS.between(today, next.isBefore(today) ? next.plusYears(1) : next)); // yearly inspection
      list.add(out);
    }
    return map("cars", list, "givingRefuelCount", m.gifts, "licensePlate", m.cars.isEmpty() ? null : m.cars.get(0).get("licensePlate"),
        "phone", m.phone, "vip", isVip(m), "vipExpiryDate", m.vipExpiry > 0 ? m.vipExpiry : null);
  }

  private Object changePhoneBySms(Req r) {
    Member m = me(r);
    String np = phone(r.body, "phone"), old = need(r.body, "oldPhone", "请输入原手机号码"), code = need(r.body, "captcha", "请输入验证码");
    checkNewPhone(m, old, np);
    checkSms(r.h("sms-ticket"), code, old, np);
    return setPhone(m, np);
  }

  private Object changePhoneByEngine(Req r) {
    Member m = me(r);
    String np = phone(r.body, "phone"), old = need(r.body, "oldPhone", "请输入原手机号码");
    String engine = need(r.body, "engineNumber", "请输入发动机号");
    if (m.cars.isEmpty()) throw bad("您还未绑定车辆，无法通过发动机号验证");
    if (m.cars.stream().noneMatch(c -> engine.equalsIgnoreCase((String) c.get("engineNumber")))) throw bad("发动机号不正确");
    checkNewPhone(m, old, np);
    return setPhone(m, np);
  }

  private void checkNewPhone(Member m, String old, String np) {
    if (!old.equals(m.phone)) throw bad("原手机号码不正确");
    if (np.equals(m.phone)) throw bad("新手机号码不能与原手机号码相同");
    if (phones.containsKey(np)) throw bad("该手机号码已注册");
  }

  private Object setPhone(Member m, String np) { phones.remove(m.phone); m.phone = np; phones.put(np, m.id); return null; }

  // ---- cars

  private Object brands() {
    Map<String, List<Object>> groups = new TreeMap<>();
    for (JsonElement e : cars.getAsJsonArray("brands"))
      groups.computeIfAbsent(s(e, "letter"), k -> new ArrayList<>()).add(map("brandId", e.getAsJsonObject().get("brandId"),
          "iconUrl", s(e, "iconUrl"), "name", s(e, "name")));
    List<Object> out = new ArrayList<>();
    groups.forEach((letter, list) -> out.add(map("title", letter, "data", list)));
    return out;
  }

  private Object brandModels(Req r) {
    Long id = qlong(r, "brandId");
    List<Object> out = new ArrayList<>();
    for (JsonElement e : cars.getAsJsonArray("brands")) {
      if (id != null && !String.valueOf(id).equals(s(e, "brandId"))) continue;
      for (JsonElement mdl : e.getAsJsonObject().getAsJsonArray("models")) {
        JsonObject o = mdl.getAsJsonObject().deepCopy();
        if (!o.has("iconUrl")) o.addProperty("iconUrl", s(e, "iconUrl"));
        out.add(o);
      }
    }
    if (id != null && out.isEmpty()) throw bad("品牌不存在");
    return out;
  }

  private Object addCar(Req r) {
    Member m = me(r);
    String[] fields = {"vin", "请输入车辆识别码", "carType", "请输入车辆类型", "engineNumber", "请输入发动机号", "carOwner",
        "请输入车辆所有人姓名", "licensePlate", "请输入车牌号码", "registrationDate", "请输入注册日期", "brand", "请输入车辆品牌"};
    Map<String, Object> car = new LinkedHashMap<>();
    for (int i = 0; i < fields.length; i += 2) car.put(fields[i], need(r.body, fields[i], fields[i + 1]));
    String vin = ((String) car.get("vin")).toUpperCase(), plate = ((String) car.get("licensePlate")).toUpperCase();
    if (!vin.matches("[A-Z0-9]{17}")) throw bad("车辆识别码应为17位字母或数字");
    if (!plate.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9\\u4e00-\\u9fa5]{5,6}")) throw bad("车牌号码格式不正确");
    LocalDate date;
    try { date = LocalDate.parse((String) car.get("registrationDate")); } catch (DateTimeException e) { throw bad("注册日期格式不正确"); }
    if (date.isAfter(LocalDate.now())) throw bad("注册日期不能晚于今天");
    if (!m.cars.isEmpty()) throw bad("您已绑定车辆，请先解绑");
    for (Member o : members.values())
      for (Map<String, Object> c : o.cars)
        if (vin.equals(c.get("vin")) || plate.equals(c.get("licensePlate"))) throw bad("该车辆已被其他用户绑定");
    car.put("vin", vin); car.put("licensePlate", plate); car.put("carId", (int) nextCarId++);
    m.cars.add(car);
    if (!m.bindGiftGiven) { m.bindGiftGiven = true; m.gifts += content.get("bindCarRefuelGift").getAsInt(); }
    return null;
  }

  private Object delCar(Req r) {
    Member m = me(r);
    if (!m.cars.removeIf(c -> String.valueOf(c.get("carId")).equals(r.q("carId")))) throw bad("车辆不存在");
    m.gifts = 0; // the app warns that free refuels are lost on unbinding
    return null;
  }

  // ---- home, vip, referral

  private Object homeModules(Req r) {
    boolean vipNow = isVip(optMe(r));
    double[] at = here(r);
    List<Object> out = new ArrayList<>();
    for (JsonElement e : home.getAsJsonArray("modules")) {
      String kind = s(e, "productKind");
      int size = e.getAsJsonObject().get("size").getAsInt();
      List<Object> items = new ArrayList<>();
      if (kind.equals("100")) {
        for (Map<String, Object> st : stationBeans(at, null, null, null, 2))
          if (items.size() < size) items.add(map("distance", String.valueOf(st.get("distance")), "id", st.get("id"),
              "location", st.get("location"), "marketPrice", String.valueOf(st.get("marketPrice")), "name", st.get("name"),
              "price", String.valueOf(st.get("price")), "vip", vipNow, "icon", base + "img/station-" + st.get("id") + ".png"));
      } else for (Sku k : skus.values()) {
        boolean resc = k.type.startsWith("RESCUE_");
        if (items.size() >= size || (kind.equals("300") ? !resc : !k.type.equals("MAINTAIN"))) continue;
        Map<String, Object> store = nearestStore(at, resc ? null : k.sku); // rescue comes from the nearest partner store
        items.add(map("distance", store == null ? "0" : String.valueOf(store.get("distance")), "id", k.sku,
            "location", store == null ? null : store.get("location"), "marketPrice", money(k.vipPrice), "name", k.name,
            "note", k.note, "phone", store == null ? null : store.get("phone"), "price", money(k.price),
            "rescueType", resc ? s(k.data, "type") : null, "skuNo", k.sku, "vip", vipNow, "icon", k.icon));
      }
      out.add(map("items", items, "productKind", kind, "slogan", s(e, "slogan"), "subTitle", s(e, "subTitle")));
    }
    return out;
  }

  private Object vipCards(Req r) {
    Member m = optMe(r);
    List<Object> out = new ArrayList<>();
    for (JsonElement e : vip.getAsJsonArray("cards")) {
      JsonObject o = e.getAsJsonObject().deepCopy();
      o.addProperty("newbie", (m == null || m.vipExpiry == 0) && o.has("newbiePrice")); // never been a member
      out.add(o);
    }
    return out;
  }

  /** Test hook: while true, GET /recommend/activity answers without a url (no activity running). */
  public volatile boolean activityUrlMissing;

  private Object activity(Req r) {
    Member m = optMe(r);
    JsonObject o = recommend.getAsJsonObject("activity").deepCopy();
    o.addProperty("bindCart", m != null && !m.cars.isEmpty());
    if (activityUrlMissing) o.remove("url");
    return o;
  }

  private Object invites(Req r) {
    Member m = me(r);
    Long status = qlong(r, "status");
    if (status != null && (status < 0 || status > 3)) throw bad("状态参数不正确");
    List<Map<String, Object>> list = new ArrayList<>();
    for (Map<String, Object> i : m.invites)
      if (status == null || status == 0 || String.valueOf(status).equals(i.get("status"))) list.add(i);
    list.sort(Comparator.comparing(i -> -(Long) i.get("joinTime")));
    int[] p = paging(r);
    return slice(list, p[0], p[1]);
  }

  private Object receivePrize(Req r) {
    Member m = me(r);
    String id = need(r.body, "id", "请选择领取记录");
    for (Map<String, Object> i : m.invites) {
      if (!String.valueOf(i.get("id")).equals(id)) continue;
      if ("1".equals(i.get("status"))) throw bad("好友尚未完成邀请任务，暂不能领取");
      if ("3".equals(i.get("status"))) throw bad("奖励已领取");
      i.put("status", "3"); i.put("statusName", INVITE_NAMES.get("3"));
      m.gifts += recommend.get("rewardRefuelCount").getAsInt();
      return null;
    }
    throw bad("邀请记录不存在");
  }

  // ---- refuel

  private Object energyModels() {
    Map<String, List<Object>> groups = new LinkedHashMap<>();
    for (JsonElement e : refuel.getAsJsonArray("energyModels")) {
      JsonObject o = e.getAsJsonObject().deepCopy();
      o.add("energyModelId", o.get("id"));
      groups.computeIfAbsent(s(e, "energyType"), k -> new ArrayList<>()).add(o);
    }
    List<Object> out = new ArrayList<>();
    groups.forEach((type, list) -> out.add(map("energyModels", list, "energyType", type)));
    return out;
  }

  private JsonObject find(JsonObject data, String array, String key, String value) {
    for (JsonElement e : data.getAsJsonArray(array)) if (value != null && value.equals(s(e, key))) return e.getAsJsonObject();
    return null;
  }

  private JsonObject fuel(JsonObject st, String energyModelId) {
    return energyModelId == null ? st.getAsJsonArray("fuels").get(0).getAsJsonObject() : find(st, "fuels", "energyModelId", energyModelId);
  }

  /** Stations matching the filters as OilingStationBean maps, sorted by sortType: 1 综合, 2 距离, 3 价格, 4 人气. */
  private List<Map<String, Object>> stationBeans(double[] at, String energyModelId, String brandId, String keyword, long sort) {
    List<Map<String, Object>> out = new ArrayList<>();
    Map<Object, Double> score = new IdentityHashMap<>();
    for (JsonElement e : refuel.getAsJsonArray("stations")) {
      JsonObject st = e.getAsJsonObject(), loc = st.getAsJsonObject("location"), f = fuel(st, energyModelId);
      if (f == null || (brandId != null && !brandId.equals(s(st, "refuelBrandId")))) continue;
      if (keyword != null && !s(st, "name").contains(keyword) && !s(loc, "location").contains(keyword)) continue;
      double dist = distance(at, loc), pop = st.get("popularity").getAsDouble() + stationOrders.getOrDefault(s(st, "id"), 0);
      Map<String, Object> b = map("distance", dist, "id", s(st, "id"), "location", loc, "marketPrice", f.get("marketPrice"),
          "name", s(st, "name"), "price", f.get("price"), "productKind", 100, "stationPrice", f.get("stationPrice"));
      score.put(b, sort == 3 ? f.get("marketPrice").getAsDouble() : sort == 2 ? dist : sort == 4 ? -pop : -pop / (1 + dist));
      out.add(b);
    }
    out.sort(Comparator.comparing(score::get));
    return out;
  }

  private Object stations(Req r) {
    Long sort = qlong(r, "sortType"), model = qlong(r, "energyModelId"), brand = qlong(r, "refuelBrandId");
    if (sort != null && (sort < 1 || sort > 4)) throw bad("排序方式不正确");
    int[] p = paging(r);
    return page(stationBeans(here(r), model == null ? null : model.toString(), brand == null ? null : brand.toString(),
        r.q("keyword"), sort == null ? 1 : sort), p[0], p[1]);
  }

  private Object stationDetail(Req r) {
    JsonObject st = find(refuel, "stations", "id", r.q("refuelStationId"));
    if (st == null) throw bad("油站不存在");
    List<Object> models = new ArrayList<>(), guns = new ArrayList<>();
    for (JsonElement f : st.getAsJsonArray("fuels")) {
      JsonObject em = find(refuel, "energyModels", "id", s(f, "energyModelId"));
      BigDecimal mp = new BigDecimal(s(f, "marketPrice")), sp = new BigDecimal(s(f, "stationPrice"));
      models.add(map("energyType", s(em, "energyType"), "id", em.get("id"), "name", s(em, "name"), "energyModelId", em.get("id"),
          "marketPrice", mp, "price", new BigDecimal(s(f, "price")), "slogan", s(em, "slogan"), "stationPrice", sp,
          "discount", mp.multiply(BigDecimal.TEN).divide(sp, 1, RoundingMode.HALF_UP).doubleValue()));
    }
    for (JsonElement g : st.getAsJsonArray("guns"))
      guns.add(map("energyModelId", g.getAsJsonObject().get("energyModelId"), "id", g.getAsJsonObject().get("id"), "name", s(g, "name"),
          "energyModelName", s(find(refuel, "energyModels", "id", s(g, "energyModelId")), "name")));
    return map("distance", distance(here(r), st.getAsJsonObject("location")), "energyModels", models, "greaseGunVos", guns,
        "id", st.get("id"), "location", st.get("location"), "name", s(st, "name"));
  }

  private Object addRefuel(Req r) {
    Member m = me(r);
    JsonObject st = find(refuel, "stations", "id", need(r.body, "refuelStationId", "请选择油站"));
    if (st == null) throw bad("油站不存在");
    JsonObject gun = find(st, "guns", "id", need(r.body, "greaseGunId", "请选择加油枪"));
    if (gun == null) throw bad("该油站没有此油枪");
    String fuelName = s(find(refuel, "energyModels", "id", s(gun, "energyModelId")), "name");
    Order o = newOrder(m, "REFUEL", s(st, "name") + " " + fuelName, null, BigDecimal.ZERO, "UNPAID");
    o.vipPrice = isVip(m);
    o.refuel = map("fuel", fuel(st, s(gun, "energyModelId")), "gun", s(gun, "name") + "（" + fuelName + "）");
    if (s(r.body, "amount") != null) setRefuelAmount(o, amount(s(r.body, "amount")));
    stationOrders.merge(s(st, "id"), 1, Integer::sum);
    return map("url", base + "h5/refuel?orderNo=" + o.no, "orderNo", o.no);
  }

  /** amount is the pump amount at the station price; the payable part is scaled to the member or non-member price. */
  private static void setRefuelAmount(Order o, BigDecimal amount) {
    if (amount.signum() <= 0 || amount.compareTo(BigDecimal.valueOf(10000)) > 0) throw bad("加油金额不正确");
    JsonObject f = (JsonObject) o.refuel.get("fuel");
    o.amount = amount.multiply(new BigDecimal(s(f, o.vipPrice ? "marketPrice" : "price"))).divide(new BigDecimal(s(f, "stationPrice")), 2, RoundingMode.HALF_UP);
    o.refuel.put("refuelAmount", money(amount)); o.refuel.put("discountsAmount", money(amount.subtract(o.amount)));
  }

  /** The page the app opens after /refuel/refuel/add: shows the order and takes the pump amount (?amount=). */
  private synchronized Resp refuelPage(Req r) {
    Order o = orders.get(r.q("orderNo"));
    if (o == null || !o.type.equals("REFUEL")) return notFound();
    String msg = "";
    if (r.q("amount") != null) try {
      if (!o.status.equals("UNPAID")) throw bad("订单状态不允许修改金额");
      setRefuelAmount(o, amount(r.q("amount")));
    } catch (ApiError e) { msg = "<p>" + e.getMessage() + "</p>"; }
    return new Resp(200, HTML, html(o.title, msg + "<p>" + o.no + " " + o.refuel.get("gun") + " " + STATUS_NAMES.get(o.status) + "</p><p>加油金额："
        + o.refuel.getOrDefault("refuelAmount", "-") + " 应付：" + money(o.amount) + "</p><form><input type=\"hidden\" name=\"orderNo\" value=\""
        + o.no + "\"><input name=\"amount\" type=\"number\" step=\"0.01\"><button>确认金额</button></form>"));
  }

  // ---- maintenance

  private Object maintainCard(Req r) {
    Sku k = skus.get(r.q("skuNo") == null ? "M001" : r.q("skuNo"));
    if (k == null || !k.type.matches("MAINTAIN|WASH_THE_CAR")) throw bad("商品不存在");
    return map("inform", s(k.data, "inform"), "marketPrice", k.vipPrice, "name", k.name, "price", k.price, "skuNo", k.sku,
        "vip", isVip(optMe(r)));
  }

  /** Stores offering the sku (any store for null) as Store maps, nearest first. */
  private List<Map<String, Object>> storeBeans(double[] at, String sku) {
    List<Map<String, Object>> out = new ArrayList<>();
    for (JsonElement e : maintain.getAsJsonArray("stores")) {
      JsonObject st = e.getAsJsonObject(), loc = st.getAsJsonObject("location");
      if (sku == null || st.getAsJsonArray("skus").contains(new JsonPrimitive(sku)))
        out.add(map("distance", distance(at, loc), "id", st.get("id").getAsLong(), "location", loc, "name", s(st, "name"), "phone", s(st, "phone")));
    }
    out.sort(Comparator.comparing(b -> (Double) b.get("distance")));
    return out;
  }

  private Map<String, Object> nearestStore(double[] at, String sku) {
    List<Map<String, Object>> l = storeBeans(at, sku);
    return l.isEmpty() ? null : l.get(0);
  }

  private Map<String, Object> storeById(double[] at, String id, String sku) {
    for (Map<String, Object> b : storeBeans(at, sku)) if (String.valueOf(b.get("id")).equals(id)) return b;
    return null;
  }

  private Object maintainStores(Req r) {
    String sku = r.q("skuNo"), sort = r.q("sortType") == null ? "1" : r.q("sortType");
    if (sku != null && !skus.containsKey(sku)) throw bad("商品不存在");
    if (!sort.matches("[12]")) throw bad("排序方式不正确");
    List<Map<String, Object>> list = storeBeans(here(r), sku);
    list.removeIf(b -> {
      for (String k : new String[]{"province", "city", "district"}) {
        String want = r.q(k), have = s((JsonObject) b.get("location"), k);
        if (want != null && !have.startsWith(want) && !want.startsWith(have)) return true; // "深圳" matches "深圳市"
      }
      return false;
    });
    if (sort.equals("2")) Collections.shuffle(list, new Random(String.valueOf(r.h("x-device-id")).hashCode())); // stable per device
    int[] p = paging(r);
    return page(list, p[0], p[1]);
  }

  // ---- rescue

  private Object rescueItems(Req r) {
    boolean v = isVip(optMe(r));
    List<Object> out = new ArrayList<>();
    for (JsonElement e : rescue.getAsJsonArray("items"))
      out.add(map("marketPrice", s(e, "marketPrice"), "name", s(e, "name"), "note", s(e, "note"), "price", s(e, "price"),
          "skuNo", s(e, "skuNo"), "type", s(e, "type"), "vip", v));
    return out;
  }

  private Object addRescue(Req r, String type) {
    Member m = me(r);
    JsonObject b = r.body;
    int images = b.has("images") && b.get("images").isJsonArray() ? b.getAsJsonArray("images").size() : 0;
    if (images == 0) throw bad("请上传照片");
    if (images > 4) throw bad("最多上传4张照片");
    String plate = need(b, "licensePlate", "请输入车牌号").toUpperCase();
    need(b, "name", "请输入用户名");
    if (!need(b, "phone", "请输入手机号").matches(PHONE)) throw bad("请输入正确的手机号码");
    Sku k = skus.get(need(b, "skuNo", "请选择救援项目"));
    if (k == null || !k.type.equals("RESCUE_" + type)) throw bad("救援项目不存在");
    boolean trailer = type.equals("TRAILE");
    if (trailer) intField(b, "wheelType", 1, "请输入驱动方式");
    int floor = trailer ? intField(b, "undergroundFloor", 0, "请输入位置情况") : 0;
    int notTurn = trailer ? intField(b, "wheelsNotTurnType", 1, "请输入轮胎情况") : 1;
    JsonObject start = location(b, trailer ? "start" : "location", "请选择服务起点"), end = trailer ? location(b, "end", "请选择服务终点") : null;
    BigDecimal fee = isVip(m) ? k.vipPrice : k.price, total = fee;
    Order o = newOrder(m, k.type, k.name, k.sku, fee, "NEW"); // waits for a dispatcher (none here: see setOrderStatus)
    o.rescueItem = map("discountsAmount", money(k.price.subtract(fee)), "licensePlate", plate, "startLocation", s(start, "location"),
        "towingFee", money(fee), "towingFeeTitle", s(k.data, "feeTitle"), "extraFeeItem", o.fees);
    if (trailer) {
      double km = Math.round(distance(new double[]{start.get("latitude").getAsDouble(), start.get("longitude").getAsDouble()}, end) * 10) / 10.0;
      int included = k.data.get("includedKm").getAsInt();
      BigDecimal perKm = new BigDecimal(s(k.data, "perKm")), excess = perKm.multiply(BigDecimal.valueOf(Math.max(0, km - included)))
          .setScale(2, RoundingMode.HALF_UP), extras = BigDecimal.ZERO;
      for (String[] x : new String[][]{{"undergroundFloor", String.valueOf(floor)}, {"wheelsNotTurn", notTurn > 1 ? "1" : "0"}}) {
        JsonObject def = rescue.getAsJsonObject("extraFees").getAsJsonObject(x[0]);
        BigDecimal price = new BigDecimal(s(def, "price")), amount = price.multiply(new BigDecimal(x[1]));
        if (amount.signum() == 0) continue;
        o.fees.add(map("amount", money(amount), "name", s(def, "name"), "price", money(price), "quantity", x[1]));
        extras = extras.add(amount);
      }
      o.rescueItem.putAll(map("towingFeeTitle", s(k.data, "feeTitle") + "（含" + included + "公里）", "endLocation", s(end, "location"),
          "distance", String.valueOf(km), "excessDistanceAmount", money(excess), "excessDistanceDesc",
          "超出" + included + "公里部分按" + perKm + "元/公里计费", "extraFeeTotality", money(extras), "extraFeeItem", o.fees));
      total = fee.add(excess).add(extras);
    }
    o.amount = total;
    return o.no;
  }

  private static int intField(JsonObject b, String key, int min, String msg) {
    try {
      int v = Integer.parseInt(need(b, key, msg));
      if (v >= min) return v;
    } catch (NumberFormatException ignored) { }
    throw bad(msg);
  }

  private static JsonObject location(JsonObject b, String key, String msg) {
    try {
      JsonObject o = b.getAsJsonObject(key);
      o.get("latitude").getAsDouble(); o.get("longitude").getAsDouble();
      return o;
    } catch (RuntimeException e) { throw bad(msg); }
  }

  private Object rescueStatus(Req r) {
    Order o = myOrder(me(r), r.q("orderNo"));
    if (!o.type.startsWith("RESCUE")) throw bad("该订单不是救援订单");
    List<Object> fees = new ArrayList<>(); // numbers here, strings in the order details (as the two entities declare)
    for (Map<String, Object> f : o.fees) fees.add(map("amount", new BigDecimal((String) f.get("amount")), "name", f.get("name"),
        "price", new BigDecimal((String) f.get("price")), "quantity", Integer.valueOf((String) f.get("quantity"))));
    return map("ackStatus", o.status.equals("NEW") ? 0 : 1, "amount", o.amount, "cancelDesc", o.status.equals("CANCELED") ? "订单已取消"
        : o.status.equals("FAILURE") ? "您所处位置暂无服务人员，订单已失败" : null, "extraFeeItem", fees, "orderNo", o.no, "orderStatus", o.status);
  }

  // ---- orders

  private Order newOrder(Member m, String type, String title, String sku, BigDecimal amount, String status) {
    Order o = new Order();
    o.no = "GS" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq % 10000);
    o.memberId = m.id; o.type = type; o.title = title; o.sku = sku; o.amount = amount; o.status = status; o.created = now();
    orders.put(o.no, o);
    return o;
  }

  private Object createOrder(Req r) {
    Member m = me(r);
    JsonElement items = r.body.get("orderItems");
    if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) throw bad("请选择商品");
    if (items.getAsJsonArray().size() > 1) throw bad("每次只能购买一件商品");
    JsonElement item = items.getAsJsonArray().get(0);
    Sku k = item.isJsonObject() ? skus.get(s(item, "skuNo")) : null;
    if (k == null) throw bad("商品不存在");
    String type = s(r.body, "orderType");
    if (type != null && !type.equals(k.type) && !(type.equals("RESCUE") && k.type.startsWith("RESCUE_"))) throw bad("商品与订单类型不符");
    if (s(r.body, "amount") != null) amount(s(r.body, "amount"));
    // The server prices the order itself: member price for members (a VIP card always costs its marketPrice).
    Order o = newOrder(m, k.type, k.name, k.sku, isVip(m) ? k.vipPrice : k.price, "UNPAID");
    if (k.type.startsWith("RESCUE_")) o.rescueItem = map("discountsAmount", money(k.price.subtract(o.amount)), "extraFeeItem",
        new ArrayList<>(), "towingFee", money(o.amount), "towingFeeTitle", s(k.data, "feeTitle"));
    return o.no;
  }

  /** The tab an order shows under (its orderShowStatus in the order list). */
  private static String showStatus(String status) {
    switch (status) {
      case "UNPAID": case "NEW": case "CONFIRMED": return "UNPAID";
      case "PAID": case "IN_SERVICE": return "NOT_USED";
      case "FINISHED": return "FINISHED";
      default: return "CANCELED";
    }
  }

  private Map<String, Object> orderBean(Order o) {
    return map("amount", money(o.amount), "createTime", String.valueOf(o.created), "icoUrl", base + "img/order-" + o.type.toLowerCase() + ".png",
        "orderNo", o.no, "orderShowStatus", showStatus(o.status), "orderStatus", o.status, "orderStatusName", STATUS_NAMES.get(o.status),
        "orderType", o.type, "orderTypeName", TYPE_NAMES.get(o.type), "title", o.title);
  }

  private Object orderList(Req r) {
    Member m = me(r);
    String status = r.q("orderStatus") == null ? "ALL" : r.q("orderStatus");
    if (!status.matches("ALL|UNPAID|NOT_USED|FINISHED|CANCELED")) throw bad("订单状态不正确");
    List<Map<String, Object>> list = new ArrayList<>();
    for (Order o : orders.values())
      if (o.memberId == m.id && (status.equals("ALL") || status.equals(showStatus(o.status)))) list.add(0, orderBean(o)); // newest first
    int[] p = paging(r);
    return page(list, p[0], p[1]);
  }

  private Order myOrder(Member m, String no) {
    if (no == null) throw bad("订单号不能为空");
    Order o = orders.get(no);
    if (o == null || o.memberId != m.id) throw bad("订单不存在");
    return o;
  }

  private Object orderDetails(Order o, double[] at) {
    Map<String, Object> d = orderBean(o);
    d.keySet().removeAll(List.of("orderShowStatus", "orderTypeName"));
    d.putAll(map("payMethod", o.payMethod == null ? null : o.payMethod.equals("WECHAT") ? "微信支付" : "支付宝", "refundAmount", "0.00", "refundStatus", "0"));
    if (o.type.equals("REFUEL"))
      d.put("refuelItem", map("discountsAmount", o.refuel.getOrDefault("discountsAmount", "0.00"), "refuelAmount", o.refuel.get("refuelAmount")));
    else if (o.type.startsWith("RESCUE_")) d.put("rescueItem", o.rescueItem);
    else if (o.type.matches("MAINTAIN|WASH_THE_CAR")) {
      Map<String, Object> store = o.storeId == null ? null : storeById(at, o.storeId, null);
      d.put("maintainItem", map("maintainAmount", money(o.amount), "note", skus.get(o.sku).note, "qrCode", o.status.equals("PAID") ? qrUrl(o) : "",
          "skuNo", o.sku, "storeVo", store, "phone", store != null ? store.get("phone") : s(content.getAsJsonObject("copyright"), "serviceTel")));
    }
    return d;
  }

  private String qrUrl(Order o) { return base + "img/qr-" + o.settleCode + ".png"; }

  private Object cancelOrder(Req r) {
    Order o = myOrder(me(r), r.q("orderNo"));
    switch (o.status) {
      case "UNPAID": case "NEW": case "CONFIRMED": o.status = "CANCELED"; return null;
      case "CANCELED": throw bad("订单已取消");
      case "FAILURE": throw bad("订单已失败，无需取消");
      case "FINISHED": throw bad("订单已完成，不能取消");
      default: throw bad("订单已支付，不能取消");
    }
  }

  /** The write-off code of a paid maintenance/wash order; with storeId, that store becomes the order's store. */
  private Object settleQr(Req r) {
    Order o = myOrder(me(r), r.q("orderNo"));
    if (!o.type.matches("MAINTAIN|WASH_THE_CAR")) throw bad("该订单不支持到店核销");
    if (!o.status.equals("PAID")) throw bad(o.status.equals("FINISHED") ? "订单已使用" : o.status.equals("CANCELED") ? "订单已取消" : "订单未支付");
    String storeId = r.q("storeId");
    if (storeId != null) {
      if (storeById(here(r), storeId, null) == null) throw bad("门店不存在");
      if (storeById(here(r), storeId, o.sku) == null) throw bad("该门店不支持此服务");
      o.storeId = storeId;
    }
    return map("supplierId", o.storeId, "orderNo", o.no, "supplierName", s(content, "merchantApp"),
        "supplierType", o.storeId == null ? "PLATFORM" : "STORE", "qrCode", qrUrl(o));
  }

  // ---- payment

  private static Order payable(Order o) {
    switch (o.status) {
      case "UNPAID": case "CONFIRMED": break;
      case "NEW": throw bad("订单待确认，暂不能支付");
      case "CANCELED": throw bad("订单已取消");
      case "FAILURE": throw bad("订单已失败");
      default: throw bad("订单已支付");
    }
    if (o.amount.signum() <= 0) throw bad(o.type.equals("REFUEL") ? "请先填写加油金额" : "订单金额不正确");
    return o;
  }

  private Object alipayCreate(Req r) {
    Order o = payable(myOrder(me(r), s(r.body, "orderNo")));
    o.channel = "ALIPAY";
    JsonObject pay = content.getAsJsonObject("pay");
    Map<String, Object> p = map("app_id", s(pay, "alipayAppId"), "out_trade_no", o.no, "total_amount", money(o.amount),
        "notify_url", base + "pay/notify", "subject", o.title, "method", "alipay.trade.app.pay", "charset", "utf-8",
        "sign_type", "RSA2", "timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "version", "1.0");
    StringBuilder sb = new StringBuilder();
    p.forEach((k, v) -> sb.append(sb.length() == 0 ? "" : "&").append(k).append('=').append(enc(v)));
    // The sign here is Base64 of an MD5 over the joined parameters plus the configured signKey,
    // even though sign_type says RSA2. Alipay's RSA2 sign is an SHA256withRSA signature over the
    // sorted parameters, made with the merchant's private key.
    sb.append("&sign=").append(enc(Base64.getEncoder().encodeToString(md5((sb + s(pay, "signKey")).getBytes(U8)))));
    return map("orderInfo", sb.toString());
  }

  private Object wechatCreate(Req r) {
    Order o = payable(myOrder(me(r), s(r.body, "orderNo")));
    o.channel = "WECHAT";
    JsonObject pay = content.getAsJsonObject("pay");
    String prepayId = "wx" + new SimpleDateFormat("ddHHmmss").format(new Date()) + hex(10);
    prepays.put(prepayId, o.no);
    Map<String, Object> p = new TreeMap<>(map("appid", s(pay, "wxAppId"), "noncestr", hex(16), "package", "Sign=WXPay",
        "partnerid", s(pay, "wxPartnerId"), "prepayid", prepayId, "timestamp", String.valueOf(now() / 1000)));
    StringBuilder sb = new StringBuilder();
    p.forEach((k, v) -> sb.append(k).append('=').append(v).append('&'));
    return map("appid", p.get("appid"), "partnerid", p.get("partnerid"), "prepayid", prepayId, "packageValue", "Sign=WXPay",
        "noncestr", p.get("noncestr"), "timestamp", p.get("timestamp"), "sign", hexOf(md5((sb + "key=" + s(pay, "signKey")).getBytes(U8))).toUpperCase());
  }

  /** The payment provider's notification: marks the order paid and applies its effect. */
  private Object payNotify(Req r) {
    String prepayId = s(r.body, "prepayid"), no = s(r.body, "orderNo");
    if (no == null && prepayId != null && (no = prepays.get(prepayId)) == null) throw bad("支付单不存在");
    Order o = orders.get(no == null ? "" : no);
    if (o == null) throw bad(no == null ? "订单号不能为空" : "订单不存在");
    payable(o).payMethod = prepayId != null ? "WECHAT" : o.channel != null ? o.channel : "ALIPAY";
    Member m = members.get(o.memberId);
    switch (o.type) {
      case "VIP_CARD":
        m.vipExpiry = Instant.ofEpochMilli(Math.max(now(), m.vipExpiry)).atZone(ZoneId.systemDefault())
            .plusMonths(skus.get(o.sku).months).toInstant().toEpochMilli();
        o.status = "FINISHED";
        break;
      case "REFUEL": o.status = "FINISHED"; break;
      case "MAINTAIN": case "WASH_THE_CAR": // paid, with a write-off code to show at a store
        o.settleCode = String.format("%012d", Math.floorMod(rnd.nextLong(), 1_000_000_000_000L));
        o.status = "PAID";
        break;
      default: o.status = "PAID";
    }
    return map("orderNo", o.no, "orderStatus", o.status);
  }

  // ---- OSS

  private Object stsToken(Req r) {
    me(r);
    if (ossTokenRefused) throw new ApiError(500, "获取上传凭证失败");
    JsonObject oss = content.getAsJsonObject("oss");
    Sts s = new Sts();
    s.prefix = r.q("prefix") == null ? "" : r.q("prefix"); s.token = hex(32);
    s.expires = now() + oss.get("validMinutes").getAsLong() * 60_000;
    String ak = "STS." + hex(12), bucket = s(oss, "bucket");
    stsKeys.put(ak, s);
    return map("accessKeyId", ak, "accessKeySecret", hex(20), "bucket", bucket, "domain", base + bucket + "/",
        "endpoint", base.substring(0, base.length() - 1), "expiration", Instant.ofEpochMilli(s.expires).truncatedTo(ChronoUnit.SECONDS).toString(),
        "fileName", s.prefix + UUID.randomUUID(), "regionId", s(oss, "regionId"), "securityToken", s.token);
  }

  /** PutObject/GetObject: virtual-host style (Host: bucket.host, /key), path style (/bucket/key) or custom-domain style (/key; "//key" from the OSS SDK for an IP endpoint). */
  private synchronized Resp oss(Req r) {
    String bucket = s(content.getAsJsonObject("oss"), "bucket"), key = r.path.replaceFirst("^/+", ""), id = hex(12).toUpperCase();
    if (!String.valueOf(r.h("Host")).startsWith(bucket + ".") && key.startsWith(bucket + "/")) key = key.substring(bucket.length() + 1);
    Obj o = objects.get(key);
    if (r.method.equals("PUT")) {
      String auth = String.valueOf(r.h("Authorization"));
      // Only the access key id between "OSS " and the colon is looked up, and the signature after
      // the colon is never checked. OSS, unlike this stub, answers 403 SignatureDoesNotMatch when
      // the signature is wrong.
      Sts s = auth.startsWith("OSS ") && auth.indexOf(':') > 4 ? stsKeys.get(auth.substring(4, auth.indexOf(':'))) : null;
      String denied = s == null ? "InvalidAccessKeyId" : s.expires <= now() ? "SecurityTokenExpired"
          : !s.token.equals(r.h("x-oss-security-token")) ? "InvalidSecurityToken" : key.startsWith(s.prefix) && !key.isEmpty() ? null : "AccessDenied";
      if (denied != null) {
        Resp e = new Resp(403, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + denied
            + "</Code><Message>" + denied + "</Message><RequestId>" + id + "</RequestId></Error>").getBytes(U8));
        e.headers.put("x-oss-request-id", id);
        return e;
      }
      objects.put(key, o = new Obj());
      o.data = r.raw; o.type = r.h("Content-Type") == null ? "application/octet-stream" : r.h("Content-Type");
    }
    // A key with nothing stored gives this server's JSON 404 envelope, unlike OSS, which answers
    // 404 with an XML NoSuchKey error.
    if (o == null) return notFound();
    Resp out = r.method.equals("PUT") ? new Resp(200, null, new byte[0]) : new Resp(200, o.type, o.data);
    out.headers.put("x-oss-request-id", id);
    out.headers.put("ETag", "\"" + hexOf(md5(o.data)).toUpperCase() + "\"");
    out.headers.put("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(o.data)));
    return out;
  }

  /** CRC-64/XZ, the ECMA-182 variant OSS reports: reflected poly 0xC96C5795D7870F42, init and xorout ~0. */
  static long crc64(byte[] data) {
    long c = ~0L;
    for (byte b : data) {
      c ^= b & 0xff;
      for (int k = 0; k < 8; k++) c = (c >>> 1) ^ (-(c & 1) & 0xC96C5795D7870F42L);
    }
    return ~c;
  }

  // ---- helpers

  private static ApiError bad(String message) { return new ApiError(400, message); }

  private static long now() { return System.currentTimeMillis(); }

  @SuppressWarnings("unchecked")
  static <V> Map<String, V> map(Object... kv) {
    Map<String, V> m = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], (V) kv[i + 1]);
    return m;
  }

  /** A trimmed non-empty primitive (numbers as text) of a JSON object, or null. */
  private static String s(JsonElement o, String key) {
    JsonElement e = o.getAsJsonObject().get(key);
    String v = e == null || !e.isJsonPrimitive() ? null : e.getAsString().trim();
    return v == null || v.isEmpty() ? null : v;
  }

  private static String need(JsonObject o, String key, String msg) {
    String v = s(o, key);
    if (v == null) throw bad(msg);
    return v;
  }

  private static String phone(JsonObject o, String key) {
    String p = need(o, key, "请输入手机号码");
    if (!p.matches(PHONE)) throw bad("请输入正确的手机号码");
    return p;
  }

  private static BigDecimal amount(String v) {
    try {
      if (new BigDecimal(v).signum() >= 0) return new BigDecimal(v);
    } catch (NumberFormatException ignored) { }
    throw bad("金额格式不正确");
  }

  private static String money(BigDecimal d) { return d.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

  private static Long qlong(Req r, String key) {
    try { return r.q(key) == null ? null : Long.valueOf(r.q(key)); } catch (NumberFormatException e) { throw bad("参数格式不正确：" + key); }
  }

  /** {pageIndex from 1, pageSize 1..100}; defaults 1 and 10. */
  private static int[] paging(Req r) {
    Long i = qlong(r, "pageIndex"), n = qlong(r, "pageSize");
    if ((i != null && i < 1) || (n != null && n < 1)) throw bad("分页参数不正确");
    return new int[]{i == null ? 1 : (int) Math.min(i, 1_000_000), n == null ? 10 : (int) Math.min(n, 100)};
  }

  private static <T> List<T> slice(List<T> all, int idx, int size) {
    int from = (int) Math.min(all.size(), (long) (idx - 1) * size);
    return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
  }

  private static Map<String, Object> page(List<?> all, int idx, int size) {
    return map("currentPage", idx, "data", slice(all, idx, size), "pageSize", size, "totalPage", (all.size() + size - 1) / size, "totalSize", all.size());
  }

  /** The caller's position from x-location (Base64 of JSON with latitude/longitude), else the app's default. */
  private static double[] here(Req r) {
    try {
      JsonObject o = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(r.h("x-location")), U8)).getAsJsonObject();
      return new double[]{o.get("latitude").getAsDouble(), o.get("longitude").getAsDouble()};
    } catch (RuntimeException e) { return new double[]{DEFAULT_LAT, DEFAULT_LNG}; }
  }

  /** Great-circle distance in km, two decimals. */
  private static double distance(double[] at, JsonObject loc) {
    double la1 = Math.toRadians(at[0]), la2 = Math.toRadians(loc.get("latitude").getAsDouble());
    double dLa = la2 - la1, dLo = Math.toRadians(loc.get("longitude").getAsDouble() - at[1]);
    double a = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
    return Math.round(12742.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 100) / 100.0;
  }

  private String hex(int bytes) { byte[] b = new byte[bytes]; rnd.nextBytes(b); return hexOf(b); }

  private static String hexOf(byte[] b) {
    StringBuilder sb = new StringBuilder();
    for (byte x : b) sb.append(String.format("%02x", x));
    return sb.toString();
  }

  private static byte[] md5(byte[] data) {
    try { return MessageDigest.getInstance("MD5").digest(data); } catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
  }

  private static String dec(String s) { return URLDecoder.decode(s, U8); }

  /** URL-encodes a value but leaves ':' and '/' readable, so notify_url stays a plain URL. */
  private static String enc(Object v) { return URLEncoder.encode(String.valueOf(v), U8).replace("%3A", ":").replace("%2F", "/"); }
}
