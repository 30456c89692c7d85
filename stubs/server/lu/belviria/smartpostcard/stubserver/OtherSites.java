/*
 * Routes each request by host, method and path to one of five imitated services, each answering
 * from shared StubServer state: push registrations keyed by token, one current incident whose call
 * counter grows with each match, FAQ entries per page code, albums and pictures for Graph calls,
 * and white-pages listings cut into pages of a configured size. Requests that match no route go to
 * MainSite.notFound.
 */
package lu.belviria.smartpostcard.stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lu.belviria.smartpostcard.stubserver.StubServer.Album;
import lu.belviria.smartpostcard.stubserver.StubServer.Incident;
import lu.belviria.smartpostcard.stubserver.StubServer.Listing;
import lu.belviria.smartpostcard.stubserver.StubServer.Picture;
import lu.belviria.smartpostcard.stubserver.StubServer.Registration;

/**
 * push.example, notify.example, backend.example (push registrations; backend.example also the incident service),
 * incidents.example, content.example (FAQ pages), graph.facebook.com and the three white-pages sites.
 */
final class OtherSites {
    private static final Pattern WHITE_PAGES = Pattern.compile("^/api/name(?:/where/([^/]+))?(?:/who/([^/]+))?/page/(\\d+)/?$");
    private static final Pattern FAQ = Pattern.compile("^/faq-([a-z]+)\\.html$");
    private final StubServer s;

    OtherSites(StubServer s) {
        this.s = s;
    }

    void handle(Req r) throws IOException {
        String h = r.host;
        if ((h.equals("push.example") || h.equals("notify.example") || h.equals("backend.example")) && r.path.startsWith("/rest/push_notification")) push(r);
        else if ((h.equals("incidents.example") || h.equals("backend.example")) && r.path.equals("/rest/incident.json") && r.method.equals("POST")) incident(r);
        else if (h.equals("content.example") && r.method.equals("GET") && FAQ.matcher(r.path).matches()) faq(r);
        else if (h.equals("graph.facebook.com")) graph(r);
        else if ((h.equals("www.pagesblanches.be") || h.equals("www.wittegids.be") || h.equals("www.whitepages.be")) && r.method.equals("GET")) whitePages(r);
        else MainSite.notFound(r);
    }

    // ------------------------------------------------------------------ push

    /** POST rest/push_notification (type, token, lang, api_key) registers; DELETE rest/push_notification/&lt;token&gt; removes. */
    private void push(Req r) throws IOException {
        String rest = r.path.substring("/rest/push_notification".length());
        if (r.method.equals("POST") && rest.isEmpty()) {
            Registration g = new Registration();
            g.host = r.host;
            g.type = r.p("type");
            g.token = MainSite.trim(r.p("token"));
            g.lang = r.p("lang");
            g.apiKey = MainSite.trim(r.p("api_key"));
            if (g.token.isEmpty() || g.apiKey.isEmpty() || MainSite.trim(g.type).isEmpty()) {
                r.json(400, "{\"error\":\"type, token and api_key are required\"}");
                return;
            }
            s.registrations.put(g.token, g);
            r.json(200, "{\"status\":\"registered\",\"token\":" + Json.q(g.token) + ",\"lang\":" + Json.q(g.lang) + "}");
        } else if (r.method.equals("DELETE") && rest.startsWith("/") && rest.length() > 1) {
            String token = rest.substring(1);
            if (s.registrations.remove(token) == null) r.json(404, "{\"error\":\"unknown token\"}");
            else r.json(200, "{\"status\":\"deleted\",\"token\":" + Json.q(token) + "}");
        } else {
            MainSite.notFound(r);
        }
    }

    // ------------------------------------------------------------------ incident

    /** 200 + the incident when one is active for this project and language; 204 otherwise. */
    private void incident(Req r) throws IOException {
        String project = r.p("project"), lang = r.p("lang");
        s.incidentQueries.add(project + "/" + lang);
        Incident i = s.incident;
        if (i == null || (i.project != null && !i.project.equals(project)) || (i.lang != null && !i.lang.equals(lang))) {
            r.send(204, null, null);
            return;
        }
        i.nbCalls++;
        r.json(200, "{\"nb_calls\":" + i.nbCalls + ",\"id\":" + i.id + ",\"project\":" + Json.q(i.project != null ? i.project : project)
                + ",\"lang\":" + Json.q(i.lang != null ? i.lang : lang) + ",\"message\":" + Json.q(i.message) + ",\"force\":" + i.force
                + ",\"enabled\":true,\"created_at\":" + Json.q(i.createdAt) + ",\"updated_at\":" + Json.q(i.createdAt) + "}");
    }

    // ------------------------------------------------------------------ FAQ

    /** faq-&lt;code&gt;.html: a page whose body holds one div.faq-item (h3 question, div answer) per entry. */
    private void faq(Req r) throws IOException {
        Matcher m = FAQ.matcher(r.path);
        m.matches();
        List<String[]> entries = s.faq.get(m.group(1));
        if (entries == null) { MainSite.notFound(r); return; }
        StringBuilder b = new StringBuilder("<div class=\"faq\">");
        synchronized (entries) {
            for (String[] qa : entries) {
                b.append("<div class=\"faq-item\"><h3 class=\"question\">").append(Req.esc(qa[0]))
                        .append("</h3><div class=\"answer\">").append(qa[1]).append("</div></div>");
            }
        }
        r.html(200, "FAQ", b.append("</div>").toString());
    }

    // ------------------------------------------------------------------ Facebook Graph

    /** /me/albums, /&lt;album&gt;/photos (JSON {"data":[...],"paging":...}) and /&lt;id&gt;/picture (PNG), with an access token. */
    private void graph(Req r) throws IOException {
        // The version prefix such as v2.8 is stripped and never used, unlike Graph, where it
        // selects the API version that answers.
        String[] seg = r.path.replaceAll("^/+|/+$", "").replaceFirst("^v\\d+\\.\\d+/", "").split("/");
        String auth = r.ex.getRequestHeaders().getFirst("Authorization");
        String token = r.p("access_token") != null ? r.p("access_token") : auth == null ? null : auth.replaceFirst("^(?i)(Bearer|OAuth)\\s+", "");
        // Any non-blank token passes here, while Graph itself also rejects expired or invalid
        // tokens.
        if (MainSite.trim(token).isEmpty()) {
            r.json(400, "{\"error\":{\"message\":\"An active access token must be used to query information about the current user.\",\"type\":\"OAuthException\",\"code\":2500}}");
            return;
        }
        if (!r.method.equals("GET") || seg.length != 2) { graphMissing(r); return; }
        int limit = 25;
        try {
            if (r.p("limit") != null) limit = Integer.parseInt(r.p("limit"));
        } catch (NumberFormatException ignored) {
            // Graph default
        }
        List<String[]> items = new ArrayList<String[]>();
        synchronized (s.albums) {
            if (seg[0].equals("me") && seg[1].equals("albums")) {
                for (Album a : s.albums) items.add(new String[] {a.id, a.name, a.createdTime, String.valueOf(a.photos.size())});
            } else if (seg[1].equals("photos") && album(seg[0]) != null) {
                for (Picture p : album(seg[0]).photos) items.add(new String[] {p.id, p.name, p.createdTime, null});
            } else if (seg[1].equals("picture")) {
                Picture p = picture(seg[0]);
                Album a = album(seg[0]);
                if (p == null && a != null) p = a.photos.isEmpty() ? null : a.photos.get(0);
                // The PNG bytes are sent directly with status 200, whereas Graph's picture edge by
                // default answers with a redirect to the image.
                if (p != null) r.send(200, "image/png", p.png);
                else if (a != null) r.send(200, "image/png", Png.of(a.id, 160, 120));
                else graphMissing(r);
                return;
            } else {
                graphMissing(r);
                return;
            }
        }
        int from = 0;
        for (int i = 0; r.p("after") != null && i < items.size(); i++) if (items.get(i)[0].equals(r.p("after"))) from = i + 1;
        int to = Math.min(items.size(), from + Math.max(1, limit));
        StringBuilder b = new StringBuilder("{\"data\":[");
        for (int i = from; i < to; i++) {
            String[] it = items.get(i);
            b.append(i > from ? "," : "").append("{\"id\":").append(Json.q(it[0])).append(",\"name\":").append(Json.q(it[1]))
                    .append(",\"created_time\":").append(Json.q(it[2]));
            if (it[3] != null) b.append(",\"count\":").append(it[3]);
            b.append('}');
        }
        b.append(']');
        if (to > from) {
            b.append(",\"paging\":{\"cursors\":{\"before\":").append(Json.q(items.get(from)[0])).append(",\"after\":").append(Json.q(items.get(to - 1)[0])).append('}');
            if (to < items.size()) {
                b.append(",\"next\":").append(Json.q("https://graph.facebook.com/" + seg[0] + "/" + seg[1] + "?access_token=" + Req.enc(token)
                        + "&limit=" + limit + "&after=" + items.get(to - 1)[0]));
            }
            b.append('}');
        }
        r.json(200, b.append('}').toString());
    }

    private void graphMissing(Req r) throws IOException {
        r.json(404, "{\"error\":{\"message\":\"Unsupported get request: " + r.path.replace("\"", "") + "\",\"type\":\"GraphMethodException\",\"code\":100}}");
    }

    private Album album(String id) {
        for (Album a : s.albums) if (a.id.equals(id)) return a;
        return null;
    }

    private Picture picture(String id) {
        for (Album a : s.albums) for (Picture p : a.photos) if (p.id.equals(id)) return p;
        return null;
    }

    // ------------------------------------------------------------------ white pages

    /**
     * api/name[/where/W][/who/N]/page/K/: the K-th page of the entries whose name holds every word of N and whose city
     * or postal code matches W; XML results / listings / pagination with every page and its url.
     */
    private void whitePages(Req r) throws IOException {
        Matcher m = WHITE_PAGES.matcher(r.path);
        if (!m.matches() || (m.group(1) == null && m.group(2) == null)) { MainSite.notFound(r); return; }
        String where = m.group(1), who = m.group(2);
        int page = Math.max(1, Integer.parseInt(m.group(3)));
        List<Listing> found = new ArrayList<Listing>();
        synchronized (s.whitePages) {
            for (Listing l : s.whitePages) if (matchesWho(l, who) && matchesWhere(l, where)) found.add(l);
        }
        int size = Math.max(1, s.whitePagesPageSize);
        int pages = Math.max(1, (found.size() + size - 1) / size);
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<results><listings>");
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            Listing l = found.get(i);
            b.append("<listing>").append(el("firstName", l.firstName)).append(el("lastName", l.lastName)).append(el("streetAddress", l.streetAddress))
                    .append(el("postalCode", l.postalCode)).append(el("city", l.city)).append("</listing>");
        }
        b.append("</listings><pagination><currentPage>").append(page).append("</currentPage><pageSize>").append(size).append("</pageSize><pages>");
        String base = "/api/name" + (where != null ? "/where/" + where : "") + (who != null ? "/who/" + who : "");
        for (int k = 1; k <= pages; k++) {
            b.append("<page><currentPage>").append(k == page).append("</currentPage><lastPage>").append(k == pages)
                    .append("</lastPage><pageNumber>").append(k).append("</pageNumber>")
                    .append(el("url", base + "/page/" + k + "/?page=" + k)).append("</page>");
        }
        b.append("</pages><totalNumberOfPages>").append(pages).append("</totalNumberOfPages><totalNumberOfResults>").append(found.size())
                .append("</totalNumberOfResults></pagination></results>");
        r.xml(b.toString());
    }

    private static boolean matchesWho(Listing l, String who) {
        if (who == null) return true;
        String name = (l.firstName + " " + l.lastName).toLowerCase();
        for (String w : who.toLowerCase().trim().split("\\s+")) if (!name.contains(w)) return false;
        return true;
    }

    private static boolean matchesWhere(Listing l, String where) {
        if (where == null) return true;
        String w = where.toLowerCase().trim();
        return (l.city != null && l.city.toLowerCase().contains(w)) || (l.postalCode != null && l.postalCode.startsWith(w));
    }

    private static String el(String tag, String v) {
        return v == null ? "" : "<" + tag + ">" + Req.esc(v) + "</" + tag + ">";
    }
}
