/*
 * Drives the client side of the upgrade protocol: it listens on a loopback port, accepts one
 * connection from the server process, then exchanges objects over it through a
 * SocketChannelObjectExchanger. Callers construct it, give port() to the server, call accept, call
 * awaitStarted if the server said Starting, run executeUpgradeStep any number of times, and
 * finally close. Every status received goes to the caller's StatusCallback before it is acted on.
 * _receiveLock serializes the receiving methods while _stateLock guards _state, so close can run
 * on another thread during a receive, and any failure inside a receiving method closes the client.
 */
package com.elnovio.upgrade.common.protocol;

import com.elnovio.upgrade.common.protocol.commands.Step;
import com.elnovio.upgrade.common.protocol.status.Failure;
import com.elnovio.upgrade.common.protocol.status.LeaveRunLevelStatus;
import com.elnovio.upgrade.common.protocol.status.Started;
import com.elnovio.upgrade.common.protocol.status.Starting;
import com.elnovio.upgrade.common.protocol.status.Status;
import com.elnovio.upgrade.common.protocol.status.StepCompleted;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.TimeoutException;

public class UpgradeClient implements Closeable {

    /**
     * How long to wait after receiving a status failed, before the failure is passed on and the client closed.
     */
    public static final long UNEXPECTED_PROBLEM_GRACE_PERIOD_MILLIS = 3000;

    /**
     * Serializes the operations that receive statuses from the server.
     */
    private final Object _receiveLock = new Object();
    /**
     * Guards {@link #_state}.
     */
    private final Object _stateLock = new Object();

    private final ServerSocketChannel _serverSocket;
    private final Selector _serverSelector;
    /**
     * Null until accept succeeds; it is assigned under _stateLock so a concurrent close either
     * sees it and closes it, or has already marked the client closed and accept closes the new
     * socket itself.
     */
    private SocketChannel _socket;
    private SocketChannelObjectExchanger _exchanger;
    /**
     * Moves from BOUND to STARTING or STARTED in accept, from STARTING to STARTED in awaitStarted,
     * and from any state to CLOSED in close; CLOSED is never left.
     */
    private State _state;

    public UpgradeClient() throws IOException {
        _serverSocket = ServerSocketChannel.open();
        _serverSelector = Selector.open();

        // Cleared only once binding succeeds; otherwise the finally block closes both the server
        // socket and the selector before the exception propagates.
        boolean throwing = true;
        try {
            // Port 0 lets the system pick a free port on the loopback interface; port() reports
            // which one.
            _serverSocket.socket().bind(new InetSocketAddress("localhost", 0));
            _state = State.BOUND;
            throwing = false;
        } finally {
            if (throwing) try { _serverSocket.close(); } finally { _serverSelector.close(); }
        }
    }

    public int port() {
        return _serverSocket.socket().getLocalPort();
    }

    public void accept(final StatusCallback callback, long timeoutMillis)
            throws IOException, InterruptedException, TimeoutException {
        synchronized (_receiveLock) {
            // Returns false when the state is already STARTING, so a repeated call does nothing;
            // STARTED or CLOSED throws IllegalStateException before the try, without closing.
            if (!checkState(State.BOUND, State.STARTING)) return;
            boolean throwing = true;
            try {
                SocketChannel socket = doAccept(timeoutMillis);
                // Rechecked after the possibly long wait, since close may have run on another
                // thread meanwhile and could not have seen this socket.
                synchronized (_stateLock) {
                    if (_state == State.CLOSED) {
                        socket.close();
                        throw new IllegalStateException("Already closed");
                    }
                    this._socket = socket;
                }
                _socket.socket().setSoTimeout(0); // Disable read timeouts
                _socket.socket().setKeepAlive(true);
                _socket.socket().setTcpNoDelay(true);
                this._exchanger = new SocketChannelObjectExchanger(_socket);
                // The same timeout bounds both the accept and the first status, which must be
                // Starting or Started; anything else, including a shut-down status, ends in close.
                Status status = receiveStatus(callback, timeoutMillis);
                if (status instanceof Starting) {
                    updateState(State.STARTING);
                } else if (status instanceof Started) {
                    updateState(State.STARTED);
                } else {
                    throw new IllegalStateException("Received invalid initial status from server: " + status);
                }
                throwing = false;
            } finally {
                if (throwing) close();
            }
        }
    }

    private SocketChannel doAccept(long timeoutMillis) throws IOException, TimeoutException {
        // A channel must be in non-blocking mode before it can be registered with a selector.
        _serverSocket.configureBlocking(false);
        final SelectionKey selectionKey = _serverSocket.register(this._serverSelector, SelectionKey.OP_ACCEPT);
        // Expire the timeout relative to when we started, not while we continue to get spurious wakeups
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            // A timeout of 0 waits without limit; a select that returns 0 after a spurious wakeup
            // just loops.
            if (timeoutMillis == 0) {
                if (_serverSelector.select() != 0) {
                    break;
                }
            } else {
                long timeoutRemainingMillis = end - System.currentTimeMillis();
                // For example, with a 5000 ms timeout and a wakeup after 4000 ms, the next select
                // gets 1000 ms; once the deadline passes, SocketTimeoutException is thrown and
                // accept's finally closes the client.
                if (timeoutRemainingMillis <= 0) throw new SocketTimeoutException();
                if (_serverSelector.select(timeoutRemainingMillis) != 0) {
                    break;
                }
            }

        } while (true);

        if (!_serverSelector.selectedKeys().contains(selectionKey)) {
            throw new IllegalStateException("Expected the only selection key to be selected!");
        }
        return _serverSocket.accept();
    }

    /**
     * Reads statuses until Started arrives, each within statusTimeoutMillis; a client already
     * STARTED returns at once.
     */
    public void awaitStarted(StatusCallback callback, long statusTimeoutMillis, long totalTimeoutMillis)
            throws InterruptedException, TimeoutException {
        synchronized (_receiveLock) {
            if (!checkState(State.STARTING, State.STARTED)) return;
            boolean throwing = true;
            try {
                long startTimeMillis = System.currentTimeMillis();
                for (; ; ) {
                    Status status = receiveStatus(callback, statusTimeoutMillis);
                    if (status instanceof Started) {
                        updateState(State.STARTED);
                        throwing = false;
                        return;
                    }
                    // The total limit is checked only after a non-Started status arrives, so with
                    // a total of 10000 ms and a status timeout of 5000 ms the call can run about
                    // 15000 ms before the TimeoutException.
                    if (System.currentTimeMillis() - startTimeMillis > totalTimeoutMillis) {
                        throw new TimeoutException("Server not started within " + totalTimeoutMillis + "ms");
                    }
                }
            } finally {
                if (throwing) close();
            }
        }
    }

    @Override
    public void close() {
        try {
            synchronized (_stateLock) {
                if (_state != State.CLOSED) {
                    this._state = State.CLOSED;
                    try {
                        if (_socket != null) _socket.close();
                    } finally {
                        _serverSocket.close();
                        _serverSelector.close();
                    }
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Sends one Step command and relays statuses until the step ends; only STARTED proceeds, and
     * any other state throws.
     */
    public void executeUpgradeStep(
            StatusCallback callback, Step stepCommand, long statusTimeoutMillis, long totalTimeoutMillis
    )
            throws InterruptedException, TimeoutException {
        synchronized (_receiveLock) {
            if (!checkState(State.STARTED, null)) return;
            boolean throwing = true;
            try {
                _exchanger.send(stepCommand);
                long startTimeMillis = System.currentTimeMillis();
                for (; ; ) {
                    Status status = receiveStatus(callback, statusTimeoutMillis);
                    // A Failure ends the step just as StepCompleted does and leaves the connection
                    // open; progress reports and warnings loop to the next receive.
                    if (status instanceof StepCompleted || status instanceof Failure) {
                        throwing = false;
                        return;
                    }
                    if (System.currentTimeMillis() - startTimeMillis > totalTimeoutMillis) {
                        throw new TimeoutException("Step not completed within " + totalTimeoutMillis + "ms");
                    }
                }
            } finally {
                if (throwing) close();
            }
        }
    }

    /**
     * Must be called while holding {@link #_receiveLock}.
     */
    private boolean checkState(State expectedState, State alreadyDoneState) {
        assert Thread.holdsLock(_receiveLock);
        assert expectedState != null;

        State state;
        synchronized (_stateLock) {
            state = _state;
        }
        // The expected state lets the caller proceed, alreadyDoneState makes it return silently,
        // and anything else throws; for example, accept on a STARTED client throws 'Expected bound
        // or starting but is started'.
        if (state == expectedState) {
            return true;
        } else if (state == alreadyDoneState) {
            return false;
        } else {
            StringBuilder message = new StringBuilder().append("Expected ").append(expectedState.name().toLowerCase());
            if (alreadyDoneState != null) {
                message.append(" or ").append(alreadyDoneState.name().toLowerCase());
            }
            message.append(" but is ").append(state.name().toLowerCase());
            throw new IllegalStateException(message.toString());
        }
    }

    /**
     * Must be called while holding {@link #_receiveLock}.
     */
    private void updateState(State newState) {
        assert Thread.holdsLock(_receiveLock);
        synchronized (_stateLock) {
            // Refuses to revive a client that close has already marked CLOSED.
            if (this._state == State.CLOSED) {
                throw new IllegalStateException("Already closed");
            }
            this._state = newState;
        }
    }

    /**
     * Must be called while holding {@link #_receiveLock}.
     */
    private Status receiveStatus(StatusCallback callback, long timeoutMillis) throws InterruptedException,
            TimeoutException {
        assert Thread.holdsLock(_receiveLock);

        boolean throwing = true;
        try {
            // A null result is treated as the server having closed the socket.
            Object o = _exchanger.receive(timeoutMillis);
            if (o == null) {
                throw new IllegalStateException("Server closed socket");
            }
            if (!(o instanceof Status)) {
                throw new IllegalStateException("Not a status: " + o);
            }
            Status status = (Status)o;
            // The callback runs before the LeaveRunLevelStatus check, so it still sees the
            // shut-down status that makes this call fail.
            callback.status(status);
            if (status instanceof LeaveRunLevelStatus) {
                throw new IllegalStateException("Server shutting down: " + status);
            }
            throwing = false;
            return status;
        } finally {
            if (throwing) {
                // Every failure here, including a timeout, a bad object or an exception from the
                // callback, waits the grace period before propagating, and the calling method then
                // closes the client.
                Thread.sleep(UNEXPECTED_PROBLEM_GRACE_PERIOD_MILLIS);
            }
        }
    }

    private enum State {
        BOUND, STARTING, STARTED, CLOSED
    }
}
