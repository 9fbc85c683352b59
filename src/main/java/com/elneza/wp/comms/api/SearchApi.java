/*
 * Declares device search: start a search from a SearchConfig, later fetch its SearchResult by
 * search id, and list protocol ids that allow manual adding.
 */
package com.elneza.wp.comms.api;

import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.comms.search.config.SearchConfig;
import com.elneza.wp.comms.search.data.SearchResult;

import java.util.List;

public interface SearchApi {
    ResponseResult<Void> searchDevices(SearchConfig config);

    SearchResult getSearchResult(String searchId);

    List<Integer> getProtocolIdsSupportManuallyAdded();
}
