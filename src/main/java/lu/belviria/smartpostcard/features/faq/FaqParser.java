package lu.belviria.smartpostcard.features.faq;

import java.util.Locale;

/**
 * Turns a FAQ page into the fragment that FaqActivity puts at {{BODY}} of faq/faq_template.html:
 * the content of the page's body element (the div.faq list of div.faq-item, each an h3.question
 * and a div.answer). A text without a body element is taken as already
 * parsed and only trimmed, so parsing a result again gives it back unchanged (FaqService caches
 * the parsed page and parses the cached copy again when it reads it).
 */
class FaqParser
{
    /**
     * Never returns null: a null page gives "".
     */
    public String parse(String html)
    {
        if(html == null)
        {
            return "";
        }

        // Repeated until nothing changes, so a body nested in the body is unwrapped too and the
        // result is stable.
        String result = html;
        String next = extractBody(result);
        while(!next.equals(result))
        {
            result = next;
            next = extractBody(result);
        }
        return result;
    }

    private String extractBody(String html)
    {
        String lower = html.toLowerCase(Locale.ROOT);
        int bodyStart = lower.indexOf("<body");
        if(bodyStart >= 0)
        {
            int contentStart = lower.indexOf('>', bodyStart);
            if(contentStart >= 0)
            {
                int bodyEnd = lower.lastIndexOf("</body>");
                if(bodyEnd < contentStart)
                {
                    bodyEnd = html.length();
                }
                return html.substring(contentStart + 1, bodyEnd).trim();
            }
        }
        return html.trim();
    }
}
