/*
 * Chooses a command player for a voice by inspecting that voice's folder under the app's voice/
 * path and throws a localized CommandPlayerException when the folder is absent or unrecognized.
 */
package com.torrovan.sam.voice;

import android.app.Activity;

import com.torrovan.sam.R;
import com.torrovan.sam.SamApplication;

import java.io.File;

public class CommandPlayerFactory {

    public static CommandPlayer createCommandPlayer(String ttsVoice,
                                                    SamApplication samApplication, Activity ctx)
            throws CommandPlayerException {
        CommandPlayer player = null;
        // A null voice skips every check and returns null, so callers must handle having no
        // player.
        if (ttsVoice != null) {
            File voiceDir = new File(samApplication.getAppPath("voice/"),
                    ttsVoice);
            if (!voiceDir.exists()) {
                throw new CommandPlayerException(ctx.getString(R.string.voice_data_unavailable));
            }
            // Order matters: a folder accepted by both checks gets the media player.
            if (MediaCommandPlayerImpl.isMyData(voiceDir)) {
                player = new MediaCommandPlayerImpl(samApplication, ttsVoice);
            } else if (TTSCommandPlayerImpl.isMyData(voiceDir)) {
                player = new TTSCommandPlayerImpl(ctx, ttsVoice);
            } else {
                throw new CommandPlayerException(ctx.getString(R.string.voice_data_not_supported));
            }
        }
        return player;
    }
}
