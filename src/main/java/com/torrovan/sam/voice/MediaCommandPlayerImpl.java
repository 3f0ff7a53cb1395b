/*
 * Turns commands into a queue of sound file paths and plays them one at a time. playCommands
 * appends the paths from execute and starts playback only when nothing is playing. Each completion
 * releases its player and starts the next file. All queue and player changes are synchronized on
 * this object.
 */
package com.torrovan.sam.voice;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.torrovan.sam.R;
import com.torrovan.sam.SamApplication;

import alice.tuprolog.Struct;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Plays recorded prompts: each word of a command is a sound file "<word>.ogg" in the voice
 * folder (app path "voice/<voice>/"), played one after another.
 */
public class MediaCommandPlayerImpl implements CommandPlayer, MediaPlayer.OnCompletionListener {

	/** A recorded voice folder holds this file. */
	public static final String CONFIG_FILE = "_config.p";
	private static final String SOUND_EXT = ".ogg";

	/**
	 * Folder the prompts are read from: the app's "voice/" path plus the voice name.
	 */
	private final File voiceDir;
	private final String voiceProvider;
	/**
	 * Paths waiting to be played, in order; playQueue takes them from the head.
	 */
	private final LinkedList<String> filesToPlay = new LinkedList<String>();
	/**
	 * Player of the file now sounding; null means idle, which is how playCommands knows it must
	 * start the queue itself.
	 */
	private MediaPlayer mediaPlayer;
	private int streamType = AudioManager.STREAM_MUSIC;

	public MediaCommandPlayerImpl(SamApplication ctx, String voiceProvider) throws CommandPlayerException {
		this.voiceProvider = voiceProvider;
		this.voiceDir = new File(ctx.getAppPath("voice/"), voiceProvider);
		// Without the config file the folder is not a recorded voice, so construction fails
		// instead of giving a player that finds no files.
		if (!isMyData(voiceDir)) {
			throw new CommandPlayerException(ctx.getString(R.string.voice_data_not_supported));
		}
	}

	public static boolean isMyData(File voiceDir) {
		return new File(voiceDir, CONFIG_FILE).exists();
	}

	@Override
	public CommandBuilder newCommandBuilder() {
		return new CommandBuilder(this);
	}

	@Override
	public synchronized void playCommands(CommandBuilder builder) {
		filesToPlay.addAll(builder.execute());
		// If a file is already playing, the new paths just wait and onCompletion reaches them.
		if (mediaPlayer == null) {
			playQueue();
		}
	}

	/** The sound files of the commands, missing ones left out. */
	@Override
	public List<String> execute(List<Struct> text) {
		List<String> files = new ArrayList<String>();
		for (String word : CommandBuilder.toWords(text)) {
			// Example: the word "turn" in voice "en-media" maps to the file turn.ogg in
			// voice/en-media/.
			File f = new File(voiceDir, word + SOUND_EXT);
			if (f.exists()) {
				files.add(f.getAbsolutePath());
			}
		}
		return files;
	}

	private synchronized void playQueue() {
		// A file that fails to load or prepare is released and skipped, so one bad file does not
		// stop the rest; the loop returns as soon as one starts.
		while (!filesToPlay.isEmpty()) {
			String file = filesToPlay.removeFirst();
			MediaPlayer mp = new MediaPlayer();
			try {
				mp.setAudioStreamType(streamType);
				mp.setDataSource(file);
				mp.setOnCompletionListener(this);
				mp.prepare();
				mp.start();
				mediaPlayer = mp;
				return;
			} catch (Exception e) {
				System.out.println("MediaCommandPlayerImpl>" + e.getMessage());
				mp.release();
			}
		}
		// Queue is empty: mark idle so the next playCommands starts playback again.
		mediaPlayer = null;
	}

	@Override
	public synchronized void onCompletion(MediaPlayer mp) {
		// Released before the next file starts, so only one MediaPlayer is held at a time.
		mp.release();
		mediaPlayer = null;
		playQueue();
	}

	@Override
	public synchronized void clear() {
		// Both the queue and the current player go, so playback ends now rather than after the
		// current file.
		filesToPlay.clear();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public String getCurrentVoice() {
		return voiceProvider;
	}

	@Override
	public void updateAudioStream(int streamType) {
		// Applies to players made from now on; a file already playing keeps its stream.
		this.streamType = streamType;
	}

	/** The voice folder's name up to its first "-", e.g. "en" for "en-media". */
	@Override
	public String getLanguage() {
		int i = voiceProvider.indexOf('-');
		return i > 0 ? voiceProvider.substring(0, i) : voiceProvider;
	}
}
