package com.elneza.wp.api.remote;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.vim25.GuestInfo;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

import standin.ipmi.BmcStandIn;
import standin.netapp.NetAppStandIn;
import standin.ssh.SshHostStandin;
import standin.vsphere.VSphereStandIn;

/**
 * Remote devices through the running server as a user adds them (/api/v1/assetRemoteDevice), each
 * against its stand-in on loopback, and a shutdown action tried on each (/api/v1/shutdownAction/test)
 * that reaches the stand-in.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class RemoteDeviceServerTest extends RemoteServerTest {

    private SshHostStandin ssh;
    private NetAppStandIn netApp;
    private VSphereStandIn vcenter;
    private BmcStandIn bmc;

    @BeforeAll
    void start() throws Exception {
        token = login("admin", "admin");
        ssh = new SshHostStandin(0);
        ssh.addUser("root", "secret");
        ssh.addUser("ops", "secret2");
        netApp = new NetAppStandIn(0, "admin", "secret");
        vcenter = new VSphereStandIn(0, "admin", "secret");
        bmc = new BmcStandIn("admin", "secret");
    }

    @AfterAll
    void stop() throws Exception {
        ssh.close();
        netApp.close();
        vcenter.close();
        bmc.close();
    }

    @Test
    void sshHostIsAddedEditedShutDownAndRemoved() throws Exception {
        ok(add("SSH", "127.0.0.1", "root", "secret", ssh.getPort()));
        JsonNode host = row(list("SSH"), "ip", "127.0.0.1");
        assertThat(host.path("connectionState").asText()).isEqualTo("connected");
        String id = host.path("id").asText();

        // The edit sends only the id and the new credentials, and the row must afterwards show
        // ops.
        ok(send("PUT", "/api/v1/assetRemoteDevice", Map.of("assetRemoteDevices", List.of(Map.of("id", id, "username", "ops", "password", "secret2")))));
        assertThat(row(list("SSH"), "id", id).path("username").asText()).isEqualTo("ops");
        ok(tryAction(id, 4));
        await(10, () -> ssh.getCommands().stream().anyMatch(command -> command.contains("poweroff")));

        ok(send("DELETE", "/api/v1/assetRemoteDevice?ids=" + id, null));
        assertThat(list("SSH").findValuesAsText("id")).doesNotContain(id);
    }

    @Test
    void wrongPasswordFailsTheTestAndAddsNothing() throws Exception {
        JsonNode answer = add("NetAppCluster", netApp.host(), "admin", "wrong", null);
        assertThat(answer.path("code").asText()).isEqualTo("ENA401");
        assertThat(list("NetAppCluster").findValuesAsText("id")).doesNotContain(netApp.clusterUuid);
    }

    @Test
    void netAppClusterListsItsNodesAndANodeIsShutDown() throws Exception {
        ok(add("NetAppCluster", netApp.host(), "admin", "secret", null));
        // Adding the cluster lists its nodes under the NetApp type, and node1 points back to the
        // cluster through rootId.
        JsonNode nodes = list("NetApp");
        JsonNode node = row(nodes, "name", "node1");
        assertThat(node.path("rootId").asText()).isEqualTo(netApp.clusterUuid);
        ok(tryAction(node.path("id").asText(), 1));
        await(10, () -> !netApp.actions.isEmpty());
        assertThat(netApp.actions).containsExactly("off node1");
    }

    @Test
    void vcenterListsItsClusterHostAndVmsAndTheHostIsShutDown() throws Exception {
        ok(add("vCenterServer", vcenter.host(), "admin", "secret", null));
        assertThat(list("Cluster").findValuesAsText("name")).contains("cluster1");
        // The space in the type is encoded as %20 for the query string, the same as the literal
        // used below.
        JsonNode vms = list("Virtual Machine".replace(" ", "%20"));
        assertThat(vms.findValuesAsText("name")).contains("vm1", "vm2");
        String vm = row(vms, "name", "vm1").path("id").asText();
        ok(send("PUT", "/api/v1/assetRemoteDevice/criticality", Map.of("id", vm, "criticality", "Critical")));
        assertThat(row(list("Virtual%20Machine"), "id", vm).path("criticality").asText()).isEqualTo("Critical");

        String host = row(list("Hypervisor"), "name", "esx1.lab").path("id").asText();
        // The call count is taken before the action, so the wait ends only on a new call; esx1.lab
        // must be shut down as host-1.
        int before = vcenter.calls.size();
        ok(tryAction(host, 1));
        await(10, () -> vcenter.calls.size() > before);
        assertThat(vcenter.calls).containsExactly("ShutdownHost_Task host-1");
    }

    @Test
    void vcenterAddedAgainUpdatesItsStoredVms() throws Exception {
        ok(add("vCenterServer", vcenter.host(), "admin", "secret", null));
        GuestInfo guest = new GuestInfo();
        guest.setIpAddress("192.0.2.7");
        vcenter.inventory.get("vm-2").props().put("guest", guest);
        ok(add("vCenterServer", vcenter.host(), "admin", "secret", null));
        assertThat(row(list("Virtual%20Machine"), "name", "vm2").path("ip").asText()).isEqualTo("192.0.2.7");
    }

    @Test
    void ipmiServerIsAddedAndPoweredOff() throws Exception {
        ok(add("IPMI", "127.0.0.1", "admin", "secret", null));
        JsonNode server = row(list("IPMI"), "ip", "127.0.0.1");
        ok(tryAction(server.path("id").asText(), 1));
        await(10, () -> !bmc.controls.isEmpty());
        assertThat(bmc.controls).containsExactly(0);
    }
}
