package com.elneza.wp.comms.search.service;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.comms.search.data.SearchResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one search result per user and shares it across all callers; tasks from other threads
 * update the entries concurrently.
 */
public class SearchStatusManager {

	private static Map<String, SearchResult> resultMap = new ConcurrentHashMap<String, SearchResult>();
	/**
	 * check any search is in progress at this time
	 * 
	 * @return TRUE have search in progress , else return false
	 */
	public static boolean isSearchInProgress() {
		// Only statuses 1 and 2 count as a search in progress.
		for (SearchResult searchResult : resultMap.values()) {
			if (searchResult.getStatus() == 1
					|| searchResult.getStatus() == 2)
				return true;
		}
		return false;
	}

	/**
	 * get result object for user
	 * 
	 * @param user
	 * @return the result for user, created if none exists yet
	 */
	public static SearchResult getSearchResult(String user) {
		SearchResult rst = resultMap.get(user);
		// A null entry counts as empty, so the first call for a user creates and stores a new
		// result.
		if (ObjectUtil.isEmpty(rst)) {
			rst = resultMap.computeIfAbsent(user, k -> new SearchResult(k));
		}	
		return rst;
	}

	/**
	 * check comport is in using by serial learning
	 * 
	 * @param comPort
	 * @return if used ,return true,else return false
	 */
	public static boolean isComPortInUsed(String comPort) {
		for (SearchResult searchResult : resultMap.values()) {
			if (searchResult.getStatus() == 1
					|| searchResult.getStatus() == 2) {
				// A port is busy only while a serial-type search in status 1 or 2 lists it.
				if(searchResult.getSearchConfig().getType() == ConnectionType.serial.getId() && searchResult.getSearchConfig().getComPorts().contains(comPort))
					return true;
			}
		}
		return false;
	}
}
