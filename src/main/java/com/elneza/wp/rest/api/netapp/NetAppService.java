/*
 * Queries and controls a NetApp cluster through NetAppApi and turns each HTTP response into an
 * ApiResult. Every method takes the host and credentials per call, makes one request and maps the
 * outcome the same way. A 200 marks success, and for the four read methods the body is converted
 * into the payload type. A 401, a 400, a connect failure or a timeout each get their own
 * ResultCode. Anything else becomes SYSTEM_EXECUTION_ERROR, with the exception text in error when
 * there is one. The service keeps no state between calls, and info is always empty.
 */
package com.elneza.wp.rest.api.netapp;

import com.dtflys.forest.http.ForestResponse;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.rest.model.netapp.Cluster;
import com.elneza.wp.rest.model.netapp.ClusterNode;
import com.elneza.wp.rest.model.netapp.NodeDetail;
import com.elneza.wp.rest.model.netapp.ClusterNodePowerState;
import com.elneza.wp.rest.api.domain.ApiResult;

import java.net.ConnectException;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class NetAppService {

    private final NetAppApi netAppApi;

    /**
     * Reads cluster information into Cluster. success and failure are always set opposite each
     * other. data stays null unless the status is 200 and the body converts.
     */
    public ApiResult<Cluster> getSystemInfo(String host, String username, String password) {

        Cluster data = null;
        // code, success and failure have no starting value, so every branch of the try and the
        // catch must assign all three or the return will not compile.
        String code;
        // error stays empty except for an unclassified response exception or an exception thrown
        // inside the try block.
        String error = "";
        boolean success;
        boolean failure;

        try {
            ForestResponse response = netAppApi.cluster(host, username, password);
            // Only exactly 200 counts as success; a 201 or 204 goes down the failure path.
            if (response.getStatusCode() == 200) {
                success = true;
                code = ResultCode.SUCCESS.getCode();
                failure = false;
                // If the conversion throws, the catch block below marks the call failed and data
                // stays null.
                data = (Cluster) response.get(Cluster.class);
            } else {
                success = false;
                // This is the default for any failure not narrowed below, such as a 500 with no
                // exception attached, which also keeps error empty.
                code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
                failure = true;
                // Status checks come before exception checks, so a 401 or 400 response is classed
                // by its status even if an exception is also attached.
                if (response.getStatusCode() == 401) {
                    code = ResultCode.NET_APP_UNAUTHORIZED.getCode();
                } else if (response.getStatusCode() == 400) {
                    code = ResultCode.NET_APP_IP.getCode();
                } else if (response.getException() instanceof ConnectException) {
                    //  无法连接到NetApp服务器
                    code = ResultCode.NET_APP_CONNECTION.getCode();
                } else if (Objects.nonNull(response.getException())) {
                    String fault = response.getException().toString();
                    // Matching is case-sensitive and runs on the toString() text, which includes
                    // the exception class name. Text holding Connect timed out gives
                    // NET_APP_TIME_OUT. java.net.SocketTimeoutException: Read timed out holds
                    // neither Connect timed out nor a lowercase timeout, so it reaches the
                    // read-timeout branch.
                    if (fault.contains("Connect timed out") || fault.contains("timeout")) {
                        code = ResultCode.NET_APP_TIME_OUT.getCode();
                    } else if (fault.contains("Read timed out")) {
                        code = ResultCode.NET_APP_READ_TIME_OUT.getCode();
                    } else {
                        // Only this branch copies the response exception text into error.
                        error = fault;
                        code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
                    }
                }
            }
        } catch (Exception e) {
            // Logs the message without the stack trace. getMessage() may return null, and error
            // then becomes null too.
            log.error(e.getMessage());
            error = e.getMessage();
            success = false;
            failure = true;
            code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
        }

        // Arguments follow ApiResult's field order: isSuccess, isFailed, code, info, error, data.
        return new ApiResult<>(success, failure, code, "", error, data);
    }

    /**
     * Same request-and-mapping flow as getSystemInfo, but it calls the nodes endpoint and converts
     * a 200 body into ClusterNode.
     */
    public ApiResult<ClusterNode> getNetworkInfo(String host, String username, String password) {

        String code;
        String error = "";
        boolean success;
        boolean failure;

        ClusterNode data = null;
        try {
            ForestResponse response = netAppApi.nodes(host, username, password);
            if (response.getStatusCode() == 200) {
                success = true;
                code = ResultCode.SUCCESS.getCode();
                failure = false;
                data = (ClusterNode) response.get(ClusterNode.class);
            } else {
                success = false;
                code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
                failure = true;
                if (response.getStatusCode() == 401) {
                    code = ResultCode.NET_APP_UNAUTHORIZED.getCode();
                } else if (response.getStatusCode() == 400) {
                    code = ResultCode.NET_APP_IP.getCode();
                } else if (response.getException() instanceof ConnectException) {
                    //  无法连接到NetApp服务器
                    code = ResultCode.NET_APP_CONNECTION.getCode();
                } else if (Objects.nonNull(response.getException())) {
                    String fault = response.getException().toString();
                    if (fault.contains("Connect timed out") || fault.contains("timeout")) {
                        code = ResultCode.NET_APP_TIME_OUT.getCode();
                    } else if (fault.contains("Read timed out")) {
                        code = ResultCode.NET_APP_READ_TIME_OUT.getCode();
                    } else {
                        error = fault;
                        code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
                    }
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            error = e.getMessage();
            success = false;
            failure = true;
            code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
        }

        return new ApiResult<>(success, failure, code, "", error, data);
    }

    public ApiResult<NodeDetail> getNodeInfo(String host, String username, String password, String nodeId) {

        String code;
        String error = "";
        boolean success;
        boolean failure;
        NodeDetail data = null;
        try {
            // This reads one node by nodeId. The mapping is the same as
            // in getSystemInfo.
            ForestResponse response = netAppApi.node(host, username, password, nodeId);
            if (response.getStatusCode() == 200) {
                success = true;
                code = ResultCode.SUCCESS.getCode();
                failure = false;
                // The body is converted only on a 200; every other outcome returns data as null.
                data = (NodeDetail) response.get(NodeDetail.class);
            } else {
                success = false;
                code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
                failure = true;
                if (response.getStatusCode() == 401) {
                    code = ResultCode.NET_APP_UNAUTHORIZED.getCode();
                } else if (response.getStatusCode() == 400) {
                    code = ResultCode.NET_APP_IP.getCode();
                } else if (response.getException() instanceof ConnectException) {
                    //  无法连接到NetApp服务器
                    code = ResultCode.NET_APP_CONNECTION.getCode();
                } else if (Objects.nonNull(response.getException())) {
                    String fault = response.getException().toString();
                    if (fault.contains("Connect timed out") || fault.contains("timeout")) {
                        code = ResultCode.NET_APP_TIME_OUT.getCode();
                    } else if (fault.contains("Read timed out")) {
                        code = ResultCode.NET_APP_READ_TIME_OUT.getCode();
                    } else {
                        error = fault;
                        code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
                    }
                }
            }
        } catch (Exception e) {
            success = false;
            failure = true;
            log.error(e.getMessage());
            error = e.getMessage();
            code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
        }
        return new ApiResult<>(success, failure, code, "", error, data);
    }

    /**
     * Reads node power states from the nodesPowerState endpoint into ClusterNodePowerState, using
     * the same failure mapping as getSystemInfo.
     */
    public ApiResult<ClusterNodePowerState> getStorageInfo(String host, String username, String password) {
        ClusterNodePowerState data = null;
        String code;
        String error = "";
        boolean success;
        boolean failure;
        try {
            ForestResponse response = netAppApi.nodesPowerState(host, username, password);
            if (response.getStatusCode() == 200) {
                success = true;
                failure = false;
                data = (ClusterNodePowerState) response.get(ClusterNodePowerState.class);
                code = ResultCode.SUCCESS.getCode();
            } else {
                success = false;
                failure = true;
                code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
                if (response.getStatusCode() == 401) {
                    code = ResultCode.NET_APP_UNAUTHORIZED.getCode();
                } else if (response.getStatusCode() == 400) {
                    code = ResultCode.NET_APP_IP.getCode();
                } else if (response.getException() instanceof ConnectException) {
                    //  无法连接到NetApp服务器
                    code = ResultCode.NET_APP_CONNECTION.getCode();
                } else if (Objects.nonNull(response.getException())) {
                    String fault = response.getException().toString();
                    if (fault.contains("Connect timed out") || fault.contains("timeout")) {
                        code = ResultCode.NET_APP_TIME_OUT.getCode();
                    } else if (fault.contains("Read timed out")) {
                        code = ResultCode.NET_APP_READ_TIME_OUT.getCode();
                    } else {
                        error = fault;
                        code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
                    }
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            success = false;
            failure = true;
            error = e.getMessage();
            code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
        }
        return new ApiResult<>(success, failure, code, "", error, data);
    }

    /**
     * Runs an action on the named node and reports only the outcome, so data is always null. The
     * arguments reach runAction as action, then nodeName, the reverse of this method's parameter
     * order.
     */
    public ApiResult<Void> operateNode(String host, String username, String password, String nodeName, String action) {
        String code;
        String error = "";
        boolean success;
        boolean failure;
        try {
            ForestResponse response = netAppApi.runAction(host, username, password, action, nodeName);
            // No body is read on success.
            if (response.getStatusCode() == 200) {
                // 成功
                code = ResultCode.SUCCESS.getCode();
                success = true;
                failure = false;
            } else if (response.getStatusCode() == 401) {
                // 未授权
                success = false;
                failure = true;
                code = ResultCode.NET_APP_UNAUTHORIZED.getCode();
            } else if (response.getStatusCode() == 400) {
                success = false;
                failure = true;
                code = ResultCode.NET_APP_IP.getCode();
            } else if (response.getException() instanceof ConnectException) {
                // 连接异常
                success = false;
                failure = true;
                code = ResultCode.NET_APP_CONNECTION.getCode();
            } else {
                success = false;
                failure = true;
                if (Objects.nonNull(response.getException())) {
                    String fault = response.getException().toString();
                    if (fault.contains("Connect timed out") || fault.contains("timeout")) {
                        code = ResultCode.NET_APP_TIME_OUT.getCode();
                    } else if (fault.contains("Read timed out")) {
                        code = ResultCode.NET_APP_READ_TIME_OUT.getCode();
                    } else {
                        // Only this method logs the unclassified response exception text as well
                        // as returning it in error.
                        log.error(fault);
                        code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
                        error = fault;
                    }
                } else {
                    // A failing status other than 401 or 400 with no exception attached, such as a
                    // 500, ends here with an empty error.
                    code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
                }
            }
        } catch (Exception e) {
            success = false;
            failure = true;
            code = ResultCode.SYSTEM_EXECUTION_ERROR.getCode();
            error = e.getMessage();
            log.error(e.getMessage());
        }
        return new ApiResult<>(success, failure, code, "", error, null);
    }
}
