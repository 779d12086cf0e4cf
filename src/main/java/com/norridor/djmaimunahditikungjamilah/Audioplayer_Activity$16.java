package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_Activity$16 implements TrackResolver.AudioLoadListener {
	final Audioplayer_Activity owner;
	final AudioItem item;

	Audioplayer_Activity$16(final Audioplayer_Activity owner,
			final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResult(final TrackResult result) {
		Audioplayer_Activity.access$3300(owner, item, result);
	}

	@Override
	public final void onStatus(final String url, final int availability) {
		// Only availability -3 or -1 records the url. Any other value leaves owner.unavailableUrl
		// as it was.
		if (availability == -3 || availability == -1) {
			owner.unavailableUrl = url;
		}
	}
}
