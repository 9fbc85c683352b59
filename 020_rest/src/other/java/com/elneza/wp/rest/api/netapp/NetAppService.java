/*
 * Wraps the NetAppApi HTTP calls in ApiResult envelopes, so callers get a result code rather than
 * an exception or a raw status. Each public method makes one call, treats only HTTP 200 as success
 * and reads the body into the model type. Other responses are mapped in a fixed order: 401, then
 * 400, then a ConnectException, then timeout text in the response's exception, with
 * SYSTEM_EXECUTION_ERROR as the fallback. The methods share no state beyond the injected client,
 * so they can be called in any order.
 */
package com.elneza.wp.rest.api.netapp;

import com.dtflys.forest.http.ForestResponse;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.rest.api.domain.ApiResult;
import com.elneza.wp.rest.model.netapp.Cluster;
import com.elneza.wp.rest.model.netapp.ClusterNode;
import com.elneza.wp.rest.model.netapp.ClusterNodePowerState;
import com.elneza.wp.rest.model.netapp.NodeDetail;

import java.net.ConnectException;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * Lombok builds a constructor for the final field, and Spring injects the NetAppApi client through
 * it.
 */
@Service
@Slf4j
@RequiredArgsConstructor
public class NetAppService {

    private final NetAppApi netAppApi;

    /**
     * Fetches cluster info for one host with basic-auth credentials. isSuccess and isFailed are
     * set to opposite values on every path, and the cluster payload stays null unless the status
     * is 200.
     */
    public ApiResult<Cluster> getClusterResult(String host, String username, String password) {
        Cluster cluster = null;
        boolean isSuccess;
        boolean isFailed;
        String code;
        // Stays empty unless the failure is an unrecognised response exception or an exception
        // caught below, so only those cases return text to the caller.
        String errorInfo = "";
        try {
            ForestResponse<Cluster> clusterForestResponse = netAppApi.cluster(host, username, password);
            // Only exactly 200 counts as success; any other status, including other 2xx codes,
            // takes the failure branch.
            if (clusterForestResponse.getStatusCode() == 200) {
                isSuccess = true;
                isFailed = false;
                code = ResultCode.SUCCESS.getCode();
                cluster = clusterForestResponse.get(Cluster.class);
            } else {
                isSuccess = false;
                isFailed = true;
                // Status codes are checked before the attached exception, so a 401 response is
                // reported as unauthorized even if an exception is also present.
                if (clusterForestResponse.getStatusCode() == 401) {
                    code = ResultCode.NET_APP_UNAUTHORIZED.getCode();
                } else if (clusterForestResponse.getStatusCode() == 400) {
                    code = ResultCode.NET_APP_IP.getCode();
                } else if (clusterForestResponse.getException() instanceof ConnectException) {
                    code = ResultCode.NET_APP_CONNECTION.getCode();
                } else if (Objects.nonNull(clusterForestResponse.getException())) {
                    String exceptionString = clusterForestResponse.getException().toString();
                    // Matching uses the exception's toString text, and contains is case-sensitive.
                    // For example, "java.net.SocketTimeoutException: Read timed out" matches
                    // neither "Connect timed out" nor lowercase "timeout", so it reaches the
                    // read-time-out branch. Any text containing lowercase "timeout" is classed as
                    // a connect time-out first.
                    if (exceptionString.contains("Connect timed out") || exceptionString.contains("timeout")) {
                        code = ResultCode.NET_APP_TIME_OUT.getCode();
                    } else if (exceptionString.contains("Read timed out")) {
                        code = ResultCode.NET_APP_READ_TIME_OUT.getCode();
                    } else {
                        code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
                        // This is the only path in this branch that returns the exception text to
                        // the caller.
                        errorInfo = exceptionString;
                    }

                } else {
                    // Reached for statuses such as 404 or 500 when the response carries no
                    // exception.
                    code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            errorInfo = e.getMessage();
            isSuccess = false;
            isFailed = true;
            code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
        }

        // The message argument is always empty. Callers must read the code, and errorInfo where it
        // is set, to tell failures apart.
        return new ApiResult<>(isSuccess, isFailed, code, "", errorInfo, cluster);
    }

    /**
     * Lists the cluster's nodes, using the same status and exception mapping as getClusterResult.
     */
    public ApiResult<ClusterNode> getClusterNodeResult(String host, String username, String password) {
        boolean isSuccess, isFailed;
        String code;
        String errorInfo = "";
        ClusterNode clusterNode = null;
        try {

            ForestResponse<ClusterNode> clusterForestResponse = netAppApi.nodes(host, username, password);
            if (clusterForestResponse.getStatusCode() == 200) {
                isSuccess = true;
                isFailed = false;
                code = ResultCode.SUCCESS.getCode();
                // The list body is deserialised only on a 200 response; every other path returns a
                // null payload.
                clusterNode = clusterForestResponse.get(ClusterNode.class);
            } else {
                isSuccess = false;
                isFailed = true;
                if (clusterForestResponse.getStatusCode() == 401) {
                    code = ResultCode.NET_APP_UNAUTHORIZED.getCode();
                } else if (clusterForestResponse.getStatusCode() == 400) {
                    code = ResultCode.NET_APP_IP.getCode();
                } else if (clusterForestResponse.getException() instanceof ConnectException) {
                    code = ResultCode.NET_APP_CONNECTION.getCode();
                } else if (Objects.nonNull(clusterForestResponse.getException())) {
                    String exceptionString = clusterForestResponse.getException().toString();
                    if (exceptionString.contains("Connect timed out") || exceptionString.contains("timeout")) {
                        code = ResultCode.NET_APP_TIME_OUT.getCode();
                    } else if (exceptionString.contains("Read timed out")) {
                        code = ResultCode.NET_APP_READ_TIME_OUT.getCode();
                    } else {
                        code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
                        errorInfo = exceptionString;
                    }

                } else {
                    code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            errorInfo = e.getMessage();
            isSuccess = false;
            isFailed = true;
            code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
        }

        return new ApiResult<>(isSuccess, isFailed, code, "", errorInfo, clusterNode);
    }

    /**
     * Fetches one node's detail. nodeId is passed through to fill the node segment of the request
     * path, and the result is mapped the same way as in the other getters.
     */
    public ApiResult<NodeDetail> getNodeDetailResult(String host, String username, String password, String nodeId) {
        // These initial values are overwritten on every path before the return.
        boolean isSuccess = false;
        boolean isFailed = false;
        String code;
        NodeDetail nodeDetail = null;
        String errorInfo = "";
        try {
            ForestResponse<NodeDetail> nodeDetailForestResponse = netAppApi.node(host, username, password, nodeId);
            if (nodeDetailForestResponse.getStatusCode() == 200) {
                isSuccess = true;
                isFailed = false;
                code = ResultCode.SUCCESS.getCode();
                // NodeDetail is read only on success, so callers must check isSuccess before using
                // the payload.
                nodeDetail = nodeDetailForestResponse.get(NodeDetail.class);
            } else {
                isSuccess = false;
                isFailed = true;
                if (nodeDetailForestResponse.getStatusCode() == 401) {
                    code = ResultCode.NET_APP_UNAUTHORIZED.getCode();
                } else if (nodeDetailForestResponse.getStatusCode() == 400) {
                    code = ResultCode.NET_APP_IP.getCode();
                } else if (nodeDetailForestResponse.getException() instanceof ConnectException) {
                    code = ResultCode.NET_APP_CONNECTION.getCode();
                } else if (Objects.nonNull(nodeDetailForestResponse.getException())) {
                    String exceptionString = nodeDetailForestResponse.getException().toString();
                    if (exceptionString.contains("Connect timed out") || exceptionString.contains("timeout")) {
                        code = ResultCode.NET_APP_TIME_OUT.getCode();
                    } else if (exceptionString.contains("Read timed out")) {
                        code = ResultCode.NET_APP_READ_TIME_OUT.getCode();
                    } else {
                        code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
                        errorInfo = exceptionString;
                    }

                } else {
                    code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
                }
            }
        } catch (Exception e) {
            isSuccess = false;
            isFailed = true;
            log.error(e.getMessage());
            errorInfo = e.getMessage();
            code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
        }

        return new ApiResult<>(isSuccess, isFailed, code, "", errorInfo, nodeDetail);
    }

    /**
     * Reads the power status of the cluster's nodes. Unlike the other getters, it has no final
     * else in its failure chain.
     */
    public ApiResult<ClusterNodePowerState> getClusterNodePowerStateResult(String host, String username, String password) {
        ClusterNodePowerState clusterNodePowerState = null;
        boolean isSuccess = false;
        boolean isFailed = false;
        String code;
        String errorInfo = "";
        try {

            ForestResponse<ClusterNodePowerState> clusterNodePowerStateResponse = netAppApi.nodesPowerState(host, username, password);
            if (clusterNodePowerStateResponse.getStatusCode() == 200) {
                isSuccess = true;
                isFailed = false;
                code = ResultCode.SUCCESS.getCode();
                clusterNodePowerState = clusterNodePowerStateResponse.get(ClusterNodePowerState.class);
            } else {
                isSuccess = false;
                isFailed = true;
                // Preset before the checks, so a failure that matches none of the branches below,
                // such as a 500 with no exception, still returns SYSTEM_EXECUTION_ERROR.
                code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
                if (clusterNodePowerStateResponse.getStatusCode() == 401) {
                    code = ResultCode.NET_APP_UNAUTHORIZED.getCode();
                } else if (clusterNodePowerStateResponse.getStatusCode() == 400) {
                    code = ResultCode.NET_APP_IP.getCode();
                } else if (clusterNodePowerStateResponse.getException() instanceof ConnectException) {
                    code = ResultCode.NET_APP_CONNECTION.getCode();
                } else if (Objects.nonNull(clusterNodePowerStateResponse.getException())) {
                    String exceptionString = clusterNodePowerStateResponse.getException().toString();
                    if (exceptionString.contains("Connect timed out") || exceptionString.contains("timeout")) {
                        code = ResultCode.NET_APP_TIME_OUT.getCode();
                    } else if (exceptionString.contains("Read timed out")) {
                        code = ResultCode.NET_APP_READ_TIME_OUT.getCode();
                    } else {
                        code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
                        // Only an unrecognised response exception puts its text into errorInfo
                        // here.
                        errorInfo = exceptionString;
                    }

                }
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            isSuccess = false;
            isFailed = true;
            errorInfo = e.getMessage();
            code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
        }

        return new ApiResult<>(isSuccess, isFailed, code, "", errorInfo, clusterNodePowerState);
    }

    /**
     * Triggers a power action on a named node. Only the HTTP status is used: the string body is
     * ignored and the payload is always null. action is passed straight into the request path with
     * no check in this method.
     */
    public ApiResult<Void> doPowerAction(String host, String username, String password, String nodeName, String action) {
        boolean isSuccess;
        boolean isFailed;
        String code;
        String errorInfo = "";
        try {
            // runAction takes action before nodeName, which is the reverse of this method's
            // parameter order. Swapping them would put the node name into the URL and the action
            // into the JSON body.
            ForestResponse<String> powerOffResponse = netAppApi.runAction(host, username, password,action, nodeName);
            // A flat chain replaces the nested one used by the getters, but it keeps the same
            // order: 200, 401, 400, ConnectException, then the exception text.
            if (powerOffResponse.getStatusCode() == 200) {
                isSuccess = true;
                isFailed = false;
                code = ResultCode.SUCCESS.getCode();
            } else if (powerOffResponse.getStatusCode() == 401) {
                isSuccess = false;
                isFailed = true;
                code = ResultCode.NET_APP_UNAUTHORIZED.getCode();
            } else if (powerOffResponse.getStatusCode() == 400) {
                isSuccess = false;
                isFailed = true;
                code = ResultCode.NET_APP_IP.getCode();
            } else if (powerOffResponse.getException() instanceof ConnectException) {
                isSuccess = false;
                isFailed = true;
                code = ResultCode.NET_APP_CONNECTION.getCode();
            } else if (Objects.nonNull(powerOffResponse.getException())) {
                isSuccess = false;
                isFailed = true;
                String exceptionString = powerOffResponse.getException().toString();
                if (exceptionString.contains("Connect timed out") || exceptionString.contains("timeout")) {
                    code = ResultCode.NET_APP_TIME_OUT.getCode();
                } else if (exceptionString.contains("Read timed out")) {
                    code = ResultCode.NET_APP_READ_TIME_OUT.getCode();
                } else {
                    // Unlike the getters, this path logs the unrecognised exception text before
                    // returning it in errorInfo.
                    log.error(exceptionString);
                    code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
                    errorInfo = exceptionString;
                }
            } else {
                isSuccess = false;
                isFailed = true;
                // A non-200 status other than 400 or 401 that carries no exception ends here.
                code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
            }
        } catch (Exception e) {
            isSuccess = false;
            isFailed = true;
            code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
            errorInfo = e.getMessage();
            // Logged after errorInfo is set; the log line carries only the message, not the stack
            // trace.
            log.error(e.getMessage());
        }
        return new ApiResult<>(isSuccess, isFailed, code, "", errorInfo,null);
    }
}
