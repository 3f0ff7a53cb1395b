package com.torrovan.sam.voice;

import alice.tuprolog.Int;
import alice.tuprolog.Struct;
import alice.tuprolog.Term;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects voice commands as Prolog terms, name(arg, ...), and hands them to its player.
 */
public class CommandBuilder {

	private final CommandPlayer commandPlayer;
	private final List<Struct> listStruct = new ArrayList<Struct>();

	public CommandBuilder(CommandPlayer commandPlayer) {
		this.commandPlayer = commandPlayer;
	}

	/**
	 * Whole numbers become Int terms, other numbers Double terms, anything else an atom.
	 */
	public CommandBuilder addCommand(String name, Object... args) {
		Term[] terms = new Term[args.length];
		for (int i = 0; i < args.length; i++) {
			Object o = args[i];
			// Only these three become Int, through intValue(); Byte and other Number types take
			// the Double branch.
			if (o instanceof Integer || o instanceof Long || o instanceof Short) {
				terms[i] = new Int(((Number) o).intValue());
			} else if (o instanceof Number) {
				terms[i] = new alice.tuprolog.Double(((Number) o).doubleValue());
			} else {
				terms[i] = new Struct(String.valueOf(o));
			}
		}
		// A command without arguments is a plain atom, e.g. addCommand("turn") gives turn,
		// addCommand("dist", 200) gives dist(200).
		listStruct.add(terms.length == 0 ? new Struct(name) : new Struct(name, terms));
		return this;
	}

	public List<Struct> getCommands() {
		// The live list: changes to it show up in later execute() and play() calls.
		return listStruct;
	}

	/** The words or sound files the player makes of the commands. */
	public List<String> execute() {
		return commandPlayer.execute(listStruct);
	}

	public void play() {
		commandPlayer.playCommands(this);
	}

	/**
	 * Words of a command: its name, then its arguments (atoms by name, numbers as written).
	 */
	static List<String> toWords(List<Struct> commands) {
		List<String> words = new ArrayList<String>();
		for (Struct s : commands) {
			words.add(s.getName());
			for (int i = 0; i < s.getArity(); i++) {
				Term t = s.getArg(i).getTerm();
				// Atoms give their bare name; numbers give their toString() form.
				words.add(t instanceof Struct ? ((Struct) t).getName() : t.toString());
			}
		}
		return words;
	}
}
