/*
 * Stand-in for an LDAP directory: an in-memory UnboundID directory on loopback with a base DN, a
 * bind (service) account and the user entries added to it; binds check the stored passwords.
 * Start by hand: java -cp <test classpath> standin.ldap.LdapServerStandin [port] [user] [password]
 * (base dc=example,dc=com, bind cn=admin,dc=example,dc=com / secret, users under ou=people by uid).
 */
package standin.ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

public class LdapServerStandin implements AutoCloseable {
    public static final String BASE_DN = "dc=example,dc=com";
    public static final String BIND_DN = "cn=admin," + BASE_DN;
    public static final String BIND_PASSWORD = "secret";

    private final InMemoryDirectoryServer server;

    public LdapServerStandin(int port) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
        config.addAdditionalBindCredentials(BIND_DN, BIND_PASSWORD);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), port, null));
        config.setSchema(null);
        server = new InMemoryDirectoryServer(config);
        server.add("dn: " + BASE_DN, "objectClass: top", "objectClass: domain", "dc: example");
        server.add("dn: ou=people," + BASE_DN, "objectClass: top", "objectClass: organizationalUnit", "ou: people");
        server.startListening();
    }

    /**
     * Adds a person found by its uid attribute, with the password a bind must give.
     */
    public void addUser(String uid, String password) throws Exception {
        server.add("dn: uid=" + uid + ",ou=people," + BASE_DN, "objectClass: top", "objectClass: inetOrgPerson",
                "uid: " + uid, "cn: " + uid, "sn: " + uid, "userPassword: " + password);
    }

    public int getPort() {
        return server.getListenPort();
    }

    @Override
    public void close() {
        server.shutDown(true);
    }

    public static void main(String[] args) throws Exception {
        LdapServerStandin standin = new LdapServerStandin(args.length > 0 ? Integer.parseInt(args[0]) : 10389);
        standin.addUser(args.length > 1 ? args[1] : "alice", args.length > 2 ? args[2] : "alice-pass");
        System.out.println("LDAP stand-in on 127.0.0.1:" + standin.getPort() + ", base " + BASE_DN + ", bind " + BIND_DN);
    }
}
