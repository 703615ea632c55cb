/*
 * Adds an id and a has-next-page flag, both fixed at construction, to a list reply.
 */
package com.ixvinia.yoyo.api.server.beans;

public class DataListMessageWithPage<T> extends DataListMessage<T> {

	private final boolean hasNextPage;
	private final int id;

	public DataListMessageWithPage(int id, boolean hasNextPage) {
		this.id = id;
		this.hasNextPage = hasNextPage;
	}

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public int getId() {
		return id;
	}

}
