/*
 * Stand-in for the Android 4.x android.net.LinkProperties: an interface name, the link addresses
 * ("address/prefix"), gateways and DNS servers that DhcpResults adds, and stacked links.
 */
package android.net;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LinkProperties {
    private String mIfaceName;
    private final List<String> mLinkAddresses = new ArrayList<String>();
    private final List<String> mGateways = new ArrayList<String>();
    private final List<String> mDnses = new ArrayList<String>();
    private final Map<String, LinkProperties> mStackedLinks = new LinkedHashMap<String, LinkProperties>();

    public LinkProperties() {
    }

    public LinkProperties(LinkProperties source) {
        if (source != null) {
            mIfaceName = source.mIfaceName;
            mLinkAddresses.addAll(source.mLinkAddresses);
            mGateways.addAll(source.mGateways);
            mDnses.addAll(source.mDnses);
            for (LinkProperties link : source.mStackedLinks.values()) {
                addStackedLink(link);
            }
        }
    }

    public void setInterfaceName(String iface) {
        mIfaceName = iface;
    }

    public String getInterfaceName() {
        return mIfaceName;
    }

    /**
     * Returns the live list of strings, which DhcpResults adds to. The platform returns an
     * unmodifiable collection of LinkAddress objects.
     */
    public List<String> getLinkAddresses() {
        return mLinkAddresses;
    }

    /**
     * The platform class has no gateway list and keeps gateways as RouteInfo routes.
     */
    public List<String> getGateways() {
        return mGateways;
    }

    public List<String> getDnses() {
        return mDnses;
    }

    public void clear() {
        mIfaceName = null;
        mLinkAddresses.clear();
        mGateways.clear();
        mDnses.clear();
        mStackedLinks.clear();
    }

    public boolean addStackedLink(LinkProperties link) {
        if (link == null || link.mIfaceName == null) {
            return false;
        }
        mStackedLinks.put(link.mIfaceName, new LinkProperties(link));
        return true;
    }

    /** Removes the stacked link with the same interface name. */
    public boolean removeStackedLink(LinkProperties link) {
        return link != null && mStackedLinks.remove(link.mIfaceName) != null;
    }

    @Override
    public String toString() {
        return "{InterfaceName: " + mIfaceName + " LinkAddresses: " + mLinkAddresses + " Gateways: " + mGateways
                + " DnsAddresses: " + mDnses + (mStackedLinks.isEmpty() ? "" : " Stacked: " + mStackedLinks.values()) + "}";
    }
}
