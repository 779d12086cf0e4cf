package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_Activity$16 implements AudioLoader.AudioLoadListener {
	final Audioplayer_1580875207_000ea5113e owner;
	final AudioItem item;

	Audioplayer_Activity$16(final Audioplayer_1580875207_000ea5113e owner,
			final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onLoaded(final TrackResult result) {
		Audioplayer_1580875207_000ea5113e.handleTrackResult(owner, item, result);
	}

	@Override
	public final void onError(final String message, final int code) {
		// Only codes -3 or -1 record the message. Any other code leaves owner.lastErrorMessage
		// as it was.
		if (code == -3 || code == -1) {
			owner.lastErrorMessage = message;
		}
	}
}
