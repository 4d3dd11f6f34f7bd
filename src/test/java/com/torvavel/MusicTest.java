/*
 * Checks the background music: the volume button turns it on and off, a stored music setting
 * starts it when the quotes screen opens, the back press stops it and a ringing call stops it. The
 * tests read the application's myMediaPlayer, which is set while music plays and expected to go
 * back to null when it stops. The @Before registers the raw export sound with ShadowMediaPlayer,
 * which needs media info for a data source before it can prepare and play it.
 */
package com.torvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MusicTest extends AppTestBase {
    private final DailyApplication app = (DailyApplication) RuntimeEnvironment.getApplication();

    @Before
    public void knowTheSound() throws Exception {
        // The sound is given a 500 ms duration so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.ralvetra.dailyapp/"
                + com.ralvetra.dailyapp.R.raw.export), new ShadowMediaPlayer.MediaInfo(500, 0));
        serve(new File("stubs/server"));
    }

    private static int volumeIcon(QuoteActivity quotes) {
        return imageOf(quotes, R.id.volume_logo);
    }

    private void assertPlayingTheSound() {
        MediaPlayer player = app.myMediaPlayer;
        // The music has to be playing and looping, with the export sound as its source.
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(com.ralvetra.dailyapp.R.raw.export, shadowOf(player).getSourceResId());
    }

    @Test
    public void volumeButtonPlaysAndStopsTheMusic() {
        QuoteActivity quotes = launchToQuotes().get();
        quotes.findViewById(R.id.volume_logo).performClick();
        assertEquals(R.drawable.music_yes_logo, volumeIcon(quotes));
        assertTrue(app.isMusicNeed());
        assertPlayingTheSound();

        // The player is kept because myMediaPlayer becomes null when the music stops; its END
        // state shows it was released.
        MediaPlayer player = app.myMediaPlayer;
        quotes.findViewById(R.id.volume_logo).performClick();
        assertEquals(R.drawable.music_no_logo, volumeIcon(quotes));
        assertFalse(app.isMusicNeed());
        waitUntil(() -> app.myMediaPlayer == null);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void musicSettingPlaysOnOpeningAndBackStopsIt() {
        // The setting is stored before the launch, so the screen starts the music without a click.
        app.setMusicNeed(true);
        ActivityController<QuoteActivity> controller = launchToQuotes();
        assertEquals(R.drawable.music_yes_logo, volumeIcon(controller.get()));
        waitUntil(() -> app.myMediaPlayer != null);
        assertPlayingTheSound();

        // The back press and the full teardown have to leave the player set to null.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        waitUntil(() -> app.myMediaPlayer == null);
    }

    @Test
    public void ringingCallStopsTheMusic() {
        app.setMusicNeed(true);
        launchToQuotes();
        waitUntil(() -> app.myMediaPlayer != null);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Setting the call state to ringing on the shadow telephony manager is what stops the
        // music.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        waitUntil(() -> app.myMediaPlayer == null);
    }
}
