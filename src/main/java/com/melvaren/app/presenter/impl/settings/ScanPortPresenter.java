package com.melvaren.app.presenter.impl.settings;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.app.callback.setting.InputTextView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.settings.IScanPortPresenter;
import com.melvaren.lib.common.strings.NetworkUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScanPortPresenter extends BasePresenter implements IScanPortPresenter {

    /**
     * Connect timeout in milliseconds for each probed host.
     */
    private static final int TIME_OUT = 20;

    private InputTextView mView;

    private int mIndex = 0;
    private List<String> mAvailableList = new ArrayList<>();
    /**
     * Runs on the thread that created the presenter, so the list and view are touched from one
     * thread only. Only the first hit is shown, and later ones wait for next().
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String ip = (String) msg.obj;
            mAvailableList.add(ip);
            if (mAvailableList.size() == 1) {
                mView.showText(ip);
            }
        }
    };

    private ExecutorService mExecutor;

    public ScanPortPresenter(@NonNull InputTextView view) {
        super(view);
        mView = view;
    }

    private boolean isPortAvailable(String ip, int port) {
        boolean result = false;
        try {
            InetAddress addr = InetAddress.getByName(ip);

            Socket socket = new Socket();
            SocketAddress sockAddr = new InetSocketAddress(addr, port);
            // Any failure to connect within TIME_OUT, including an unknown host, counts as
            // unavailable.
            socket.connect(sockAddr, TIME_OUT);
            socket.close();
            result = true;
        } catch (UnknownHostException ignored) {
            // ignored
        } catch (IOException ignored) {
            // ignored
        }

        return result;
    }

    @Override
    public String next() {
        String result = "";
        // Hits are returned one by one in arrival order, which is not host order.
        if (mIndex < mAvailableList.size()) {
            // 如果已经扫描到端口
            result = mAvailableList.get(mIndex++);
            if (mView != null) {
                mView.showText(result);
            }
        } else if (mExecutor != null) {
            // Blocks the calling thread, polling every 200 ms, until every probe has finished.
            while (!mExecutor.isTerminated()) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (mIndex < mAvailableList.size()) {
                result = next();
            }
        }

        return result;
    }

    @Override
    public void scanPort(final int port) {
        // A new scan starts only when no earlier scan is still running.
        if (mView != null && (mExecutor == null || mExecutor.isTerminated())) {
            String address = NetworkUtils.getLocalIpAddress(mContext);
            if (TextUtils.isEmpty(address)) {
                mView.showText("");
            } else {
                mAvailableList.clear();
                mExecutor = Executors.newFixedThreadPool(10);

                // Keeps the prefix through the last dot, so a.b.c.d yields a.b.c. and hosts .2 to
                // .253 are probed.
                String ip = address.substring(0, address.lastIndexOf('.') + 1);
                for (int i = 2; i < 254; i++) {
                    final String host = ip + i;
                    mExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (isPortAvailable(host, port)) {
                                Message msg = mHandle.obtainMessage();
                                msg.obj = host;
                                mHandle.sendMessage(msg);
                            }
                        }
                    });
                }
                // Accepts no more tasks and lets the 252 queued probes finish on 10 threads, so
                // isTerminated turns true once they are done.
                mExecutor.shutdown();
            }
        }
    }
}
