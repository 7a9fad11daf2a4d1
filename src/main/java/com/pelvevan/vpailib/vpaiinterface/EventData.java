package com.pelvevan.vpailib.vpaiinterface;

import com.google.api.services.youtube.model.LiveBroadcast;

/**
 * A YouTube live broadcast with the RTMP address of the stream bound to it.
 */
public class EventData {
	private LiveBroadcast mEvent;
	private String mIngestionAddress;

	public EventData() {
	}

	/**
	 * Every getter except the ingestion address reads this broadcast, so it must be set first.
	 */
	public void setEvent(LiveBroadcast event) {
		mEvent = event;
	}

	public String getId() {
		return mEvent.getId();
	}

	public String getTitle() {
		return mEvent.getSnippet().getTitle();
	}

	public String getChannelId() {
		return mEvent.getSnippet().getChannelId();
	}

	public String getThumbUri() {
		// Needs the snippet's default thumbnail. A broadcast without one fails here.
		return mEvent.getSnippet().getThumbnails().getDefault().getUrl();
	}

	public String getWatchUri() {
		return YouTubeApi.LIVE_WATCH_URL_PREFIX + getId();
	}

	/**
	 * The broadcast's life cycle status, e.g. "ready", "testing", "liveStarting", "live", "complete".
	 */
	public String getLifeStatus() {
		return mEvent.getStatus().getLifeCycleStatus();
	}

	/**
	 * Kept apart from the broadcast and null until set.
	 */
	public void setIngestionAddress(String ingestionAddress) {
		mIngestionAddress = ingestionAddress;
	}

	public String getIngestionAddress() {
		return mIngestionAddress;
	}
}
