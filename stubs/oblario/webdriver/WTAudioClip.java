// Stand-in for the 3D web-driver engine the applet ran on: it renders nothing and reads no art.
package oblario.webdriver;

/** A silent clip one second long. */
public class WTAudioClip extends WTObject
{
    private int volume = 255;
    private boolean playing;

    WTAudioClip()
    {
        super(32770);
    }

    public void setVolume(int volume) { this.volume = volume; }

    public void start(int loop) { playing = true; }

    public void stop() { playing = false; }

    public boolean isPlaying() { return playing; }

    /** Milliseconds. */
    public int getPlaybackLength() { return 1000; }
}
