/*
 * Keeps one SearchResult per user id in a static concurrent map and answers questions across all
 * users: whether any search is running, and whether a running serial search has claimed a given
 * COM port. Status 1 or 2 counts as running.
 */
package com.elneza.wp.comms.search.service;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.comms.search.data.SearchResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Search status management
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class SearchStatusManager {
    /**
     * No code here removes entries, so each user's result stays for the life of the process.
     */
    private static Map<String, SearchResult> resultMap = new ConcurrentHashMap<>();

    public static boolean isSearchInProgress(){
        for(SearchResult searchResult : resultMap.values()){
            if (searchResult.getStatus() == SearchResult.STATUS_PROCESSING || searchResult.getStatus()== SearchResult.STATUS_SEARCH_COMPLETED_AND_START_TO_HANDLE_RESULT){
                return true;
            }
        }
        return false;
    }


    public static SearchResult getSearchResult(String userId){
        SearchResult result = resultMap.get(userId);
        if (ObjectUtil.isEmpty(result)){
            // computeIfAbsent makes concurrent first calls for the same user share one instance.
            result = resultMap.computeIfAbsent(userId, k -> new SearchResult());
        }
        return result;
    }

    public static boolean isComPortInUsed(String portName){

        for(SearchResult searchResult : resultMap.values()){
            if (searchResult.getStatus() != SearchResult.STATUS_PROCESSING && searchResult.getStatus()!= SearchResult.STATUS_SEARCH_COMPLETED_AND_START_TO_HANDLE_RESULT){
                continue;
            }
            // This reads searchConfig without a null check. It depends on status 1 having been set
            // through resetAndStartNewSearch, which stores the config.
            if (searchResult.getSearchConfig().getType() == ConnectionType.serial.getId() && searchResult.getSearchConfig().getComPorts().contains(portName) ) {
                return true;
            }
        }
        return false;
    }

}
