package com.norridor.djmaimunahditikungjamilah;

final class Audioplayer_1580884880_9ed972b52c$18 implements Runnable
{
    final Audioplayer_1580875207_000ea5113e this$0;
    final AudioItem val$item;
    
    Audioplayer_1580884880_9ed972b52c$18(final Audioplayer_1580875207_000ea5113e this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1580875207_000ea5113e.cancelTrackInfoTask(this.this$0);
        Audioplayer_1580875207_000ea5113e.updateControls(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoPath = this.val$item.path;
        Audioplayer_1580875207_000ea5113e.updateTrackInfo(this.this$0);
        this.this$0.trackInfoReady = true;
        this.this$0.showDialog(2);
    }
}
