/*
 * Stand-in for the interface of the device's privileged command service, which can't be had here:
 * an AIDL-style interface and its Stub, for a runner that lives in the caller's process.
 */
package com.symbol.osx.proxyframework;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrivilegedCommandRunner extends IInterface {

	/** Runs a command line with the service's privileges and returns its process id. */
	int execute(String command) throws RemoteException;

	/** Waits up to timeout seconds for the process that execute started. */
	void wait(int processId, int timeout) throws RemoteException;

	abstract class Stub extends Binder implements IPrivilegedCommandRunner {
		private static final String DESCRIPTOR = "com.symbol.osx.proxyframework.IPrivilegedCommandRunner";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IPrivilegedCommandRunner asInterface(IBinder obj) {
			if (obj == null)
				return null;
			return (IPrivilegedCommandRunner) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
