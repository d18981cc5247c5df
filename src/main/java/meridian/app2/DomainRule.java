/*
 * One supported-domain rule: a domain pattern plus whether Site.isSupportedDomain matches it as a
 * regex or literally.
 */
package meridian.app2;

import org.json.JSONObject;

final class DomainRule
{
    String domain;
    boolean isRegex;
    
    public DomainRule(JSONObject jsonObject)
    {
        isRegex = false;
        domain = "";
        isRegex = jsonObject.optBoolean("is_regex", false);
        domain = jsonObject.optString("domain", "");
    }
}
