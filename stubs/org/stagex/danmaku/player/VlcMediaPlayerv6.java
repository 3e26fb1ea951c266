// Stand-in for the player library's native player build for ARMv6: plays through android.media.MediaPlayer like VlcMediaPlayer.
package org.stagex.danmaku.player;

public class VlcMediaPlayerv6 extends VlcMediaPlayer {
}
