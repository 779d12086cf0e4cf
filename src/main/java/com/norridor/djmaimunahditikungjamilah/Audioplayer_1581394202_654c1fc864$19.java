package com.norridor.djmaimunahditikungjamilah;

import android.widget.Toast;

final class Audioplayer_1581394202_654c1fc864$19
	implements Runnable {
	final Audioplayer_1581394202_654c1fc864 this$0;

	Audioplayer_1581394202_654c1fc864$19(Audioplayer_1581394202_654c1fc864 activity) {
		this$0 = activity;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
