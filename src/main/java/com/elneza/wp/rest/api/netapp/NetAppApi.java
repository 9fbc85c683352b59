package com.elneza.wp.rest.api.netapp;

import com.dtflys.forest.annotation.Get;
import com.dtflys.forest.annotation.JSONBody;
import com.dtflys.forest.annotation.Post;
import com.dtflys.forest.annotation.Var;
import com.dtflys.forest.extensions.BasicAuth;
import com.dtflys.forest.http.ForestResponse;
import com.elneza.wp.rest.model.netapp.Cluster;
import com.elneza.wp.rest.model.netapp.ClusterNode;
import com.elneza.wp.rest.model.netapp.ClusterNodePowerState;
import com.elneza.wp.rest.model.netapp.NodeDetail;

/**
 * Forest HTTP client interface for the cluster's REST API. Every call takes host and credentials
 * as arguments, so one bean can reach any cluster. The host goes into an https URL as given, so it
 * may include a port. Each method returns a ForestResponse rather than a bare body, which lets
 * callers read the status code and any transport exception. nodesPowerState asks only for the node
 * and status fields. runAction puts the action into the URL path and sends the node name as the
 * JSON field named node.
 */
public interface NetAppApi {

    /**
     * Get cluster info
     *
     * @param host     Host
     * @param username User name
     * @param password password
     * @return Info
     */
    @Get("https://${host}/api/cluster")
    @BasicAuth(username = "${username}", password = "${password}")
    ForestResponse<Cluster> cluster(@Var("host") String host, @Var("username") String username,
                                    @Var("password") String password);


    /**
     * Get cluster node info
     *
     * @param host     Host
     * @param username User name
     * @param password password
     * @return Info
     */
    @Get("https://${host}/api/cluster/nodes")
    @BasicAuth(username = "${username}", password = "${password}")
    ForestResponse<ClusterNode> nodes(@Var("host") String host, @Var("username") String username,
                                      @Var("password") String password);

    /**
     * Get node detail
     *
     * @param host     Host
     * @param username User name
     * @param password Password
     * @param nodeId   Node Id
     * @return Info
     */
    @Get("https://${host}/api/cluster/nodes/{nodeId}")
    @BasicAuth(username = "${username}", password = "${password}")
    ForestResponse<NodeDetail> node(@Var("host") String host, @Var("username") String username,
                                    @Var("password") String password, @Var("nodeId") String nodeId);


    /**
     * Get Cluster Node Power State
     *
     * @param host     Host
     * @param username User name
     * @param password Password
     * @return Info
     */
    @Get("https://${host}/api/private/cli/system/node/power/?fields=node,status")
    @BasicAuth(username = "${username}", password = "${password}")
    ForestResponse<ClusterNodePowerState> nodesPowerState(@Var("host") String host, @Var("username") String username,
                                                          @Var("password") String password);

    /**
     * Run Net App Action On Node
     * @param host     Host
     * @param username User name
     * @param password Password
     * @param action   Power action
     * @param nodeName Node name
     * @return Raw response
     */
    @Post("https://${host}/api/private/cli/system/node/power/${action}")
    @BasicAuth(username = "${username}", password = "${password}")
    ForestResponse<String> runAction(@Var("host") String host, @Var("username") String username,
                                     @Var("password") String password, @Var("action") String action,
                                     @JSONBody("node") String nodeName);

}
