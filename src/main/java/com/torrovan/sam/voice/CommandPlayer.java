/*
 * Declares what a voice player offers: a CommandBuilder to fill, playback of what was built, and
 * its voice, language and stream settings.
 */
package com.torrovan.sam.voice;

import alice.tuprolog.Struct;

import java.util.List;

public interface CommandPlayer {

	public CommandBuilder newCommandBuilder();

	public void playCommands(CommandBuilder builder);
	
	public List<String> execute(List<Struct> text);

	public void clear();

	public String getCurrentVoice();

	public void updateAudioStream(int streamType);
	
	public String getLanguage();
}
