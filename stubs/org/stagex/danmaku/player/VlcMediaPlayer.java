// Stand-in for the player library's own (native VLC-based) player: plays through android.media.MediaPlayer like DefMediaPlayer.
package org.stagex.danmaku.player;

public class VlcMediaPlayer extends DefMediaPlayer {
}
