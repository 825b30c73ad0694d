/*
 * Stand-in for the sound card (these machines have no sound device): serves the stand-in card's
 * mixer to Java Sound. Registered only in stubs/soundcard/META-INF/services, which runs and tests
 * put on the class path, so a real machine keeps its real card.
 */
package stubs.card;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class CardMixerProvider extends MixerProvider {

    private static final CardMixer MIXER = new CardMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { CardMixer.INFO };
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(CardMixer.INFO)) {
            return MIXER;
        }
        throw new IllegalArgumentException("not the stand-in card: " + info);
    }
}
