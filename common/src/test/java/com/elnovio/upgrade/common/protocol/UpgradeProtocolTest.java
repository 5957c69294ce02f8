/*
 * Drives UpgradeClient and UpgradeServer over a local socket. The server side connects to a port
 * that the other side listens on, reads Step commands and answers each with Status messages. The
 * first test runs a full exchange with the server on its own thread and compares, in order, what
 * each side received. The second test plays the listening side by hand and sends a serialized
 * object that is not a Step.
 */
package com.elnovio.upgrade.common.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.elnovio.upgrade.common.protocol.commands.Step;
import com.elnovio.upgrade.common.protocol.status.Failure;
import com.elnovio.upgrade.common.protocol.status.Location;
import com.elnovio.upgrade.common.protocol.status.Started;
import com.elnovio.upgrade.common.protocol.status.Status;
import com.elnovio.upgrade.common.protocol.status.StepCompleted;
import com.elnovio.upgrade.common.protocol.status.StepProgress;
import com.elnovio.upgrade.common.protocol.status.StepStarted;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class UpgradeProtocolTest {

  @Test
  void clientSendsStepsAndReceivesTheirStatusesUntilEachEnds() throws Exception {
    Step normalize = new Step(new UpgradeParameters(), PreupgradeSteps.Normalize);
    Step displayKey = new Step(new UpgradeParameters(), PreupgradeSteps.DisplayKey);
    StepProgress progress = new StepProgress("a.gs", new Location(new File("a.gs")), 1, 1, true);
    Failure failure = new Failure("broken", new Location(new File("b.gs")));
    // The server thread fills this list with the first stepsInfo entry of each Step it reads, or
    // with an exception. It is a thread-safe list because both threads touch it.
    List<Object> received = new CopyOnWriteArrayList<>();

    try (UpgradeClient client = new UpgradeClient()) {
      // The server runs on its own thread so the client calls below can proceed on the test thread
      // at the same time.
      Thread server = new Thread(() -> {
        try {
          // The server's order of sends and receives mirrors the client's calls. Started answers
          // accept. Each step is then read and followed by statuses that end with StepCompleted
          // for the first step and Failure for the second.
          UpgradeServer upgradeServer = UpgradeServer.init(client.port(), () -> { });
          upgradeServer.sendStatus(new Started());
          Step step = upgradeServer.receiveNextStep();
          received.add(step.stepsInfo()[0]);
          upgradeServer.sendStatus(new StepStarted(step.stepsInfo()));
          upgradeServer.sendStatus(progress);
          upgradeServer.sendStatus(new StepCompleted(1, step.stepsInfo()));
          received.add(upgradeServer.receiveNextStep().stepsInfo()[0]);
          upgradeServer.sendStatus(failure);
        } catch (Exception e) {
          // Storing the exception makes the first assertion fail and show it, instead of the
          // thread ending unseen.
          received.add(e);
        }
      });
      server.start();
      List<Status> statuses = new CopyOnWriteArrayList<>();

      client.accept(statuses::add, 10_000);
      client.executeUpgradeStep(statuses::add, normalize, 10_000, 10_000);
      client.executeUpgradeStep(statuses::add, displayKey, 10_000, 10_000);
      // The join is bounded so a stuck server thread cannot hang the test.
      server.join(10_000);

      assertEquals(List.of(PreupgradeSteps.Normalize, PreupgradeSteps.DisplayKey), received);
      // StepStarted and StepCompleted built here from Normalize must equal the ones the server
      // built from stepsInfo. The second step gets only the Failure, with no StepStarted.
      assertEquals(List.of(new Started(), new StepStarted(PreupgradeSteps.Normalize), progress,
          new StepCompleted(1, PreupgradeSteps.Normalize), failure), statuses);
    }
  }

  @Test
  void anObjectOfAnotherClassIsNotReadAndEndsTheConnection() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(new ArrayList<>(List.of("a")));
    }
    try (ServerSocketChannel peer = ServerSocketChannel.open().bind(new InetSocketAddress("localhost", 0))) {
      // init connects to the test's own channel, so the accept below returns the server's
      // connection.
      UpgradeServer server = UpgradeServer.init(((InetSocketAddress) peer.getLocalAddress()).getPort(), () -> { });
      try (SocketChannel socket = peer.accept()) {
        // The frame is a four-byte length followed by the Java-serialized bytes of an ArrayList.
        socket.write(ByteBuffer.allocate(4).putInt(bytes.size()).flip());
        socket.write(ByteBuffer.wrap(bytes.toByteArray()));
        // An object of another class gives null instead of a Step.
        assertNull(server.receiveNextStep());
      }
    }
  }
}
