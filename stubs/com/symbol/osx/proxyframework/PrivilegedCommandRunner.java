/*
 * Stand-in for the device's privileged command service (a part of the device). It runs each
 * command line on this machine, /system/bin/ standing for the stand-in tools in stubs/bin
 * (setprop, getprop) or else the machine's own (chmod, chown, sh). Paths are relative to the
 * working directory, as the app's are. A command has run to its end when execute returns.
 */
package com.symbol.osx.proxyframework;

import android.os.RemoteException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PrivilegedCommandRunner extends IPrivilegedCommandRunner.Stub {

	private final List<Process> processes = new ArrayList<Process>();

	@Override
	public synchronized int execute(String command) throws RemoteException {
		String[] args = command.trim().split("\\s+");
		String tool = args[0].replaceFirst("^/system/bin/", "");
		File standIn = new File("stubs" + File.separator + "bin", tool);
		args[0] = standIn.exists() ? standIn.getPath() : tool;
		try {
			Process process = new ProcessBuilder(args).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			process.waitFor();
			processes.add(process);
			return processes.size() - 1;
		} catch (Exception e) {
			throw new RemoteException(e.toString());
		}
	}

	@Override
	public synchronized void wait(int processId, int timeout) throws RemoteException {
		try {
			processes.get(processId).waitFor(timeout, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new RemoteException(e.toString());
		}
	}
}
