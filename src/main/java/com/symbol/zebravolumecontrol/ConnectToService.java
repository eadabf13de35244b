/*
 * Binds to the privileged command runner service and keeps its binder proxy in a static field that
 * all instances share. bindProxyServices only starts an asynchronous bind. The connection callback
 * later fills the field and the disconnect callback clears it, so getPrivilegedCommandRunner
 * returns null until the connection is up and again after it drops.
 */
package com.symbol.zebravolumecontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.symbol.osx.proxyframework.IPrivilegedCommandRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ConnectToService {
        private static IPrivilegedCommandRunner mPrivilegedCommandRunner = null;
        private Context mContext;
        BlockingQueue<Event> queue = new LinkedBlockingQueue<Event>();

        public ConnectToService(Context context)
        {
                mContext = context;
        }

        public Object getPrivilegedCommandRunner() {
                return mPrivilegedCommandRunner;
        }

        public ServiceConnection mProxyRunnerConnection =
                new ServiceConnection() {

                        public void onServiceConnected(
                                        ComponentName className,
                                        IBinder service) {
                                // This wraps the raw binder in a typed proxy. Because the field is
                                // static, it replaces the runner that every instance sees.
                                mPrivilegedCommandRunner =
                                        IPrivilegedCommandRunner.Stub.
                                        asInterface(service);
                        }

                        public void onServiceDisconnected(
                                        ComponentName className) {
                                mPrivilegedCommandRunner = null;
                        }
                };

        public void bindProxyServices() {
                try {

                        // The intent carries only an action, the interface's fully qualified class
                        // name. BIND_AUTO_CREATE creates the service if it is not running. A
                        // SecurityException from a refused bind is printed and swallowed, which
                        // leaves the runner null.
                        mContext.bindService
                                (
                                 new Intent(IPrivilegedCommandRunner.class.getName()),
                                 mProxyRunnerConnection,
                                 Context.BIND_AUTO_CREATE
                                );
                } catch (SecurityException ex) {
                        ex.printStackTrace();
                }

        }
}
