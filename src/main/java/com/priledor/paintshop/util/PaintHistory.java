package com.priledor.paintshop.util;

import java.util.UUID;

/**
 * One undo step: the layer it belongs to and the cache key of that layer's snapshot.
 */
public class PaintHistory {

	private int id = -1;
	private String cacheId = null;

	/**
	 * @param cacheId the snapshot's key; null gives a new key unique to this entry
	 */
	public PaintHistory(int layerId, String cacheId) {
		this.id = layerId;
		// A null key gets PREFIX_HISTORY plus a random UUID, so no two new entries share a
		// snapshot.
		this.cacheId = cacheId != null ? cacheId : UIConstants.PREFIX_HISTORY + UUID.randomUUID();
	}

	public int getId() {
		return id;
	}

	public String getCacheId() {
		return cacheId;
	}
}
