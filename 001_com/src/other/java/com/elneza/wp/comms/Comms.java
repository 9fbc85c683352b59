/*
 * Process-wide registry of Physical objects, keyed by the distinguisher string of each object's
 * config, plus a way to hand Client tasks to a shared executor. getInstance creates the single
 * instance lazily under the class lock, and the map is a ConcurrentHashMap.
 */
package com.elneza.wp.comms;

import com.elneza.wp.common.core.utils.VThreadUtils;
import com.elneza.wp.comms.client.Client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class Comms {

    private static Comms instance = null;

    public static Comms getInstance() {
        synchronized (Comms.class) {
            if (instance == null) {
                instance = new Comms();
            }
        }
        return instance;
    }

    private final ConcurrentHashMap<String, Physical> physicals = new ConcurrentHashMap<>();

    private Comms() {
        assert instance == null : "Can use only one method or another";
    }

    public List<Physical> getPhysicals() {
        // Returns a snapshot copy, so later additions or removals do not change a list already
        // handed out.
        List<Physical> res = new ArrayList<>(physicals.values());
        return res;
    }

    public Physical findPhysical(EntityConfig<?, ?> config) {
        // The lookup uses only the distinguisher, not the type, so configs of different types with
        // the same distinguisher share one slot.
        return physicals.get(config.getDistinguisher());
    }

    public void addPhysical(Physical physical) {
        // These checks run only with assertions enabled; without them a duplicate distinguisher
        // replaces the earlier entry.
        assert findPhysical(physical.getConfig()) == null;
        String distinguisher = physical.getConfig().getDistinguisher();
        physicals.put(distinguisher, physical);
        assert findPhysical(physical.getConfig()) == physical;
    }

    public void removePhysical(Physical physical) {
        physicals.remove(physical.getConfig().getDistinguisher());
    }

    public void runNow(Client<?> client) {
        // The returned Future is dropped, so the caller gets no handle on the client's completion
        // or failure.
        sharedExecutor().submit(client);
    }

    public ExecutorService sharedExecutor() {
        return VThreadUtils.executor();
    }

}
