/*
 * Extends SoundAnimation with a scale pulse on the actor and timed switches between the actor's
 * motions 0 and 1. playForward and playBackward either switch at once or enter phase 5, where
 * update counts down phaseDuration before switching and playing the clip. After a forward switch,
 * the prop removes itself from the Arena once 2 more units of elapsed have passed.
 */
package unnamed;

import oblario.webdriver.WTAudioClip;

public class PulseSoundAnimation extends SoundAnimation
{
    private static final float colorComponentThresholds[] = {
        10F, 20F, 30F
    };
    /**
     * Phase 0 is at rest, phases 2 and 3 count down to removal, and phase 5 waits before moving to
     * nextPhase.
     */
    private int phase;
    private int nextPhase;
    private float phaseTime;
    private float phaseDuration;
    private float baseValue;
    private float pulseTime;
    private float pulseDuration;
    private int pulseState;
    private float elapsed;
    private WTAudioClip sound;

    public PulseSoundAnimation()
    {
        baseValue = 255F;
        pulseDuration = 0.25F;
        pulseState = 0;
        sound = null;
    }

    // Main update method
    // Handles pulsing animation and state transitions
    public final int update(float f)
    {
        super.update(f);
        if(pulseState == 1)
        {
            pulseTime += f;
            if(pulseTime >= pulseDuration)
            {
                pulseTime = 0.0F;
                pulseState = 0;
                actor.setAbsoluteScale(1.0F);
            } else
            {
                // Scale follows 1 + 0.25 * sin(pi * t / d): halfway through the 0.25 pulse, at
                // 0.125, it peaks at 1.25, and it is set back to exactly 1 at the end.
                float f1 = (float) ((pulseTime / pulseDuration) * Math.PI);
                actor.setAbsoluteScale(1.0F + 0.25F * (float) Math.sin(f1));
            }
        }
        switch(phase)
        {
        case 2:
        case 3:
            elapsed += f;
            if(elapsed >= 2.0F)
            {
                Arena.getInstance().removeProp(this);
                // Only this path returns 1.
                return 1;
            }
            break;

        case 5:
            phaseTime += f;
            if(phaseTime >= phaseDuration)
            {
                phaseTime = 0.0F;
                phase = nextPhase;
                // The clip plays only on this delayed path; the immediate branches of playForward
                // and playBackward do not play it.
                GameController.playClip(sound, -1, false);
                switch(phase)
                {
                case 1:
                    actor.playMotion(actor.getMotionName(0));
                    // Phase 1 is never kept: it plays motion 0 and settles at phase 0.
                    phase = 0;
                    elapsed = 0.0F;
                    break;

                case 2:
                case 3:
                    Arena arena = Arena.getInstance();
                    arena.bumpVersion();
                    actor.playMotion(actor.getMotionName(1));
                    elapsed = 0.0F;
                    break;
                }
            }
            break;
        }
        return 0;
    }

    public final void playForward(float f, WTAudioClip wtaudioclip)
    {
        sound = wtaudioclip;
        if(f > 0.0F)
        {
            phaseDuration = f;
            phase = 5;
            nextPhase = 2;
            elapsed = 0.0F;
        } else
        {
            Arena arena = Arena.getInstance();
            arena.bumpVersion();
            actor.playMotion(actor.getMotionName(1));
            phase = 2;
            elapsed = 0.0F;
        }
    }

    public final void pulse()
    {
        // Ignored while a pulse is running, so repeated calls do not restart it.
        if(pulseState == 0)
        {
            pulseTime = 0.0F;
            pulseState = 1;
        }
    }

    public final void playBackward(float f, WTAudioClip wtaudioclip)
    {
        sound = wtaudioclip;
        if(f > 0.0F)
        {
            phaseDuration = f;
            phase = 5;
            nextPhase = 1;
            elapsed = 0.0F;
        } else
        {
            Arena arena = Arena.getInstance();
            arena.bumpVersion();
            actor.playMotion(actor.getMotionName(0));
            phase = 0;
            elapsed = 0.0F;
        }
    }
}
