/*
 * Exchanges Java-serialized objects in both directions over a socket channel, using two background
 * tasks on a shared pool. send only enqueues; the outgoing task serializes each queued object and
 * writes it as a 4-byte big-endian length followed by the bytes. The incoming task reads these
 * frames, deserializes them through a class filter and queues the results for receive. When
 * reading stops, a shared SENTINEL is put on both queues. This ends the outgoing task, makes
 * receive return null, and triggers the optional close callback.
 */
package com.elnovio.upgrade.common.protocol;

import com.elnovio.upgrade.common.util.UpgradeCommonThreadPool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SocketChannelObjectExchanger {

  public SocketChannelObjectExchanger(SocketChannel socketChannel) throws IOException {
    // No close callback.
    this(socketChannel, null);
  }

  public SocketChannelObjectExchanger(SocketChannel socketChannel, Runnable closedRunnable) throws IOException {
    this._socketChannel = socketChannel;
    this._incomingQueue = new LinkedBlockingQueue<Object>();
    this._outgoingQueue = new LinkedBlockingQueue<Object>();
    this._closedRunnable = closedRunnable;
    // Must come before the tasks start: in non-blocking mode a read could return 0 bytes and
    // readFully would spin.
    socketChannel.configureBlocking(true); // reading tasks are executing in separate threads
    // The fields are assigned above this point because both tasks read them as soon as they start.
    UpgradeCommonThreadPool.EXECUTOR.execute(new IncomingTask());
    UpgradeCommonThreadPool.EXECUTOR.execute(new OutgoingTask());
  }

  public void send(Object object) {
    // Rejected on the caller's thread because the queue refuses null. Once the outgoing task has
    // taken the sentinel, objects queued here are no longer written.
    if (object == null) throw new NullPointerException();
    _outgoingQueue.add(object);
  }

  /**
   * @return received object. If connection was closed returns null
   */
  public Object receive(long timeoutMillis) throws InterruptedException, TimeoutException {
    Object object = _incomingQueue.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    // A null from poll means the wait expired, which leaves null free to signal a closed
    // connection to the caller.
    if (object == null) throw new TimeoutException("Nothing received within " + timeoutMillis + "ms");
    else if (object == SENTINEL) {
      _incomingQueue.add(SENTINEL); // the way to pass sentinel to other poll() callers
      return null;
    } else return object;
  }

  private class IncomingTask implements Runnable {
    @Override
    public void run() {
      try {
        while (true) {
          int length = readInt(_socketChannel); // blocking method
          // Checked before allocating, so a bad header cannot request a huge buffer.
          // StreamCorruptedException is an IOException, so it ends the loop just as a closed
          // connection does.
          if (length < 0 || length > MAX_MESSAGE_LENGTH) throw new StreamCorruptedException("Message length " + length);
          byte[] bytes = readBytes(_socketChannel, length); // blocking method
          Object object = decode(bytes);
          _incomingQueue.add(object);
        }
      } catch (IOException e) {
        // connection closed
      } catch (Throwable t) {
        // Other failures, such as ClassNotFoundException from decode, are printed; the finally
        // block still runs after the return.
        t.printStackTrace();
        return;
      } finally {
        // Runs on every exit from the loop, so threads blocked on either queue are released.
        _incomingQueue.add(SENTINEL); // sentinel has been reached - connection is lost!
        _outgoingQueue.add(SENTINEL); // lets the outgoing task finish
        if (_closedRunnable != null) {
          _closedRunnable.run();
        }
      }
    }
  }

  private class OutgoingTask implements Runnable {
    @Override
    public void run() {
      try {
        while (true) {
          Object object = _outgoingQueue.take(); // blocking method
          if (object == SENTINEL) return; // connection is lost
          byte[] bytes = encode(object);
          // The length goes first so the reader knows how many bytes belong to this object.
          writeInt(_socketChannel, bytes.length); // blocking method
          writeBytes(_socketChannel, bytes); // blocking method
        }
      } catch (IOException e) {
        // connection closed
      } catch (InterruptedException e) {
        // sending stopped
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }
  }

  /**
   * Matched by identity with ==; it is only placed on the local queues and never written to the
   * channel.
   */
  private static final Object SENTINEL = new Object();

  /**
   * 16 * 1024 * 1024 = 16,777,216 bytes, the largest frame the reader accepts.
   */
  private static final int MAX_MESSAGE_LENGTH = 16 * 1024 * 1024;

  /**
   * The classes that a received message may hold: the protocol's own commands and statuses, and
   * the JDK types in them.
   */
  private static final String PROTOCOL_PACKAGE = "com.elnovio.upgrade.common.protocol.";
  private static final Set<String> PROTOCOL_JDK_CLASSES = new HashSet<String>(Arrays.asList(
      "java.lang.String", "java.lang.Enum", "java.io.File", "java.util.HashSet"));

  private static int readInt(ReadableByteChannel channel) throws IOException {
    // Integer.SIZE / Byte.SIZE is 32 / 8 = 4 bytes.
    ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
    readFully(channel, buffer);
    // readFully leaves the position at 4; rewinding lets getInt read from index 0 in the buffer's
    // default big-endian order.
    buffer.rewind();
    return buffer.getInt();
  }

  private static byte[] readBytes(ReadableByteChannel channel, int bytes) throws IOException {
    ByteBuffer buffer = ByteBuffer.allocate(bytes);
    readFully(channel, buffer);
    return buffer.array();
  }

  private static void readFully(ReadableByteChannel channel, ByteBuffer buffer) throws IOException {
    // A read may fill only part of the buffer, so it loops. End of stream becomes EOFException,
    // which the incoming task treats as a closed connection.
    while (buffer.hasRemaining()) {
      if (channel.read(buffer) == -1) throw new EOFException();
    }
  }

  private static void writeInt(WritableByteChannel channel, int value) throws IOException {
    ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
    buffer.putInt(value);
    // Back to position 0 so that all 4 bytes just put are written.
    buffer.rewind();
    writeFully(channel, buffer);
  }

  private static void writeBytes(WritableByteChannel channel, byte[] bytes) throws IOException {
    writeFully(channel, ByteBuffer.wrap(bytes));
  }

  private static void writeFully(WritableByteChannel channel, ByteBuffer buffer) throws IOException {
    // A write may send only part of the buffer, so it repeats until nothing remains.
    while (buffer.hasRemaining()) {
      channel.write(buffer);
    }
  }

  private static byte[] encode(Object object) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(object);
    // Closing flushes the stream's buffered data into bytes before toByteArray copies them.
    out.close();
    return bytes.toByteArray();
  }

  private static Object decode(byte[] bytes) throws IOException, ClassNotFoundException {
    return new ObjectInputStream(new ByteArrayInputStream(bytes)) {
      @Override
      protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        String name = desc.getName().replaceFirst("^\\[+L(.*);$", "$1"); // an array's element class
        // Runs for each class descriptor in the stream, so the class of every nested object must
        // pass too. A message holding, say, an Integer fails with InvalidClassException, which the
        // incoming task treats like a closed connection.
        if (!name.startsWith(PROTOCOL_PACKAGE) && !PROTOCOL_JDK_CLASSES.contains(name)) {
          throw new InvalidClassException(name, "Not a protocol class");
        }
        return super.resolveClass(desc);
      }
    }.readObject();
  }

  private final SocketChannel _socketChannel;
  private final BlockingQueue<Object> _incomingQueue;
  private final BlockingQueue<Object> _outgoingQueue;
  private final Runnable _closedRunnable;

}
