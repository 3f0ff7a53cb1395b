/*
 * Speaks commands through Android's TextToSpeech engine. execute joins the words of all commands
 * into one sentence, and playCommands queues it with QUEUE_ADD on the chosen audio stream, after
 * anything still being spoken. The engine's language is set once its initialisation reports
 * success. clear shuts the engine down, and from then on playCommands does nothing.
 */
package com.torrovan.sam.voice;

import android.app.Activity;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import alice.tuprolog.Struct;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Speaks the commands with Android's TextToSpeech in the voice's language, the voice folder's
 * name up to its first "-" (e.g. "th" for "th-tts").
 */
public class TTSCommandPlayerImpl implements CommandPlayer {

	/** A text-to-speech voice folder holds this file. */
	public static final String CONFIG_FILE = "_ttsconfig.p";

	private final String voiceProvider;
	private final String language;
	private TextToSpeech mTts;
	private int streamType = AudioManager.STREAM_MUSIC;

	public TTSCommandPlayerImpl(Activity ctx, String voiceProvider) throws CommandPlayerException {
		this.voiceProvider = voiceProvider;
		int i = voiceProvider.indexOf('-');
		// "th-tts" gives "th"; a name with no "-", or one starting with "-", is used whole.
		this.language = i > 0 ? voiceProvider.substring(0, i) : voiceProvider;
		mTts = new TextToSpeech(ctx.getApplicationContext(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				// mTts is null here if clear has already shut the engine down.
				if (status == TextToSpeech.SUCCESS && mTts != null) {
					mTts.setLanguage(new Locale(language));
				}
			}
		});
	}

	public static boolean isMyData(File voiceDir) {
		return new File(voiceDir, CONFIG_FILE).exists();
	}

	@Override
	public CommandBuilder newCommandBuilder() {
		return new CommandBuilder(this);
	}

	@Override
	public void playCommands(CommandBuilder builder) {
		// After clear the engine is gone, and commands are dropped without a sound.
		if (mTts == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// The stream type travels as a string parameter of each speak call.
		params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(streamType));
		for (String text : builder.execute()) {
			mTts.speak(text, TextToSpeech.QUEUE_ADD, params);
		}
	}

	/** One sentence: the words of all commands joined by spaces. */
	@Override
	public List<String> execute(List<Struct> text) {
		StringBuilder sb = new StringBuilder();
		for (String word : CommandBuilder.toWords(text)) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			// Underscores in atom names become spaces, e.g. "turn_left" is spoken as "turn left".
			sb.append(word.replace('_', ' '));
		}
		return Collections.singletonList(sb.toString());
	}

	@Override
	public void clear() {
		if (mTts != null) {
			mTts.stop();
			// The engine is not made again, so this player stays silent after clear.
			mTts.shutdown();
			mTts = null;
		}
	}

	@Override
	public String getCurrentVoice() {
		return voiceProvider;
	}

	@Override
	public void updateAudioStream(int streamType) {
		this.streamType = streamType;
	}

	@Override
	public String getLanguage() {
		return language;
	}
}
