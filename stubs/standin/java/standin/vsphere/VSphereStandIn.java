/*
 * Stand-in for a vCenter's SOAP endpoint (https://host:port/sdk), for the yavijava calls the program makes:
 * RetrieveServiceContent, Login/Logout, RetrieveProperties (a traversal from the root folder returns every
 * inventory object of the asked type; a plain object spec returns that object) and any *_Task or guest
 * power call, which is recorded, changes the entity's power state and gives a Task that has succeeded.
 * The inventory is one datacenter with one cluster, one host and two VMs, all settable.
 * Answers are written with yavijava's own XML writer. Start by hand: java standin.vsphere.VSphereStandIn [port] [user] [password]
 */
package standin.vsphere;

import cn.hutool.core.bean.BeanUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.vmware.vim25.AboutInfo;
import com.vmware.vim25.ArrayOfManagedObjectReference;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.HostConfigInfo;
import com.vmware.vim25.HostHardwareInfo;
import com.vmware.vim25.HostRuntimeInfo;
import com.vmware.vim25.HostSystemConnectionState;
import com.vmware.vim25.HostSystemInfo;
import com.vmware.vim25.HostSystemPowerState;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.TaskInfoState;
import com.vmware.vim25.UserSession;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineConnectionState;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.ws.Argument;
import com.vmware.vim25.ws.XmlGen;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import standin.netapp.NetAppStandIn;

public class VSphereStandIn implements AutoCloseable {

    private static final String NS = " xmlns=\"urn:vim25\">";

    public String username;
    public String password;
    /** managed object id -> its type and properties */
    public final Map<String, Entity> inventory = Collections.synchronizedMap(new LinkedHashMap<>());
    /** recorded calls, "Method objectId" */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final ServiceContent content = new ServiceContent();
    private final HttpsServer server;
    private int tasks;

    public record Entity(String type, Map<String, Object> props) {
    }

    public VSphereStandIn(int port, String username, String password) throws Exception {
        this.username = username;
        this.password = password;
        AboutInfo about = new AboutInfo();
        about.setName("VMware vCenter Server");
        about.setFullName("vCenter stand-in 6.0.0");
        about.setVendor("stand-in");
        about.setVersion("6.0.0");
        about.setApiType("VirtualCenter");
        about.setApiVersion("6.0");
        about.setInstanceUuid(UUID.randomUUID().toString());
        content.setAbout(about);
        content.setRootFolder(mor("Folder", "group-d1"));
        content.setPropertyCollector(mor("PropertyCollector", "propertyCollector"));
        content.setSessionManager(mor("SessionManager", "SessionManager"));
        put("group-d1", "Folder", "name", "Datacenters", "childEntity", refs(mor("Datacenter", "datacenter-1")));
        put("datacenter-1", "Datacenter", "name", "DC1", "hostFolder", mor("Folder", "group-h1"), "vmFolder", mor("Folder", "group-v1"));
        put("domain-c1", "ClusterComputeResource", "name", "cluster1", "host", refs(mor("HostSystem", "host-1")));

        HostHardwareInfo hardware = new HostHardwareInfo();
        HostSystemInfo systemInfo = new HostSystemInfo();
        systemInfo.setVendor("stand-in");
        systemInfo.setModel("esx-standin");
        systemInfo.setUuid(UUID.randomUUID().toString());
        hardware.setSystemInfo(systemInfo);
        HostConfigInfo config = new HostConfigInfo();
        AboutInfo product = new AboutInfo();
        product.setName("VMware ESXi");
        product.setFullName("ESXi stand-in 6.0.0");
        product.setVersion("6.0.0");
        product.setApiType("HostAgent");
        config.setProduct(product);
        config.setWakeOnLanCapable(false);
        HostRuntimeInfo hostRuntime = new HostRuntimeInfo();
        hostRuntime.setPowerState(HostSystemPowerState.poweredOn);
        hostRuntime.setConnectionState(HostSystemConnectionState.connected);
        hostRuntime.setInMaintenanceMode(false);
        put("host-1", "HostSystem", "name", "esx1.lab", "hardware", hardware, "config", config, "runtime", hostRuntime,
                "parent", mor("ClusterComputeResource", "domain-c1"),
                "vm", refs(mor("VirtualMachine", "vm-1"), mor("VirtualMachine", "vm-2")));
        for (String vm : new String[]{"vm-1", "vm-2"}) {
            VirtualMachineRuntimeInfo runtime = new VirtualMachineRuntimeInfo();
            runtime.setPowerState(VirtualMachinePowerState.poweredOn);
            runtime.setConnectionState(VirtualMachineConnectionState.connected);
            runtime.setHost(mor("HostSystem", "host-1"));
            VirtualMachineConfigInfo vmConfig = new VirtualMachineConfigInfo();
            vmConfig.setUuid(UUID.randomUUID().toString());
            vmConfig.setGuestFullName("Linux");
            put(vm, "VirtualMachine", "name", "vm" + vm.substring(3), "runtime", runtime, "config", vmConfig);
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(NetAppStandIn.selfSigned()));
        server.createContext("/sdk", this::handle);
        server.start();
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void put(String id, String type, Object... props) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < props.length; i += 2) {
            map.put((String) props[i], props[i + 1]);
        }
        inventory.put(id, new Entity(type, map));
    }

    /** A list-valued property as the SOAP answer carries it. */
    public static ArrayOfManagedObjectReference refs(ManagedObjectReference... refs) {
        ArrayOfManagedObjectReference array = new ArrayOfManagedObjectReference();
        array.setManagedObjectReference(refs);
        return array;
    }

    public static ManagedObjectReference mor(String type, String id) {
        return XmlGen.createMOR(type, id);
    }

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        int status = 200;
        try (InputStream in = ex.getRequestBody()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = first(first(factory.newDocumentBuilder().parse(in).getDocumentElement(), "Body"), null);
            answer = call(body.getLocalName(), body);
        } catch (Fault fault) {
            status = 500;
            answer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                    + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body><soapenv:Fault><faultcode>ServerFaultCode</faultcode>"
                    + "<faultstring>" + fault.getMessage() + "</faultstring><detail><" + fault.type + "Fault xmlns=\"urn:vim25\" xsi:type=\""
                    + fault.type + "\"/></detail></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /**
     * No session is checked, so every method is answered whether or not Login has run, unlike
     * vCenter, which faults with NotAuthenticated on calls made outside a logged-in session.
     */
    private String call(String method, Element request) throws Fault {
        String self = text(first(request, "_this"));
        switch (method) {
            case "RetrieveServiceContent":
                return XmlGen.toXML(method + "Response", new Argument[]{new Argument("returnval", "ServiceContent", content)}, NS);
            case "Login":
                if (!username.equals(text(first(request, "userName"))) || !password.equals(text(first(request, "password")))) {
                    throw new Fault("InvalidLogin", "Cannot complete login due to an incorrect user name or password.");
                }
                UserSession session = new UserSession();
                session.setKey(UUID.randomUUID().toString());
                session.setUserName(username);
                session.setFullName(username);
                session.setLoginTime(Calendar.getInstance());
                session.setLastActiveTime(Calendar.getInstance());
                session.setLocale("en");
                session.setMessageLocale("en");
                return XmlGen.toXML(method + "Response", new Argument[]{new Argument("returnval", "UserSession", session)}, NS);
            case "Logout":
                // Logout ends nothing here because no session is kept, so later calls still
                // succeed.
                return XmlGen.toXML(method + "Response", new Argument[0], NS);
            case "RetrieveProperties":
                return XmlGen.toXML(method + "Response", new Argument[]{new Argument("returnval", "ObjectContent[]", retrieve(request))}, NS);
            // Any other method name is accepted and recorded, and an object id missing from the
            // inventory is not refused, unlike vCenter, which faults on unknown methods and
            // answers ManagedObjectNotFound for unknown objects.
            default:
                calls.add(method + " " + self);
                act(method, inventory.get(self));
                if (!method.endsWith("_Task")) {
                    return XmlGen.toXML(method + "Response", new Argument[0], NS);
                }
                String task = "task-" + (++tasks);
                TaskInfo info = new TaskInfo();
                info.setKey(task);
                info.setTask(mor("Task", task));
                info.setName(method);
                info.setEntity(mor(inventory.get(self).type(), self));
                // The task is reported as already succeeded, with its effect applied at once,
                // whereas vCenter hands back a queued or running task and finishes it later.
                info.setState(TaskInfoState.success);
                info.setQueueTime(Calendar.getInstance());
                put(task, "Task", "info", info);
                return XmlGen.toXML(method + "Response", new Argument[]{new Argument("returnval", "ManagedObjectReference", mor("Task", task))}, NS);
        }
    }

    /** What a power or maintenance call does to the entity it is made on. */
    private static void act(String method, Entity entity) {
        Object runtime = entity == null ? null : entity.props().get("runtime");
        if (runtime instanceof VirtualMachineRuntimeInfo vm) {
            switch (method) {
                // Power changes happen whatever the current state, with no InvalidPowerState fault
                // as vCenter gives for powering off a VM that is already off, and guest calls
                // don't need VMware Tools running.
                case "PowerOffVM_Task", "ShutdownGuest" -> vm.setPowerState(VirtualMachinePowerState.poweredOff);
                case "PowerOnVM_Task", "ResetVM_Task", "RebootGuest" -> vm.setPowerState(VirtualMachinePowerState.poweredOn);
                case "SuspendVM_Task", "StandbyGuest" -> vm.setPowerState(VirtualMachinePowerState.suspended);
                default -> {
                }
            }
        } else if (runtime instanceof HostRuntimeInfo host) {
            switch (method) {
                case "ShutdownHost_Task" -> host.setPowerState(HostSystemPowerState.poweredOff);
                case "PowerDownHostToStandBy_Task" -> host.setPowerState(HostSystemPowerState.standBy);
                case "PowerUpHostFromStandBy_Task", "RebootHost_Task" -> host.setPowerState(HostSystemPowerState.poweredOn);
                case "EnterMaintenanceMode_Task" -> host.setInMaintenanceMode(true);
                case "ExitMaintenanceMode_Task" -> host.setInMaintenanceMode(false);
                default -> {
                }
            }
        }
    }

    private ObjectContent[] retrieve(Element request) {
        List<ObjectContent> result = new ArrayList<>();
        for (Element spec : children(request, "specSet")) {
            for (Element objectSet : children(spec, "objectSet")) {
                String start = text(first(objectSet, "obj"));
                List<String> ids = new ArrayList<>();
                if (!"true".equals(text(first(objectSet, "skip")))) {
                    ids.add(start);
                }
                // Any selectSet counts as a full traversal, and its paths are never followed, so
                // every non-task object comes back, unlike vCenter, which returns only what the
                // traversal reaches.
                if (!children(objectSet, "selectSet").isEmpty()) {
                    // a traversal from the root: everything in the inventory but tasks
                    inventory.forEach((id, entity) -> {
                        if (!id.equals(start) && !"Task".equals(entity.type())) {
                            ids.add(id);
                        }
                    });
                }
                for (String id : ids) {
                    Entity entity = inventory.get(id);
                    if (entity == null) {
                        continue;
                    }
                    for (Element propSet : children(spec, "propSet")) {
                        String type = text(first(propSet, "type"));
                        // Only the exact type or ManagedEntity matches, whereas vCenter also
                        // matches subtypes, such as a ComputeResource spec matching a cluster.
                        if (!type.equals(entity.type()) && !"ManagedEntity".equals(type)) {
                            continue;
                        }
                        List<DynamicProperty> props = new ArrayList<>();
                        List<String> paths = new ArrayList<>();
                        children(propSet, "pathSet").forEach(path -> paths.add(text(path)));
                        if ("true".equals(text(first(propSet, "all")))) {
                            paths.addAll(entity.props().keySet());
                        }
                        for (String path : paths) {
                            Object value = value(entity, path);
                            // A path the entity lacks is silently dropped, where vCenter faults
                            // with InvalidProperty for a path not defined on the type.
                            if (value != null) {
                                DynamicProperty property = new DynamicProperty();
                                property.setName(path);
                                property.setVal(value);
                                props.add(property);
                            }
                        }
                        ObjectContent objectContent = new ObjectContent();
                        objectContent.setObj(mor(entity.type(), id));
                        objectContent.setPropSet(props.toArray(new DynamicProperty[0]));
                        result.add(objectContent);
                        break;
                    }
                }
            }
        }
        return result.toArray(new ObjectContent[0]);
    }

    private static Object value(Entity entity, String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return entity.props().get(path);
        }
        Object top = entity.props().get(path.substring(0, dot));
        return top == null ? null : BeanUtil.getProperty(top, path.substring(dot + 1));
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element element && (name == null || name.equals(element.getLocalName()))) {
                list.add(element);
            }
        }
        return list;
    }

    private static Element first(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static String text(Element element) {
        return element == null ? null : element.getTextContent().trim();
    }

    private static final class Fault extends Exception {
        final String type;

        Fault(String type, String message) {
            super(message);
            this.type = type;
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        VSphereStandIn standIn = new VSphereStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8444,
                args.length > 1 ? args[1] : "administrator@vsphere.local", args.length > 2 ? args[2] : "admin");
        System.out.println("vCenter stand-in on https://" + standIn.host() + "/sdk");
    }
}
