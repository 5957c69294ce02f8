/*
 * Server side of the protocol: it connects to the port a client is listening on over loopback,
 * then blocks for Step commands and sends Status objects back through a
 * SocketChannelObjectExchanger.
 */
package com.elnovio.upgrade.common.protocol;

import com.elnovio.upgrade.common.protocol.commands.Step;
import com.elnovio.upgrade.common.protocol.status.Status;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.concurrent.TimeoutException;

public final class UpgradeServer {

  private final SocketChannelObjectExchanger _exchanger;

  public static UpgradeServer init(int port, Runnable closedRunnable) throws IOException {
    SocketChannel socket = SocketChannel.open();
    try {
      socket.configureBlocking(true);
      socket.socket().setSoTimeout(0); // Disable read timeouts
      socket.socket().setKeepAlive(true);
      socket.socket().setTcpNoDelay(true); // Avoid latency due to small data packets
      socket.connect(new InetSocketAddress("localhost", port));
    } catch (IOException | RuntimeException e) {
      // On failed setup the socket is closed and any close error is attached as suppressed, so the
      // original exception is the one thrown.
      try {
        socket.close();
      } catch (IOException closeException) {
        e.addSuppressed(closeException);
      }
      throw e;
    }

    return new UpgradeServer(new SocketChannelObjectExchanger(socket, closedRunnable));
  }

  private UpgradeServer(SocketChannelObjectExchanger exchanger) {
    this._exchanger = exchanger;
  }

  public Step receiveNextStep() throws InterruptedException {
    try {
      // Long.MAX_VALUE is used as an unbounded wait, so a TimeoutException is treated as
      // impossible; an object that is not a Step fails the cast with ClassCastException.
      return (Step)_exchanger.receive(Long.MAX_VALUE);
    } catch (TimeoutException e) {
      throw new AssertionError(e);
    }
  }

  public void sendStatus(Status status) {
    _exchanger.send(status);
  }
  
}
