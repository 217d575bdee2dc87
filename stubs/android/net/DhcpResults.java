/*
 * Stand-in for the Android 4.x android.net.DhcpResults: collects a link's addresses into
 * linkProperties. Null, empty or non-numeric addresses (such as an unset DNS server) are skipped.
 */
package android.net;

import java.util.List;

public class DhcpResults {
    public final LinkProperties linkProperties = new LinkProperties();

    /**
     * Returns nothing and drops a bad address silently here. The platform stores LinkAddress
     * objects, and its add methods return a boolean.
     */
    public void addLinkAddress(String addrString, int prefixLength) {
        if (isNumeric(addrString)) {
            linkProperties.getLinkAddresses().add(addrString + "/" + prefixLength);
        }
    }

    public void addGateway(String addrString) {
        if (isNumeric(addrString)) {
            linkProperties.getGateways().add(addrString);
        }
    }

    public void addDns(String addrString) {
        if (isNumeric(addrString)) {
            linkProperties.getDnses().add(addrString);
        }
    }

    public void setInterfaceName(String iface) {
        linkProperties.setInterfaceName(iface);
    }

    public DhcpInfo makeDhcpInfo() {
        DhcpInfo info = new DhcpInfo();
        List<String> addresses = linkProperties.getLinkAddresses();
        if (!addresses.isEmpty()) {
            String[] address = addresses.get(0).split("/");
            int prefixLength = Integer.parseInt(address[1]);
            info.ipAddress = toInt(address[0]);
            info.netmask = prefixLength == 0 ? 0 : Integer.reverseBytes(-1 << (32 - prefixLength));
        }
        info.gateway = toInt(linkProperties.getGateways(), 0);
        info.dns1 = toInt(linkProperties.getDnses(), 0);
        info.dns2 = toInt(linkProperties.getDnses(), 1);
        return info;
    }

    private static int toInt(List<String> addresses, int index) {
        return index < addresses.size() ? toInt(addresses.get(index)) : 0;
    }

    private static int toInt(String addrString) {
        return NetworkUtils.inetAddressToInt(NetworkUtils.numericToInetAddress(addrString));
    }

    private static boolean isNumeric(String addrString) {
        try {
            NetworkUtils.numericToInetAddress(addrString);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
