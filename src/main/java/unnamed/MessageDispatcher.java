/*
 * Runs one worker thread that executes queued tasks and routes received packets either to a
 * pending task or to MessageHandler. The constructor picks a transport from setting 83, queues a
 * LoginTask and starts the thread; enqueue calls wake, so the loop need not sit out its 250 ms
 * wait. A task that is neither done nor cancelled after running stays in pendingQueue, is offered
 * packets in order, and is dropped once done or cancelled; a blocking task at its head holds back
 * new tasks. When idle, with flag 128 and autoRefresh on, it sends a PacketHeader at the
 * configured interval; the loop ends when host is cleared or the transport closes.
 */
package unnamed;

import java.util.Vector;

/**
 * 分派收到封包
 *
 */

public final class MessageDispatcher implements Runnable {

  // pending queue
  private final Vector pendingQueue = new Vector();

  // waiting queue
  private final Vector incoming = new Vector();

  /**
   * Used only for wait and notify; each queue is locked separately.
   */
  private final Object monitor = new Object();

  // save thread
  private Thread worker;

  // progress
  public Progress host;

  // packet handler
  private final MessageHandler handler;

  // auto
  public boolean autoRefresh = false;
  /**
   * The transport the loop polls; it is set to null after the loop ends.
   */
  public Transport source;

  // keep-alive
  private PacketHeader heartbeat = null;
  /**
   * lastBeat starts at 0, so the first idle pass with keep-alive enabled sends at once.
   */
  private long lastBeat = 0, intervalMs = 0;

  // number of tick
  public long lastTick = 0;

  public MessageDispatcher(Progress client) {

    host = client;
    // save process
    handler = new MessageHandler(client, this);

    switch (Settings.getInt(83)) {

      case 1:
        source = new HttpTransport();
        break;

      case 0:
        source = new SocketWorker();
        break;

      case 2:
        source = new SocksClient();
        break;

      default:
        source = null;
        break;
    }
    source.dispatcher = this;

    // error check
    LoginTask hello;
    try {
      hello = new LoginTask(client.getUin(), client.getPassword(), Settings.getClientInfo());
    } catch (ProtocolException ex) {

      // A login that cannot be built is reported to the host, and the worker thread is never
      // started.
      reportError(ex);
      return;
    }

    // send hello
    enqueue(hello);
    // load hello
    Registry.put("G", hello);
    Thread.yield();

    // load data
    if (Settings.getFlag(139)) {
      new DataLoader(1);
    }

    Thread.yield();

    // start
    worker = new Thread(this);
    worker.start();
  }

  /**
   * Clearing host makes run leave at its next check, and wake cuts short its current wait.
   */
  public final void stop() {

    // stop
    host = null;
    autoRefresh = false;
    // terminate
    worker = null;

    // wake up
    wake();
  }

  /**
   * 把封包掛到單線執行緒中
   */
  public final void enqueue(Task task) {

    // prepare
    task.attach(host);
    // Attached before queueing, so the task holds host and dispatcher by the time the worker runs
    // it.
    task.dispatcher = this;

    // dispatch
    synchronized (incoming) {
      incoming.addElement(task);
    }

    // wake
    wake();
  }

  public final void wake() {
    try {
      synchronized (monitor) {
        monitor.notify();
      }
    } catch (Exception ex) {}
  }

  /**
   * 處理錯誤
   */
  public final void reportError(ProtocolException ex) {
    // NPE
    if (host != null) {
      host.onError(ex);
    }
  }

  /**
   * 處理使用者的動作
   * @return boolean
   */
  private boolean processIncoming() {

    // one by one
    Task task = null;
    // Takes only the head of incoming; while the first pending task is blocking, new tasks stay
    // queued.
    synchronized (incoming) {

      if (0 < incoming.size()) {
        task = (Task) incoming.elementAt(0);

        // the first pending task may block new ones
        if (0 < pendingQueue.size()) {
          Task temp = (Task) pendingQueue.elementAt(0);
          if (temp.isBlocking()) {
            task = null;
          }
        }
      }
      if (task != null) {
        incoming.removeElementAt(0);
      }
    }

    // empty
    if (task == null) {
      return false;
    }

    // build
    try {
      // A ProtocolException goes to the host and other exceptions are dropped; in both cases the
      // task's state is still checked below.
      task.execute();
    } catch (ProtocolException ex) {
      reportError(ex);
    } catch (Exception ex) {
      // task process error
    }

    // not finish
    if (!task.isDone() && !task.isCancelled()) {
      // pendingQueue is touched only from the worker thread, so it needs no lock.
      pendingQueue.addElement(task);
    }
    return true;
  }

  /**
   * 取得傳送過來的資料，並且交給MessageHandler處理
   * @return boolean 是否有傳過來回應資料
   */
  private boolean processReceived() {

    // receive
    if (0 == source.available()) {
      // read nothing
      return false;
    }

    // 因為封包可能塞車，全部轉過來處理
    while (0 < source.available()) {
      // Drains every available packet before returning.
      try {
        // receive
        Packet packet = source.receive();

        // scan
        boolean process = true;
        // The first live pending task whose handlePacket returns true consumes the packet; later
        // tasks and the handler never see it.
        for (int i = 0; i < pendingQueue.size(); i++) {

          Task pending = (Task) pendingQueue.elementAt(i);
          // a pending task took the packet
          if (!pending.isCancelled() && !pending.isDone() && pending.handlePacket(packet)) {
            process = false;
            break;
          }
        }
        if (process) { // packet is alone
          handler.handleMessage(packet);
        }
      } catch (ProtocolException ex) {
        reportError(ex);
      } catch (Exception ex) {
        // socket error
      }
    }

    // release
    for (int i = pendingQueue.size() - 1; i >= 0; i--) {

      // Walking backwards keeps the unvisited indices valid while elements are removed.
      Task pending = (Task) pendingQueue.elementAt(i);
      // remove all finish
      if (pending.isDone() || pending.isCancelled()) {
        pendingQueue.removeElementAt(i);
      }
    }

    // most time case
    return true;
  }

  /**
   * 執行緒run()
   */
  public final void run() {

    try {
      do {

        // stop clears host, which ends the loop here.
        if (host == null) {
          break;
        }
        // busy, check again
        if (processIncoming() || processReceived()) {
          // While there is work, the loop repeats without waiting.
          continue;
        }

        if (Settings.getFlag(128) && autoRefresh) {

          // first time
          if (heartbeat == null) {
            heartbeat = new PacketHeader();
            // Setting 13 is read in seconds, with a default of 120 and a minimum of 1: "30" gives
            // 30000 ms.
            intervalMs = ByteUtil.parseInt(Settings.getString(13), 120);
            // second -> millisecond
            intervalMs = Math.max(intervalMs, 1);
            intervalMs *= 1000;
          }

          long tick = System.currentTimeMillis();
          // Sends only once a full interval has passed since the last beat; a failed send still
          // waits out the next interval.
          if (lastBeat + intervalMs < tick) {

            lastBeat = tick;
            try {
              source.send(heartbeat);
            } catch (ProtocolException ex) {
              // ignore
            }
          }
        }

        // idle wait
        long timeout = 250;

        try {
          synchronized (monitor) {
            // Sleeps up to 250 ms unless wake notifies sooner.
            monitor.wait(timeout);
          }
        } catch (Exception ex) {
          // interrupted exception
        }

      } while (source.isOpen());
    } catch (Exception ex) {
      // process error
    }

    // finish
    stop();
    // Runs once the loop ends for any reason, after stop.
    source.close();
    source = null;
  }
}
