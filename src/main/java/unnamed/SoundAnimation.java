/*
 * Declares forward, backward and pulse operations for actors; forward and backward each take a
 * float and an audio clip.
 */
package unnamed;

import oblario.webdriver.WTAudioClip;

public abstract class SoundAnimation extends CollidableActor
{   
    public int fileIndex;
    public int startIndex;

    public SoundAnimation()
    {
    }

    public abstract void playForward(float f, WTAudioClip wtaudioclip);

    public abstract void pulse();

    public abstract void playBackward(float f, WTAudioClip wtaudioclip);
}
