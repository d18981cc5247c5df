package meridian.activity;

import android.net.Uri;

import org.json.JSONObject;

class TemplateViewFragment$AppDomain {

	final TemplateViewFragment fragment;
    private boolean isRegex;
    private String domain;
    
    public TemplateViewFragment$AppDomain(TemplateViewFragment templateviewfragment, JSONObject data) {
        super();
    	fragment = templateviewfragment;
        isRegex = false;
        domain = "";
        isRegex = data.optBoolean("is_regex", false);
        domain = data.optString("domain", "");
    }

    public final boolean matches2(Uri uri) {
        if(domain.length() <= 0)
            return false;
        if(isRegex)
            return uri.getHost().matches(domain);
        else
            return uri.getHost().equalsIgnoreCase(domain);
    }

}
