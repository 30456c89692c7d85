package lu.belviria.smartpostcard.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement for every server the app talks to, on 127.0.0.1 ports 80 (http) and 443 (https), dispatching on the Host
 * header. It keeps its state in memory (accounts, sessions, credits, phone ids, push registrations, photos, orders,
 * incident, FAQ pages, white-pages entries, Facebook pictures) and computes each answer from it and from the request.
 * The JVM resolves the host names through -Djdk.net.hosts.file=stubs/hosts and trusts stubs/stub.p12 (-Djavax.net.ssl.trustStore).
 *
 * <pre>
 * StubServer server = new StubServer().start();   // tests; state is per instance, paid is static
 * ...
 * server.stop();
 * java -cp target/test-classes lu.belviria.smartpostcard.stubserver.StubServer [httpPort httpsPort]
 * </pre>
 */
public class StubServer {

    /** Every host name the app's code names. */
    public static final String[] HOSTS = {"service.example", "smartpostcard.example", "cards.example", "shop.example",
            "content.example", "incidents.example", "backend.example", "notify.example", "push.example", "graph.facebook.com",
            "www.pagesblanches.be", "www.wittegids.be", "www.whitepages.be"};
    static final List<String> LANGS = Arrays.asList("fr", "nl", "en", "de", "lb");
    /** Salt of the SecureCode the app sends with an order: md5hex(PhoneId + SECURE_CODE_SALT). */
    public static final String SECURE_CODE_SALT = "SECURE_CODE_SALT_PLACEHOLDER";

    /** Billing answer: false (default) = every payment and top-up ends Canceled; only tests set it to true (paid). */
    public static volatile boolean paid = false;

    // ------------------------------------------------------------------ config host (appconfig.json)
    public volatile String version = "1.1.3";
    public volatile String requiredVersion = "1.0";
    public volatile int versionCode = 8;
    public volatile int requiredVersionCode = 1;
    /** Seconds. */
    public volatile long basketReminder = 86400;
    public volatile float cardPrice = 1.5f;
    public volatile float cardAbroadPrice = 2.0f;
    /** The app replaces its stored config only when this is strictly higher. */
    public volatile int fileVersion = 1;
    /** Tutorial slides served as splash/splashViewInfos.xml; their icons are served as splash/xhdpi&lt;icon&gt;.png. */
    public final List<Slide> slides = Collections.synchronizedList(new ArrayList<Slide>());

    // ------------------------------------------------------------------ account service
    /** Accounts by lower-case e-mail, or by uniqueId ("facebook-..."/"google-...") for social accounts. */
    public final Map<String, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<String, Account>());
    /** Session cookie value -> account. */
    public final Map<String, Account> sessions = Collections.synchronizedMap(new LinkedHashMap<String, Account>());
    /** Every Hit received, in order. */
    public final List<Hit> hits = Collections.synchronizedList(new ArrayList<Hit>());
    /** E-mails a password recovery was sent to. */
    public final List<String> recoveryMails = Collections.synchronizedList(new ArrayList<String>());

    // ------------------------------------------------------------------ push, incident, FAQ
    /** Push registrations by token. */
    public final Map<String, Registration> registrations = Collections.synchronizedMap(new LinkedHashMap<String, Registration>());
    /** The active incident, or null (default: none, the service answers 204). */
    public volatile Incident incident;
    /** Every incident query, as "project/lang". */
    public final List<String> incidentQueries = Collections.synchronizedList(new ArrayList<String>());
    /** FAQ entries by language code: {question, answer html}; served as content.example/faq-&lt;code&gt;.html. */
    public final Map<String, List<String[]>> faq = Collections.synchronizedMap(new LinkedHashMap<String, List<String[]>>());

    // ------------------------------------------------------------------ cards, billing
    /** Uploaded photos by id. */
    public final Map<Integer, Photo> photos = Collections.synchronizedMap(new LinkedHashMap<Integer, Photo>());
    /** Orders by id. */
    public final Map<Integer, Order> orders = Collections.synchronizedMap(new LinkedHashMap<Integer, Order>());
    /** Credit top-ups, in order. */
    public final List<TopUp> topUps = Collections.synchronizedList(new ArrayList<TopUp>());
    /** Credits bought by phone id when no account session came with the top-up. */
    public final Map<String, Float> phoneCredits = Collections.synchronizedMap(new LinkedHashMap<String, Float>());
    /** Credits a paid top-up adds. */
    public volatile float topUpAmount = 10f;

    // ------------------------------------------------------------------ white pages, Facebook
    /** Entries the white-pages search looks in (all three sites). */
    public final List<Listing> whitePages = Collections.synchronizedList(new ArrayList<Listing>());
    public volatile int whitePagesPageSize = 10;
    /** Facebook albums and their pictures. */
    public final List<Album> albums = Collections.synchronizedList(new ArrayList<Album>());

    private final int httpPort, httpsPort;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;
    private final MainSite main = new MainSite(this);
    private final BillingSite billing = new BillingSite(this);
    private final OtherSites other = new OtherSites(this);
    int nextId = 1000;

    /** The address it binds: 127.0.0.1, or -Dstubserver.ip where the hosts file names another loopback address. */
    static final String IP = System.getProperty("stubserver.ip", "127.0.0.1");

    public StubServer() {
        this(80, 443);
    }

    public StubServer(int httpPort, int httpsPort) {
        this.httpPort = httpPort;
        this.httpsPort = httpsPort;
        seed();
    }

    // ================================================================== lifecycle

    /** Binds 127.0.0.1:httpPort (http) and 127.0.0.1:httpsPort (https, certificate from stub.p12) and starts serving. */
    public synchronized StubServer start() throws IOException {
        if (http != null) return this;
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        try {
            http = HttpServer.create(new InetSocketAddress(IP, httpPort), 0);
            http.createContext("/", ex -> handle(ex, false));
            http.setExecutor(executor);
            https = HttpsServer.create(new InetSocketAddress(IP, httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", ex -> handle(ex, true));
            https.setExecutor(executor);
        } catch (IOException | RuntimeException e) {
            stop();
            throw e;
        }
        http.start();
        https.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (executor != null) executor.shutdownNow();
        http = null;
        https = null;
        executor = null;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = args.length >= 2 ? new StubServer(Integer.parseInt(args[0]), Integer.parseInt(args[1])) : new StubServer();
        s.start();
        System.out.println("Stub server on " + IP + ":" + s.httpPort + " and :" + s.httpsPort + " for " + Arrays.toString(HOSTS));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws IOException {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            char[] pw = "changeit".toCharArray();
            try (InputStream in = new FileInputStream(keystore())) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot load stub.p12", e);
        }
    }

    /** -Dstubserver.keystore, else stubs/stub.p12 or stub.p12 under the working directory, else the trust store. */
    private static File keystore() throws IOException {
        List<String> c = new ArrayList<String>();
        c.add(System.getProperty("stubserver.keystore"));
        c.add("stubs/stub.p12");
        c.add("stub.p12");
        c.add(System.getProperty("javax.net.ssl.trustStore"));
        for (String p : c) if (p != null && new File(p).isFile()) return new File(p);
        throw new IOException("stub.p12 not found (run from the project directory or set -Dstubserver.keystore)");
    }

    private void handle(HttpExchange ex, boolean secure) {
        try {
            Req r;
            try {
                r = new Req(ex, secure);
            } catch (RuntimeException badBody) { // a body that does not parse
                ex.sendResponseHeaders(400, -1);
                ex.close();
                return;
            }
            synchronized (this) {
                String h = r.host;
                if (h.equals("service.example") || h.equals("cards.example") || h.equals("smartpostcard.example")) main.handle(r);
                else if (h.equals("shop.example")) billing.handle(r);
                else other.handle(r);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // headers already sent
            }
            ex.close();
        }
    }

    // ================================================================== state helpers for tests

    /** Adds (or replaces) an e-mail account. */
    public Account addAccount(String email, String password, float credits, boolean confirmed) {
        Account a = new Account();
        a.email = email;
        a.password = password;
        a.credits = credits;
        a.confirmed = confirmed;
        accounts.put(email.toLowerCase(), a);
        return a;
    }

    /** The account of this e-mail or uniqueId, or null. */
    public Account account(String emailOrUniqueId) {
        return emailOrUniqueId == null ? null : accounts.get(emailOrUniqueId.toLowerCase());
    }

    public void setFileVersion(int v) {
        fileVersion = v;
    }

    /** Makes an incident active for project (null = any) and answers it to every query until cleared (null). */
    public Incident setIncident(String project, String message) {
        Incident i = new Incident();
        i.id = nextId++;
        i.project = project;
        i.message = message;
        incident = i;
        return i;
    }

    /** The phone ids of every Hit, in order. */
    public List<String> phoneIdsHit() {
        List<String> l = new ArrayList<String>();
        synchronized (hits) {
            for (Hit h : hits) l.add(h.phoneId);
        }
        return l;
    }

    /** Adds a Facebook album with n generated pictures. */
    public Album addAlbum(String name, int n) {
        Album a = new Album();
        a.id = String.valueOf(nextId++);
        a.name = name;
        for (int i = 1; i <= n; i++) {
            Picture p = new Picture();
            p.id = String.valueOf(nextId++);
            p.name = name + " " + i;
            p.png = Png.of(p.id, 160, 120);
            a.photos.add(p);
        }
        albums.add(a);
        return a;
    }

    private void seed() {
        String[][] texts = {
                {"Votre photo", "Uw foto", "Your photo", "Ihr Foto", "Äert Foto"},
                {"Votre texte", "Uw tekst", "Your text", "Ihr Text", "Ären Text"},
                {"Envoyez", "Verstuur", "Send it", "Senden", "Schéckt"}};
        String[][] centers = {
                {"Prenez-la ou choisissez-la", "Neem of kies ze", "Take it or pick it", "Aufnehmen oder wählen", "Maacht oder wielt se"},
                {"Quelques mots pour eux", "Enkele woorden voor hen", "A few words for them", "Ein paar Worte für sie", "E puer Wierder fir si"},
                {"Nous la postons", "Wij posten ze", "We post it", "Wir verschicken sie", "Mir schécken se"}};
        String[][] footers = {
                {"Étape 1 sur 3", "Stap 1 van 3", "Step 1 of 3", "Schritt 1 von 3", "Schrëtt 1 vun 3"},
                {"Étape 2 sur 3", "Stap 2 van 3", "Step 2 of 3", "Schritt 2 von 3", "Schrëtt 2 vun 3"},
                {"Étape 3 sur 3", "Stap 3 van 3", "Step 3 of 3", "Schritt 3 von 3", "Schrëtt 3 vun 3"}};
        for (int i = 0; i < texts.length; i++) {
            Slide s = new Slide();
            s.id = i + 1;
            s.icon = "_slide" + (i + 1);
            s.header = new Text(true, texts[i]);
            s.center = new Text(false, centers[i]);
            // The tutorial page shows all three lines of a slide, as the bundled asset has them.
            s.footer = new Text(false, footers[i]);
            slides.add(s);
        }
        String[][] qa = {
                {"Comment envoyer une carte ?", "Choisissez une photo, écrivez votre texte, ajoutez les destinataires puis payez."},
                {"Combien coûte une carte ?", "Le prix est affiché dans le panier avant le paiement."}};
        String[][] qaEn = {
                {"How do I send a card?", "Pick a photo, write your text, add the recipients and pay."},
                {"How much is a card?", "The price is shown in the basket before payment."}};
        for (String l : LANGS) faq.put(l, new ArrayList<String[]>(Arrays.asList(l.equals("en") ? qaEn : qa)));
        whitePages.add(new Listing("Jean", "Dupont", "Rue Neuve 12 bte 3", "1000", "Bruxelles"));
        whitePages.add(new Listing("Marie", "Dupont", "Avenue Louise 100", "1050", "Ixelles"));
        whitePages.add(new Listing("Jan", "Peeters", "Veldstraat 5", "9000", "Gent"));
        addAlbum("Vacances", 3);
        addAlbum("Famille", 2);
    }

    // ================================================================== state classes

    public static class Account {
        public String email;
        public String password;
        /** "facebook-&lt;phoneId&gt;" or "google-&lt;phoneId&gt;" for a social account. */
        public String uniqueId;
        /** The last social sign-in token. */
        public String token;
        public float credits;
        public boolean confirmed;
    }

    public static class Hit {
        public String phoneId, version, platform;
    }

    public static class Registration {
        public String host, type, token, lang, apiKey;
    }

    public static class Incident {
        public int id, nbCalls;
        /** null = every project. */
        public String project;
        /** null = every language. */
        public String lang;
        public String message;
        public boolean force;
        public String createdAt = "2024-01-01T00:00:00Z";
    }

    public static class Photo {
        public int id;
        public String fileName, orientation, lang;
        public byte[] bytes;
    }

    public static class Order {
        public int id;
        public String lang, phoneId, platform, version, password;
        /** Created, then Paid or Canceled once the payment page was visited. */
        public String state = "Created";
        /** One map per card and recipient (FirstName, LastName, StreetAndNumber, ZipCode, City, Message, PhotoId, Company, state, CountryCodeIso, CountryNameEn), names without case. */
        public final List<Map<String, String>> lines = new ArrayList<Map<String, String>>();
        /** Facebook tokens the order was shared with. */
        public final List<String> shares = new ArrayList<String>();
    }

    public static class TopUp {
        public int id;
        public String phoneId, state;
        /** E-mail of the credited account, or null when the credits went to the phone id. */
        public String account;
        public float amount;
    }

    public static class Slide {
        public int id;
        public String icon;
        public Text header, center, footer;
    }

    /** A slide text: bold flag and the text in fr, nl, en, de, lb (null = absent). */
    public static class Text {
        public boolean bold;
        public String[] byLang;

        public Text(boolean bold, String... frNlEnDeLb) {
            this.bold = bold;
            this.byLang = frNlEnDeLb;
        }
    }

    public static class Listing {
        public String firstName, lastName, streetAddress, postalCode, city;

        public Listing(String firstName, String lastName, String streetAddress, String postalCode, String city) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.streetAddress = streetAddress;
            this.postalCode = postalCode;
            this.city = city;
        }
    }

    public static class Album {
        public String id, name, createdTime = "2024-01-01T00:00:00+0000";
        public final List<Picture> photos = new ArrayList<Picture>();
    }

    public static class Picture {
        public String id, name, createdTime = "2024-01-01T00:00:00+0000";
        public byte[] png;
    }
}
