/*
 * Holds one template read from an XML element, with its attributes copied into fields and the keys
 * of child elements marked searchable gathered for JSON search. Templates inherit through the
 * inherits id, looked up in AppConfig's templatesById map, so getPath and getKeys resolve against
 * ancestors rather than only this object's own data.
 */
package meridian.app2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import meridian.util.XmlUtil;

import org.w3c.dom.Element;

public final class SearchCategory implements Serializable { 
    
	public String id = "";
	public String targetId = "";
	public String name = "";
	public String inherits = "";
	public String category = "";
	public String background = "";
	public String pattern = "";
	public Boolean searchable = true;
    public Boolean hidden = false;
	private String path = "";
	private List keys = new ArrayList();

	public SearchCategory(){
	   super();
	}
	
    public SearchCategory (Element node) {
        super();

        id = node.getAttribute("id");
        targetId = node.getAttribute("for");
        name = node.getAttribute("name");
        inherits = node.getAttribute("inherits");
        path = node.getAttribute("path");
       
        category = node.getAttribute("category");
        background = node.getAttribute("background");
        pattern = node.getAttribute("pattern");
        // A missing attribute reads as an empty string, so searchable is true unless the attribute
        // is exactly "false", while hidden is true only for exactly "true".
        searchable = !node.getAttribute("searchable").equals("false");
        hidden = node.getAttribute("hidden").equals("true");
        keys = collectSearchKeys(node);
    }

    // Collects the keys of searchable child elements, descending into arrays.
    private static List collectSearchKeys(Element enclosing) {
        ArrayList keys = new ArrayList();
        List<Element> nodes = XmlUtil.getChildElements(enclosing);
        for (Element node : nodes) {
            String tagName = node.getNodeName();
            if (tagName.equals("array")) {
                // Array wrappers are flattened: the keys of their children, at any depth, join
                // this list.
                keys.addAll(collectSearchKeys(node));
            } else {
                if (node.getAttribute("searchable").equals("true")) {
                    keys.add(node.getAttribute("key"));
                }
            }
        }
        return keys;
    }

    private SearchCategory getParent() {
        SearchCategory parent = null;
        if (this.inherits != null) {
            parent = (SearchCategory) AppConfig.getInstance().templatesById.get(this.inherits);
        }
        return parent;
    }

    /**
     * Example: a root path "templates/room" gives "templates_v3/room" for a child, and the
     * lookahead leaves that unchanged at each deeper level; a template whose parent is not found
     * returns its own path.
     */
    public String getPath() {
        // A template with a parent takes its path from the root, with "templates" replaced by
        // "templates_v3" once, however deep the inheritance.
        return getParent() != null ? getParent().getPath().replaceAll("templates(?!_v3)", "templates_v3") : path;
    }
    
    /**
     * Only the topmost ancestor's keys are returned; a template's own searchable keys are ignored
     * whenever a parent is found.
     */
    public List getKeys() {
    	SearchCategory curr = this;
        while (curr.getParent() != null) {
            curr = curr.getParent();
        }
        return curr.keys;
    }
}
