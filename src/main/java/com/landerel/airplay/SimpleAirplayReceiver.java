/*
 * Passes itself to a new CommandExecutor at construction and exposes controlCommand, which takes a
 * command and variable arguments.
 */
package com.landerel.airplay;

import com.landerel.utils.CommandExecutor;

public class SimpleAirplayReceiver {
	private static final String TAG = SimpleAirplayReceiver.class.getSimpleName();
	private CommandExecutor mCommandExecutor;

	public SimpleAirplayReceiver() {
		mCommandExecutor = new CommandExecutor(this);
	}

	public Object controlCommand(String command, Object...args) {
		return null;
	}
}
