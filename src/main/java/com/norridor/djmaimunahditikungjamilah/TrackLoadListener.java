/*
 * Forwards one item's load outcome to the owner. A successful result goes to handleTrackResult
 * together with the item, while an error may only record its message.
 */
package com.norridor.djmaimunahditikungjamilah;

final class TrackLoadListener implements AudioLoader.AudioLoadListener {
	final Audioplayer_1580875207_000ea5113e owner;
	final AudioItem item;
	
	TrackLoadListener(Audioplayer_1580875207_000ea5113e owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onLoaded(TrackResult result) {
		Audioplayer_1580875207_000ea5113e.handleTrackResult(owner, item, result);
	}

	@Override
	public final void onError(String errorMessage, int statusCode) {
		// Only these status codes keep the error message for display
		if (statusCode == -3 || statusCode == -1) {
			// Any other code leaves lastErrorMessage unchanged, so an earlier message can remain.
			owner.lastErrorMessage = errorMessage;
		}
	}

}
