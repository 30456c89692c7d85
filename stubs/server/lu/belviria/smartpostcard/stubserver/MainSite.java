package lu.belviria.smartpostcard.stubserver;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lu.belviria.smartpostcard.stubserver.StubServer.Account;
import lu.belviria.smartpostcard.stubserver.StubServer.Hit;
import lu.belviria.smartpostcard.stubserver.StubServer.Order;
import lu.belviria.smartpostcard.stubserver.StubServer.Photo;
import lu.belviria.smartpostcard.stubserver.StubServer.Slide;
import lu.belviria.smartpostcard.stubserver.StubServer.Text;

/**
 * service.example, cards.example and smartpostcard.example: app config, splash slides and icons, MyAccountApi, the
 * MyAccount page, card photo and order upload, the order detail page, Share/Do.
 */
final class MainSite {
    static final String SESSION_COOKIE = "SID";
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern LINE = Pattern.compile("^lines\\[(\\d+)\\]\\.(.+)$", Pattern.CASE_INSENSITIVE);
    private static final SecureRandom RANDOM = new SecureRandom();
    private final StubServer s;

    MainSite(StubServer s) {
        this.s = s;
    }

    void handle(Req r) throws IOException {
        String[] seg = r.path.replaceAll("^/+|/+$", "").split("/");
        String p = r.path.toLowerCase();
        if (p.equals("/configapps/appconfig.json") && r.method.equals("GET")) { appConfig(r); return; }
        if (p.equals("/splash/splashviewinfos.xml") && r.method.equals("GET")) { slides(r); return; }
        if (seg.length == 2 && seg[0].equalsIgnoreCase("splash") && p.endsWith(".png") && seg[1].startsWith("xhdpi")) { icon(r, seg[1]); return; }
        if (seg.length < 2 || !StubServer.LANGS.contains(seg[0])) { notFound(r); return; }
        String lang = seg[0], area = seg[1].toLowerCase(), action = seg.length > 2 ? seg[2].toLowerCase() : "";
        if (area.equals("myaccountapi") && seg.length == 3) account(r, lang, action);
        else if (area.equals("myaccount")) myAccountPage(r, lang);
        else if (area.equals("card") && action.equals("createphoto") && r.method.equals("POST")) createPhoto(r, lang);
        else if (area.equals("card") && action.equals("create") && r.method.equals("POST")) createOrder(r, lang);
        else if (area.equals("card") && action.equals("detail") && seg.length == 4) detail(r, lang, seg[3]);
        else if (area.equals("share") && action.equals("do") && r.method.equals("POST")) share(r, lang);
        else notFound(r);
    }

    static void notFound(Req r) throws IOException {
        r.text(404, "text/plain; charset=utf-8", "Not found: " + r.method + " " + r.host + r.path);
    }

    /** French for fr and lb, English otherwise. */
    static String t(String lang, String fr, String en) {
        return lang.equals("fr") || lang.equals("lb") ? fr : en;
    }

    // ------------------------------------------------------------------ config, splash

    private void appConfig(Req r) throws IOException {
        r.json(200, "{\"android\":{\"version\":" + Json.q(s.version) + ",\"required_version\":" + Json.q(s.requiredVersion)
                + ",\"version_code\":" + s.versionCode + ",\"required_version_code\":" + s.requiredVersionCode + "},"
                + "\"basket_reminder\":" + s.basketReminder + ",\"card_price\":" + s.cardPrice + ",\"card_abroad_price\":"
                + s.cardAbroadPrice + ",\"file_version\":" + s.fileVersion + "}");
    }

    private void slides(Req r) throws IOException {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<slides>");
        synchronized (s.slides) {
            for (Slide sl : s.slides) {
                b.append("<slide id=\"").append(sl.id).append("\"><icon>").append(Req.esc(sl.icon)).append("</icon>");
                text(b, "header", sl.header);
                text(b, "center", sl.center);
                text(b, "footer", sl.footer);
                b.append("</slide>");
            }
        }
        r.xml(b.append("</slides>").toString());
    }

    private static void text(StringBuilder b, String tag, Text t) {
        if (t == null) return;
        b.append('<').append(tag).append(" isBold=\"").append(t.bold).append("\">");
        for (int i = 0; i < StubServer.LANGS.size() && t.byLang != null && i < t.byLang.length; i++) {
            if (t.byLang[i] == null) continue;
            String l = StubServer.LANGS.get(i);
            b.append('<').append(l).append('>').append(Req.esc(t.byLang[i])).append("</").append(l).append('>');
        }
        b.append("</").append(tag).append('>');
    }

    /** xhdpi&lt;icon&gt;.png for an icon some slide names. */
    private void icon(Req r, String file) throws IOException {
        String icon = file.substring("xhdpi".length(), file.length() - ".png".length());
        synchronized (s.slides) {
            for (Slide sl : s.slides) {
                if (icon.equals(sl.icon)) {
                    r.send(200, "image/png", Png.of(icon, 96, 96));
                    return;
                }
            }
        }
        notFound(r);
    }

    // ------------------------------------------------------------------ MyAccountApi

    private void account(Req r, String lang, String action) throws IOException {
        String email = trim(r.p("email"));
        if (action.equals("login") && r.method.equals("POST")) {
            Account a = s.account(email);
            if (email.isEmpty() || !EMAIL.matcher(email).matches()) fieldError(r, "email", t(lang, "Adresse e-mail invalide.", "Invalid e-mail address."));
            else if (a == null || a.password == null) fieldError(r, "email", t(lang, "Aucun compte pour cette adresse.", "No account for this address."));
            else if (!a.password.equals(r.p("password"))) fieldError(r, "password", t(lang, "Mot de passe incorrect.", "Wrong password."));
            else login(r, lang, a);
        } else if (action.equals("login") && r.method.equals("DELETE")) {
            Account a = session(r, lang);
            if (a == null) return;
            s.sessions.remove(r.cookie(SESSION_COOKIE));
            r.json(200, "{\"Message\":" + Json.q(t(lang, "Vous êtes déconnecté.", "You are logged out.")) + "}");
        } else if ((action.equals("facebooklogin") || action.equals("googlelogin")) && r.method.equals("POST")) {
            String uniqueId = trim(r.p("uniqueId")), token = trim(r.p("token"));
            String prefix = action.equals("facebooklogin") ? "facebook-" : "google-";
            if (!uniqueId.startsWith(prefix) || uniqueId.length() == prefix.length() || token.isEmpty()) {
                r.json(401, "{\"Message\":" + Json.q(t(lang, "Connexion refusée.", "Sign-in refused.")) + "}");
                return;
            }
            Account a = s.account(uniqueId);
            if (a == null) {
                a = new Account();
                a.uniqueId = uniqueId;
                a.confirmed = true;
                s.accounts.put(uniqueId.toLowerCase(), a);
            }
            a.token = token;
            login(r, lang, a);
        } else if (action.equals("create") && r.method.equals("POST")) {
            String pw = r.p("password") == null ? "" : r.p("password");
            if (!EMAIL.matcher(email).matches()) fieldError(r, "email", t(lang, "Adresse e-mail invalide.", "Invalid e-mail address."));
            else if (s.account(email) != null) fieldError(r, "email", t(lang, "Un compte existe déjà pour cette adresse.", "An account already exists for this address."));
            else if (pw.length() < 6) fieldError(r, "password", t(lang, "Le mot de passe doit compter au moins 6 caractères.", "The password needs at least 6 characters."));
            else if (!pw.equals(r.p("confirmPassword"))) fieldError(r, "confirmpassword", t(lang, "Les mots de passe diffèrent.", "The passwords differ."));
            else {
                s.addAccount(email, pw, 0f, false);
                r.json(200, "{\"Message\":" + Json.q(t(lang, "Compte créé. Un e-mail de confirmation a été envoyé à ", "Account created. A confirmation e-mail was sent to ") + email) + "}");
            }
        } else if (action.equals("passwordrecoverysend") && r.method.equals("POST")) {
            Account a = s.account(email);
            if (a == null || a.password == null) fieldError(r, "email", t(lang, "Aucun compte pour cette adresse.", "No account for this address."));
            else {
                s.recoveryMails.add(a.email);
                r.json(200, "{\"Message\":" + Json.q(t(lang, "Un e-mail de récupération a été envoyé à ", "A recovery e-mail was sent to ") + a.email) + "}");
            }
        } else if (action.equals("infos2") && r.method.equals("GET")) {
            Account a = session(r, lang);
            if (a != null) r.json(200, "{\"Confirmed\":" + a.confirmed + ",\"NbCredits\":" + a.credits + "}");
        } else if (action.equals("changeemail") && r.method.equals("POST")) {
            Account a = session(r, lang);
            if (a == null) return;
            if (!EMAIL.matcher(email).matches()) fieldError(r, "email", t(lang, "Adresse e-mail invalide.", "Invalid e-mail address."));
            else if (s.account(email) != null) fieldError(r, "email", t(lang, "Cette adresse est déjà utilisée.", "This address is already used."));
            else {
                if (a.email != null) s.accounts.remove(a.email.toLowerCase());
                a.email = email;
                a.confirmed = false;
                s.accounts.put(email.toLowerCase(), a);
                r.json(200, "{\"Message\":" + Json.q(t(lang, "Adresse changée en ", "Address changed to ") + email) + "}");
            }
        } else if (action.equals("transfercredit") && r.method.equals("POST")) {
            Account a = session(r, lang);
            if (a == null) return;
            Account to = s.account(email);
            if (to == null || to.email == null) fieldError(r, "email", t(lang, "Aucun compte pour cette adresse.", "No account for this address."));
            else if (to == a) fieldError(r, "email", t(lang, "Choisissez un autre compte que le vôtre.", "Choose another account than yours."));
            else if (a.credits <= 0) fieldError(r, "email", t(lang, "Vous n'avez pas de crédit à transférer.", "You have no credit to transfer."));
            else {
                float c = a.credits;
                to.credits += c;
                a.credits = 0;
                r.json(200, "{\"Message\":" + Json.q(c + t(lang, " crédit(s) transféré(s) à ", " credit(s) transferred to ") + to.email) + "}");
            }
        } else if (action.equals("hit") && r.method.equals("POST")) {
            String phoneId = trim(r.p("phoneId"));
            if (phoneId.isEmpty()) { fieldError(r, "phoneId", "phoneId?"); return; }
            Hit h = new Hit();
            h.phoneId = phoneId;
            h.version = r.p("version");
            h.platform = r.p("platform");
            s.hits.add(h);
            r.json(200, "{\"PhoneId\":" + Json.q(phoneId) + "}");
        } else {
            notFound(r);
        }
    }

    private void login(Req r, String lang, Account a) throws IOException {
        String sid = hex(16);
        s.sessions.put(sid, a);
        r.ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + sid + "; path=/; HttpOnly");
        String who = a.email != null ? a.email : a.uniqueId;
        r.json(200, "{\"Message\":" + Json.q(t(lang, "Bienvenue ", "Welcome ") + who) + ",\"Email\":" + Json.q(who)
                + ",\"Cookie\":" + Json.q(SESSION_COOKIE + "=" + sid) + "}");
    }

    /** The account of the session cookie; otherwise answers 401 and returns null. */
    private Account session(Req r, String lang) throws IOException {
        Account a = sessionOf(r);
        if (a == null) r.json(401, "{\"Message\":" + Json.q(t(lang, "Session inconnue, reconnectez-vous.", "Unknown session, please log in again.")) + "}");
        return a;
    }

    Account sessionOf(Req r) {
        return sessionOf(s, r);
    }

    static Account sessionOf(StubServer s, Req r) {
        String sid = r.cookie(SESSION_COOKIE);
        return sid == null ? null : s.sessions.get(sid);
    }

    private static void fieldError(Req r, String field, String message) throws IOException {
        r.json(400, Json.fieldError(field, message));
    }

    private void myAccountPage(Req r, String lang) throws IOException {
        Account a = sessionOf(r);
        String phoneId = r.p("phoneId");
        String credits = a != null ? String.valueOf(a.credits)
                : String.valueOf(phoneId == null || !s.phoneCredits.containsKey(phoneId) ? 0f : s.phoneCredits.get(phoneId));
        r.html(200, t(lang, "Mon compte", "My account"), "<h1>" + Req.esc(a != null ? (a.email != null ? a.email : a.uniqueId)
                : t(lang, "Mon compte", "My account")) + "</h1><p id=\"credits\">" + credits + "</p>");
    }

    // ------------------------------------------------------------------ cards

    /** Multipart part "photo": stores it and answers its new id, alone in the body. */
    private void createPhoto(Req r, String lang) throws IOException {
        byte[] bytes = r.files.get("photo");
        if (bytes == null || bytes.length == 0) {
            r.text(400, "text/plain; charset=utf-8", "missing part photo");
            return;
        }
        Photo ph = new Photo();
        ph.id = s.nextId++;
        ph.bytes = bytes;
        ph.fileName = r.fileNames.get("photo");
        ph.orientation = r.p("orientation");
        ph.lang = lang;
        s.photos.put(ph.id, ph);
        r.text(200, "text/plain; charset=utf-8", String.valueOf(ph.id));
    }

    /** The order: checks the SecureCode and every line's photo, stores it, answers 302 to its payment page. */
    private void createOrder(Req r, String lang) throws IOException {
        String phoneId = trim(r.p("PhoneId"));
        if (phoneId.isEmpty() || trim(r.p("Platform")).isEmpty() || trim(r.p("Version")).isEmpty()) {
            r.text(400, "text/plain; charset=utf-8", "PhoneId, Platform and Version are required");
            return;
        }
        if (!md5(phoneId + StubServer.SECURE_CODE_SALT).equalsIgnoreCase(trim(r.p("SecureCode")))) {
            r.text(403, "text/plain; charset=utf-8", "bad SecureCode");
            return;
        }
        Map<Integer, Map<String, String>> lines = new TreeMap<Integer, Map<String, String>>();
        for (Map.Entry<String, String> e : r.ordered.entrySet()) {
            Matcher m = LINE.matcher(e.getKey());
            if (!m.matches()) continue;
            int i = Integer.parseInt(m.group(1));
            if (!lines.containsKey(i)) lines.put(i, new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER));
            lines.get(i).put(m.group(2), e.getValue());
        }
        if (lines.isEmpty()) {
            r.text(400, "text/plain; charset=utf-8", "no lines");
            return;
        }
        for (Map.Entry<Integer, Map<String, String>> e : lines.entrySet()) {
            Map<String, String> l = e.getValue();
            for (String f : new String[] {"StreetAndNumber", "ZipCode", "City", "CountryCodeIso"}) {
                if (trim(l.get(f)).isEmpty()) {
                    r.text(400, "text/plain; charset=utf-8", "lines[" + e.getKey() + "]." + f + " is required");
                    return;
                }
            }
            Integer photoId = null;
            try {
                photoId = Integer.valueOf(trim(l.get("PhotoId")));
            } catch (NumberFormatException ignored) {
                // unknown below
            }
            if (photoId == null || !s.photos.containsKey(photoId)) {
                r.text(400, "text/plain; charset=utf-8", "lines[" + e.getKey() + "].PhotoId: unknown photo");
                return;
            }
        }
        Order o = new Order();
        o.id = s.nextId++;
        o.lang = lang;
        o.phoneId = phoneId;
        o.platform = r.p("Platform");
        o.version = r.p("Version");
        o.password = hex(4);
        o.lines.addAll(lines.values());
        s.orders.put(o.id, o);
        r.redirect("https://shop.example/" + lang + "/Card/Pay/" + o.id);
    }

    private void detail(Req r, String lang, String id) throws IOException {
        Order o = order(id);
        if (o == null) { notFound(r); return; }
        StringBuilder b = new StringBuilder("<h1>" + t(lang, "Commande ", "Order ") + o.id + "</h1><p id=\"state\">" + o.state + "</p><ul>");
        for (Map<String, String> l : o.lines) {
            b.append("<li>").append(Req.esc(l.get("FirstName") + " " + l.get("LastName") + ", " + l.get("StreetAndNumber") + ", "
                    + l.get("ZipCode") + " " + l.get("City") + ", " + l.get("CountryNameEn"))).append("</li>");
        }
        r.html(200, t(lang, "Commande ", "Order ") + o.id, b.append("</ul>").toString());
    }

    /** Share/Do?orderId&phoneId&password&fb_token: records the share of a paid order when its phone id and password match. */
    private void share(Req r, String lang) throws IOException {
        Order o = order(r.p("orderId"));
        if (o == null) { notFound(r); return; }
        if (!o.phoneId.equals(r.p("phoneId")) || !o.password.equals(r.p("password")) || trim(r.p("fb_token")).isEmpty()) {
            r.json(403, "{\"Message\":" + Json.q(t(lang, "Partage refusé.", "Share refused.")) + "}");
            return;
        }
        if (!"Paid".equals(o.state)) {
            r.json(409, "{\"Message\":" + Json.q(t(lang, "Cette commande n'est pas payée.", "This order is not paid.")) + "}");
            return;
        }
        o.shares.add(r.p("fb_token"));
        r.json(200, "{\"Message\":" + Json.q(t(lang, "Carte partagée.", "Card shared.")) + "}");
    }

    Order order(String id) {
        return order(s, id);
    }

    static Order order(StubServer s, String id) {
        try {
            return s.orders.get(Integer.valueOf(trim(id)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String trim(String v) {
        return v == null ? "" : v.trim();
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static String md5(String v) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(v.getBytes(Req.UTF8))) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
