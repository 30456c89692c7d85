package lu.belviria.smartpostcard.stubserver;

import java.io.IOException;

import lu.belviria.smartpostcard.stubserver.StubServer.Account;
import lu.belviria.smartpostcard.stubserver.StubServer.Order;
import lu.belviria.smartpostcard.stubserver.StubServer.TopUp;

/**
 * shop.example, the billing service: the payment page of an order and the credit top-up page. Both end unpaid
 * (Canceled) unless a test set {@link StubServer#paid}.
 */
final class BillingSite {
    private final StubServer s;

    BillingSite(StubServer s) {
        this.s = s;
    }

    void handle(Req r) throws IOException {
        String[] seg = r.path.replaceAll("^/+|/+$", "").split("/");
        if (!r.method.equals("GET") || seg.length < 3 || !StubServer.LANGS.contains(seg[0]) || !seg[1].equalsIgnoreCase("card")) {
            MainSite.notFound(r);
            return;
        }
        String lang = seg[0], action = seg[2].toLowerCase();
        if (action.equals("pay") && seg.length == 4) pay(r, lang, seg[3]);
        else if (action.equals("topup") && seg.length == 3) topUp(r, lang);
        else if (action.equals("topupresult") && seg.length == 4) topUpResult(r, lang, seg[3]);
        else MainSite.notFound(r);
    }

    /** Settles the order (Paid only when the test flag says so, else Canceled) and sends the browser to its detail address. */
    private void pay(Req r, String lang, String id) throws IOException {
        Order o = MainSite.order(s, id);
        if (o == null) { MainSite.notFound(r); return; }
        if (!"Paid".equals(o.state)) o.state = StubServer.paid ? "Paid" : "Canceled";
        r.redirect("https://smartpostcard.example/" + lang + "/card/detail/" + o.id + "?state=" + o.state
                + "&remainingCreditsDecimal=" + credits(r, o.phoneId) + "&phoneId=" + Req.enc(o.phoneId) + "&password=" + Req.enc(o.password));
    }

    /** TopUp?phoneId: a paid top-up credits the session's account (or the phone id) and goes to MyAccount; else a Canceled page. */
    private void topUp(Req r, String lang) throws IOException {
        String phoneId = MainSite.trim(r.p("phoneId"));
        if (phoneId.isEmpty()) {
            r.text(400, "text/plain; charset=utf-8", "phoneId is required");
            return;
        }
        TopUp t = new TopUp();
        t.id = s.nextId++;
        t.phoneId = phoneId;
        t.amount = s.topUpAmount;
        t.state = StubServer.paid ? "Paid" : "Canceled";
        s.topUps.add(t);
        if (!StubServer.paid) {
            r.redirect("https://shop.example/" + lang + "/Card/TopUpResult/" + t.id);
            return;
        }
        Account a = MainSite.sessionOf(s, r);
        if (a != null) {
            a.credits += t.amount;
            t.account = a.email != null ? a.email : a.uniqueId;
        } else {
            Float c = s.phoneCredits.get(phoneId);
            s.phoneCredits.put(phoneId, (c == null ? 0f : c) + t.amount);
        }
        r.redirect("https://service.example/" + lang + "/MyAccount?phoneId=" + Req.enc(phoneId) + "&topUp=" + t.id);
    }

    private void topUpResult(Req r, String lang, String id) throws IOException {
        TopUp found = null;
        synchronized (s.topUps) {
            for (TopUp t : s.topUps) if (String.valueOf(t.id).equals(id)) found = t;
        }
        if (found == null) { MainSite.notFound(r); return; }
        r.html(200, found.state, "<h1 id=\"state\">" + found.state + "</h1><p>"
                + MainSite.t(lang, "Paiement indisponible (service de remplacement) : aucun crédit acheté.",
                "Payment unavailable (stand-in): no credit bought.") + "</p>");
    }

    /** Credits left: those of the session's account, else those bought for the phone id. */
    private String credits(Req r, String phoneId) {
        Account a = MainSite.sessionOf(s, r);
        if (a != null) return String.valueOf(a.credits);
        Float c = s.phoneCredits.get(phoneId);
        return String.valueOf(c == null ? 0f : c);
    }
}
