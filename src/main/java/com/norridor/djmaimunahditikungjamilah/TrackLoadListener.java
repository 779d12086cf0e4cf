package com.norridor.djmaimunahditikungjamilah;

/**
 * Passes load results to the owner and records error text for selected status codes.
 */
final class TrackLoadListener implements AudioLoader.AudioLoadListener {
	final Audioplayer_1580878246_8f541b6b9f owner;
	final AudioItem item;
	
	TrackLoadListener(Audioplayer_1580878246_8f541b6b9f owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackResult(TrackResult result) {
		owner.handleTrackResult(item, result);
	}

	@Override
	public final void onError(String errorMessage, int statusCode) {
		// Only these status codes keep the error message for display
		if (statusCode == -3 || statusCode == -1) {
			owner.errorText = errorMessage;
		}
	}

}
